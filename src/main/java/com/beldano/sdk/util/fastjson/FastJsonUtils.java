package com.beldano.sdk.util.fastjson;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON through fastjson. Malformed text throws com.alibaba.fastjson.JSONException.
 */
public class FastJsonUtils {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T toObj(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    /**
     * Always an ArrayList (callers cast to it), or null for empty text.
     */
    public static <T> List<T> toList(String json, Class<T> clazz) {
        List<T> list = JSON.parseArray(json, clazz);
        return list == null ? null : new ArrayList<>(list);
    }
}
