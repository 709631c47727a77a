/*
 * Sends in-app events to AppsFlyer through three trackEvent overloads: one takes a map the caller
 * builds, one takes a free event name with an empty map, and one fills the url and productName
 * keys itself. Events named by AppEventType are sent under their Chinese label, not under the
 * constant name.
 */
package com.zenvotra.nineapps.util;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppflyerAddEventUtil {

    public enum AppEventType{
        HOME("首页到达"),
        RECOMMEND("推荐页面到达"),
        ME("我的页面到达"),
        DOWNLOAD("总下载点击"),
        BANNER("横幅点击"),
        LOGIN("登陆"),
        REGISTER("注册");
        private String eventName;
        AppEventType(String eventName){
            this.eventName = eventName;
        }

    }

    /**
     * Keys for the event parameter map; only the url-and-productName overload writes them.
     */
    public enum AppEventParameterName{
        URL("url"),PRODUCTNAME("productName");
        private String parameterName;
        AppEventParameterName(String parameterName){
            this.parameterName = parameterName;
        }
    }

    /**
     * 可以传入自定义的事件参数
     */
    public static void trackEvent(Context context, AppEventType event, Map<String,Object> parameter){
        AppsFlyerLib.getInstance().trackEvent(context,event.eventName,parameter);
    }

    /**
     * 传入参数只有事件类型
     */
    public static void trackEvent(Context context, String event){
        Map<String,Object> parameter = new HashMap<>(1);
        AppsFlyerLib.getInstance().trackEvent(context,event,parameter);
    }

    /**
     * 方便传入参数，省去new map 了
     */
    public static void trackEvent(Context context, AppEventType event, String url, String productName){
        // A null url or productName is still stored, since HashMap accepts null values.
        Map<String,Object> map = new HashMap<>();
        map.put(AppEventParameterName.URL.parameterName,url);
        map.put(AppEventParameterName.PRODUCTNAME.parameterName,productName);
        AppsFlyerLib.getInstance().trackEvent(context,event.eventName,map);
    }
}
