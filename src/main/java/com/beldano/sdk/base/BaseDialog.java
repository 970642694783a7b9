package com.beldano.sdk.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SystemBarUtil;

import dialog.DialogManager;

/**
 * SDK 弹窗基类. show() registers the dialog with DialogManager under className (a newer dialog of
 * the same class replaces it) and hides the system bars; dismiss() takes this instance out again.
 * Built through {@link Builder}: no title, transparent window, cancelable by Back, and closed by
 * an outside touch only with cancelTouchOut(true).
 */
public class BaseDialog extends Dialog {

    /** DialogManager key, normally the owning class's name. */
    public String className;
    /** Set while hidden by DialogManager.hintAllDialogs, cleared when shown again. */
    public boolean isHint;
    /** Set when DialogManager closed this dialog because a newer one of its class was added. */
    public boolean isRepeatDelete;

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        DialogManager.addDialog(this, className);
        SystemBarUtil.hideBottomUIMenu(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Posted like DialogManager's own changes, so it runs after a pending addDialog.
        MainLooper.getInstance().post(() -> DialogManager.dialogs.remove(this));
    }

    public static class Builder {
        private final Context context;
        private final String className;
        private String layoutName;
        private View contentView;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private float dim = -1f;
        private int gravity = Gravity.CENTER;
        private int windowAnimations;
        private boolean cancelTouchOut;
        private final SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();
        private final SparseArray<CompoundButton.OnCheckedChangeListener> checkListeners = new SparseArray<>();

        /**
         * @param layoutName layout resource name, looked up through ResourceUtil
         */
        public Builder(Context context, String layoutName, String className) {
            this.context = context;
            this.layoutName = layoutName;
            this.className = className;
        }

        public Builder(Context context, View contentView, String className) {
            this.context = context;
            this.contentView = contentView;
            this.className = className;
        }

        public Builder widthDp(int widthDp) {
            this.width = DensityUtil.dp2px(widthDp);
            return this;
        }

        /**
         * @param width pixels, or MATCH_PARENT (-1) / WRAP_CONTENT (-2)
         */
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /**
         * Dim of what lies behind the window, 0 (none) to 1.
         */
        public Builder dim(float dim) {
            this.dim = dim;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * @param style a style resource with windowEnterAnimation / windowExitAnimation
         */
        public Builder setWindowAnimations(int style) {
            this.windowAnimations = style;
            return this;
        }

        public Builder cancelTouchOut(boolean cancelTouchOut) {
            this.cancelTouchOut = cancelTouchOut;
            return this;
        }

        public Builder addViewOnclick(int viewId, View.OnClickListener listener) {
            clickListeners.put(viewId, listener);
            return this;
        }

        public Builder addViewCheckBoxChange(int viewId, CompoundButton.OnCheckedChangeListener listener) {
            checkListeners.put(viewId, listener);
            return this;
        }

        /**
         * The content is set here, so views can be looked up on the result at once. Ids that are 0
         * or not in the content are skipped.
         */
        public BaseDialog build() {
            BaseDialog dialog = new BaseDialog(context);
            dialog.className = className;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (contentView != null) {
                dialog.setContentView(contentView);
            } else {
                dialog.setContentView(ResourceUtil.getLayoutId(context, layoutName));
            }
            dialog.setCanceledOnTouchOutside(cancelTouchOut);

            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            params.height = height;
            params.gravity = gravity;
            if (dim >= 0) {
                params.dimAmount = dim;
            }
            if (windowAnimations != 0) {
                params.windowAnimations = windowAnimations;
            }
            window.setAttributes(params);

            for (int i = 0; i < clickListeners.size(); i++) {
                View view = clickListeners.keyAt(i) == 0 ? null : dialog.findViewById(clickListeners.keyAt(i));
                if (view != null) {
                    view.setOnClickListener(clickListeners.valueAt(i));
                }
            }
            for (int i = 0; i < checkListeners.size(); i++) {
                View view = checkListeners.keyAt(i) == 0 ? null : dialog.findViewById(checkListeners.keyAt(i));
                if (view instanceof CompoundButton) {
                    ((CompoundButton) view).setOnCheckedChangeListener(checkListeners.valueAt(i));
                }
            }
            return dialog;
        }
    }
}
