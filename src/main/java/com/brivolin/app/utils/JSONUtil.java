/*
 * Reads JSON strings with org.json and maps arrays to typed lists with fastjson. getJSONType sorts
 * a string by its first character. parseArrayWithNoMark goes on only for arrays. It returns null
 * for objects, other text, strings failing StringUtil.isValid, or malformed arrays.
 */
package com.brivolin.app.utils;

import com.alibaba.fastjson.JSON;
import com.landatro.javase.lang.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * Returns the "code" field as a boolean, or false when the field is missing or the string
     * fails StringUtil.isValid. Text that isn't a JSON object throws JSONException, and so does a
     * code that is neither a boolean nor "true"/"false".
     */
    public static boolean code(String jsonArrayString) throws JSONException {
        if (StringUtil.isValid(jsonArrayString)) {
            JSONObject jsonObject = new JSONObject(jsonArrayString);
            if (jsonObject.has("code")) {
                return jsonObject.getBoolean("code");
            }
        }
        return false;
    }

    /**
     * 数组解析，无ID标签
     * @param classOfT 类
     * @param jsonArrayString 字符串
     * @param <T> 范型
     * @return list
     */

    public static <T> List<T> parseArrayWithNoMark(Class<T> classOfT, String jsonArrayString) {
        if (StringUtil.isValid(jsonArrayString)) {
            int jsonType = getJSONType(jsonArrayString);
            switch (jsonType) {
                case 2:
                    JSONArray jsonArray = null;
                    try {
                        // org.json checks the array first and serializes it again; fastjson then
                        // maps each element to classOfT.
                        jsonArray = new JSONArray(jsonArrayString);
                    }catch (JSONException e){
                        e.printStackTrace();
                        return null;
                    }
                    return JSON.parseArray(jsonArray.toString(), classOfT);
            }
        }
        return null;
    }

    private static int getJSONType(String jsonString) {
        if (!StringUtil.isValid(jsonString)) {
            return 0;
        }
        // Only the first character counts: "[...]" gives 2, "{...}" gives 1, and " [1]" with a
        // leading space gives -1, so it is not parsed.
        final char[] strChar = jsonString.substring(0, 1).toCharArray();
        final char firstChar = strChar[0];

        if (firstChar == '{') {
            return 1;
        } else if (firstChar == '[') {
            return 2;
        } else {
            return -1;
        }
    }
}
