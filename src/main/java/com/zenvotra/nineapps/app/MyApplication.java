/*
 * At process start, asks the server for AppsFlyer settings through HttpRquest, then starts
 * AppsFlyer with the developer key it returns. Both the success and the error callback send the
 * same message 77 to handler. The handler takes the key from the message, or falls back to the key
 * saved under "appsflyerkey" when none came back, and saves any new key for later starts. Messages
 * are queued on the main thread, so they are handled only after onCreate has returned and the
 * conversion listener has been set.
 */
package com.zenvotra.nineapps.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.zenvotra.nineapps.util.HttpCallBack;
import com.zenvotra.nineapps.util.HttpRquest;
import com.zenvotra.nineapps.util.SharedPreferencesUtils;
import com.zenvotra.nineapps.util.UrlType;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

    /**
     * Application metadata; the channel read from the server is written into it under CHANNEL.
     */
    ApplicationInfo appInfo;
    /**
     * Default value, which success also uses as the JSON key for looking up the real channel.
     */
    String channel = "nineapps";
    private Context context;
    private String AF_DEV_KEY;
    AppsFlyerConversionListener conversionDataListener;


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        context = this;
        HttpRquest httpRquest = new HttpRquest(UrlType.APPSFLYER);
        // One message is shared by both callbacks. Its obj stays null unless an app key was read,
        // and a null obj makes the handler use the saved key.
        final Message message = new Message();
        message.what = 77;
        httpRquest.get(new HttpCallBack.CallbackJson() {
            @Override
            public void error(IOException e) {
                handler.sendMessage(message);
            }

            @Override
            public void success(JSONObject jsonObject) {
                try {
                    // The key looked up is the current channel value. Starting from "nineapps",
                    // the server's value for "nineapps" becomes the new channel.
                    channel = jsonObject.getString(channel);
                    appInfo.metaData.putString("CHANNEL",channel);
                    String appKey = jsonObject.getString("appkey");
                    // If either lookup above throws, this line is skipped and obj stays null, so
                    // the saved key is used.
                    message.obj = appKey;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.sendMessage(message);
            }
        });

        // The conversion callbacks are all empty; the listener exists only to be passed to the
        // init call in the handler.
        conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {}

            @Override
            public void onInstallConversionFailure(String errorMessage) {}

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {}

            @Override
            public void onAttributionFailure(String errorMessage) {}
        };
    }


    /**
     * Built while the application is constructed on the main thread, so handleMessage runs there
     * whichever thread sends the message.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 77) {
                // A null obj becomes an empty string, which the next check replaces with the value
                // saved from an earlier launch.
                AF_DEV_KEY = msg.obj == null ? "" : msg.obj.toString();
                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
                if (TextUtils.isEmpty(AF_DEV_KEY)) {
                    AF_DEV_KEY = sharedPreferencesUtils.getValue("appsflyerkey");
                } else {
                    sharedPreferencesUtils.setValue("appsflyerkey", AF_DEV_KEY);
                }
                AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionDataListener, getApplicationContext());
                // The cast holds because context was set to this application in onCreate.
                AppsFlyerLib.getInstance().startTracking((Application) context);
            }
            return false;
        }
    });
}
