/*
 * Stand-in for the Aliyun one-key (carrier number) login SDK, which is not served here. A device
 * here has no carrier network, so every token request fails and the caller falls back to its
 * other login dialogs.
 */
package com.mobile.auth.gatewayauth;

/** The login page's look: a plain value holder. */
public class AuthUIConfig {
    public int navColor;
    public boolean logoHidden;
    public String appPrivacyOneName;
    public String appPrivacyOneUrl;
    public String appPrivacyTwoName;
    public String appPrivacyTwoUrl;
    public int appPrivacyBaseColor;
    public int appPrivacyColor;
    public int privacyOffsetY;
    public int webNavColor;
    public boolean switchAccHidden;
    public boolean logBtnToastHidden;
    public int numFieldOffsetY;
    public int numberSizeDp;
    public int logBtnWidth;
    public int logBtnMarginLeftAndRight;
    public int logBtnHeight;
    public int logBtnTextSizeDp;
    public String logBtnBackgroundPath;
    public int logBtnOffsetY;
    public int sloganOffsetY;
    public int sloganTextSizeDp;
    public String authPageActInEnter;
    public String authPageActInExit;
    public String authPageActOutEnter;
    public String authPageActOutExit;
    public String vendorPrivacyPrefix;
    public String vendorPrivacySuffix;
    public int dialogWidth;
    public int dialogHeight;
    public int screenOrientation;

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setNavColor(int navColor) {
            config.navColor = navColor;
            return this;
        }

        public Builder setLogoHidden(boolean logoHidden) {
            config.logoHidden = logoHidden;
            return this;
        }

        public Builder setAppPrivacyOne(String appPrivacyOneName, String appPrivacyOneUrl) {
            config.appPrivacyOneName = appPrivacyOneName;
            config.appPrivacyOneUrl = appPrivacyOneUrl;
            return this;
        }

        public Builder setAppPrivacyTwo(String appPrivacyTwoName, String appPrivacyTwoUrl) {
            config.appPrivacyTwoName = appPrivacyTwoName;
            config.appPrivacyTwoUrl = appPrivacyTwoUrl;
            return this;
        }

        public Builder setAppPrivacyColor(int appPrivacyBaseColor, int appPrivacyColor) {
            config.appPrivacyBaseColor = appPrivacyBaseColor;
            config.appPrivacyColor = appPrivacyColor;
            return this;
        }

        public Builder setPrivacyOffsetY(int privacyOffsetY) {
            config.privacyOffsetY = privacyOffsetY;
            return this;
        }

        public Builder setWebNavColor(int webNavColor) {
            config.webNavColor = webNavColor;
            return this;
        }

        public Builder setSwitchAccHidden(boolean switchAccHidden) {
            config.switchAccHidden = switchAccHidden;
            return this;
        }

        public Builder setLogBtnToastHidden(boolean logBtnToastHidden) {
            config.logBtnToastHidden = logBtnToastHidden;
            return this;
        }

        public Builder setNumFieldOffsetY(int numFieldOffsetY) {
            config.numFieldOffsetY = numFieldOffsetY;
            return this;
        }

        public Builder setNumberSizeDp(int numberSizeDp) {
            config.numberSizeDp = numberSizeDp;
            return this;
        }

        public Builder setLogBtnWidth(int logBtnWidth) {
            config.logBtnWidth = logBtnWidth;
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int logBtnMarginLeftAndRight) {
            config.logBtnMarginLeftAndRight = logBtnMarginLeftAndRight;
            return this;
        }

        public Builder setLogBtnHeight(int logBtnHeight) {
            config.logBtnHeight = logBtnHeight;
            return this;
        }

        public Builder setLogBtnTextSizeDp(int logBtnTextSizeDp) {
            config.logBtnTextSizeDp = logBtnTextSizeDp;
            return this;
        }

        public Builder setLogBtnBackgroundPath(String logBtnBackgroundPath) {
            config.logBtnBackgroundPath = logBtnBackgroundPath;
            return this;
        }

        public Builder setLogBtnOffsetY(int logBtnOffsetY) {
            config.logBtnOffsetY = logBtnOffsetY;
            return this;
        }

        public Builder setSloganOffsetY(int sloganOffsetY) {
            config.sloganOffsetY = sloganOffsetY;
            return this;
        }

        public Builder setSloganTextSizeDp(int sloganTextSizeDp) {
            config.sloganTextSizeDp = sloganTextSizeDp;
            return this;
        }

        public Builder setAuthPageActIn(String authPageActInEnter, String authPageActInExit) {
            config.authPageActInEnter = authPageActInEnter;
            config.authPageActInExit = authPageActInExit;
            return this;
        }

        public Builder setAuthPageActOut(String authPageActOutEnter, String authPageActOutExit) {
            config.authPageActOutEnter = authPageActOutEnter;
            config.authPageActOutExit = authPageActOutExit;
            return this;
        }

        public Builder setVendorPrivacyPrefix(String vendorPrivacyPrefix) {
            config.vendorPrivacyPrefix = vendorPrivacyPrefix;
            return this;
        }

        public Builder setVendorPrivacySuffix(String vendorPrivacySuffix) {
            config.vendorPrivacySuffix = vendorPrivacySuffix;
            return this;
        }

        public Builder setDialogWidth(int dialogWidth) {
            config.dialogWidth = dialogWidth;
            return this;
        }

        public Builder setDialogHeight(int dialogHeight) {
            config.dialogHeight = dialogHeight;
            return this;
        }

        public Builder setScreenOrientation(int screenOrientation) {
            config.screenOrientation = screenOrientation;
            return this;
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
