package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.AwPrivacyListener;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayListener;

/**
 * The game's part: an Activity that hands its lifecycle to the SDK, sets the listeners and calls
 * the SDK the way a game does. Each listener prints what it receives.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AwSDK sdk = AwSDK.getInstance();
        sdk.initApplication(getApplication());
        sdk.onCreate(this);
        sdk.setLoginListener(new LoginListener() {
            @Override
            public void onLoginSuccess(LoginResultBean.DataBean user) {
                System.out.println("game: onLoginSuccess " + user.account);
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

    @Override
    protected void onResume() {
        super.onResume();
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
        AwSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AwSDK.getInstance().onWindowFocusChanged(hasFocus);
    }
}
