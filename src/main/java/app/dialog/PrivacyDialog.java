/*
 * Shows the first-start privacy consent dialog and reports its show, agree and reject events.
 * showDialog turns four fixed-length stretches of the hint text into themed, underlined links that
 * open AgreementDialog with the children's privacy, user agreement, privacy and third-party
 * sharing URLs. Agreeing dismisses, saves the SDK config, reports the event and starts permission
 * setup with a hint popup. Rejecting notifies AwSDKNotifier and ends the process two seconds
 * later. reportEvent stores and uploads an event only when MMKVUtils says it still needs
 * reporting.
 */
package app.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import api.SdkApiClient;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.ResourceUtil;

public class PrivacyDialog {
    public BaseDialog dialog;

    public static void showFromMain(@NonNull Activity activity, SdkConfigBean.DataBean sdkConfigBean) {
        // The dialog is built inside a MainLooper post, not on the caller's stack.
        MainLooper.getInstance().post(() -> new PrivacyDialog().showDialog(activity, sdkConfigBean));
    }


    public final void showDialog(@NonNull Activity activity, SdkConfigBean.DataBean sdkConfigBean) {
        dismiss();
        // The show event is reported before the dialog is built.
        reportEvent(sdkConfigBean, "app_show_agreement_privacy");
        dialog = new BaseDialog.Builder(activity, "aw_dialog_first_start",PrivacyDialog.class.getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_reject"), view -> onRejectClick(sdkConfigBean, view))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_agree"), view -> onAgreeClick(sdkConfigBean, activity, view))
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        TextView tv_hint = dialog.findViewById(ResourceUtil.getId(activity, "tv_hint"));
        String text = tv_hint.getText().toString();
        String childrenPrivacyTip = activity.getString(ResourceUtil.getStringId(activity, "aw_child_privacy_agreement"));
        // All link positions are derived from where the children's privacy string starts in the
        // layout's text, and the other three links follow it in order.
        int indexChildPrivacy = text.indexOf(childrenPrivacyTip);
        // Each link has a fixed length and is one character from the next: children's privacy 8,
        // agreement 6, privacy 6, sharing 11.
        int endIndexChild = indexChildPrivacy + 8;

        int agreementStart = endIndexChild + 1;
        int agreementEnd = agreementStart + 6;

        int privacyStart = agreementEnd + 1;
        int privacyEnd = privacyStart + 6;

        int shareStart = privacyEnd + 1;
        // Example: a tip at index 10 gives the ranges 10-18, 19-25, 26-32 and 33-44, with
        // exclusive ends. Each range gets a click, an underline and a theme colour span below.
        int shareEnd = shareStart + 11;
        SpannableString span = new SpannableString(text);

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps each span from growing over text inserted at its edges.
        span.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        AgreementDialog.show(activity, Constants.CHILDREN_URL);
                    }
                },
                indexChildPrivacy,
                endIndexChild,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        span.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        AgreementDialog.show(activity, Constants.AGREEMENT_URL);
                    }
                },
                agreementStart,
                agreementEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        span.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        AgreementDialog.show(activity, Constants.PRIVACY_URL);
                    }
                },
                privacyStart,
                privacyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        span.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        AgreementDialog.show(activity, Constants.THREE_SHARE_URL);
                    }
                },
                shareStart,
                shareEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        span.setSpan(
                new UnderlineSpan(),
                indexChildPrivacy,
                endIndexChild,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        span.setSpan(
                new UnderlineSpan(),
                agreementStart,
                agreementEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        span.setSpan(
                new UnderlineSpan(),
                privacyStart,
                privacyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        span.setSpan(
                new UnderlineSpan(),
                shareStart,
                shareEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // The theme colour is resolved once and shared by all four foreground spans.
        int theme = ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_theme_color"));
        span.setSpan(
                new ForegroundColorSpan(theme),
                indexChildPrivacy,
                endIndexChild,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        span.setSpan(
                new ForegroundColorSpan(theme),
                agreementStart,
                agreementEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        span.setSpan(
                new ForegroundColorSpan(theme),
                privacyStart,
                privacyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        span.setSpan(
                new ForegroundColorSpan(theme),
                shareStart,
                shareEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // 让点击生效（必须设置）
        tv_hint.setMovementMethod(LinkMovementMethod.getInstance());
        tv_hint.setText(span);
    }

    private void onRejectClick(SdkConfigBean.DataBean sdkConfigBean, View view) {
        // 拒绝隐私协议
        AwSDKNotifier.notifyAwPrivacy(false);
        LogTool.isDebug = true;
        reportEvent(sdkConfigBean, "app_agreement_privacy_click_reject");
        // The process ends 2000 ms after the click, and the dialog stays on screen until then.
        MainLooper.getInstance().postDelayed(() -> System.exit(0), 2000L);

    }

    private void onAgreeClick(SdkConfigBean.DataBean sdkConfigBean, Activity activity, View view) {
        // 同意隐私协议，继续初始化
        dismiss();
        // The config is saved only on agreement, after the dialog closes.
        MMKVUtils.saveSdkConfig(sdkConfigBean);
        reportEvent(sdkConfigBean, "app_agreement_privacy_click_agree");
        // showPermissionHint is evaluated as the argument, so the popup is already showing when
        // initPermission is called.
        PermissionsUtil.initPermission(activity, showPermissionHint(activity, view));
    }


    public final void reportEvent(SdkConfigBean.DataBean sdkConfigBean, String event) {
        // Events MMKVUtils reports as not needed are dropped without being stored or uploaded.
        if (MMKVUtils.isNeedReport(event)) {
            EventData.EventsBean data = new EventData.EventsBean();
            data.event = event;
            data.properties.put("mac", DeviceUtil.getMac());
            // The event is stored before reportEvents is called with only the config; the event
            // itself is not passed.
            MMKVUtils.saveEventData(data);
            SdkApiClient.reportEvents(sdkConfigBean);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    @NonNull
    public final PopupWindow showPermissionHint(@NonNull Activity activity, View view) {
        // 获取 PopupWindow 的布局
        View popupView = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "aw_dialog_permission_hint"), null);
        // The fixed 350 dp width is converted to pixels through DensityUtil.
        int dialogWidth = DensityUtil.dp2px(350.0F);
        // 创建 PopupWindow
        PopupWindow popupWindow = new PopupWindow(popupView, dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Example: a 1080 px wide screen and a 1050 px popup give an xOffset of 15. A popup wider
        // than the screen gives a negative offset.
        int xOffset = (activity.getResources().getDisplayMetrics().widthPixels - dialogWidth) / 2;
        // Offsets are relative to the clicked view: right by xOffset and up by 85 px.
        popupWindow.showAsDropDown(view, xOffset, -85);  // 显示在点击的按钮下方
        popupWindow.setOutsideTouchable(false);
        return popupWindow;
    }
}
