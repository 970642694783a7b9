/*
 * Lets the signed-in user set a display alias for their account. show builds the dialog on the
 * current SDK activity, fills in the current account name and keeps a reference to the alias
 * field. Tapping the alter button runs onConfirmAlias, which checks the alias and sends it through
 * SdkApiClient. On success it writes the alias into the cached user info, reloads the float ball
 * web view and closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import api.SdkApiClient;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

public class AccountAliasDialog {

    public EditText aliasEdit;
    public BaseDialog dialog;

    //显示设置用户别名界面
    public void show(){
        Activity activity = AwSDK.mActivity;
        // Closing any dialog this object already shows keeps one alias dialog per instance.
        dismissDialog();

        dialog = new BaseDialog.Builder(activity, "aw_dialog_set_account_alias", AccountAliasDialog.class.getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_alter"), v -> onAlterClick(activity, v))
                .build();
        dialog.show();

        TextView tvAccount = dialog.findViewById(ResourceUtil.getId(activity, "tv_account"));
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo != null){
            // Shows show_account, the same field that onConfirmAlias overwrites once a new alias
            // is accepted.
            tvAccount.setText(ResourceUtil.getString("aw_current_account") + "：" + userInfo.show_account);
        }

        // Kept in a field because onConfirmAlias reads it later, so show must run before
        // onConfirmAlias.
        aliasEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_account_alias"));
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }


    private void onAlterClick(Activity activity, View v){
        onConfirmAlias(activity);
    }

    public final void onConfirmAlias(@NonNull Activity activity) {
        String alias = aliasEdit.getText().toString();
        // When the alias fails Kits.checkAccountAlias, no request is sent and the dialog stays
        // open.
        if (Kits.checkAccountAlias(alias)){
            SdkApiClient.setAlias(activity, alias, new BaseHttpListener<BaseHttpResult>() {
                @Override
                public void onNext(BaseHttpResult result) {
                    super.onNext(result);
                    LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
                    if (userInfo != null) {
                        // Updating the cached copy lets later screens that read show_account, such
                        // as the already-logged-in hint, show the new alias without a fresh login.
                        userInfo.show_account = alias;
                        MMKVUtils.saveUserInfo(userInfo);
                    }
                    ToastUtil.toast(ResourceUtil.getString("aw_account_alias_set_success"));
                    FloatBallHelper.get().webViewReLoad();
                    dismissDialog();
                }
            });
        }
    }
}
