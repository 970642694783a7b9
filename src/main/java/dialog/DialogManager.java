/*
 * Keeps a shared static list of open SDK dialogs and hides, reshows or closes them by class name.
 * Each method only posts its work to MainLooper, so list changes run later, in posting order, on
 * that looper; synchronized guards only the posting. addDialog replaces an earlier dialog of the
 * same class name, except the float-ball class, where the existing entry stays and the new one is
 * not added. hintAllDialogs hides every dialog and sets its isHint flag. A later addDialog for a
 * flagged dialog only clears the flag instead of adding it again.
 */
package dialog;

import android.support.annotation.NonNull;

import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

import java.util.concurrent.CopyOnWriteArrayList;

import app.dialog.AgreementDialog;
import app.dialog.BindPhoneDialog;
import app.dialog.ContactServiceDialog;
import app.dialog.LoginDialog;
import app.dialog.AccountLoginDialog;
import app.dialog.MainLoginDialog;
import app.dialog.PayDialog;
import app.dialog.PayTypeDialog;
import app.dialog.PhoneLoginDialog;
import app.dialog.RechargeDialog;
import app.dialog.RegisterDialog;

public class DialogManager {

    /**
     * Loops below remove entries while iterating this list; each iterator walks a snapshot, so
     * removal doesn't throw and the loop still visits every entry present when it began.
     */
    public static final CopyOnWriteArrayList<BaseDialog> dialogs = new CopyOnWriteArrayList<>();
    /**
     * Class names that closeLoginDialogs dismisses, filled once by the static block.
     */
    public static final CopyOnWriteArrayList<String> loginDialogClassNames = new CopyOnWriteArrayList<>();
    /**
     * addDialog keeps the first registered entry for this class and drops later ones.
     */
    public static final String floatBallClassName = FloatBallHelper.class.getName();
    private static final String TAG = "aw_dialog";

    static {
        loginDialogClassNames.add(LoginDialog.class.getName());
        loginDialogClassNames.add(MainLoginDialog.class.getName());
        loginDialogClassNames.add(ContactServiceDialog.class.getName());
        loginDialogClassNames.add(AccountLoginDialog.class.getName());
        loginDialogClassNames.add(PhoneLoginDialog.class.getName());
        loginDialogClassNames.add(RegisterDialog.class.getName());
        loginDialogClassNames.add(AgreementDialog.class.getName());
        loginDialogClassNames.add(BindPhoneDialog.class.getName());
    }

    /**
     * Returns at once; the duplicate check and insertion run later on the main looper. Example:
     * the list holds PayDialog A and PayDialog B is added, so A is flagged isRepeatDelete, removed
     * and dismissed, then B is appended.
     */
    public static synchronized void addDialog(@NonNull BaseDialog dialog,
                                       @NonNull String className) {
        MainLooper.getInstance().post(() -> {
            // A dialog with isHint set was hidden by hintAllDialogs and is still in the list, so
            // clearing the flag avoids a second entry for it.
            if (dialog.isHint) {//首先处理从不可见状态到可见状态,不创建新的dialog
                LogTool.v(TAG, "dialog.isHint：true");
                dialog.isHint = false;
                return;
            }
            //防止创建重复的dialog
            if (!Kits.Empty.check(dialogs)) {
                for (BaseDialog baseDialog : dialogs) {
                    String clazzName = baseDialog.className;
                    if (clazzName.equals(className)) {
                        if (className.equals(floatBallClassName)) {
                            return;
                        } else {
                            LogTool.v(TAG, "关闭之前弹出重复的：" + clazzName);
                            // The flag is set before dismiss, so it already holds while dismiss
                            // runs.
                            baseDialog.isRepeatDelete = true;
                            dialogs.remove(baseDialog);
                            baseDialog.dismiss();
                            // Stops after the first match; the loop removes at most one earlier
                            // entry with this class name.
                            break;
                        }
                    }
                }
            }
            LogTool.v(TAG, "addDialog ：" + className);
            // Reached with an empty list or no earlier match, and after replacing a non-float-ball
            // duplicate.
            dialogs.add(dialog);
        });
    }

