/*
 * Wraps a primary and an optional fallback ResourceBundle and returns messages formatted with
 * MessageFormat when arguments are given. Each lookup tries the primary bundle, then the fallback,
 * then the caller's default value.
 */
package com.landatro.javase.util;

import com.landatro.javase.lang.ArrayUtil;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 *资源文件包装器
 */
public class ResourceMessages{
    //资源文件
    ResourceBundle resourceBundle ;

    //比如默认的是英文,那么defBundle可以指定为英文,如果resourceBundle指定为中文,那么当中文
    //优先检索,检索不到时,就用英文
    ResourceBundle defBundle;

    public ResourceMessages(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }


    public ResourceMessages(ResourceBundle resourceBundle,ResourceBundle def) {
        this.resourceBundle = resourceBundle;
        this.defBundle = def;
    }

    public String getMessage(String key,Object... arguments ){
        return getString(key,null,arguments);
    }

    /**
     * @param defaultValue 如果找不到时返回的值
     */
    public String getString(String key,String defaultValue, Object... arguments){
        // Only when both bundles are null is the result an empty string rather than defaultValue.
        if(resourceBundle == null && defBundle == null){
            return "";
        }
        // Any exception, including a missing key, a null primary bundle or a bad pattern, moves
        // the lookup to the fallback bundle; getMessage passes a null default, so a key found in
        // neither bundle gives null.
        try {
            return getString(resourceBundle,key,arguments);
        } catch (Exception e) {
            try {
                return getString(defBundle,key,arguments);
            } catch (Exception e1) {
                return defaultValue;
            }
        }
    }

    private String getString(ResourceBundle resourceBundle,String key,Object... arguments){
        String value =  resourceBundle.getString(key);
        // When ArrayUtil.isValid rejects the arguments, the stored text is returned as-is, so
        // quotes and braces in it are not processed by MessageFormat.
        if(ArrayUtil.isValid(arguments)){
            value = MessageFormat.format(value,arguments);
        }
        return value;
    }
}
