/*
 * Shows one product's details taken from the Intent extras. On apply, it checks login and then
 * opens CustomWebview on the product's url. onCreate runs initData (read extras), initView (bind
 * views), fillDataToEle (copy the values into the views) and initEvent in that order, because each
 * step needs what the previous one set. Every apply tap also sends AppsFlyer events with the
 * product title and url.
 */
package com.zenvotra.nineapps.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.util.AppflyerAddEventUtil;
import com.zenvotra.nineapps.util.MonitorLogin;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

public class ProductDetail extends Activity implements View.OnClickListener {
    /**
     * Product page address passed to CustomWebview on apply and sent with the download event.
     */
    private String url;
    private ImageButton backBtn;
    private Button productApplyBtn;
    private ImageView iconEle;
    private TextView titleEle;
    private TextView peopleEle;
    private TextView interestRateEle;
    private TextView priceEle;
    private TextView timeEle;
    private String img;
    private String title;
    private String people;
    /**
     * Read from the extra named "interestRage", so the launching screen must use that exact key.
     */
    private String interestRage;
    private String price;
    private String time;
    private String tadverising;
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        initData();
        initView();
        fillDataToEle();
        initEvent();
        //统计
        TCAgent.onEvent(this,"详情页面到达");
    }

    private void initEvent() {
        backBtn.setOnClickListener(this);
        productApplyBtn.setOnClickListener(this);
    }

    private void fillDataToEle() {
        // Picasso loads the image asynchronously, so the icon may appear after the text fields.
        Picasso.get().load(img).into(iconEle);
        titleEle.setText(title);
        peopleEle.setText(people);
        interestRateEle.setText(interestRage);
        priceEle.setText(price);
        timeEle.setText(time);
    }

    private void initView() {
        iconEle = findViewById(R.id.product_detail_img);
        titleEle = findViewById(R.id.product_detail_title);
        peopleEle = findViewById(R.id.product_detail_people);
        interestRateEle = findViewById(R.id.product_detail_interestRate);
        priceEle = findViewById(R.id.product_detail_price);
        timeEle = findViewById(R.id.product_detail_time);
        backBtn = findViewById(R.id.product_detail_back_btn);
        productApplyBtn = findViewById(R.id.product_apply_btn);
    }

    private void initData() {
        // The launching Intent must carry extras; any key that is absent reads as null, and a null
        // text shows as empty.
        Bundle bundle = getIntent().getExtras();
        tadverising = bundle.getString("advertising");
        img = bundle.getString("img");
        interestRage = bundle.getString("interestRage");
        people = bundle.getString("people");
        price = bundle.getString("price");
        status = bundle.getString("status");
        time = bundle.getString("time");
        title = bundle.getString("title");
        url = bundle.getString("url");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_detail_back_btn:
                handleProductDetailBackBtn();
                break;
            case R.id.product_apply_btn:
                // The detail page opens only if MonitorLogin reports the user as logged in;
                // otherwise nothing else happens in this activity.
                MonitorLogin.isLogin(this, new MonitorLogin.IsLoginIf() {
                    @Override
                    public void isLogin(boolean isLogin) {
                        if (isLogin) handleProductApplyBtn();
                    }
                });
                //Appflyer打点事件
                AppflyerAddEventUtil.trackEvent(this,title);
                // Both tracking calls run on every apply tap, whatever the login check decides.
                AppflyerAddEventUtil.trackEvent(this,  AppflyerAddEventUtil.AppEventType.DOWNLOAD, url,title);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the product url and its title, under "productName", to CustomWebview, then plays the
     * forward slide animation.
     */
    private void handleProductApplyBtn() {
        SharedPreferences sp2 = getSharedPreferences("logininfo", Context.MODE_PRIVATE);
        String phone = sp2.getString("phone", "");
        Intent intent = new Intent(this, CustomWebview.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("productName", title);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.next_in,
                R.anim.next_out);

        //统计
        TCAgent.onEvent(this,"详情页-"+title);
    }

    private void handleProductDetailBackBtn() {
        finish();
    }
}
