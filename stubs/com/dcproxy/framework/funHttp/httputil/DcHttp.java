/*
 * Stand-in for the com.dcproxy host framework, which is not served here and not rebuilt: only what
 * the channel plug-in (com.prilelor.AiWan) calls. The host (the example or a test) fills it in.
 */
package com.dcproxy.framework.funHttp.httputil;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * POSTs the parameters as a form to the URL on a worker thread and hands the JSON reply to a
 * BaseJsonResponse on the main thread.
 */
public class DcHttp {
    private static final String TAG = "DcHttp";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The host's server (scheme://host:port), set by the host: every request goes there with the
     * path of its own URL. Unset, requests go to their URL as it stands.
     */
    public static String server;

    private final String url;
    private SortedMap<String, String> params = new TreeMap<>();

    private DcHttp(String url) {
        this.url = url;
    }

    public static DcHttp url(String url) {
        return new DcHttp(url);
    }

    public DcHttp param(SortedMap<String, String> params) {
        this.params = params;
        return this;
    }

    public void post(BaseJsonResponse response) {
        new Thread(() -> {
            int status = 0;
            Object reply = null;
            try {
                URL to = server == null ? new URL(url) : new URL(server + new URL(url).getFile());
                HttpURLConnection conn = (HttpURLConnection) to.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form(params).getBytes(StandardCharsets.UTF_8));
                }
                status = conn.getResponseCode();
                String body = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
                conn.disconnect();
                reply = body.trim().isEmpty() ? null : new JSONTokener(body).nextValue();
            } catch (IOException | JSONException e) {
                Log.e(TAG, "POST " + url + " failed", e);
            }
            final int code = status;
            final Object json = reply;
            MAIN.post(() -> {
                if (code / 100 == 2 && json instanceof JSONObject) {
                    response.onSuccess((JSONObject) json);
                } else if (code / 100 == 2 && json instanceof JSONArray) {
                    response.onSuccess((JSONArray) json);
                } else {
                    JSONObject body = json instanceof JSONObject ? (JSONObject) json : null;
                    response.onFail(body);
                    if (body != null && !body.optString("msg").isEmpty()) {
                        response.onMessage(body.optString("msg"));
                    }
                }
                response.onComplete();
            });
        }, TAG).start();
    }

    private static String form(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream is = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = is.read(b)) != -1) buf.write(b, 0, n);
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
