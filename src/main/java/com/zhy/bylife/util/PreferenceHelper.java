/*
 * Keeps one shared wrapper over an app-private SharedPreferences file and reads or writes values
 * chosen by their runtime class. put picks the Editor method from the value's simple class name
 * and commits with apply(). get picks the getter from the default value's class, so the default
 * both chooses the type and supplies the fallback. Integer, String, Boolean, Float and Long are
 * the only supported types; any other type throws IllegalStateException.
 */
package com.zhy.bylife.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zhy.bylife.AppApplication;

/**
 * SharedPreferences获取值，提供单例，线程安全
 */
public class PreferenceHelper {

    //preferences文件名为BSLife
    private SharedPreferences preferences = AppApplication.getInstance().getSharedPreferences("BSLife", Context.MODE_PRIVATE);
    /**
     * volatile, together with the second null check inside the lock, keeps two threads from each
     * creating an instance and lets readers see a fully built one. Building the instance calls
     * AppApplication.getInstance() for the preferences field.
     */
    private static volatile PreferenceHelper instance;
    private PreferenceHelper(){

    }

    public static PreferenceHelper getInstance(){
        if (instance == null){
            synchronized (PreferenceHelper.class){
                if (instance == null){
                    instance = new PreferenceHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 对值经行保存到preferences
     * @param key 键
     * @param value 值,type是Integer,String,Boolean,Float,Long.
     */
    public void put(String key, Object value) {
        // An empty key or a null value is ignored silently and nothing is written.
        if (!TextUtils.isEmpty(key) && value != null){
            // 开启一个事务
            SharedPreferences.Editor editor = preferences.edit();
            String simpleName = value.getClass().getSimpleName();
            switch (simpleName){
                case "Integer":
                    editor.putInt(key, (Integer) value);
                    break;
                case "String":
                    editor.putString(key, (String) value);
                    break;
                case "Boolean":
                    editor.putBoolean(key, (Boolean) value);
                    break;
                case "Float":
                    editor.putFloat(key, (Float) value);
                    break;
                case "Long":
                    editor.putLong(key, (Long) value);
                    break;
                default:
                    // The throw happens before apply(), so an unsupported type writes nothing.
                    throw new IllegalStateException("SharedPreferencesUtils:value类型不对");
            }
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a get right after a put sees the new value.
            editor.apply();
        }
    }

    /**
     * 获取值
     * @param key 键
     * @param defaultObject 默认值,type是Integer,String,Boolean,Float,Long.
     * @return 此key值对应的value,如果没有,就是默认值 defaultObject
     * 说白了,就是从xml文件中获取值
     */
    public Object get(String key, Object defaultObject) {
        // Unlike put, a bad key or a null default throws here instead of being ignored.
        if (TextUtils.isEmpty(key) || defaultObject == null){
            throw new NullPointerException("SharedPreferencesUtils:key 或 defaultObject 为空");
        }
        String simpleName = defaultObject.getClass().getSimpleName();
        switch (simpleName) {
            case "Integer":
                // If the key holds a value of a different type than the default, SharedPreferences
                // throws ClassCastException, so callers must use the same type for reads and
                // writes.
                return preferences.getInt(key, (Integer) defaultObject);
            case "String":
                return preferences.getString(key, (String) defaultObject);
            case "Boolean":
                return preferences.getBoolean(key, (Boolean) defaultObject);
            case "Float":
                return preferences.getFloat(key, (Float) defaultObject);
            case "Long":
                return preferences.getLong(key, (Long) defaultObject);
        }
        throw new IllegalStateException("SharedPreferencesUtils:defaultObject类型不对");
    }
}
