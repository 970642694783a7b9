/*
 * Wires an Activity into the SDK singleton and plays a game's side of it. onCreate binds the
 * application and the activity, registers the login, pay, device-code and real-name listeners, and
 * only then calls init with a privacy listener whose agree handler starts login. A successful
 * login stores the user, then sends a role report, saves and reads back a config entry and asks
 * for real-name verification. buyGems pays with the stored account. The lifecycle, activity-result
 * and focus callbacks each call the superclass first and then forward to the same singleton.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.AwPrivacyListener;
import com.beldano.sdk.callback.DeviceCodeCallback;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayListener;

/**
 * The game's part: an Activity that hands its lifecycle to the SDK, sets the listeners and calls
 * the SDK the way a game does. Each listener prints what it receives.
 */
public class GameActivity extends Activity {

    /**
     * Null until onLoggedIn runs after the first successful login; buyGems reads its account, so a
     * purchase expects a prior login.
     */
    private LoginResultBean.DataBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same singleton is fetched again in every other method, so all calls here share one
        // SDK state.
        AwSDK sdk = AwSDK.getInstance();
        sdk.initApplication(getApplication());
        sdk.onCreate(this);
        // Every listener is registered before init is called below, so the login that onAgree
        // starts already has this LoginListener in place.
        sdk.setLoginListener(new LoginListener() {
            @Override
            public void onLoginSuccess(LoginResultBean.DataBean user) {
                System.out.println("game: onLoginSuccess " + user.account);
                // Login handling continues in onLoggedIn, which runs inside the SDK's success
                // callback.
                onLoggedIn(user);
            }

            @Override
            public void onLogout(int type) {
                System.out.println("game: onLogout " + type);
            }
        });
        sdk.setPayListener(new PayListener() {
            @Override
            public void onSuccess(String cpOrder, String sdkOrder, String payType) {
                System.out.println("game: pay onSuccess " + cpOrder + " " + sdkOrder + " " + payType);
            }

            @Override
            public void onFail(String cpOrder, String sdkOrder, String payType, String errMsg) {
                System.out.println("game: pay onFail " + cpOrder + " " + errMsg);
            }

            @Override
            public void onCancel(String cpOrder) {
                System.out.println("game: pay onCancel " + cpOrder);
            }
        });
        sdk.setDeviceCodeCallback(new DeviceCodeCallback() {
            @Override
            public void onResultIMEI(String imei, String imei2) {
                System.out.println("game: IMEI " + imei + " " + imei2);
            }

            @Override
            public void onResultOAId(String oaid) {
                System.out.println("game: OAID " + oaid);
            }
        });
        // The listener takes four values, but only isAdult and age are printed; sex and birthDate
        // are ignored.
        sdk.setUserAuthListener((isAdult, sex, age, birthDate) ->
                System.out.println("game: real name isAdult=" + isAdult + " age=" + age));
        // Login is started only from onAgree; on reject the game prints and does nothing more, so
        // that player never reaches the login dialog.
        sdk.init(this, new AwPrivacyListener() {
            @Override
            public void onAgree() {
                System.out.println("game: onAgree");
                sdk.startLogin();
            }

            @Override
            public void onReject() {
                System.out.println("game: onReject");
            }
        });
    }

    /** What the game does once a player is in: role report, saved game config, real name. */
    private void onLoggedIn(LoginResultBean.DataBean user) {
        // Kept so the buy button can fill in the buyer's account later.
        this.user = user;
        AwSDK sdk = AwSDK.getInstance();
        // The role fields are fixed sample values, and gameReport sends them as one report.
        GameReportData role = new GameReportData();
        role.roleId = "1001";
        role.serverId = "s1";
        role.nickName = "hero";
        role.reportType = "entersvr";
        sdk.gameReport(role);
        // The same key "stage" is written and then read back; the read's answer comes through the
        // callback rather than as a return value.
        sdk.saveGameConfigData("stage", "{\"max\":9}");
        sdk.getGameConfigData("stage", info -> System.out.println("game: config stage = " + info));
        sdk.applyAuthName(this, "张三", "110105199003071239");
    }

    /** The game's buy button. */
    public void buyGems() {
        PayData gems = new PayData();
        // Every field, the amount included, is a string; site_uid ties the order to the account
        // stored at login.
        gems.orderNum = "cp-0001";
        gems.amount = "6";
        gems.goodsId = "gems60";
        gems.goodsName = "60 gems";
        gems.site_uid = user.account;
        AwSDK.getInstance().pay(gems);
    }

    @Override
    public void onBackPressed() {
        // Back is handed wholly to the SDK's exit flow: super.onBackPressed is not called, and
        // both exit outcomes only print, so this code never finishes the Activity itself.
        AwSDK.getInstance().exit(this, new ExitListener() {
            @Override
            public void onSuccess() {
                System.out.println("game: exit onSuccess");
            }

            @Override
            public void onCancel() {
                System.out.println("game: exit onCancel");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle forward runs after the matching superclass call.
        AwSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AwSDK.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AwSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK sees the results of activities started from this Activity, such as the web file
        // chooser launched from AwSDK.mActivity.
        AwSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AwSDK.getInstance().onWindowFocusChanged(hasFocus);
    }
}
