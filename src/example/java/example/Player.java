package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.ResourceUtil;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The player's hand in the examples: finds the SDK's dialogs and taps their views. */
final class Player {

    private Player() {
    }

    /** Waits for the SDK's dialog of the given class to show. */
    static Dialog waitForDialog(String name) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d instanceof BaseDialog && ((BaseDialog) d).className.endsWith(name)) return d;
            }
            idle(0.1);
        }
        throw new AssertionError(name + " did not show");
    }

    static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id));
    }

    /** Taps the login type whose label is the given string resource in the login chooser. */
    static void pickLoginType(Dialog chooser, String label) throws InterruptedException {
        RecyclerView types = view(chooser, "recyclerView");
        for (int i = 0; i < types.getChildCount(); i++) {
            TextView type = types.getChildAt(i).findViewById(ResourceUtil.getId(chooser.getContext(), "bt_login_type"));
            if (type.getText().toString().equals(ResourceUtil.getString(label))) type.performClick();
        }
        idle(0.5);
    }

    /** Taps a view; the SDK ignores taps closer than half a second apart. */
    static void click(Dialog dialog, String id) throws InterruptedException {
        Thread.sleep(510);
        view(dialog, id).performClick();
        idle(0.5);
    }

    /** Lets the SDK's main-thread work and its background requests run for the given seconds. */
    static void idle(double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
