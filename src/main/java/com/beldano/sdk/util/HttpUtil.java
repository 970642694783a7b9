/*
 * Sends simple HTTP requests through HttpURLConnection and builds query strings from maps.
 * getNetExtraNetIpAddress does a plain GET and returns the response body as one string. sendPost
 * writes a JSON body and returns only the status code as text. getParamStr joins a map into
 * key=value pairs. Failures are logged and turned into an empty string rather than thrown, so
 * callers get "" both for errors and for empty results.
 */
package com.beldano.sdk.util;

import android.support.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtil {
    /**
     * Get 获取当前IP地址
     * @param url 接口地址
     * @return 返回 获取到的IP地址
     */
    public static String getNetExtraNetIpAddress(String url) {
        String address = "";
        URL netUrl;
        HttpURLConnection connection = null;
        InputStream inputStream =null;
        try {
            netUrl = new URL(url);
            connection = (HttpURLConnection) netUrl.openConnection();
            // Only a 200 response has its body read. Any other status, or an IOException, leaves
            // address as "".
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                StringBuilder stringBuilder = new StringBuilder();
                String temp;
                while ((temp = br.readLine()) != null) {
                    stringBuilder.append(temp);
                }
                address = stringBuilder.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(inputStream!=null)   inputStream.close();
                if(connection!=null)    connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return address;
    }
    /**
     * 从Map 获取MapParamStr
     * @param map 字典
     * @return mapParamStr
     */
    public static  String  getParamStr(@NonNull Map<String, String> map)
    {
        StringBuilder paraStr= new StringBuilder();
        for (String key:map.keySet()){
            paraStr.append(key).append("=").append(map.get(key)).append("&");
        }
        // Cuts the trailing "&" the loop leaves after the last pair, so {a=1, b=2} becomes
        // "a=1&b=2" in the map's iteration order. An empty map gives "", and keys and values are
        // joined without URL encoding.
        return paraStr.substring(0, Math.max(paraStr.length() - 1, 0));
    }
    /**
     * 向指定 URL 发送POST请求
     * @param  url,param 发送地址和参数
     * @return 所代表远程资源的响应结果编码
     */
    public static String sendPost(String url, String param) {
        // Delegates with an empty token, so the request still carries an Authorization header,
        // just with an empty value.
        return sendPost(url,"",param);
    }
    public static String sendPost(String url, String token,String param) {
        StringBuilder codeBuilder= new StringBuilder();
        PrintWriter out = null;
        HttpURLConnection conn = null;
        try {
            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("connection", "close");
            conn.setRequestProperty("Authorization", token);
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            // 输入响应代码编号
            codeBuilder.append(conn.getResponseCode());
        } catch (Exception e) {
            LogTool.e(e);
        }
        // 使用finally块来保证输出流关闭、连接断开
        finally {
            if (out != null) {
                out.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return codeBuilder.toString();
    }
}
