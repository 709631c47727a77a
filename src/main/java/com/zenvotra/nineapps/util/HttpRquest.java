/*
 * Sends asynchronous HTTP requests with OkHttp to the one URL chosen by the UrlType given at
 * construction. Public methods build a Request with a JSON body, a form body, a GET with headers
 * or a plain GET, and hand it to one of two private init overloads. The two overloads differ only
 * in parameter order and in how they report results. Each request gets a fresh client with a
 * five-second connect timeout, and callbacks run on an OkHttp worker thread, not on the caller's
 * thread.
 */
package com.zenvotra.nineapps.util;

import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRquest {
    private String url;
    public HttpRquest(UrlType urlType) {
        url = urlType.URL();
    }

    public enum PostDataType{
        JSON("json", "application/json;charset=UTF-8");
        private String type;
        PostDataType(String name, String type){
            this.type = type;
        }

        public MediaType getType() {
            return MediaType.parse(type);
        }
    }

    /**
     * Reports through HttpCallBack: a successful status with a JSON body becomes an AppApiResp, a
     * body that is not JSON goes to error, and a failed status still goes to success.
     */
    private void init(Request request, final HttpCallBack callBack){
        OkHttpClient okhttp = new OkHttpClient().newBuilder().connectTimeout(5000, TimeUnit.MILLISECONDS).build();
        okhttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(getClass().getName(),"网络请求出错：\n"+e.getMessage());
                callBack.error(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e(getClass().getName(),"网络请求返回状态码："+response.code());
                // The body is read before the status check and only once, as an OkHttp response
                // body can be consumed a single time.
                String textData = response.body().string();
                if (response.isSuccessful()) {
                    Log.i(getClass().getName(),"网络请求返回值：\n"+textData);
                    try {
                        JSONObject jsonObject = new JSONObject(textData);
                        AppApiResp result = new AppApiResp(jsonObject);
                        callBack.success(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.error(new IOException(e));
                    }

                }else {
                    // 401 and every other failed status reach the caller as its code and message.
                    callBack.success(new AppApiResp(response.code(),response.message()));
                }


            }
        });
    }

    /**
     * Same flow for CallbackJson, except that a failed status goes to error as an IOException
     * whose message is the code and reason, for example "404 Not Found".
     */
    private void init(final HttpCallBack.CallbackJson callBack, Request request){
        OkHttpClient okhttp = new OkHttpClient().newBuilder().connectTimeout(5000, TimeUnit.MILLISECONDS).build();
        okhttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(getClass().getName(),"网络请求出错：\n"+e.getMessage());
                callBack.error(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e(getClass().getName(),"网络请求返回状态码："+response.code());
                String textData = response.body().string();
                if (response.isSuccessful()) {
                    Log.i(getClass().getName(),"网络请求返回值：\n"+textData);
                    try {
                        JSONObject jsonObject = new JSONObject(textData);
                        callBack.success(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.error(new IOException(e));
                    }

                } else {
                    callBack.error(new IOException(response.code() + " " + response.message()));
                }


            }
        });
    }

    /**
     * @param body RequestBody
     * @param callBack 结果回调
     */
    private void Post(RequestBody body, HttpCallBack callBack){
        // Every POST goes to the instance's URL; the body sets the content type.
        Request.Builder request = new Request.Builder();
        request.url(url);
        Log.e("url",url);
        request.post(body);
        init(request.build(),callBack);
    }

    /**
     * 请求体为json
     * @param json 为json格式的参数 new JSONObject()
     * @param calBack 回调
     */
    public void PostJson(JSONObject json, HttpCallBack calBack){
        Post(RequestBody.create(PostDataType.JSON.getType(),json.toString()),calBack);
    }

    /**
     * 请求体为表单格式
     * @param param  模拟表单的参数
     * @param calBack 回调
     */
    public void PostForm(Map<String,Object> param, HttpCallBack calBack){
        //请求参数
        FormBody.Builder formBody = new FormBody.Builder();
        // Each value is sent as its toString text, so values must be non-null; for example {"age":
        // 5} becomes the field age=5.
        for (Map.Entry<String,Object> entry: param.entrySet()){
            formBody.add(entry.getKey(),entry.getValue().toString());
        }
        Post(formBody.build(),calBack);
    }

    /**
     * The map entries become request headers, not query parameters; MonitorLogin passes its
     * Authorization bearer token this way.
     */
    public void get(Map<String,String> param, HttpCallBack calBack){
        Request.Builder request = new Request.Builder();
        for (Map.Entry<String,String> entry: param.entrySet()){
            request.addHeader(entry.getKey(),entry.getValue());
        }
        request.get();
            request.url(url);
        init(request.build(),calBack);
    }

    public void get(HttpCallBack.CallbackJson callbackJson){
        Request.Builder request = new Request.Builder();
        request.get().url(url);
        init(callbackJson ,request.build());
    }


    /**
     * An inner, non-static class, so each instance belongs to an HttpRquest; the onResponse
     * callbacks create it inside that instance.
     */
    public class AppApiResp{
        public int getCode() {
            return code;
        }

        public Object getData() {
            return data;
        }

        public String getMsg() {
            return msg;
        }
        public  AppApiResp(int code, String msg){
            this.code = code;
            this.msg = msg;
        }
        /**
         * Reads code, message and data in that order, and a missing key stops the reads there;
         * with no code key the object keeps code 500 and a null message.
         */
        public AppApiResp(JSONObject object){
            try {
                code = object.getInt("code");
                msg = object.getString("message");
                data = object.get("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        /**
         * Field initialisers run before either constructor body, so 500 stays the code unless a
         * constructor overwrites it.
         */
        private int code = 500;
        private String msg;
        private Object data;
        /**
         * True only for code 401 together with the exact message Unauthorized, which can come from
         * a failed response's reason phrase or from a JSON body's message.
         */
        public boolean notlogin(){
            if (this.code == 401 && "Unauthorized".equals(this.msg)){
                return true;
            }else {
                return false;
            }

        }

        private AppApiResp(){ }

    }

}
