/*
 * show() never displays anything: it logs an error and goes straight to ResumeHandler.resume.
 */
package app.dialog;

import com.beldano.sdk.util.LogTool;

/**
 * 版本检测失败（401以外）：按没有更新继续。
 */
public class UpgradeHelper {

    public void show() {
        LogTool.e("版本检测失败，按无更新继续");
        ResumeHandler.resume();
    }
}
