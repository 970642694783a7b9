/*
 * Downloads a URL into a file in resumable chunks on RxJava's io scheduler and reports to an
 * IHttpDownload listener on the main thread. download looks up saved progress in DownloadDbHelper.
 * If no size is stored, it reads Content-Length from a first request and preallocates the file. It
 * then asks for the remaining bytes with a Range header and writes each read of up to 8 KB at the
 * saved offset, saving the row and emitting progress after each write. On completion a finished
 * row is saved and onSuccess is called. cancel drops the listener, disconnects and disposes the
 * subscription.
 */
package com.beldano.sdk.util.download;

import android.content.Context;

import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.LogTool;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {

    /**
     * download writes these fields on an io thread and cancel clears them on the network executor,
     * hence volatile. Each callback copies the listener to a local first, so a concurrent cancel
     * cannot null it between the check and the call.
     */
    private volatile Disposable downloadSubscribe;
    private volatile HttpURLConnection connection;
    private final Context mContext;
    private volatile IHttpDownload listener;

    public DownloadManager(Context context, IHttpDownload listener) {
        mContext = context;
        this.listener = listener;
    }

    /**
     * An existing file is deleted and recreated empty. Otherwise the parent directory is created
     * first, replacing a plain file with the same name, and then the empty file is made.
     * IOExceptions are only printed.
     */
    public static void createFile(File file) {
        if (file.exists() && file.isFile()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        File parentFile = file.getParentFile();
        if (parentFile.exists()) {
            if (parentFile.isFile()) {
                parentFile.delete();
                parentFile.mkdirs();
            }
        } else {
            parentFile.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the listener first makes any callbacks still in flight skip it. Disposing the
     * subscription stops further emissions, and the saved row keeps the last written offset for a
     * later download of the same file name.
     */
    public void cancel() {
        AppExecutors.getInstance().networkIO().execute(() -> {
            listener = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            if (downloadSubscribe != null) {
                downloadSubscribe.dispose();
            }
        });
    }

    public static final String GET = "GET";
    public static final String POST = "POST";

    /**
     * type is only passed through, to ProgressBean.setType and to onError.
     */
    public void downloadGet(String path, File file, int type) {
        download(path, file, GET, type);
    }

    public void downloadPost(String path, File file, int type) {
        download(path, file, POST, type);
    }

    public void download(final String path, final File file, final String method, final int type) {
        // A new helper is opened for each download and closed in doOnError or doOnComplete.
        final DownloadDbHelper dbHelper = new DownloadDbHelper(mContext);
        final String fileName = file.getName();
        downloadSubscribe = Observable.<ProgressBean>create(emitter -> {
            RandomAccessFile randomAccessFile = null;
            InputStream is = null;

            // Saved progress is looked up by file name only, not by URL.
            ProgressBean progress = dbHelper.findProgressByFileName(fileName);

            if (progress == null) {
                progress = new ProgressBean();
            }else if (progress.getSize() != 0 && progress.getSize() == progress.getProgress()){
                progress.isFirstLocal = true;
                LogTool.e("存在已下载的APK：" + file.getPath());
                emitter.onNext(progress);
                emitter.onComplete();
                return;
            }

            //判断本地文件中是否已存在没有下载完的文件
            if (file.exists() && file.isFile()) {
                progress.isFirstLocal = true;
                LogTool.e("存在下载的APK缓存：" + file.getPath() + "," +
                        "已缓存：" + BigDecimalUtil.div(progress.getProgress(), 1024d * 1024d, 2) + "M");
            }else {
                createFile(file);
                LogTool.e("不存在下载的APK缓存");
            }

            URL realUrl = new URL(path);
            // "rwd" mode writes file content to the device on every write call.
            randomAccessFile = new RandomAccessFile(file, "rwd");

            long size = -1;
            // A stored size skips the size request; otherwise a first connection is opened only to
            // read Content-Length.
            if (progress.getSize() != 0){
                size = progress.getSize();
            }else {
                //返回http文件大小
                HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(1000);
                connection.connect();

                try {
                    // A missing or non-numeric header makes parseLong throw. The exception is
                    // ignored and size stays -1, so the file is not preallocated and the Range
                    // header has no end.
                    size = Long.parseLong(connection.getHeaderField("content-length"));
                    // For example, a 10000-byte file on disk with Content-Length 10000 is reported
                    // as finished without downloading.
                    boolean isFile = size != 0 && randomAccessFile.length() == size;
                    if (isFile) {
                        progress.isFirstLocal = true;
                        LogTool.e("存在已下载的APK：" + file.getPath());
                        randomAccessFile.close();
                        emitter.onNext(progress);
                        emitter.onComplete();
                        return;
                    }
                } catch (Exception ignored) {
                } finally {
                    connection.disconnect();
                }
                // The file is preallocated to full size, so its length never shows progress. Only
                // the saved row does, and it is saved here already, before the first chunk.
                if (size > 0) {
                    randomAccessFile.setLength(size);
                }
                progress.setFileName(fileName);
                // When the size is unknown, -1 is stored. On the next run getSize() is not 0, so
                // the size request is skipped and size stays -1.
                progress.setSize(size);
                dbHelper.insertOrReplace(progress);
            }
            // Writing resumes at the saved offset, which is 0 when no row existed.
            randomAccessFile.seek(progress.getProgress());

            HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
            // The field keeps this connection so that cancel can disconnect it in the middle of a
            // read.
            this.connection = connection;
            connection.setRequestMethod(method);
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);

            // With progress 4096 and size 10000 this sends "bytes=4096-10000"; with no size known,
            // "bytes=4096-".
            connection.setRequestProperty("Range", "bytes=" + progress.getProgress() + "-" + (size > 0 ? size : ""));

            // Only 206 Partial Content is accepted. A 200 full-body response or any error code
            // takes the else branch and fails the stream.
            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                is = connection.getInputStream();
                try {
                    if (file.exists()) {
                        int len = -1;
                        byte[] buffer = new byte[8 * 1024];
                        long progressFlag = progress.getProgress();
                        // isFirstLocal keeps the value from the cache check for the first emitted
                        // chunk only; from the second chunk on it is false.
                        boolean firstWrite = true;
                        while ((len = is.read(buffer)) != -1) {
                            if (!firstWrite) {
                                progress.isFirstLocal = false;
                            }
                            // For example, with saved progress 4096 and a first read of 8192
                            // bytes, progressFlag becomes 12288, which is both where the write
                            // ends and the progress stored.
                            progressFlag += len;
                            randomAccessFile.write(buffer, 0, len);

                            progress.setFileName(fileName);
                            progress.setUrl(path);
                            progress.setIsRunning(1);
                            progress.setFinished(0);
                            progress.setPath(file.getAbsolutePath());
                            progress.setProgress(progressFlag);
                            progress.setSize(size);
                            progress.setType(type);
                            // The row is written after the bytes reach the file, so the saved
                            // offset never runs ahead of the data on disk.
                            dbHelper.insertOrReplace(progress);

                            emitter.onNext(progress);
                            firstWrite = false;
                        }
                    }
                    // Completion is signalled when read returns -1, whether or not progressFlag
                    // has reached size.
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    try {
                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            } else {
                LogTool.e("responseCode：" + responseCode);
                connection.disconnect();
                randomAccessFile.close();
                // On a response other than 206, onError receives a Throwable with no message.
                emitter.onError(new Throwable());
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(progressBean -> {
                    // observeOn makes this and the later callbacks run on the main thread.
                    IHttpDownload listener = this.listener;
                    if (listener != null) {
                        listener.onProgress(progressBean);
                    }
                })
                .doOnError(throwable -> {
                    IHttpDownload listener = this.listener;
                    if (listener != null) {
                        listener.onError(throwable, type);
                    }
                    dbHelper.close();
                })
                .doOnComplete(() -> {
                    // The finished row uses file.length() for both progress and size; after
                    // preallocation this is the Content-Length. The row is only written while a
                    // listener is still attached.
                    IHttpDownload listener = this.listener;
                    if (listener != null) {
                        ProgressBean progressBean = new ProgressBean();
                        progressBean.setFileName(fileName);
                        progressBean.setFinished(1);
                        progressBean.setUrl(path);
                        progressBean.setRunning(0);
                        progressBean.setPath(file.getAbsolutePath());
                        progressBean.setProgress(file.length());
                        progressBean.setSize(file.length());
                        progressBean.setType(type);
                        dbHelper.insertOrReplace(progressBean);
                        listener.onSuccess(progressBean);
                    }
                    dbHelper.close();
                })
                .subscribe(progressBean -> {
                }, LogTool::e);
    }

    public interface IHttpDownload {

        void onProgress(ProgressBean bean);

        void onSuccess(ProgressBean bean);

        void onError(Throwable e, int type);

    }

    /**
     * The empty onError lets subclasses implement only onProgress and onSuccess.
     */
    public abstract static class HttpDownLoad implements IHttpDownload {
        @Override
        public void onError(Throwable e, int type) {
        }
    }
}
