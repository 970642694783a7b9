/*
 * Keeps a single FloatManager that decides when the roll-message bar is attached to the SDK's
 * parent layout. The static floatShowed flag and the instance's floating flag gate showRollMsg.
 * setFloating, hideAll and refresh change those gates and then hide or re-show the bar. All view
 * work is posted to the main thread through MainLooper, so the checks and the add or remove run
 * there in posting order.
 */
package floatmenu;

import android.app.Activity;
import android.view.ViewGroup;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;

/**
 * 悬浮层状态和广播弹幕横幅（RollMsgView）。横幅只在悬浮球已显示、悬浮窗未打开时出现。
 */
public class FloatManager {

    private static volatile FloatManager instance;
    /** 悬浮球已显示（FloatBallHelper.showFloatBall 置位，hideAll 清除） */
    public static volatile boolean floatShowed;
    /** 悬浮窗盖在游戏上，横幅等它关闭后再出现 */
    private volatile boolean floating;
    private RollMsgView rollMsgView;

    public static FloatManager getInstance() {
        // Double-checked locking; the volatile field lets other threads see the fully built
        // instance.
        if (instance == null) {
            synchronized (FloatManager.class) {
                if (instance == null) {
                    instance = new FloatManager();
                }
            }
        }
        return instance;
    }

    public void setFloating(boolean floating) {
        this.floating = floating;
        if (floating) {
            hideRollMsg();
        } else {
            showRollMsg(false);
        }
    }

    /** 隐藏所有悬浮层（退出登录、销毁时） */
    public void hideAll() {
        floatShowed = false;
        hideRollMsg();
    }

    /** 重新应用广播配置（开关、位置） */
    public void refresh() {
        hideRollMsg();
        // Hide and show are posted in this order, so the old bar is gone before show's checks run,
        // and a fresh bar is built with the current settings.
        showRollMsg(false);
    }

    /**
     * Shows the bar rolling RollMsgView.msgList from msgIndex; a bar already up takes a new list
     * at its next message. With force false the bar stays away once the user has closed it 3
     * times.
     */
    public void showRollMsg(boolean force) {
        MainLooper.getInstance().post(() -> {
            if (!RollMsgView.rollEnabled || Kits.Empty.check(RollMsgView.msgList)) return;
            // When the index is at or past the end of the list, there is nothing left to roll and
            // no bar appears.
            if (RollMsgView.msgIndex >= RollMsgView.msgList.size()) return;
            if (!floatShowed || floating) return;
            if (!force && MMKVUtils.notShowRollMsg()) return;
            Activity activity = AwSDK.mActivity;
            ViewGroup parent = AwSDK.parentLayout;
            if (ContextUtil.isDestroy(activity) || parent == null) return;
            // A bar already in the current parent is kept, so repeated calls add no second bar; a
            // bar in some other parent is removed and rebuilt.
            if (rollMsgView != null && rollMsgView.getParent() == parent) return;
            removeRollMsgView();
            rollMsgView = new RollMsgView(activity);
            parent.addView(rollMsgView, rollMsgView.barLayoutParams());
            rollMsgView.start();
        });
    }

    public void hideRollMsg() {
        MainLooper.getInstance().post(this::removeRollMsgView);
    }

    private void removeRollMsgView() {
        if (rollMsgView == null) return;
        rollMsgView.stop();
        // The parent is taken from the view itself, because it may no longer be
        // AwSDK.parentLayout.
        ViewGroup parent = (ViewGroup) rollMsgView.getParent();
        if (parent != null) {
            parent.removeView(rollMsgView);
        }
        rollMsgView = null;
    }
}
