/*
 * Shows a list of loan products for one of four category tabs, loading each list as JSON over
 * HTTP. The selected category is held in productName. It starts as the launching intent's
 * "productName" extra, or as the phone tab's label when that extra is absent, and every tab tap
 * rewrites it and then calls initTab. initTab restyles the tabs, sets the title and calls
 * updateListData. That method maps productName to an address through getListUrl, downloads and
 * parses the list on a worker thread, and hands the result to a SearchProductListAdapter on the UI
 * thread.
 */
package com.zenvotra.nineapps.app;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

public class SearchProduct extends AppCompatActivity implements View.OnClickListener {
    private TextView searchTabPhone;
    private TextView searchTabSfz;
    private TextView searchTabHeihu;
    private TextView searchTabXinpin;
    private ListView listView;
    private String productName;
    private Button backBtn;
    private TextView title;

    /**
     * One client is shared by every instance of this screen and by all the worker threads it
     * starts.
     */
    private static OkHttpClient mClient = new OkHttpClient();
    /**
     * getListUrl pairs each tab label with one of these four addresses.
     */
    public static final String GET_PHONE_LIST_URL = "http://203.0.113.10/h5/place/daichao2Toyinni/MobilePhoneLoans/MobilePhone.json";
    public static final String GET_SFZ_LIST_URL = "http://203.0.113.10/h5/place/daichao2Toyinni/IdCardLoan/IdCard.json";
    public static final String GET_HEIHU_LIST_URL = "http://203.0.113.10/h5/place/daichao2Toyinni/BlackCanBorrow/BlackCan.json";
    public static final String GET_XINPIN_LIST_URL = "http://203.0.113.10/h5/place/daichao2Toyinni/NewCut/NewCut.json";

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_product);

        // initEle must run first because initData may write the title view and initTab reads the
        // tab views; initTab also starts the first download.
        initEle();
        initData();
        initEvent();
        initTab();
        // analytics event
        TCAgent.onEvent(SearchProduct.this,"搜索页面到达");
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initTab() {
        // The title follows the current selection, so it changes on every tab tap, not only when
        // an extra was passed in.
        title.setText(productName);
        // All four tabs are first reset to the unselected look, so only the one matched below ends
        // up highlighted.
        searchTabPhone.setTextColor(getResources().getColor(R.color.colorMenuDefault));
        searchTabSfz.setTextColor(getResources().getColor(R.color.colorMenuDefault));
        searchTabHeihu.setTextColor(getResources().getColor(R.color.colorMenuDefault));
        searchTabXinpin.setTextColor(getResources().getColor(R.color.colorMenuDefault));

        searchTabPhone.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        searchTabSfz.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        searchTabHeihu.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        searchTabXinpin.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));

        // The selected tab is found by comparing each tab's displayed label with productName. The
        // layout's tab text must therefore match the string resources used in onClick and
        // getListUrl; if none matches, no tab is highlighted.
        if (searchTabPhone.getText().toString().equals(productName)) {
            searchTabPhone.setTextColor(getResources().getColor(R.color.colorMenuSelected));
            searchTabPhone.setBackground(getResources().getDrawable(R.drawable.tab_select_bg));
        }
        if (searchTabSfz.getText().toString().equals(productName)) {
            searchTabSfz.setTextColor(getResources().getColor(R.color.colorMenuSelected));
            searchTabSfz.setBackground(getResources().getDrawable(R.drawable.tab_select_bg));
        }
        if (searchTabHeihu.getText().toString().equals(productName)) {
            searchTabHeihu.setTextColor(getResources().getColor(R.color.colorMenuSelected));
            searchTabHeihu.setBackground(getResources().getDrawable(R.drawable.tab_select_bg));
        }
        if (searchTabXinpin.getText().toString().equals(productName)) {
            searchTabXinpin.setTextColor(getResources().getColor(R.color.colorMenuSelected));
            searchTabXinpin.setBackground(getResources().getDrawable(R.drawable.tab_select_bg));
        }

        // Every restyle also refetches, so tapping the tab that is already selected reloads its
        // list.
        updateListData();
    }

    private void updateListData() {
        // The address is captured now, on the UI thread, so the UI-thread check after parsing can
        // tell whether the selection changed while the request was in flight.
        final String url = getListUrl();
        final SearchProduct context = this;
        // A separate thread is used because execute blocks until the whole reply has arrived,
        // which must not happen on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request.Builder reqBuilder = new Request.Builder();
                reqBuilder.url(url);
                Request request = reqBuilder.build();

                Call mCall = mClient.newCall(request);

                try {
                    Response response = mCall.execute();
                    // The body is read as a string before the status is checked, and the response
                    // body can be consumed only once.
                    String msg = response.body().string();

                    if (response.isSuccessful()) {
                        try {
                            // The expected reply is an object with an integer code and a data
                            // object, whose list array holds the product objects.
                            JSONObject result = new JSONObject(msg);

                            JSONObject data = result.getJSONObject("data");
                            JSONArray rawList = data.getJSONArray("list");
                            final SearchProductList searchProductList = new SearchProductList();
                            searchProductList.setCode(result.getInt("code"));
                            List<SearchProductInfo> searchProductInfos = new ArrayList<>();
                            for (int i=0; i<rawList.length(); i++) {
                                SearchProductInfo searchProductInfo = new SearchProductInfo();
                                JSONObject product = (JSONObject) rawList.get(i);
                                // A missing key becomes an empty string, so a product that has
                                // only a title still yields a row, with its other fields blank.
                                String advertising = product.has("advertising") ? product.getString("advertising") : "";
                                String interestRate = product.has("interestRate") ? product.getString("interestRate") : "";
                                String people = product.has("people") ? product.getString("people") : "";
                                String price = product.has("price") ? product.getString("price") : "";
                                String status = product.has("status") ? product.getString("status") : "";
                                String time = product.has("time") ? product.getString("time") : "";
                                String productTitle = product.has("title") ? product.getString("title") : "";
                                String img = product.has("img") ? product.getString("img") : "";
                                // This url is the product's own link; it shadows the request
                                // address only inside the loop body.
                                String url = product.has("url") ? product.getString("url") : "";

                                searchProductInfo.setInterestRate(interestRate);
                                searchProductInfo.setImg(img);
                                searchProductInfo.setPrice(price);
                                searchProductInfo.setTime(time);
                                searchProductInfo.setAdvertising(advertising);
                                searchProductInfo.setTitle(productTitle);
                                searchProductInfo.setPeople(people);
                                searchProductInfo.setUrl(url);

                                searchProductInfos.add(searchProductInfo);
                            }
                            searchProductList.setSearchProductInfos(searchProductInfos);

                            // The adapter is set on the UI thread because a ListView may only be
                            // changed there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A reply for a tab that is no longer selected is dropped.
                                    if (url.equals(getListUrl())) {
                                        // For example, if the sfz list is requested and the phone
                                        // tab is tapped before the reply arrives, getListUrl now
                                        // returns the phone address. The two strings differ, so
                                        // the older list is not shown.
                                        listView.setAdapter(new SearchProductListAdapter(context, searchProductList.getSearchProductInfos()));
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or that lacks code, data or list,
                            // lands here, and the list on screen stays as it was.
                            e.printStackTrace();
                            ToastUtils.show(context, getString(R.string.network_error_text));
                        }
                    } else {
                        // On a status outside the 2xx range, the current list is left in place.
                        ToastUtils.show(context, getString(R.string.network_error_text));
                    }

                } catch (IOException e) {
                    // A connection or read failure also leaves the current list in place.
                    e.printStackTrace();
                    ToastUtils.show(context, getString(R.string.network_error_text));
                }
            }
        }).start();
    }

    /**
     * The activity handles all five clicks itself, and onClick tells them apart by view id.
     */
    private void initEvent() {
        searchTabPhone.setOnClickListener(this);
        searchTabSfz.setOnClickListener(this);
        searchTabHeihu.setOnClickListener(this);
        searchTabXinpin.setOnClickListener(this);

        backBtn.setOnClickListener(this);
    }



    private void initEle() {
        searchTabPhone = findViewById(R.id.search_tab_phone);
        searchTabSfz = findViewById(R.id.search_tab_sfz);
        searchTabHeihu = findViewById(R.id.search_tab_heihu);
        searchTabXinpin = findViewById(R.id.search_tab_xinpin);
        listView = findViewById(R.id.search_product_list_view);
        backBtn = findViewById(R.id.backBtn);
        title = findViewById(R.id.webview_title);
    }

    @SuppressLint("ResourceType")
    private void initData() {
        // The phone tab's label is the default when the intent carries no "productName" extra.
        productName = getResources().getString(R.string.home_phone_text);
        Bundle name = getIntent().getExtras();
        // The extra's value is used as given. Only a value equal to one of the four tab labels
        // selects a tab and gives getListUrl an address.
        if (name != null && name.containsKey("productName")) {
            productName = name.getString("productName");
            title.setText(productName);
        }
        Log.i("productname00000000", productName);
    }

    @Override
    public void onClick(View v) {
        // Each tab case only sets productName to that tab's label resource, and initTab does the
        // restyle and the reload.
        switch (v.getId()) {
            case R.id.search_tab_phone:
                productName = getResources().getString(R.string.home_phone_text);
                initTab();
                break;
            case R.id.search_tab_sfz:
                productName = getResources().getString(R.string.home_sfz_text);
                initTab();
                break;
            case R.id.search_tab_heihu:
                productName = getResources().getString(R.string.home_hehu_text);
                initTab();
                break;
            case R.id.search_tab_xinpin:
                productName = getResources().getString(R.string.home_xinpin_text);
                initTab();
                break;
            case R.id.backBtn:
                // The back button closes the screen.
                this.finish();
                break;
        }
    }

    @SuppressLint("ResourceType")
    public String getListUrl() {
        // This returns the empty string when productName matches none of the four labels. Each
        // check runs independently, so the last matching label decides the result.
        String url = "";
        if (productName.equals(getResources().getString(R.string.home_phone_text))) {
            url = GET_PHONE_LIST_URL;
        }
        if (productName.equals(getResources().getString(R.string.home_sfz_text))) {
            url = GET_SFZ_LIST_URL;
        }
        if (productName.equals(getResources().getString(R.string.home_hehu_text))) {
            url = GET_HEIHU_LIST_URL;
        }
        if (productName.equals(getResources().getString(R.string.home_xinpin_text))) {
            url = GET_XINPIN_LIST_URL;
        }
        return url;
    }
}
