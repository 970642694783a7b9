/*
 * A loading dialog that shows a spinning ProgressDrawable and two optional labels. The setters
 * only store values, and onCreate applies them when the dialog is first shown, so configuration
 * must happen before show(). cancel() also notifies the optional DismissListener, and stop() halts
 * the spinner.
 */
package com.beldano.sdk.ui.view.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;

/**
 * Title: TranslucentLoadingDialog
 */
public class TranslucentLoadingDialog extends Dialog {

    private ImageView mProgressBar;
    private ProgressDrawable mProgressDrawable;
    private String mMessage;
    private String mNewText;
    private boolean newTextGone;
    /**
     * Integer.MIN_VALUE means no colour was set, so the message keeps the colour from the layout.
     */
    private int color = Integer.MIN_VALUE;
    private ProgressDialogUtil.DismissListener mDismissListener;
    public TranslucentLoadingDialog(@NonNull Context context) {
        this(context, ResourceUtil.getStyleId(context,"aw_DialogAppTheme"));
    }

    public TranslucentLoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Only cancel() reaches the listener; a plain dismiss() does not pass through here.
        if(mDismissListener!=null){
            mDismissListener.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getContext(),"aw_loadingdialog_layout"));
        final TextView messageView = findViewById(ResourceUtil.getId(getContext(),"loadingdialog_msg"));
        final TextView newTextView = findViewById(ResourceUtil.getId(getContext(),"aw_tv_loading"));
        mProgressBar = findViewById(ResourceUtil.getId(getContext(),"aw_common_empty_progressbar_iv"));
        // The drawable is tinted with the aw_color_white colour resource before it is attached and
        // started.
        mProgressDrawable =new ProgressDrawable();
        mProgressDrawable.setColor(ContextCompat.getColor(getContext(),ResourceUtil.getColorId(getContext(),"aw_color_white")));
        mProgressBar.setImageDrawable(mProgressDrawable);
        if(mProgressDrawable!=null){
            mProgressDrawable.start();
        }else {
            final Drawable drawable = mProgressBar.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            } else {
                // 100 full turns over 100 seconds, about one turn per second.
                mProgressBar.animate().rotation(100 * 360).setDuration(1000 * 100);
            }
        }
        if(newTextGone){
            newTextView.setVisibility(View.GONE);
        }
        // A null or empty message hides the message line entirely.
        if (TextUtils.isEmpty(mMessage)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(mMessage);
        }

        // Only non-empty text replaces the label's text from the layout.
        if (!TextUtils.isEmpty(mNewText)) {
            newTextView.setText(mNewText);
        }
        if(color!=Integer.MIN_VALUE){
            messageView.setTextColor(color);
        }
    }


    public void setDismissListener(ProgressDialogUtil.DismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    public void setNewText(String newText) {
        // Like the other setters, this takes effect only if it is called before onCreate runs.
        this.mNewText = newText;
    }
    public void setNewTextGone(boolean newTextGone) {
        this.newTextGone = newTextGone;
    }

    public void setText(String message) {
        this.mMessage = message;
    }
    public void setText(int resId) {
        // Resolves the string resource at once, so resId must exist in this dialog's context.
        setText(getContext().getResources().getString(resId));
    }
    public void setTextColor(int color) {
        this.color = color;
    }

    /**
     * Uses the views set up in onCreate; in the fallback path the image is rotated back to 0 over
     * 300 ms.
     */
    public void stop() {
        if(mProgressDrawable!=null){
            mProgressDrawable.stop();
        }else {
            final Drawable drawable = mProgressBar.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).stop();
            } else {
                mProgressBar.animate().rotation(0).setDuration(300);
            }
        }
    }
}
