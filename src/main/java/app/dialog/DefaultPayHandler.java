package app.dialog;

import com.beldano.sdk.util.LogTool;

import app.ads.reward.ConfigLoader;

/**
 * 缺少SDK配置时重新获取配置（带加载提示）。配置里带有支付方式、登录方式等，没有它SDK无法继续。
 */
public class DefaultPayHandler {

    /** fallback 已重试过一次 */
    private static volatile boolean retried;

    /**
     * 支付时还没有支付方式（配置未加载）：重新获取配置，这次支付需要游戏再次发起。
     */
    public static void loadPayTypes() {
        ConfigLoader.fetchConfig(true, null);
    }

    /**
     * 开屏时本地没有配置：重新获取配置。
     */
    public static void handleEmptyConfig() {
        ConfigLoader.fetchConfig(true, null);
    }

    /**
     * 获取配置失败且没有可用的缓存：重试一次；再失败就停在这里，等 loadPayTypes 或
     * handleEmptyConfig 再次获取。Retrying every time would loop while the server keeps failing.
     */
    public static void fallback() {
        if (retried) {
            LogTool.e("获取SDK配置失败");
            return;
        }
        retried = true;
        ConfigLoader.fetchConfig(true, null);
    }
}
