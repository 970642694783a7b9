/*
 * Resumes startup by calling NoticeDialog.onDataLoaded and holds no state of its own.
 */
package app.dialog;

/**
 * 版本检测之后继续：没有更新（或更新弹框已关闭）时，接着处理小游戏和公告。
 */
public class ResumeHandler {

    public static void resume() {
        NoticeDialog.onDataLoaded();
    }
}
