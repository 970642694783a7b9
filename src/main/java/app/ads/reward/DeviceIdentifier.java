/*
 * Fills the shared device identifiers in Constants (OAID, IMEI, IMEI2) and calls AwSDKNotifier
 * whenever one is set. initOaid asks the identifier helper for the OAID through a callback.
 * initImei reads both IMEI slots, and generateRandomOaid supplies a fallback OAID from ADID or
 * from a persisted random value. The flag OAID_IS_RANDOM_CREATE links them: a real value clears
 * it, and the fallback only replaces an OAID while the flag marks it as generated. So a generated
 * OAID created early is later overwritten when a real one arrives.
 */
package app.ads.reward;

import android.app.Activity;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;

import java.util.UUID;

/**
  DeviceIdentifier 负责 OAID、IMEI 和设备识别码的采集与生成逻辑
 */
public class DeviceIdentifier {


    /**
     * 初始化 OAID
     */
    public static void initOaid(Activity activity) {
        try {
            // Constants.OAID is set inside the callback, so callers must not assume it is filled
            // when initOaid returns.
            MdidSdkHelper.InitSdk(activity, true, (success, idSupplier) -> {
                if (idSupplier == null) {
                    LogTool.e("idSupplier is null");
                    return;
                }
                if (idSupplier.isSupported()) {
                    String oaid = idSupplier.getOAID();

                    // Empty IDs and IDs starting with eight zeros are ignored, so nothing changes
                    // and no notification fires.
                    if (!Kits.Empty.check(oaid) && !oaid.startsWith("00000000")) {
                        Constants.OAID = oaid;
                        // Marking the OAID as real stops generateRandomOaid from replacing it.
                        Constants.OAID_IS_RANDOM_CREATE = false;

                        Log.d(LogTool.TAG_PUBLIC, "获取OAId:" + Constants.OAID);
                        // 通知OAId更新
                        AwSDKNotifier.notifyOAId();
                    }
                }
            });
        } catch (Exception e) {
            // Failures are only logged, which leaves the OAID empty for the fallback to fill.
            LogTool.e(e);
        }
    }


    /**
     * 初始化 IMEI
     */
    public static void initImei() {
        // The lookups run while either slot is empty, so a single-IMEI device re-reads both on
        // every call; a stored value is only overwritten by a fresh non-empty read.
        if (Kits.Empty.check(Constants.IMEI) || Kits.Empty.check(Constants.IMEI2)) {
            // IMEI 获取
            String imei = DeviceUtil.getIMEI();
            // A result of "0" is treated the same as an empty one.
            if (!Kits.Empty.check(imei) && !imei.equals("0")) {
                Constants.IMEI = imei;
                // Clearing the flag also stops generateRandomOaid from later replacing an OAID
                // that was generated earlier.
                Constants.OAID_IS_RANDOM_CREATE = false;
                Log.d(LogTool.TAG_PUBLIC, "获取到IMEI：" + Constants.IMEI);
            }

            // IMEI2 获取
            String imei_2 = DeviceUtil.getIMEI_2();
            if (!Kits.Empty.check(imei_2) && !imei_2.equals("0")) {
                Constants.IMEI2 = imei_2;
                Constants.OAID_IS_RANDOM_CREATE = false;
                Log.d(LogTool.TAG_PUBLIC, "获取到IMEI2：" + Constants.IMEI2);
            }

            // 通知IMEI更新
            if (!Kits.Empty.check(Constants.IMEI) || !Kits.Empty.check(Constants.IMEI2)) {
                AwSDKNotifier.notifyIMEI();
            }
        }
    }

    /**
     * 生成兜底设备码
     */
    public static void generateRandomOaid() {

        // 已获取 IMEI 不受 OAID 影响
        if (!Kits.Empty.check(Constants.IMEI))
            return;

        // 已获取到 OAID 只在随机生成的情况下进行更新操作
        if (!Kits.Empty.check(Constants.OAID) && !Constants.OAID_IS_RANDOM_CREATE)
            return;


        // 兜底获取不到的情况
        if (!Kits.Empty.check(Constants.ADID)) {
            // ADID counts as a real ID, so later calls stop at the second check and never generate
            // a random one.
            Constants.OAID = Constants.ADID;
            Constants.OAID_IS_RANDOM_CREATE = false;
            AwSDKNotifier.notifyOAId();
            return;
        }

        // 已有随机生成的 OAID 则不需要重新生成
        if (!Kits.Empty.check(Constants.OAID))
            return;


        // The flag is set before the value is chosen, so a reused stored value and a fresh UUID
        // are both marked as generated.
        Constants.OAID_IS_RANDOM_CREATE = true;
        // Reusing the persisted value keeps the fallback ID stable across launches; a new one is
        // made only when none is stored.
        String randomOaId = MMKVUtils.getRandomOaId();
        if (Kits.Empty.check(randomOaId)) {

            randomOaId = UUID.randomUUID().toString();

            // 用固定前缀替换 UUID 的前 8 位
            if (randomOaId.length() > 8) {
                // A UUID string has 36 characters, so the eight-character prefix plus the
                // remaining 28 (starting at the first hyphen) keeps the length at 36.
                randomOaId = "awsdksdk" + randomOaId.substring(8);
            }
        }

        MMKVUtils.setRandomOaId(randomOaId);
        Constants.OAID = randomOaId;
        AwSDKNotifier.notifyOAId();
        LogTool.e("设备码为空：随机生成：" + Constants.OAID);
    }
}
