/*
 * Registers a listener on the activity window's decor view for changes in system bar visibility; a
 * later call replaces the earlier listener.
 */
package e1;

import android.app.Activity;
import android.view.View;

public class UiHelper {

    /**
     * 监听系统栏（状态栏、导航栏）显示状态的变化
     */
    public static void setSystemUiListener(Activity activity, View.OnSystemUiVisibilityChangeListener listener) {
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(listener);
    }
}
