/*
 * Hosts three tab fragments behind a bottom menu, checks the server for a newer build at start,
 * and can download and install that build. The menu switches tabs by showing one fragment and
 * hiding the other two. The mine tab first asks MonitorLogin whether a user is signed in, and
 * otherwise opens LoginActivity for a result. Background work reports back through handler by
 * message code: 10 for login state, 7 for the server version and 500 for a failed download. A
 * download runs on its own thread with a progress notification and is installed only if its
 * package name and signatures match the installed app.
 */
package com.zenvotra.nineapps.app;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.fragment.HomeFragment;
import com.zenvotra.nineapps.fragment.MineFragment;
import com.zenvotra.nineapps.fragment.RecommendFragment;
import com.zenvotra.nineapps.util.AppflyerAddEventUtil;
import com.zenvotra.nineapps.util.HttpCallBack;
import com.zenvotra.nineapps.util.HttpRquest;
import com.zenvotra.nineapps.util.MonitorLogin;
import com.zenvotra.nineapps.util.UrlType;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used both as the request code for LoginActivity and as the result code LoginActivity sets
     * after a successful login; onActivityResult requires both to match.
     */
    public static final int MINCODE = 55555;
    protected LinearLayout menu_home_btn;
    protected LinearLayout menu_recommend_btn;
    protected LinearLayout menu_mine_btn;
    protected ImageView menu_home_img;
    protected ImageView menu_recommend_img;
    protected ImageView menu_mine_img;
    protected TextView menu_home_text;
    protected TextView menu_recommend_text;
    protected TextView menu_mine_text;
    protected HomeFragment homeFragment = new HomeFragment();
    protected RecommendFragment recommendFragment = new RecommendFragment();
    protected MineFragment mineFragment = new MineFragment();
    /**
     * Time of the last back press that showed the leave hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime = 0;

    private Context context;
    /**
     * Set from the version response before message 7 is sent. A value of 1 means the cancel button
     * of the update dialog cannot close it.
     */
    private int mandatory;
    /**
     * Both are created in initNotification and then reused by getFileFromServer for progress
     * updates.
     */
    Notification.Builder builder;
    NotificationManager manager;

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    //监测是否登陆
                    if ((Boolean) msg.obj) {
                        handleClickMineAction();
                    } else {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivityForResult(intent, MINCODE);
                        //跳转至登陆页面
                    }
                    break;
                case 7: {
                    // 30 stays as the installed version only if the package lookup fails. The
                    // dialog appears only when the server's code is strictly greater: server 31
                    // against installed 30 shows it, and equal codes do not.
                    int currentCode = 30;
                    //获得包管理器
                    PackageManager packageManager = getApplication().getPackageManager();
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                        currentCode = packageInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    int serverCode = msg.arg1;
                    //版本判断
                    if (serverCode > currentCode) {
                        showUpdataDialog();
                    }
                    break;
                }
                case 500: {
                    if (mandatory == 1) {
                        context.fileList();
                    }
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            return false;
        }
    });

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_main);
        checkVersion();
        this.initView();
        // All three fragments are added once and only recommend is left visible. Tab switches only
        // toggle show/hide, so each fragment keeps its state. When the activity is recreated, the
        // manager has brought them back, shown or hidden as they were, and they are looked up.
        if (savedInstanceState != null) {
            this.recommendFragment = (RecommendFragment) this.getSupportFragmentManager().findFragmentByTag("recommend");
            this.homeFragment = (HomeFragment) this.getSupportFragmentManager().findFragmentByTag("home");
            this.mineFragment = (MineFragment) this.getSupportFragmentManager().findFragmentByTag("mine");
        } else {
            this.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container_content, this.recommendFragment, "recommend")
                    .add(R.id.container_content, this.homeFragment, "home")
                    .hide(this.homeFragment)
                    .add(R.id.container_content, this.mineFragment, "mine")
                    .hide(this.mineFragment)
                    .commit();
        }

        // The recommend-page event is logged at start because recommend is the tab that is visible
        // first.
        this.initLibraries();
    }

    private void initLibraries() {
        // Logging is switched on before the analytics agent is initialised.
        TCAgent.LOG_ON = true;
        TCAgent.init(this);
        TCAgent.onEvent(MainActivity.this, "推荐页面到达");
    }

    /**
     * 初始化组件
     */
    protected void initView() {
        this.menu_home_btn = findViewById(R.id.menu_home);
        this.menu_recommend_btn = findViewById(R.id.menu_recommend);
        this.menu_mine_btn = findViewById(R.id.menu_mine);


        this.menu_home_img = findViewById(R.id.menu_home_img);
        this.menu_recommend_img = findViewById(R.id.menu_recommend_img);
        this.menu_mine_img = findViewById(R.id.menu_mine_img);

        this.menu_home_text = findViewById(R.id.menu_home_text);
        this.menu_recommend_text = findViewById(R.id.menu_recommend_text);
        this.menu_mine_text = findViewById(R.id.menu_mine_text);

        this.menu_home_btn.setOnClickListener(this);
        this.menu_recommend_btn.setOnClickListener(this);
        this.menu_mine_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_home:
                // The menu look is reset first, and then the chosen tab's handler highlights its
                // own entry.
                this.resetMenuTextColor();
                this.resetMenuImg();
                this.handleClickHomeAction();
                AppflyerAddEventUtil.trackEvent(this, AppflyerAddEventUtil.AppEventType.HOME, "", "");

                TCAgent.onEvent(MainActivity.this, "首页到达");
                break;
            case R.id.menu_recommend:
                this.resetMenuTextColor();
                this.resetMenuImg();
                this.handleClickRecommendAction();
                AppflyerAddEventUtil.trackEvent(this, AppflyerAddEventUtil.AppEventType.RECOMMEND, "", "");

                TCAgent.onEvent(MainActivity.this, "推荐页面到达");
                break;
            case R.id.menu_mine:
                // The login check reports through a callback, and the result is forwarded to
                // handler as message 10. The tab switch, or the start of LoginActivity, then runs
                // on the handler's thread.
                MonitorLogin.isLogin2(this, new MonitorLogin.IsLoginIf() {
                    @Override
                    public void isLogin(boolean isLogin) {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = isLogin;
                        handler.sendMessage(msg);
                    }
                });
                // The tracking event is sent on every tap, whether or not the user turns out to be
                // logged in.
                AppflyerAddEventUtil.trackEvent(this, AppflyerAddEventUtil.AppEventType.ME, "", "");

                TCAgent.onEvent(MainActivity.this, "我的页面到达");
                break;
        }
    }

    /**
     * Unlike the other two tab handlers, this one resets the menu itself, because it is also
     * reached from handler and from onActivityResult and not only from a menu tap.
     */
    private void handleClickMineAction() {
        this.resetMenuTextColor();
        this.resetMenuImg();
        this.getSupportFragmentManager()
                .beginTransaction()
                .show(this.mineFragment)
                .hide(this.homeFragment)
                .hide(this.recommendFragment)
                .commit();
        this.menu_mine_img.setImageResource(R.drawable.mine_selected);
        this.menu_mine_text.setTextColor(getResources().getColor(R.color.colorMenuSelected));
    }

    private void handleClickRecommendAction() {
        this.getSupportFragmentManager()
                .beginTransaction()
                .show(this.recommendFragment)
                .hide(this.homeFragment)
                .hide(this.mineFragment)
                .commit();
        this.menu_recommend_img.setImageResource(R.drawable.recommend_selected);
        this.menu_recommend_text.setTextColor(getResources().getColor(R.color.colorMenuSelected));
    }

    private void handleClickHomeAction() {
        this.getSupportFragmentManager()
                .beginTransaction()
                .show(this.homeFragment)
                .hide(this.recommendFragment)
                .hide(this.mineFragment)
                .commit();
        this.menu_home_img.setImageResource(R.drawable.home_selected);
        this.menu_home_text.setTextColor(getResources().getColor(R.color.colorMenuSelected));
    }

    private void resetMenuTextColor() {
        this.menu_home_text.setTextColor(getResources().getColor(R.color.colorMenuDefault));
        this.menu_recommend_text.setTextColor(getResources().getColor(R.color.colorMenuDefault));
        this.menu_mine_text.setTextColor(getResources().getColor(R.color.colorMenuDefault));
    }

    private void resetMenuImg() {
        this.menu_home_img.setImageResource(R.drawable.home);
        this.menu_recommend_img.setImageResource(R.drawable.remomend);
        this.menu_mine_img.setImageResource(R.drawable.mine);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms end the process. A press at 10,000 ms shows the hint
            // and records that time, and a second press at 11,500 ms is 1,500 ms later, so it
            // calls System.exit. A second press at 12,500 ms would only show the hint again.
            // Returning true stops the activity from handling back the usual way.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, R.string.home_click_doubel_leave_text, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LoginActivity sets MINCODE only after a successful login. Closing it with its back
        // button leaves the default result, so the tab does not change.
        if (requestCode == MainActivity.MINCODE && resultCode == MainActivity.MINCODE) {
            this.handleClickMineAction();
        }
    }

