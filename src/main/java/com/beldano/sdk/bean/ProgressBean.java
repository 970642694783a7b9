package com.beldano.sdk.bean;

/**
 * One download's progress, as DownloadDbHelper stores it per file name (type is not stored).
 */
public class ProgressBean {

    /** Set while an update comes from a file found on disk, so the listener can tell a resume. */
    public boolean isFirstLocal;

    private String fileName;
    private String url;
    private String path;
    private long finished;
    private long progress;
    private long isRunning;
    private long size;
    private int type;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getIsRunning() {
        return isRunning;
    }

    public void setIsRunning(long isRunning) {
        this.isRunning = isRunning;
    }

    public void setRunning(long running) {
        setIsRunning(running);
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }
}
