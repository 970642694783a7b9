/*
 * Shows the login dialog that lists the allowed login methods, switches between a primary and a
 * secondary list, and puts every login behind the agreement checkbox. show resets the list state
 * and filters both Constants login lists. It then builds the dialog with its click handlers and
 * sets up the logo, checkbox, back arrow, more-methods link and a RecyclerView whose adapter
 * starts on the primary list. toggleLoginList flips showPrimaryList and refills whichever adapter
 * exists. An item click calls login, which checks the box, reports the first agreement once and
 * starts the chosen flow. Taps on the logo or the log text share one counter that toggles
 * LogTool.isDebug.
 */
package app.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.view.adapter.LoginTypeAdapter;
import adapter.PortraitLoginTypeAdapter;
import app.ads.reward.LoginHelper;
import app.ads.reward.OneKeyLoginHelper;
import wechat.WeChatLogin;

import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.ui.view.recycler.SyLinearLayoutManager;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 *     desc   : 登录
 * </pre>
 */
public class MainLoginDialog {

    public BaseDialog dialog;
    public View backButton;
    public TextView moreLoginType;
    public LoginTypeAdapter landscapeAdapter;
    public PortraitLoginTypeAdapter portraitAdapter;
    /**
     * Static, so the agreement-click event is recorded at most once per loaded class, across all
     * dialog instances, even if the box is later unticked.
     */
    public static boolean agreedPrivacy;
    public ImageView agreeCheck;
    /**
     * debugTapCount and lastDebugTapTime hold the current run of debug taps; lastDebugTapTime is
     * the run's first tap, and zero means no run is open.
     */
    public int debugTapCount = 0;
    public long lastDebugTapTime = 0;

