/*
 * Adapts the dcproxy IUserPlugin contract to ProxyPluginSDK. Every override except
 * getCertificationInfo calls the method of the same name on ProxyPluginSDK.getInstance() with the
 * same arguments, and onBackPressed returns that method's result. The class keeps no state, so any
 * required call order comes from the framework and from ProxyPluginSDK.
 */
package com.prilelor.AiWan.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dcproxy.framework.plugin.IUserPlugin;
import com.prilelor.AiWan.ProxyPluginSDK;

import org.json.JSONObject;

public class ProxyUserPlugin extends IUserPlugin {
    @Override
    public void attachBaseContext(Context context) {
        // These application-level hooks receive a Context, while the activity hooks further down
        // receive a Bundle, Intent or Configuration, or nothing.
        ProxyPluginSDK.getInstance().attachBaseContext(context);
    }

    @Override
    public void applicationOnCreate(Context context) {
        ProxyPluginSDK.getInstance().applicationOnCreate(context);
    }

    @Override
    public void initPushSDK(Context context) {
        ProxyPluginSDK.getInstance().initPushSDK(context);
    }

    @Override
    public void IninSDK() {
        ProxyPluginSDK.getInstance().IninSDK();
    }

    @Override
    public void initChannelSDK() {
        ProxyPluginSDK.getInstance().initChannelSDK();
    }

    @Override
    public void login() {
        ProxyPluginSDK.getInstance().login();
    }

    @Override
    public void logout() {
        ProxyPluginSDK.getInstance().logout();
    }

    @Override
    public void CheckUpdateStart() {
        ProxyPluginSDK.getInstance().CheckUpdateStart();
    }

    @Override
    public void CheckUpdateFinish() {
        ProxyPluginSDK.getInstance().CheckUpdateFinish();
    }

    @Override
    public void ClickEnterGameButton() {
        ProxyPluginSDK.getInstance().ClickEnterGameButton();
    }

    @Override
    public void arriveRole() {
        ProxyPluginSDK.getInstance().arriveRole();
    }

    @Override
    public void createRole() {
        ProxyPluginSDK.getInstance().createRole();
    }

    @Override
    public void enterGame() {
        ProxyPluginSDK.getInstance().enterGame();
    }

    @Override
    public void roleUpLevel() {
        ProxyPluginSDK.getInstance().roleUpLevel();
    }

    @Override
    public void openIdCheck() {
        ProxyPluginSDK.getInstance().openIdCheck();
    }

    @Override
    public void getCertificationInfo() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode, resultCode and data are passed through unchanged, so request codes are
        // matched by ProxyPluginSDK, not here.
        ProxyPluginSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both arrays are forwarded as-is, so permissions and grantResults keep their index
        // pairing.
        ProxyPluginSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ProxyPluginSDK.getInstance().onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        ProxyPluginSDK.getInstance().onStart();
    }

    @Override
    public void onPause() {
        ProxyPluginSDK.getInstance().onPause();
    }

    @Override
    public void onResume() {
        ProxyPluginSDK.getInstance().onResume();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        ProxyPluginSDK.getInstance().onNewIntent(newIntent);
    }

    @Override
    public void onStop() {
        ProxyPluginSDK.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        ProxyPluginSDK.getInstance().onDestroy();
    }

    @Override
    public void onRestart() {
        ProxyPluginSDK.getInstance().onRestart();
    }

    @Override
    public boolean onBackPressed() {
        // The boolean from ProxyPluginSDK is returned unchanged, so whether the back press counts
        // as handled is decided there.
        return ProxyPluginSDK.getInstance().onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ProxyPluginSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ProxyPluginSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void showFloat() {
        ProxyPluginSDK.getInstance().showFloat();
    }

    @Override
    public void closeFloat() {
        ProxyPluginSDK.getInstance().closeFloat();
    }

    @Override
    public void showTips(boolean show) {
        // The show flag is forwarded directly, so true and false both go to
        // ProxyPluginSDK.showTips.
        ProxyPluginSDK.getInstance().showTips(show);
    }

    @Override
    public void showMarqueeView(JSONObject data) {
        // The JSONObject is forwarded without being read or checked for null in this class.
        ProxyPluginSDK.getInstance().showMarqueeView(data);
    }
}
