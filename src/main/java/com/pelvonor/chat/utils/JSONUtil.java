package com.pelvonor.chat.utils;

import com.alibaba.fastjson.JSON;

/**
 * fastjson shortcuts: server JSON (text or an org.json object) to a bean, and a bean to text.
 * Unparsable input gives null.
 */
public class JSONUtil {

    public static <T> T fromJSON(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJSON(org.json.JSONObject json, Class<T> clazz) {
        return json == null ? null : fromJSON(json.toString(), clazz);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
