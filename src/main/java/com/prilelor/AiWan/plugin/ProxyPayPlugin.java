/*
 * Connects the dcproxy payment plugin contract to this SDK. pay hands the parameters to the
 * ProxyPluginSDK singleton. The static payOrderId builds a sorted parameter map from the user id
 * and the DcPayParam and asks PartnerController for an order id, then relays success or failure to
 * an optional caller callback.
 */
package com.prilelor.AiWan.plugin;

import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.framework.httpcontroller.PartnerController;
import com.dcproxy.framework.plugin.IPayPlugin;
import com.dcproxy.framework.util.StringUtil;
import com.dcproxy.openapi.JyslSDK;
import com.prilelor.AiWan.ProxyPluginSDK;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class ProxyPayPlugin implements IPayPlugin {

    @Override
    public void pay(DcPayParam payParam) {
        ProxyPluginSDK.getInstance().pay(payParam);
    }

    /**
     * 获取第三方平台的一笔订单号
     *
     * @param uid          用户ID
     * @param payParam     支付的参数
     * @param callback     完成后的回调，成功时返回订单结果，失败时返回错误信息
     */
    public static void payOrderId(String uid, DcPayParam payParam, final PartnerController.SuccessCallback callback) {
        // 订单请求参数
        SortedMap<String, String> data = new TreeMap<>();
        // TreeMap orders keys by natural String order regardless of insertion order: extension,
        // money, productId, productName, roleID, roleName, userID.
        data.put("userID", uid);
        data.put("productId", payParam.getProductId());
        data.put("productName", payParam.getProductName());
        // Concatenating with an empty string converts the price to its String form for the map.
        data.put("money", "" + payParam.getPrice());
        data.put("roleID", payParam.getRoleId());
        data.put("roleName", payParam.getRoleName());
        data.put("extension", payParam.getExtension());

        PartnerController.SdkParentOrderId(data, payParam, new PartnerController.SuccessCallback() {
            @Override
            public void onSuccess(JSONObject jsObj) {

                // The caller's callback is optional; a null callback just means the result is not
                // relayed.
                if (callback != null) {
                    callback.onSuccess(jsObj);
                }

            }

            @Override
            public void onFaile(String retDes) {

                // On failure, the framework's result callback receives code 11 first, and only
                // then does the caller's onFaile run.
                JyslSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON(""));

                if (callback != null) {
                    callback.onFaile(retDes);
                }

            }

        });
    }

}
