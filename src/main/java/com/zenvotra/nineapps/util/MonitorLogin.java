/*
 * Checks whether the server still accepts the stored token and reports the answer through
 * IsLoginIf. Both entry points read the token from SharedPreferencesUtils. An empty token answers
 * false at once; otherwise a GET with a bearer header is sent, and the answer comes later on the
 * network thread. isLogin also opens LoginActivity when logged out, by sending message 7 to the
 * static handler, which uses the context saved by the most recent call.
 */
package com.zenvotra.nineapps.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvotra.nineapps.app.LoginActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MonitorLogin {
    public interface IsLoginIf{
        void isLogin(boolean login);
    }
    private static Context loginContext;
    /**
     * Handler(Callback) binds to the looper of the thread that initialises this class, so the
     * activity start runs there even when the message comes from the network callback.
     */
    static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 7){
                Intent  intent = new Intent(loginContext, LoginActivity.class);
                loginContext.startActivity(intent);
            }
            return false;
        }
    });

    public static void isLogin(Context context,final IsLoginIf isLoginIf){
        loginContext = context;
        SharedPreferencesUtils spu = new SharedPreferencesUtils(context);
        String token = spu.getValue("token");
        final Message message = new Message();
        message.what = 7;
        if(!TextUtils.isEmpty(token)){
            Map<String,String> parem = new HashMap<>(1);
            parem.put("Authorization","Bearer "+token);
            HttpRquest httpRquest = new HttpRquest(UrlType.IS_LOGIN);
            httpRquest.get(parem, new HttpCallBack() {
                @Override
                public void success(HttpRquest.AppApiResp resp) {
                    // Codes other than 401 Unauthorized and 0 produce no answer.
                    if(resp.notlogin() ){
                        handler.sendMessage(message);
                        isLoginIf.isLogin(false);
                    }else if(resp.getCode() ==0 ){
                        isLoginIf.isLogin(true);
                    }
                }

                @Override
                public void error(IOException e) {

                }
            });
        }else{
            handler.sendMessage(message);
            isLoginIf.isLogin(false);
        }
    }

    /**
     * Same check as isLogin but without opening LoginActivity, so the caller decides what to do
     * with false.
     */
    public static void isLogin2(Context context,final IsLoginIf isLoginIf){
        loginContext = context;
        SharedPreferencesUtils spu = new SharedPreferencesUtils(context);
        String token = spu.getValue("token");
        if(!TextUtils.isEmpty(token)){
            Map<String,String> parem = new HashMap<>(1);
            parem.put("Authorization","Bearer "+token);
            HttpRquest httpRquest = new HttpRquest(UrlType.IS_LOGIN);
            httpRquest.get(parem, new HttpCallBack() {
                @Override
                public void success(HttpRquest.AppApiResp resp) {
                    if(resp.notlogin() ){
                        isLoginIf.isLogin(false);
                    }else if(resp.getCode() ==0 ){
                        isLoginIf.isLogin(true);
                    }
                }

                @Override
                public void error(IOException e) {

                }
            });
        }else{
            isLoginIf.isLogin(false);
        }
    }
}
