/*
 * Shows a list of loan products for one of four amount tabs and reloads it whenever a tab is
 * picked. onCreate binds the views, makes the first tab's label the selected name, registers
 * clicks, then calls initTab, which styles the tabs and calls updateListData. updateListData gets
 * its endpoint from getListUrl, downloads JSON with the shared OkHttp client on a new thread,
 * turns each list entry into a SearchProductInfo, and sets the adapter on the UI thread.
 * productName is the one piece of state that the click handler, the tab styling and the URL choice
 * all read.
 */
package com.zenvotra.nineapps.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.nineapps.Adapter.SearchProductListAdapter;
import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.model.SearchProductInfo;
import com.zenvotra.nineapps.model.SearchProductList;
import com.zenvotra.nineapps.util.ToastUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneySearchProduct extends AppCompatActivity implements View.OnClickListener {
    /**
     * Four list endpoints. getListUrl picks one by matching productName against the four
     * money_search_money strings.
     */
    public static final String GET_PHONE_LIST_URL = "http://203.0.113.10/h5/place/daichao2Toyinni/jumlah_pinjaman/pinjaman1.json";
    public static final String GET_SFZ_LIST_URL = "http://203.0.113.10/h5/place/daichao2Toyinni/jumlah_pinjaman/pinjaman2.json";
    public static final String GET_HEIHU_LIST_URL = "http://203.0.113.10/h5/place/daichao2Toyinni/jumlah_pinjaman/pinjaman3.json";
    public static final String GET_XINPIN_LIST_URL = "http://203.0.113.10/h5/place/daichao2Toyinni/jumlah_pinjaman/pinjaman4.json";
    private ListView listView;
    private Button backBtn;
    private TextView title;
    private TextView btn_money1;
    private TextView btn_money2;
    private TextView btn_money3;
    private TextView btn_money4;
    /**
     * Label text of the selected tab. It is compared by string equality with the tab texts in
     * initTab and with the resource strings in getListUrl, so all of these must match exactly.
     */
    private String productName;

    /**
     * Static, so every instance and every tab switch reuse the same OkHttp client and its
     * connection pool instead of building a new one per request.
     */
    private static OkHttpClient mClient = new OkHttpClient();

    /**
     * setBackground(Drawable), used through initTab, exists only from API 16, hence the
     * annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_search_product);
        // Order matters: views must be bound before initTab styles them, and initData must set
        // productName before getListUrl calls equals on it, or that call would throw a
        // NullPointerException.
        initEle();
        initData();
        initEvent();
        initTab();

        //统计
        TCAgent.onEvent(this,"金额搜索页面到达");
    }

    /**
     * Resets all four tabs to the default colour and underline, then highlights only the tab whose
     * text equals productName; if none matches, no tab is highlighted. It always ends by
     * refetching the list.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initTab() {
        btn_money1.setTextColor(getResources().getColor(R.color.colorMenuDefault));
        btn_money2.setTextColor(getResources().getColor(R.color.colorMenuDefault));
        btn_money3.setTextColor(getResources().getColor(R.color.colorMenuDefault));
        btn_money4.setTextColor(getResources().getColor(R.color.colorMenuDefault));

        btn_money1.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        btn_money2.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        btn_money3.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        btn_money4.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        // The match uses the text shown on the tab, not its id, so the layout's tab texts must
        // equal the money_search_money strings set in onClick.
        if (btn_money1.getText().toString().equals(productName)) {
            btn_money1.setTextColor(getResources().getColor(R.color.colorMenuSelected));
            btn_money1.setBackground(getResources().getDrawable(R.drawable.tab_select_bg));
        }
        if (btn_money2.getText().toString().equals(productName)) {
            btn_money2.setTextColor(getResources().getColor(R.color.colorMenuSelected));
            btn_money2.setBackground(getResources().getDrawable(R.drawable.tab_select_bg));
        }
        if (btn_money3.getText().toString().equals(productName)) {
            btn_money3.setTextColor(getResources().getColor(R.color.colorMenuSelected));
            btn_money3.setBackground(getResources().getDrawable(R.drawable.tab_select_bg));
        }
        if (btn_money4.getText().toString().equals(productName)) {
            btn_money4.setTextColor(getResources().getColor(R.color.colorMenuSelected));
            btn_money4.setBackground(getResources().getDrawable(R.drawable.tab_select_bg));
        }
        updateListData();
    }

    /**
     * Fetches and shows the list for the current tab. Several calls can overlap, and each runs its
     * own thread, so replies may arrive in any order.
     */
    private void updateListData() {
        // The endpoint is captured once at call time, so later tab clicks don't change which
        // request this thread makes; the UI callback compares it with the current endpoint.
        final String url = getListUrl();
        final Context context = this;
        // execute blocks until the response arrives, and Android rejects network calls on the main
        // thread, so the request runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                Request request = builder.build();
                Call call = mClient.newCall(request);
                try {
                    Response response = call.execute();
                    // The body is read before the status check, so it is consumed whether or not
                    // the request succeeded.
                    String result = response.body().string();
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // If the reply lacks a data object, a list array or a numeric code, a
                            // JSONException is thrown and the user sees the network error toast
                            // instead of a list.
                            JSONArray jsonObjectList = jsonObject.getJSONObject("data").getJSONArray("list");
                            final SearchProductList searchProductList = new SearchProductList();
                            searchProductList.setCode(jsonObject.getInt("code"));
                            List<SearchProductInfo> searchProductInfos = new ArrayList<>();
                            for (int i = 0; i < jsonObjectList.length(); i++) {
                                SearchProductInfo searchProductInfo = new SearchProductInfo();
                                JSONObject object = (JSONObject) jsonObjectList.get(i);
                                // Every field is optional: a missing key becomes an empty string
                                // rather than an exception, so one incomplete entry doesn't stop
                                // the others from loading.
                                String advertising = object.has("advertising") ? object.getString("advertising") : "";
                                String interestRate = object.has("interestRate") ? object.getString("interestRate") : "";
                                String people = object.has("people") ? object.getString("people") : "";
                                String price = object.has("price") ? object.getString("price") : "";
                                String status = object.has("status") ? object.getString("status") : "";
                                String time = object.has("time") ? object.getString("time") : "";
                                String title = object.has("title") ? object.getString("title") : "";
                                String img = object.has("img") ? object.getString("img") : "";
                                // This url is declared inside the loop, so it doesn't hide the
                                // captured request url that the UI callback compares below.
                                String url = object.has("url") ? object.getString("url") : "";
                                String personDesc = object.has("personDesc") ? object.getString("personDesc") : "";
                                searchProductInfo.setInterestRate(interestRate);
                                searchProductInfo.setImg(img);
                                searchProductInfo.setPrice(price);
                                searchProductInfo.setTime(time);
                                searchProductInfo.setAdvertising(advertising);
                                searchProductInfo.setTitle(title);
                                searchProductInfo.setPeople(people);
                                searchProductInfo.setUrl(url);
                                searchProductInfo.setPersonDesc(personDesc);
                                searchProductInfos.add(searchProductInfo);
                            }
                            searchProductList.setSearchProductInfos(searchProductInfos);
                            // The adapter is set on the UI thread because views may only be
                            // changed there.
                            MoneySearchProduct.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A reply for a tab that is no longer selected is dropped.
                                    if (url.equals(getListUrl())) {
                                        // Each successful reply builds a new adapter, which
                                        // replaces the whole list rather than merging with it.
                                        listView.setAdapter(new SearchProductListAdapter(context,searchProductList.getSearchProductInfos()));
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(context, getString(R.string.network_error_text));
                        }
                    } else {
                        ToastUtils.show(context, getString(R.string.network_error_text));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.show(context, getString(R.string.network_error_text));
                }
            }
        }).start();
    }

    /**
     * All five views share this activity as their listener; onClick tells them apart by view id.
     */
    private void initEvent() {
        backBtn.setOnClickListener(this);
        btn_money1.setOnClickListener(this);
        btn_money2.setOnClickListener(this);
        btn_money3.setOnClickListener(this);
        btn_money4.setOnClickListener(this);
    }

    private void initEle() {
        listView = findViewById(R.id.search_product_list_view);
        backBtn = findViewById(R.id.backBtn);
        title = findViewById(R.id.webview_title);
        btn_money1 = findViewById(R.id.btn_money1);
        btn_money2 = findViewById(R.id.btn_money2);
        btn_money3 = findViewById(R.id.btn_money3);
        btn_money4 = findViewById(R.id.btn_money4);
    }

    @SuppressLint("ResourceType")
    private void initData() {
        // The first tab is selected by default on every start.
        productName = getResources().getString(R.string.money_search_money1);
    }

    /**
     * Each tab click sets productName from that tab's resource string and reruns initTab, which
     * restyles the tabs and refetches. Clicking the tab that is already selected also refetches.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.btn_money1:
                productName = getResources().getString(R.string.money_search_money1);
                initTab();
                break;
            case R.id.btn_money2:
                productName = getResources().getString(R.string.money_search_money2);
                initTab();
                break;
            case R.id.btn_money3:
                productName = getResources().getString(R.string.money_search_money3);
                initTab();
                break;
            case R.id.btn_money4:
                productName = getResources().getString(R.string.money_search_money4);
                initTab();
                break;
            default:
                break;
        }
    }

    @SuppressLint("ResourceType")
    public String getListUrl() {
        String url = "";
        if (productName.equals(getResources().getString(R.string.money_search_money1)))
            url = GET_PHONE_LIST_URL;
        if (productName.equals(getResources().getString(R.string.money_search_money2)))
            url = GET_SFZ_LIST_URL;
        if (productName.equals(getResources().getString(R.string.money_search_money3)))
            url = GET_HEIHU_LIST_URL;
        if (productName.equals(getResources().getString(R.string.money_search_money4)))
            url = GET_XINPIN_LIST_URL;
        return url;
    }

}