    public void show(@NonNull final Activity activity) {
        dismiss();
        // Reset before the adapters are built, since they start on the primary list and the
        // back-arrow logic below reads this flag.
        showPrimaryList = true;

        boolean isLandscape = Constants.IS_LANDSCAPE;
        int dialogWidth = isLandscape ? 400 : 320;
        String dialogLayoutName = isLandscape ? "aw_dialog_main_login_horizontal" : "aw_dialog_main_login";

        // Both lists must be filtered before initRecycler runs, because the adapters call setData
        // with primaryLoginTypes.
        primaryLoginTypes = filterLoginTypes(Constants.LOGIN_TYPE_LIST1);
        secondaryLoginTypes = filterLoginTypes(Constants.LOGIN_TYPE_LIST2);

        dialog = new BaseDialog.Builder(activity, dialogLayoutName, MainLoginDialog.class.getName())
                .widthDp(dialogWidth)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), this::onBackClick)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_more_login_type"), this::onMoreLoginClick)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_service"), v -> new ContactServiceDialog().show(activity))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_select"), this::onAgreeClick)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_service_agreement"), v -> AgreementDialog.show(activity, Constants.AGREEMENT_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_privacy"), v -> AgreementDialog.show(activity, Constants.PRIVACY_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_child_privacy"), v -> AgreementDialog.show(activity, Constants.CHILDREN_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_three_share"), v -> AgreementDialog.show(activity, Constants.THREE_SHARE_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_log"), this::onDebugLogClick)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_logo"), this::onLogoClick)
                .build();
        dialog.show();

        ImageView image = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            image.setVisibility(View.GONE);
        } else {
            image.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }

        agreeCheck = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        // The checkbox starts from Constants.IS_AGREE_POLICY on every show, not from the user's
        // last choice.
        agreeCheck.setSelected(Constants.IS_AGREE_POLICY);  // 默认的隐私协议勾选状态

        TextView serviceView = dialog.findViewById(ResourceUtil.getId(activity, "tv_service"));
        if (!Constants.IS_SHOW_SERVICE_DIALOG) {
            hideServiceLink(serviceView);
        }

        backButton = dialog.findViewById(ResourceUtil.getId(activity, "iv_back"));
        // Back handling here depends on showPrimaryList, which show() resets to true. With no
        // saved account the arrow is hidden and the back key is consumed. Nothing behind the
        // dialog is left to return to.
        if (showPrimaryList) {
            List<LoginResultBean.DataBean> userInfoList = MMKVUtils.getUserInfoList();
            backButton.setVisibility(Kits.Empty.check(userInfoList) ? View.GONE : View.VISIBLE);
            // 无账号时屏蔽返回键
            if (Kits.Empty.check(userInfoList)) {
                dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }
        }

        // 更多登录方式
        moreLoginType = dialog.findViewById(ResourceUtil.getId(activity, "tv_more_login_type"));
        if (Kits.Empty.check(secondaryLoginTypes)) {  // 不存在次要登录方式时，隐藏“更多登录方式”
            moreLoginType.setVisibility(View.GONE);
        }

        // recyclerView
        initRecycler(activity);

        // 只有一种登录方式时，隐藏提示文案
        int total = 0;
        if (!Kits.Empty.check(primaryLoginTypes)) {
            total = primaryLoginTypes.size();
        }
        if (!Kits.Empty.check(secondaryLoginTypes)) {
            total = total + secondaryLoginTypes.size();
        }
        // Example: primary [LOGIN_VISITOR] and an empty secondary list give a total of 1, so the
        // hint row is hidden. Types dropped by filterLoginTypes are not counted.
        if (total <= 1) {
            LinearLayout mLlHint = dialog.findViewById(ResourceUtil.getId(activity, "ll_hint"));
            mLlHint.setVisibility(View.GONE);
        }

    }

    private void onBackClick(View v) {
        if (showPrimaryList) {  // 主要登录方式展示，则退出dialog
            dismiss();
        } else {    // 否则返回主要登录方式选择
            toggleLoginList();
        }
    }

    private void onMoreLoginClick(View v) {
        toggleLoginList();
    }

    private void onLogoClick(View v) {
        countDebugTap();
    }

    private void onDebugLogClick(View v) {
        countDebugTap();
    }

    public boolean showPrimaryList = true; // 是否显示主要登录方式

    /**
     * Flips the flag first, then updates views only when both backButton and moreLoginType exist,
     * so calling this before show changes only the flag.
     */
    public void toggleLoginList() {
        showPrimaryList = !showPrimaryList;
        if (backButton != null && moreLoginType != null) {
            List<LoginResultBean.DataBean> userInfoList = MMKVUtils.getUserInfoList();
            if (backButton != null) {
                // 主要登录方式下无账号时，隐藏返回按钮
                backButton.setVisibility(showPrimaryList ?
                        (Kits.Empty.check(userInfoList) ? View.GONE : View.VISIBLE) : View.VISIBLE);
            }
            if (moreLoginType != null) {
                moreLoginType.setVisibility(showPrimaryList ? View.VISIBLE : View.GONE);}
            // 无账号时屏蔽返回键
            if (Kits.Empty.check(userInfoList)) {
                // Once set, this key listener stays for the life of the dialog, so back is
                // consumed on both lists while no account is saved.
                dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }
            // After initRecycler only one of the two adapters is non-null, so the list on screen
            // is the one that gets the new data.
            List<String> loginTypes = showPrimaryList ? primaryLoginTypes : secondaryLoginTypes;
            if (landscapeAdapter != null) {
                landscapeAdapter.setData(loginTypes);
            } else if (portraitAdapter != null) {
                portraitAdapter.setData(loginTypes);
            }
        }
    }

    public List<String> primaryLoginTypes;
    public List<String> secondaryLoginTypes;

    /**
     * Returns a copy holding only the four supported types. The list passed in (a Constants login
     * list, which LoginManager still reads for LOGIN_ONEKEY) is left as it is. It must be non-null
     * and hold no null entries.
     */
    public final List<String> filterLoginTypes(List<String> loginTypes) {
        // Order and duplicates of the kept types are preserved. Example: [LOGIN_USER,
        // LOGIN_ONEKEY, LOGIN_WEIXIN] yields [LOGIN_USER, LOGIN_WEIXIN].
        List<String> loginTypeList = new ArrayList<>(loginTypes);
        Iterator<String> iterator = loginTypeList.iterator();
        // Removing through the iterator avoids a ConcurrentModificationException while scanning
        // the copy.
        while (iterator.hasNext()) {
            String type = iterator.next();
            if (!type.equals("LOGIN_PHONE")
                    && !type.equals("LOGIN_USER")
                    && !type.equals("LOGIN_VISITOR")
                    && !type.equals("LOGIN_WEIXIN")) {
                iterator.remove();
            }
        }
        return loginTypeList;
    }

    public void initRecycler(@NonNull final Activity activity) {
        RecyclerView recyclerView = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));

        SyLinearLayoutManager manager;
        // Landscape lays the method items out in one horizontal row.
        if (Constants.IS_LANDSCAPE) {
            manager = new SyLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        } else {
            manager = new SyLinearLayoutManager(activity);
        }
        recyclerView.setLayoutManager(manager);

        // Only the adapter for the current orientation is created. The other field is cleared, so
        // toggleLoginList refills the list on screen.
        if (Constants.IS_LANDSCAPE) {
            landscapeAdapter = createLandscapeAdapter(activity);
            portraitAdapter = null;
        } else {
            portraitAdapter = createPortraitAdapter(activity);
            landscapeAdapter = null;
        }
        recyclerView.setAdapter(Constants.IS_LANDSCAPE ? landscapeAdapter : portraitAdapter);
    }

    // 隐藏客服入口，保留其占位
    public void hideServiceLink(TextView serviceView) {
        // 10 dp goes on the left, top and right with zero bottom padding, which sets the size of
        // the space the invisible link still takes up.
        int padding = DensityUtil.dp2px(10);
        serviceView.setVisibility(View.INVISIBLE);
        serviceView.setPadding(padding, padding, padding, 0);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void countDebugTap() {
        long currentTime = System.currentTimeMillis();

        // Example: taps at 0, 0.8, 1.5, 2.2 and 2.9 s all fall within 3000 ms of the first tap, so
        // the fifth toggles logging. A tap more than 3000 ms after the run's first tap starts a
        // new run at 1; the window is measured from the first tap, not the previous one.
        if (lastDebugTapTime == 0 || (currentTime - lastDebugTapTime) > 3000) {
            lastDebugTapTime = currentTime;
            debugTapCount = 1;
        } else {
            debugTapCount++;
        }

        if (debugTapCount == 5) {
            LogTool.isDebug = !LogTool.isDebug; // 取反状态
            String status = LogTool.isDebug ? "打开日志" : "关闭日志";
            Log.d(LogTool.TAG_PUBLIC, status);

            // Both values are cleared so the next tap opens a fresh run, and five more taps toggle
            // logging back.
            debugTapCount = 0;
            lastDebugTapTime = 0;
        }
    }

    /**
     * 登录方式：用户名登录、快速登录等
     */
    public final void login(final @NonNull Activity activity, String type) {

        // When agreeCheck is null, as when login runs before show, the gate is skipped.
        if (agreeCheck != null && !agreeCheck.isSelected()) {
            ToastUtil.toast(ResourceUtil.getString("aw_read_agree_agreement"));
            return;
        }

        // Runs before the switch, so the first-agreement event is recorded even for an unknown
        // type or for a visitor tap that the fast-click guard then drops.
        reportAgreeOnce();

        switch (type) {
            case "LOGIN_USER":
                reportEvent("app_login_account");  // 账号登录埋点
                new AccountLoginDialog().show(activity);
                break;
            case "LOGIN_PHONE":
                reportEvent("app_login_phone");  // 手机号登录埋点
                new OneKeyLoginHelper().requestLoginToken(5000);
                break;
            case "LOGIN_VISITOR":
                // Only the visitor path is guarded against fast repeat taps; an accepted tap calls
                // LoginHelper.register at once.
                if (ClickUtils.isFastClick()) {
                    LogTool.e("快速登录防爆点击");
                    return;
                }
                reportEvent("app_login_fast");  // 快速登录埋点
                LoginHelper.register(null, null, null, null, "LOGIN_VISITOR", false);
                break;
            case "LOGIN_WEIXIN":
                reportEvent("app_login_wechat");
                WeChatLogin.start();
                break;
            default:
                break;
        }
    }

    public final PortraitLoginTypeAdapter createPortraitAdapter(@NonNull Activity activity) {
        PortraitLoginTypeAdapter adapter = new PortraitLoginTypeAdapter(activity);
        // The click passes the tapped type string straight to login, so the adapter data must hold
        // the same strings that login's switch matches.
        adapter.setRecItemClick(new RecyclerItemCallback<String, PortraitLoginTypeAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, String model, int tag,
                                    PortraitLoginTypeAdapter.ViewHolder holder) {
                login(activity, model);
            }
        });
        adapter.setData(primaryLoginTypes);
        return adapter;
    }

    public final LoginTypeAdapter createLandscapeAdapter(@NonNull Activity activity) {
        LoginTypeAdapter adapter = new LoginTypeAdapter(activity);
        adapter.setRecItemClick(new RecyclerItemCallback<String, LoginTypeAdapter.LoginTypeViewHolder>() {
            @Override
            public void onItemClick(int position, String model, int tag,
                                    LoginTypeAdapter.LoginTypeViewHolder holder) {
                login(activity, model);
            }
        });
        adapter.setData(primaryLoginTypes);
        return adapter;
    }

    private void onAgreeClick(View v) {
        if (agreeCheck != null) {
            // The tick toggles on each tap, while the event below is recorded only on the first
            // tap.
            agreeCheck.setSelected(!agreeCheck.isSelected());
        }
        if (!agreedPrivacy) {
            agreedPrivacy = true;
            reportEvent("app_click_agree_agreement_privacy");
        }
    }

    /**
     * 上报数据
     */
    public final void reportEvent(String event) {
        // The event carries the device MAC as its only added property and is handed to
        // MMKVUtils.saveEventData.
        EventData.EventsBean dataBean = new EventData.EventsBean();
        dataBean.event = event;
        dataBean.properties.put("mac", DeviceUtil.getMac());
        MMKVUtils.saveEventData(dataBean);
    }

    /**
     * 首次登陆同意隐私策略及用户协议上报
     */
    public final void reportAgreeOnce() {
        // 是否需要 agree 事件上报
        if (MMKVUtils.needAgreeAgreementReport()) {
            // The flag is cleared before the event is saved, so later logins skip this block on
            // any dialog instance.
            MMKVUtils.setNoNeedAgreeAgreementReport();
            EventData.EventsBean dataBean = new EventData.EventsBean();
            dataBean.event = "app_agreement_first_agree";
            dataBean.properties.put("mac", DeviceUtil.getMac());
            MMKVUtils.saveEventData(dataBean);
        }
    }

}
