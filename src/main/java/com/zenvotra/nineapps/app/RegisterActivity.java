/*
 * Handles both account registration and password reset, choosing the mode from the "isRegister"
 * Intent extra (registration by default). disposePhone checks the entered number and rewrites it
 * with a 62 prefix before any request. sendCode asks for an SMS code and starts a 30-second
 * countdown thread. Register posts the phone number, code and password, plus device details when
 * registering. The countdown and the network callbacks report back through handler using four
 * message codes: 1 for a countdown tick, 0 to re-enable the send button, 7 for a server message
 * and 500 for a network error.
 */
package com.zenvotra.nineapps.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.util.AppflyerAddEventUtil;
import com.zenvotra.nineapps.util.HttpCallBack;
import com.zenvotra.nineapps.util.HttpRquest;
import com.zenvotra.nineapps.util.UrlType;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    final Context context = this;
    private ImageButton IB_back;
    private Button BTN_confirm;
    private Button BTN_send_Code;
    private EditText ET_phone;
    private EditText ET_password;
    private EditText ET_code;
    private String phone;
    /**
     * True means registration, false means password reset; this choice sets the button label, the
     * endpoints and whether device details are sent.
     */
    private Boolean isRegister = true;
    /**
     * Sent as clientVersion when registering; stays 0 if the package lookup fails.
     */
    int versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_register);
        initView();
        initPageData();
        initEvent();

        try {
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initPageData() {
        // Without the extra the screen is in registration mode.
        isRegister = getIntent().getBooleanExtra("isRegister", true);
        Log.e("Register", isRegister.toString());
        if (isRegister) {
            BTN_confirm.setText(R.string.btn_login_daftar);
        } else {
            BTN_confirm.setText(R.string.btn_register_Konfirmasi);
        }
    }

    private void initView() {
        IB_back = findViewById(R.id.webview_back_btn);
        BTN_confirm = findViewById(R.id.btn_register_confirm);
        BTN_send_Code = findViewById(R.id.btn_register_code);
        ET_phone = findViewById(R.id.et_register_phone);
        ET_password = findViewById(R.id.et_register_password);
        ET_code = findViewById(R.id.et_register_code);
    }

    private void initEvent() {
        IB_back.setOnClickListener(this);
        BTN_confirm.setOnClickListener(this);
        BTN_send_Code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webview_back_btn:
                close();
                break;
            case R.id.btn_register_code:
                sendCode();
                break;
            case R.id.btn_register_confirm:
                Register();
                break;
            default:
                break;
        }
    }

    private void close() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Validates the number with LoginActivity.isPhone and stores it in international form. For
     * example, "08123456789" becomes "628123456789" and "8123456789" also becomes "628123456789".
     * It returns false and shows a toast on invalid input, which stops both callers.
     */
    private boolean disposePhone() {
        phone = ET_phone.getText().toString();
        if (!LoginActivity.isPhone(phone)) {
            Toast.makeText(this, getResources().getString(R.string.login_phone_error_text), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (phone.startsWith("0")) phone = phone.substring(1);
        phone = "62" + phone;
        return true;
    }

    /**
     * The phone number is checked first, then password and code must both be non-empty, before
     * anything is sent.
     */
    private void Register() {
        if (!disposePhone()) return;
        Log.e("phone", phone);
        String password = ET_password.getText().toString();
        String code = ET_code.getText().toString();
        if (!inputVerify(password, code)) return;
        JSONObject data = new JSONObject();
        HttpRquest httpRquest = null;
        try {
            data.put("phone", phone);
            data.put("smsCode", code);
            data.put("password", password);
            // Password reset is the default endpoint; registration mode replaces it and adds the
            // device fields.
            httpRquest = new HttpRquest(UrlType.FORGET_PASSWORD);
            if (isRegister) {
                httpRquest = new HttpRquest(UrlType.REGISTER);
                // vendor and deviceId are always sent as empty strings.
                data.put("vendor", "");
                data.put("osVersion", Build.VERSION.RELEASE);
                data.put("osName", "android");
                data.put("clientName", Build.DEVICE);
                data.put("deviceId", "");
                data.put("clientVersion", versionCode);
                data.put("clientIP", LoginActivity.getLocalIpAddress());
                // The AppsFlyer register event is sent before the server replies, so it fires even
                // if registration is then rejected.
                AppflyerAddEventUtil.trackEvent(context, AppflyerAddEventUtil.AppEventType.REGISTER, Collections.<String, Object>singletonMap("phone", phone));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRquest.PostJson(data, new HttpCallBack() {

            @Override
            public void error(IOException e) {
                Message message = new Message();
                message.what = 500;
                message.obj = getString(R.string.network_error_text);
                handler.sendMessage(message);
            }

            @Override
            public void success(HttpRquest.AppApiResp apiResp) {
                // Code 0 means success and closes the screen; any other code shows the server's
                // message through handler code 7.
                if (apiResp.getCode() == 0) {
                    close();
                } else {
                    Message message = new Message();
                    message.what = 7;
                    message.obj = apiResp.getMsg();
                    handler.sendMessage(message);
                }

            }
        });
    }

    /**
     * Requests an SMS code from the endpoint for the current mode. The button is disabled and the
     * countdown starts right away, whether or not the request later succeeds.
     */
    private void sendCode() {
        if (!disposePhone()) return;
        HttpRquest httpRquest;
        if (isRegister) {
            httpRquest = new HttpRquest(UrlType.SEND_CODE_REGISTER);
        } else {
            httpRquest = new HttpRquest(UrlType.SEND_CODE);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("phone", phone);
        BTN_send_Code.setEnabled(false);
        BTN_send_Code.setText("30s");
        // countdown: what 1 updates the seconds, what 0 re-enables the button
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends a message once per second for 30 seconds: 29s, 28s and so on down to 1s.
                // The last message carries what 0, which restores the label and re-enables the
                // button.
                for (int i = 29; i >= 0; i--) {
                    Message message = new Message();
                    message.what = 1;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    message.arg1 = i;
                    if (i == 0) message.what = 0;
                    handler.sendMessage(message);
                }
            }
        }).start();
        httpRquest.PostForm(data, new HttpCallBack() {
            @Override
            public void error(IOException e) {
                Log.e("e:", e.getMessage());
                Message message = new Message();
                message.what = 500;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void success(HttpRquest.AppApiResp response) {
                // A successful code 0 sends nothing, so the countdown simply keeps running.
                if (response.getCode() != 0) {
                    Message message = new Message();
                    message.what = 7;
                    message.obj = response.getMsg();
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Created on the main thread during construction, so every update to the button and every
     * toast runs there even when sent from the countdown or network threads.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    BTN_send_Code.setText(Integer.toString(msg.arg1) + "s");
                    break;
                case 0:
                    BTN_send_Code.setText(getString(R.string.btn_register_code));
                    BTN_send_Code.setEnabled(true);
                    break;
                case 7:
                    // Codes 7 and 500 both show obj as a long toast, so the sender must always set
                    // obj to a non-null value.
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case 500:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Rejects the input when the password or the code is empty and shows the not_null toast; no
     * further checks are made here.
     */
    private boolean inputVerify(String password, String code) {
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
            Toast.makeText(this, getResources().getString(R.string.not_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
