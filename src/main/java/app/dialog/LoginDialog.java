/*
 * Builds the saved-account login dialog on an activity, fills its list from
 * MMKVUtils.getUserInfoList, and routes each tap either to deleting an account or to login().
 * login picks among token login, saved-password login and the MainLoginDialog choice. Back is
 * swallowed, and the dialog closes itself only on the token path or through dismiss(), which
 * show() also calls first.
 */
package app.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.ui.view.recycler.SyLinearLayoutManager;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import app.ads.reward.LoginHelper;
import app.ads.reward.LoginManager;
import app.view.adapter.AccountAdapter;

/**
 * 历史账号登录：列出保存的账号，点击账号登录，删除按钮删除账号，“其他方式登录”打开登录方式选择。
 */
public class LoginDialog {

    public BaseDialog dialog;
    public AccountAdapter adapter;

    public void show(@NonNull Activity activity) {
        // Closes the previous dialog from this instance before building a new one.
        dismiss();
        // The other-login button opens MainLoginDialog on top without closing this one.
        dialog = new BaseDialog.Builder(activity, "aw_dialog_login", LoginDialog.class.getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_other_login"), v -> new MainLoginDialog().show(activity))
                .build();
        dialog.show();
        // Back is consumed: logging in is the only way on from here.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        ImageView logo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // With no configured logo resource the logo view is hidden instead of left empty.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            logo.setVisibility(View.GONE);
        } else {
            logo.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }

        RecyclerView recyclerView = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        recyclerView.setLayoutManager(new SyLinearLayoutManager(activity));
        adapter = new AccountAdapter(activity);
        adapter.setRecItemClick(new RecyclerItemCallback<LoginResultBean.DataBean, AccountAdapter.AccountViewHolder>() {
            @Override
            public void onItemClick(int position, LoginResultBean.DataBean model, int tag, AccountAdapter.AccountViewHolder holder) {
                // The secondary action deletes the account by its account key and reloads the
                // whole list from storage, so the list shows what storage now holds.
                if (tag == AccountAdapter.clickActionSecondary) {
                    MMKVUtils.deleteUserInfo(model.account);
                    adapter.setData(MMKVUtils.getUserInfoList());
                } else {
                    login(activity, model);
                }
            }
        });
        adapter.setData(MMKVUtils.getUserInfoList());
        recyclerView.setAdapter(adapter);
    }

    /**
     * A saved token logs in through a token refresh. Without one (the account was logged out), an
     * account with a saved password logs in with it; any other account goes to the login choice.
     */
    public final void login(@NonNull Activity activity, LoginResultBean.DataBean user) {
        // A fast repeat tap is dropped with no feedback.
        if (ClickUtils.isFastClick()) return;
        if (!Kits.Empty.check(user.token)) {
            // The token path closes no login dialog on success, so this one closes first.
            dismiss();
            LoginManager.loginByToken(activity, user.token);
        } else if ("LOGIN_USER".equals(user.type) && !Kits.Empty.check(user.pwd)) {
            // The stored pwd goes to LoginHelper.login as it is, without MD5Util.md5Encode, while
            // AccountLoginDialog encodes the typed one; this dialog stays open.
            LoginHelper.login(user.account, user.pwd, null, null, "LOGIN_USER");
        } else {
            // Covers accounts whose type is not LOGIN_USER and LOGIN_USER ones without a saved
            // pwd; this dialog is left open beneath.
            new MainLoginDialog().show(activity);
        }
    }

    /**
     * With no dialog yet, as before the first show(), this does nothing.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