//版本更新

    //检测版本
    private void checkVersion() {
        HttpRquest httpRquest = new HttpRquest(UrlType.VERSION);
        // The response must hold the integer fields code and mandatory. If either is missing, the
        // JSONException is caught and no message is sent, so no update is offered. A failed
        // request is ignored as well.
        httpRquest.get(new HttpCallBack.CallbackJson() {
            @Override
            public void success(JSONObject object) {
                try {
                    Message msg = new Message();
                    msg.what = 7;
                    msg.arg1 = object.getInt("code");
                    mandatory = object.getInt("mandatory");
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(IOException e) {

            }
        });
    }

    //展示下载提示
    protected void showUpdataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getTextById(R.string.version_update));//版本更新
        builder.setMessage(R.string.app_update);//更新描述
        // The dialog is not cancelable, so back or a touch outside cannot close it and only the
        // buttons can.
        builder.setCancelable(false);
        builder.setPositiveButton(getTextById(R.string.download), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button keeps the default behaviour, so the dialog closes as the
                // download starts.
                downLoadApk();

            }
        });
        builder.setNegativeButton(getTextById(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        final AlertDialog dialogs = builder.create();
        // The negative button's listener is replaced once the dialog is shown, because the one
        // given to the builder would close the dialog on any click. With mandatory set to 1, a tap
        // only shows a toast and the dialog stays open; otherwise the dialog is dismissed.
        dialogs.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                final Button btn = dialogs.getButton(AlertDialog.BUTTON_NEGATIVE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mandatory == 1) {
                            Toast.makeText(context, getTextById(R.string.update_effect) ,Toast.LENGTH_LONG).show();
                        } else {
                            dialogs.dismiss();
                        }
                    }
                });
            }
        });
        dialogs.show();
    }

    //下载apk并安装
    protected void downLoadApk() {
        // The download URL is the APP_PAGE base followed by the file name read from resources.
        final String path = UrlType.APP_PAGE.URL() + getResources().getString(R.string.app_download_name);
        // Network and file work run on a worker thread. Every failure becomes message 500, which
        // shows a toast on the main thread. This includes a null file when storage is not mounted,
        // a signature mismatch and an error while starting the installer.
        new Thread() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                try {
                    File file = getFileFromServer(path);
                    if (!hasMatchingSignature(file)) {
                        throw new IOException("package signature mismatch");
                    }
                    installApk(file);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 500;
                    msg.obj = getTextById(R.string.download_defeated);//下载apk失败
                    handler.sendMessage(msg);
                }

            }
        }.start();
    }

    /**
     * Accepts the file only when the package manager can read it as an archive, its package name
     * equals this app's, and its signature array equals the installed app's element by element in
     * the same order. Any failed step returns false, so the install is skipped.
     */
    private boolean hasMatchingSignature(File file) {
        if (file == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装
     */
    public void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 (N) a file URI may not be passed to another app. A content URI from
        // FileProvider is used instead, and the installer is granted read access to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //authority 须与清单文件中的 provider 声明一致
            Uri fileShareUri = FileProvider.getUriForFile(
                    context,
                    "com.zenvotra.nineapps.provider",
                    file);
            intent.setDataAndType(fileShareUri, "application/vnd.android.package-archive");
        } else {
            //Android 7.0之前的调用方式
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public File getFileFromServer(String path) throws Exception {
        // Creates manager and builder first, since the read loop below needs both.
        initNotification();
        //如果相等的话表示sdcard存在并且可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //根据url创建一个下载对象
            URL url = new URL(path);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            int len = 0;
            httpURLConnection.setConnectTimeout(5000);
            // The length from the response header is used as the maximum of the progress bar.
            int max = httpURLConnection.getContentLength();
            InputStream ins = httpURLConnection.getInputStream();
            //sdcard的路径
            File fileParent = new File(Environment.getExternalStorageDirectory() + "/app/");
            if (!fileParent.exists()) {//如果文件夹不存在
                fileParent.mkdirs();//创建文件夹
            }
            //文件
            File file = new File(fileParent, "updata.apk");
            if (!file.exists()) {//如果文件不存在
                file.createNewFile();//创建文件
            } else {
                //如果文件存在 重新创建一下
                file.delete();
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(ins);
            try {
                byte[] by = new byte[1024];
                int pro = 0;
                while ((len = bis.read(by)) != -1) {
                    //把数据写入
                    fileOutputStream.write(by, 0, len);
                    pro += len;
                    builder.setProgress(max, pro, false);
                    // The product is computed as a long so that large downloads do not overflow an
                    // int. At 30,000,000 bytes, pro*100 is 3,000,000,000, which is above the int
                    // limit of 2,147,483,647. With max at 40,000,000, the text then shows 75%.
                    builder.setContentText(getTextById(R.string.download_percentage) + (pro * 100L) / max + "%");
                    //在通知栏上更新
                    manager.notify(18, builder.build());
                }
                // At the end the bar switches to indeterminate and the text to the finished
                // message, which is posted after a 500 ms pause.
                builder.setProgress(max, max, true);
                builder.setContentText(getTextById(R.string.download_end));
                Thread.sleep(500);
                manager.notify(18, builder.build());
            } finally {
                // Also closed when a read or write fails part way.
                fileOutputStream.close();
                bis.close();
                ins.close();
                httpURLConnection.disconnect();
            }
            return file;
        } else {
            return null;
        }
    }

    /**
     * 创建通知栏
     */
    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initNotification() {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 (O) a notification must belong to a channel. Channel "media" is created,
            // and creating it again with the same values changes nothing; the builder is then tied
            // to it.
            NotificationChannel channel = new NotificationChannel("media", "name", NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, "media");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.mipmap.icon1)
                .setContentTitle(getTextById(R.string.app_update))
                .setContentText(getTextById(R.string.downloading) + "0%")
                .setProgress(100, 0, false)
                .setAutoCancel(false);
    }

    /**
     * 根据xml配置获取string
     */
    public String getTextById(int id) {
        return getResources().getString(id);
    }
}
