/*
 * Reads and writes string values in one private SharedPreferences file.
 */
package com.zenvotra.nineapps.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 工具类
 */
public class SharedPreferencesUtils {
    private Context context;
    private SharedPreferences   share;
    /**
     * @param context  用于获取SharedPreferences
     */
    public SharedPreferencesUtils(Context context){
        this.context = context;
        share = context.getSharedPreferences("Credan",Context.MODE_PRIVATE);
    }

    public String getValue(String key){
        // A missing key returns an empty string, which is why callers test the result with
        // TextUtils.isEmpty.
        return share.getString(key,"");
    }
    public boolean setValue(String key,String value){
        SharedPreferences.Editor editor = share.edit();
        editor.putString(key,value);
        // commit writes synchronously and returns whether the write succeeded; setValue and
        // removeValue both pass that result back.
        return editor.commit();
    }
    public boolean removeValue(String key){
        SharedPreferences.Editor editor = share.edit();
        editor.remove(key);
        return editor.commit();
    }
}
