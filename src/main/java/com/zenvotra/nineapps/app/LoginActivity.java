/*
 * Signs a user in with a phone number and password, and links to registration or password
 * recovery, which both open RegisterActivity with a flag. A login first sends a tracking event,
 * then posts the number, the password and device details as JSON to the login endpoint. The HTTP
 * callbacks do not touch views. They post a message to handler, which either shows the server's
 * error or a network error in a toast, or returns result code MainActivity.MINCODE and closes the
 * screen once the token has been saved to shared preferences.
 */
package com.zenvotra.nineapps.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.util.AppflyerAddEventUtil;
import com.zenvotra.nineapps.util.HttpCallBack;
import com.zenvotra.nineapps.util.HttpRquest;
import com.zenvotra.nineapps.util.SharedPreferencesUtils;
import com.zenvotra.nineapps.util.ToastUtils;
import com.zenvotra.nineapps.util.UrlType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton IB_back;
    private TextView TV_forgetPwd;
    private Button BTN_login;
    private Button BTN_register;
    private EditText ET_phone;
    private EditText ET_password;
    /**
     * Filled in onCreate from the installed package and sent as clientVersion; it stays 0 if the
     * package lookup fails.
     */
    int versionCode;
    //最大倒计时时间
    public final int MAX_COUNT = 60;
    //请求获取验证码code
    public static final int COUNTDOWN_TIME_CODE = 100001;
    //默认倒计时时间间隔 毫秒
    public static final int DELAY_MILLIS = 1000;
    public boolean isAllowClickCodeBtn = true;

    Handler handler;
    public Context mContext = this;
    /**
     * The handler is created in the constructor, so it is bound to the looper of the thread that
     * builds the activity, which is the main thread. Messages posted from the HTTP callbacks
     * therefore run there. Code 0 means the login succeeded, code 7 shows msg.obj in a toast, and
     * any other code is ignored.
     */
    public LoginActivity(){
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    case 0:
                        Intent intent = new Intent();
                        LoginActivity.this.setResult(MainActivity.MINCODE, intent);
                        LoginActivity.this.handleCloseLoginAction();
                        break;

                    case 7:
                        ToastUtils.show(LoginActivity.this.mContext,msg.obj.toString());
                        break;
                }

                // Returning false lets Handler also pass the message to its own handleMessage,
                // which this Handler does not override.
                return false;
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.initView();
        this.initEvent();
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(),0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    private void initView(){
        this.IB_back = findViewById(R.id.webview_back_btn);
        this.TV_forgetPwd = findViewById(R.id.tv_login_forgetPwd);
        this.BTN_login = findViewById(R.id.btn_login_login);
        this.BTN_register = findViewById(R.id.btn_login_register);
        this.ET_phone = findViewById(R.id.et_login_phone);
        this.ET_password = findViewById(R.id.et_login_pwd);
    }
    private void initEvent(){
        this.IB_back.setOnClickListener(this);
        this.TV_forgetPwd.setOnClickListener(this);
        this.BTN_login.setOnClickListener(this);
        this.BTN_register.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.webview_back_btn:
                this.handleCloseLoginAction();
                break;
            case R.id.tv_login_forgetPwd:
                // The forgot-password link passes false and the register button passes true under
                // the key isRegister, so one screen serves both flows.
                this.skipForgetPwdPage(false);
                break;
            case R.id.btn_login_register:
                this.skipForgetPwdPage(true);
                break;
            case R.id.btn_login_login:
                this.Login();
                break;
        }
    }

    private void Login(){
        String phone = this.ET_phone.getText().toString();
        String password = this.ET_password.getText().toString();
        if(!inputVerify(phone,password)){
            return;
        }
        // The account is the number with 62 in front and one leading 0 removed. For example,
        // "08123456" becomes "628123456", and "8123456" gives the same result.
        String account = "62";
        if(phone.startsWith("0")){
            phone = phone.substring(1);
        }
        account += phone;
        this.handleLoginAction(account,password);
    }
    /**
     * A failed phone check shows a toast, but an empty password just returns false with no
     * message, so the tap seems to do nothing.
     */
    private boolean inputVerify(String phone,String password){
        if(!LoginActivity.isPhone(phone)){
            Toast.makeText(LoginActivity.this,getResources().getString(R.string.login_phone_error_text),Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(password)){
            return false;
        }
        return true;
    }
    private void skipForgetPwdPage(Boolean isRegister){
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, RegisterActivity.class);
        intent.putExtra("isRegister",isRegister);
        LoginActivity.this.startActivity(intent);
    }
    private void handleCloseLoginAction(){
        this.finish();
        // Called after finish so the screen fades out instead of using the default transition.
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
    private void handleLoginAction(String account,String password){
        // The tracking event is sent before the request, so it fires for every attempt, whether it
        // succeeds or not.
        Map<String,Object> eventValues = new HashMap<String,Object>();
        eventValues.put("phone",account);
        AppflyerAddEventUtil.trackEvent(mContext, AppflyerAddEventUtil.AppEventType.LOGIN, eventValues);
        HttpRquest httpRquest = new HttpRquest(UrlType.LOGIN);
        JSONObject json = new JSONObject();
        try {
            json.put("phone",account);
            json.put("password",password);
            json.put("vendor","");//厂商
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("osName","android");
            json.put("clientName", Build.DEVICE);
            json.put("deviceId","");
            json.put("clientVersion",versionCode);
            // clientIP is null when no non-loopback address is found, and JSONObject.put with a
            // null value removes the key, so the field is then left out.
            json.put("clientIP",getLocalIpAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        httpRquest.PostJson(json, new HttpCallBack() {
            @Override
            public void error(IOException e) {
                // A network error is shown like a refused login, and the user stays on the screen.
                System.out.println(e.getMessage());
                Message msg = new Message();
                msg.what = 7;
                msg.obj = getString(R.string.network_error_text);
                handler.sendMessage(msg);
            }

            @Override
            public void success(HttpRquest.AppApiResp resp) {
                Message msg = new Message();
                msg.what = 7;
                // Code 0 counts as success. If data is not a JSON object holding a token, the
                // catch leaves token empty, that empty token is stored, and the user is still
                // treated as logged in.
                if (resp.getCode()==0){
                    SharedPreferencesUtils su = new SharedPreferencesUtils(LoginActivity.this.mContext);
                    JSONObject data = null;
                    String token = "";
                    try {
                        data = new JSONObject(resp.getData().toString());
                        token = data.getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    su.setValue("token",token);
                    msg.what=0;
                }else {
                    msg.obj=resp.getMsg();
                }
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * Accepts any non-empty string; no length or digit check is made.
     */
    public static boolean isPhone(String phone) {
        return !TextUtils.isEmpty(phone) ;
    }

    /**
     * 倒计时操作
     */
    private void handleCountDownTime(){
        // Unless isAllowClickCodeBtn is false, queues one message with code COUNTDOWN_TIME_CODE
        // and arg1 set to 60, delivered 1000 ms later.
        if(!isAllowClickCodeBtn){
            return;
        }
        Message msg = Message.obtain();
        msg.what = COUNTDOWN_TIME_CODE;
        msg.arg1 = MAX_COUNT;
        handler.sendMessageDelayed(msg,DELAY_MILLIS);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown message so it is not delivered after the activity is gone.
        handler.removeMessages(COUNTDOWN_TIME_CODE);
    }
    public static String getLocalIpAddress() {
        try {
            // Returns the first address that is not loopback, in the order the interfaces and
            // their addresses are listed. It can be IPv4 or IPv6, and null comes back when no such
            // address exists or listing the interfaces fails.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {

        }

        return null;
    }
}
