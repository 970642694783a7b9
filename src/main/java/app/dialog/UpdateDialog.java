/*
 * Checks for an app update and shows a dialog with version info, an optional cancel button and an
 * optional service section, plus a download-and-install flow. buildUpdateDialog throttles the
 * dialog by notice_mode days, then labels the update button by whether a complete local APK
 * exists. onUpdateClick either opens update_url in a browser or requests storage permission, which
 * leads to startDownload. startDownload installs an intact local file directly, or starts
 * DownloadManager with an updateProgress task that runs every second. Each tick posts MB and speed
 * text to the main thread and counts zero-speed ticks; five in a row restart the download. Closing
 * the dialog cancels the download and the task, then opens a pending real-name dialog or indulge
 * hint, or calls ResumeHandler.resume.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.download.DownloadDbHelper;
import com.beldano.sdk.util.download.DownloadManager;
import com.beldano.sdk.util.download.InstallApkUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import api.SdkApiClient;

public class UpdateDialog {
    /**
     * These three labels are resolved at class initialization. setUpdateButtonText compares
     * against promptlyUpdateText with equals.
     */
    public static final String promptlyUpdateText = ResourceUtil.getString("aw_promptly_update");
    public static final String continueUpdateText = ResourceUtil.getString("aw_continue_update");
    public static final String goInstallText = ResourceUtil.getString("aw_go_install");

    /**
     * When true, buildUpdateDialog skips setting apkFileName and apkFile, so findLocalApk returns
     * at once without looking up a local package.
     */
    public static boolean browserMode = true;//true: 若应用内下载无apk路径，走浏览器下载, false:一直用apk内置下载
    /**
     * Controls whether layout_service is visible when the dialog is built.
     */
    public static boolean showService = false;
    /**
     * Shared across instances. checkVersion sets it before the first network check, and any later
     * call while it is true only calls ResumeHandler.resume.
     */
    public static volatile boolean checkingVersion = false;
    /**
     * True from just before the dialog is shown until dismissDialog or the dismiss listener clears
     * it.
     */
    public static volatile boolean dialogShowing = false;
    public BaseDialog dialog;
    public ProgressBean progressBean;
    /**
     * When true, the next progress text update skips writing the speed and then clears the flag.
     * For example, resuming with 40 MB already on disk would otherwise show a first-tick speed of
     * 40 M/S, because lastDownloadedMB starts at 0.
     */
    public boolean hasProgress;
    /**
     * Downloaded MB at the previous tick, used to derive per-second speed; restartDownload resets
     * it to 0.
     */
    public volatile double lastDownloadedMB;
    /**
     * Consecutive ticks with zero speed or with no progress data; checkStalled restarts the
     * download at 5.
     */
    public volatile int zeroSpeedCount;
    public LinearLayout buttonLayout;
    public RelativeLayout percentLayout;
    public TextView speedText;
    public TextView percentText;
    public ProgressBar progressBar;
    public TextView updateButton;
    public String updateUrl;
    public String apkFileName;
    public String apkPath;
    /**
     * The periodic progress task. restartDownload requests a download only while this field and
     * downloadManager are both non-null.
     */
    public ScheduledFuture<?> progressTask;
    public DownloadManager downloadManager;
    public File apkFile;

    public final void requestStoragePermission() {
        XXPermissions.with(AwSDK.mActivity)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // Starts the download on any grant, whether or not isAll is true.
                        startDownload();
                    }
                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        ToastUtil.toast(ResourceUtil.getString("aw_no_permission_hint"));
                    }
                });
    }

    /**
     * Runs on the scheduled executor once per second. Size is a double, so the percent is not
     * truncated early: 5242880 of 20971520 bytes gives 25.
     */
    private void updateProgress() {
        if (progressBean == null) {
            LogTool.e("mProgressBean is null!!!");
            // A tick with no progress data counts as a zero-speed tick, and the stall check is
            // posted to the main thread.
            zeroSpeedCount++;
            MainLooper.getInstance().post(this::onSpeedStalled);
            return;
        }

        long progress = progressBean.getProgress();
        double size = progressBean.getSize();
        int progressPercent = (int) (progress / size * 100);
        if (progressBar != null) {
            progressBar.setProgress(progressPercent);
        }

        // Bytes become MB to two decimals, and speed is the change since the last tick: 5242880
        // bytes is 5.0 MB, and with lastDownloadedMB at 3.5 the speed is 1.5 M/S.
        final double progressMB = BigDecimalUtil.div(progress, 1024 * 1024, 2);
        final double sizeMB = BigDecimalUtil.div(size, 1024 * 1024, 2);
        final double speedMB = BigDecimalUtil.subDouble(progressMB, lastDownloadedMB);
        // The text updates and the stall bookkeeping are posted to the main looper.
        MainLooper.getInstance().post(() -> updateProgressText(progressMB, sizeMB, speedMB));
    }

    public void cancelProgressTask() {
        if (progressTask != null) {
            // cancel(true) may interrupt a tick that is running; the field is cleared so the
            // restartDownload guard sees no task.
            progressTask.cancel(true);
            progressTask = null;
        }
    }

    public final void dismissDialog() {
        // Cleared before dismiss; the dismiss listener clears it again.
        dialogShowing = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setUpdateButtonText(String text) {
        // Any label other than promptlyUpdateText, that is continue or go install, sets
        // hasProgress.
        hasProgress = !text.equals(promptlyUpdateText);
        if (updateButton != null) {
            updateButton.setText(text);
        }
    }

    /**
     * Sets apkPath to a stored download only if its database record is complete and the file
     * passes apkIsIntact; otherwise apkPath becomes "". An empty apkFileName returns early and
     * leaves apkPath unchanged.
     */
    public final void findLocalApk() {
        if (Kits.Empty.check(apkFileName)) return;
        Activity activity = AwSDK.mActivity;
        DownloadDbHelper dbHelper = new DownloadDbHelper(activity);
        ProgressBean progressBean = dbHelper.findProgressByFileName(apkFileName);
        dbHelper.close();
        //存在本地同名且完整的apk包
        if (progressBean != null) {
            // Excluding size 0 stops a record with 0 of 0 bytes from counting as complete.
            if (progressBean.getSize() != 0 && progressBean.getSize() == progressBean.getProgress() &&
                    InstallApkUtil.apkIsIntact(activity, progressBean.getPath())) {
                apkPath = progressBean.getPath();
                return;
            }
        }
        apkPath = "";
    }

    public final void resetProgressViews() {
        if (speedText != null) {
            speedText.setText("0M/S");
        }
        if (percentText != null) {
            percentText.setText("");
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }

    /**
     * Switches back to the buttons, stops the progress task and zeroes the progress views.
     */
    public void showButtons() {
        if (buttonLayout != null) buttonLayout.setVisibility(View.VISIBLE);
        if (percentLayout != null) percentLayout.setVisibility(View.GONE);
        cancelProgressTask();
        resetProgressViews();
    }

    /**
     * Runs on the main thread after a tick with no progress data.
     */
    private void onSpeedStalled() {
        if (speedText != null) {
            speedText.setText("0M/S");
        }
        checkStalled();
    }

    /**
     * Its only callers run from main-thread posts, right after zeroSpeedCount changes.
     */
    public final void checkStalled() {
        // zeroSpeedCount is reset by restartDownload and by any tick with speed, so five zero ticks
        // in a row trigger a reconnect.
        if (zeroSpeedCount >= 5) {
            LogTool.e("连续5秒下载进度为0，重连");
            restartDownload();
        }
    }

    public final void showProgressLayout() {
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.GONE);
        }
        if (percentLayout != null) {
            percentLayout.setVisibility(View.VISIBLE);
        }
        resetProgressViews();
    }

    /**
     * Order matters: any old task is cancelled first, then network and storage are checked, and an
     * intact existing APK is installed without downloading.
     */
    public final void startDownload() {
        cancelProgressTask();
        Activity activity = AwSDK.mActivity;
        if (!Kits.isNetConnected(activity)) {
            ToastUtil.toast(ResourceUtil.getString("aw_net_fail_hint"));
            return;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_storeage_hint"));
            return;
        }

        if (!Kits.Empty.check(apkPath)) {
            if (InstallApkUtil.apkIsIntact(activity, apkPath)) {
                InstallApkUtil.checkPermission(activity, apkPath);
                return;
            }
            // A recorded path that no longer passes the integrity check is discarded, and the
            // download starts over.
            setUpdateButtonText(promptlyUpdateText);
            apkPath = "";
        }

        showProgressLayout();
        downloadManager = new DownloadManager(activity, new DownloadManager.HttpDownLoad() {
            @Override
            public void onProgress(ProgressBean progressBean) {
                // apkPath stays empty while bytes arrive; only onSuccess sets it again, after an
                // integrity check.
                apkPath = "";
                UpdateDialog.this.progressBean = progressBean;
                // A report flagged isFirstLocal sets hasProgress, so the next tick does not show
                // the jump from already-downloaded bytes as speed.
                if (UpdateDialog.this.progressBean.isFirstLocal) {
                    hasProgress = true;
                }
            }

            @Override
            public void onSuccess(ProgressBean progressBean) {

                LogTool.e(FastJsonUtils.toJson(progressBean));

                // showButtons stops the ticking task before the label is chosen from the integrity
                // result.
                showButtons();
                if (InstallApkUtil.apkIsIntact(activity, progressBean.getPath())) {
                    setUpdateButtonText(goInstallText);
                    apkPath = progressBean.getPath();
                    InstallApkUtil.checkPermission(activity, apkPath);
                } else {
                    setUpdateButtonText(promptlyUpdateText);
                    ToastUtil.toast(ResourceUtil.getString("aw_apk_fail_hint"));
                }
            }

            @Override
            public void onError(Throwable e, int code) {
                LogTool.e(e);
                apkPath = "";
                showButtons();
                setUpdateButtonText(continueUpdateText);
                ToastUtil.toast(ResourceUtil.getString("aw_install_fail_reinstall_hint"));
            }
        });
        // The first run is after one second, then one second passes between the end of one run and
        // the start of the next. progressTask must be assigned before restartDownload, or its
        // guard skips the request.
        progressTask = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(this::updateProgress, 1, 1, TimeUnit.SECONDS);
        restartDownload();
    }

    /**
     * Zeroes the stall counters and issues the download request with the current URL and target
     * file.
     */
    public final void restartDownload() {
        zeroSpeedCount = 0;
        lastDownloadedMB = 0;
        if (progressTask != null && downloadManager != null) {
            downloadManager.downloadGet(updateUrl, apkFile, 0);
        }
    }

    /**
     * Only the first call, while checkingVersion is false, makes a network check.
     */
    public static void checkVersion() {
        LogTool.e("startCheckVersion");
        if (UpdateDialog.checkingVersion) {
            ResumeHandler.resume();
        } else {
            UpdateDialog.checkingVersion = true;
            SdkApiClient.checkVersion();
        }
    }

    /**
     * Each call uses a new instance, so per-download fields do not carry over; only the static
     * flags are shared.
     */
    public static void showUpdateDialog(final @NonNull CheckVersionBean.DataBean versionBean) {
        new UpdateDialog().buildUpdateDialog(versionBean);
    }

    public final void buildUpdateDialog(final @NonNull CheckVersionBean.DataBean versionBean) {
        dismissDialog();

        updateUrl = versionBean.update_url;
        String versionName = versionBean.version_name;

        // With no URL, nothing is shown, and dialogShowing and ResumeHandler are left untouched.
        if (Kits.Empty.check(updateUrl)) {
            LogTool.e("updateUrl is null !!!");
            return;
        }

        long lastShowTime = MMKVUtils.getLastShowVersionDialogTime();
        long currentTime = System.currentTimeMillis() / 1000;
        int noticeMode = versionBean.notice_mode;
        //提示策略：0 每次都弹窗；大于0 时按天数判断，lastShowTime 大于0 说明非首次弹窗
        if (noticeMode > 0 && lastShowTime > 0 && (lastShowTime + (noticeMode * 60L * 60 * 24) > currentTime)) {
            LogTool.e("更新提醒策略，不在提醒时间内");
            ResumeHandler.resume();
            return;
        }
        dialogShowing = true;

        MMKVUtils.saveEventData("app_update_show");

        // The show time is saved before display, so the throttle window starts now even if the
        // dialog is closed at once.
        MMKVUtils.resetShowVersionDialogTime(currentTime);
        Activity activity = AwSDK.mActivity;
        BaseDialog.Builder builder = new BaseDialog.Builder(activity, "aw_dialog_version_update", UpdateDialog.class.getName());
        // The width is 340dp in portrait and 400dp in landscape.
        int width = 340;
        if (Constants.IS_LANDSCAPE) {
            width = 400;
        }
        dialog = builder.widthDp(width)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_update"), v -> onUpdateClick(activity, versionBean, v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_cancel"), v -> onCancelClick(v))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_hint_msg"), (v) -> {
                    MMKVUtils.saveEventData("app_update_click_show_msg");
                    new UserInfoDialog().show();
                })
                //客服咨询
                .addViewOnclick(ResourceUtil.getId(activity, "tv_start_consult"), (v) -> {
                    MMKVUtils.saveEventData("app_update_click_start_consult");
                    if (!Kits.Empty.check(Constants.KEFU_MENU_URL)) {
                        FloatBallHelper.get().showWebDialog(Constants.KEFU_MENU_URL);
                    } else {
                        if (Constants.IS_SHOW_SERVICE_DIALOG) {
                            new ContactServiceDialog().show(activity);
                        }
                    }
                })
                .build();

        dialog.show();
        //屏蔽返回键
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        // 对话框被关闭时触发
        dialog.setOnDismissListener(this::onDialogDismiss);

        TextView tvTitle = dialog.findViewById(ResourceUtil.getId(activity, "tv_title"));
        tvTitle.setText(ResourceUtil.getString("aw_find_new_version") + "：v" + versionName);

        EditText tvMsg = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        tvMsg.setText(versionBean.update_info);

        TextView tvCancel = dialog.findViewById(ResourceUtil.getId(activity, "tv_cancel"));
        // With update_type 2 the cancel button is hidden and the back key is consumed, so neither
        // of them closes the dialog.
        tvCancel.setVisibility(versionBean.update_type == 2 ? View.GONE : View.VISIBLE);

        buttonLayout = dialog.findViewById(ResourceUtil.getId(activity, "layout_button"));
        percentLayout = dialog.findViewById(ResourceUtil.getId(activity, "layout_percent"));
        LinearLayout layoutService = dialog.findViewById(ResourceUtil.getId(activity, "layout_service"));
        layoutService.setVisibility(showService ? View.VISIBLE : View.GONE);
        speedText = dialog.findViewById(ResourceUtil.getId(activity, "tv_speed"));
        percentText = dialog.findViewById(ResourceUtil.getId(activity, "tv_percent"));
        progressBar = dialog.findViewById(ResourceUtil.getId(activity, "pb_download"));
        updateButton = dialog.findViewById(ResourceUtil.getId(activity, "tv_update"));
        if (!browserMode) {
            // The file name is the text before the first dot of the URL's last segment, plus the
            // version. For example, a last segment "game.v2.apk" with version "1.2.0" gives
            // "game_1.2.0.apk".
            String[] strings = updateUrl.split("/");
            String apkName = strings[strings.length - 1];
            String[] split = apkName.split("\\.");
            String realName = split[0];
            apkFileName = realName + "_" + versionName + ".apk";

            apkFile = new File(Environment.getExternalStorageDirectory() + "/awsdk/download",
                    apkFileName);
            if (apkFile.exists() || apkFile.isFile()) {
                setUpdateButtonText(continueUpdateText);
            }
        }

        // The label set just below depends only on this lookup, so it replaces any label set
        // above.
        findLocalApk();

        if (Kits.Empty.check(apkPath)) {
            setUpdateButtonText(promptlyUpdateText);
        } else {
            setUpdateButtonText(goInstallText);
        }
    }

    /**
     * findLocalApk runs again here, so an APK completed after the dialog opened is found. A
     * browser is opened only in browser mode with no local APK.
     */
    private void onUpdateClick(Activity activity, CheckVersionBean.DataBean versionBean, View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        MMKVUtils.saveEventData("app_update_start");
        findLocalApk();
        if (Kits.Empty.check(apkPath)) {
            if (browserMode) {
                Kits.App.openBrowser(activity, versionBean.update_url);
            } else {
                requestStoragePermission();
            }
        } else {
            requestStoragePermission();
        }
    }

    private void onCancelClick(View v) {
        MMKVUtils.saveEventData("app_update_cancel");
        dismissDialog();
    }

    /**
     * Exactly one handoff runs: a pending real-name dialog first, then a pending indulge hint,
     * otherwise ResumeHandler.resume. After that, any download and progress task are cancelled.
     */
    private void onDialogDismiss(DialogInterface dialogInterface) {
        dialogShowing = false;
        if (RealNameAuthHelper.pendingAuthDialog) {
            new RealNameAuthHelper().showAuthNameDialog(null, false, "", false);
        } else if (IndulgeHintDialog.hintPending) {
            IndulgeHintDialog.showHint("");
        } else {
            ResumeHandler.resume();
        }
        if (downloadManager != null) {
            downloadManager.cancel();
        }
        cancelProgressTask();
    }

    /**
     * Runs on the main thread with values computed by updateProgress.
     */
    private void updateProgressText(double progressMB, double sizeMB, double speed) {
        if (percentText != null) {
            percentText.setText(progressMB + "M/" + sizeMB + "M");
        }
        LogTool.w("当前每秒下载速度：" + speed + "M/S");
        // The flag is consumed on every tick, so at most one speed value is hidden after it is
        // set.
        if (speedText != null && !hasProgress) {
            speedText.setText(speed + "M/S");
        }
        hasProgress = false;
        lastDownloadedMB = progressMB;

        // Any nonzero speed resets the count, so only five zero ticks in a row reach the restart
        // threshold.
        if (speed == 0) {
            zeroSpeedCount++;
        } else {
            zeroSpeedCount = 0;
        }
        checkStalled();
    }

    public static String getGoInstallText() {
        return goInstallText;
    }

    public static String getPromptlyUpdateText() {
        return promptlyUpdateText;
    }

    public static String getContinueUpdateText() {
        return continueUpdateText;
    }

    /**
     * These static setters return the value they store.
     */
    public static String setApkPath(UpdateDialog updateDialog, String apkPath) {
        updateDialog.apkPath = apkPath;
        return apkPath;
    }

    public static String getApkPath(UpdateDialog updateDialog) {
        return updateDialog.apkPath;
    }

    public static ProgressBean setProgressBean(UpdateDialog updateDialog, ProgressBean progressBean) {
        updateDialog.progressBean = progressBean;
        return progressBean;
    }

    public static ProgressBean getProgressBean(UpdateDialog updateDialog) {
        return updateDialog.progressBean;
    }

    public static boolean setHasProgress(UpdateDialog updateDialog, boolean hasProgress) {
        updateDialog.hasProgress = hasProgress;
        return hasProgress;
    }

    /**
     * Starts the same flow as a granted permission request.
     */
    public static void downloadAfterPermission(UpdateDialog updateDialog) {
        updateDialog.startDownload();
    }
}