    /**
     * Returns the live shared list, not a copy, so callers see and make changes the manager relies
     * on.
     */
    public static synchronized CopyOnWriteArrayList<BaseDialog> getDialogs() {
        return dialogs;
    }

    public static synchronized void hintAllDialogs() {
        // The flag is read at call time, before posting; when it is false nothing is hidden.
        if (!Constants.IS_WINDOW_FOCUS_CHANGED) {
            LogTool.e("没调用onWindowFocusChanged");
            return;
        }
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogs)) {
                for (BaseDialog dialog : dialogs) {
                    LogTool.v(TAG, "hintAllDialog:" + dialog.className);
                    // The flag is set before hide so showAllDialogs and addDialog can tell this
                    // dialog was hidden here.
                    dialog.isHint = true;
                    dialog.hide();
                }
            }
        });
    }

    public static synchronized void showAllDialogs() {
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogs)) {
                for (BaseDialog dialog : dialogs) {
                    LogTool.v(TAG, "showAllDialog:" + dialog.className);
                    // Only dialogs hidden by hintAllDialogs are shown; isHint is left true here.
                    if (dialog.isHint) {
                        dialog.show();
                    }
                }
            }
        });
    }

    public static synchronized void closeLoginDialogs() {
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogs)) {
                for (BaseDialog baseDialog : dialogs) {
                    // Names in loginDialogClassNames are distinct, so each dialog matches at most
                    // one name and is dismissed once.
                    for (String loginDialogClassName : loginDialogClassNames) {
                        if (loginDialogClassName.equals(baseDialog.className)) {
                            LogTool.v(TAG, "关闭登录dialog:" + loginDialogClassName);
                            dialogs.remove(baseDialog);
                            baseDialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    public static synchronized void closePayDialogs(boolean isCoin) {
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogs)) {
                for (BaseDialog baseDialog : dialogs) {
                    String clazzName = baseDialog.className;
                    // && binds tighter than ||. PayTypeDialog closes only when isCoin is
                    // false, while RechargeDialog and PayDialog always close.
                    if (!isCoin && clazzName.equals(PayTypeDialog.class.getName())
                            || clazzName.equals(RechargeDialog.class.getName())
                            || clazzName.equals(PayDialog.class.getName())) {
                        LogTool.v(TAG, "closePayDialog ：" + clazzName);
                        // Removed from the list before dismiss, as in the other close methods.
                        dialogs.remove(baseDialog);
                        baseDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Unlike dismissDialog, this removes every matching entry from the list without dismissing it.
     */
    public static synchronized void deleteDialog(@NonNull String className) {
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogs)) {
                for (BaseDialog baseDialog : dialogs) {
                    if (baseDialog.className.equals(className)) {
                        LogTool.v(TAG, "deleteDialog:" + className);
                        dialogs.remove(baseDialog);
                    }
                }
            }
        });
    }

    /**
     * Dismisses and removes every entry present when the posted task runs, leaving the list empty
     * of them.
     */
    public static synchronized void clearAllDialogs() {
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogs)) {
                for (BaseDialog baseDialog : dialogs) {
                    LogTool.v(TAG, "clearAllDialog:" + baseDialog.className);
                    dialogs.remove(baseDialog);
                    baseDialog.dismiss();
                }
            }
        });
    }

    /**
     * Removes and dismisses every entry whose class name matches, not just the first.
     */
    public static synchronized void dismissDialog(String clazzName) {
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogs)) {
                for (BaseDialog baseDialog : dialogs) {
                    if (baseDialog.className.equals(clazzName)) {
                        dialogs.remove(baseDialog);
                        baseDialog.dismiss();
                        LogTool.v(TAG, "dismissDialog ：" + baseDialog.className);
                    }
                }
            }
        });
    }
}
