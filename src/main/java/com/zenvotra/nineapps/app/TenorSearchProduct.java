/*
 * Shows a list of loan products for one of three amount tabs, loaded as JSON over HTTP in the same
 * way as the category search screen, with an extra personDesc field kept for each product.
 * productName holds the label of the selected tab and always starts at the first tab's label. Each
 * tab tap rewrites it and calls initTab, which restyles the tabs and calls updateListData. That
 * method turns productName into one of three addresses with getListUrl, fetches and parses the
 * list on a worker thread, and sets a SearchProductListAdapter on the UI thread only if the
 * selection has not changed meanwhile.
 */
package com.zenvotra.nineapps.app;

import android.annotation.SuppressLint;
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

public class TenorSearchProduct extends AppCompatActivity implements View.OnClickListener {
    private ListView listView;
    private String productName;
    private Button backBtn;

    private TextView btn_tenor1;
    private TextView btn_tenor2;
    private TextView btn_tenor3;
    private TextView title;

    /**
     * One client is shared by every instance of this screen and by all the worker threads it
     * starts.
     */
    private static OkHttpClient mClient = new OkHttpClient();
    /**
     * These three addresses serve the first, second and third amount tabs in that order, as paired
     * in getListUrl.
     */
    public static final String GET_PHONE_LIST_URL = "http://203.0.113.10/h5/place/daichao2Toyinni/tenor/tenor1.json";
    public static final String GET_SFZ_LIST_URL = "http://203.0.113.10/h5/place/daichao2Toyinni/tenor/tenor2.json";
    public static final String GET_HEIHU_LIST_URL = "http://203.0.113.10/h5/place/daichao2Toyinni/tenor/tenor3.json";

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenor_search_product);

        // Views are bound first because initTab reads the tab labels; initTab also starts the
        // first download.
        initEle();
        initData();
        initEvent();
        initTab();
        // analytics event
        TCAgent.onEvent(TenorSearchProduct.this,"金额搜索页面到达");
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initTab() {
        // All three tabs are reset to the unselected look, so only the one matched below ends up
        // highlighted.
        btn_tenor1.setTextColor(getResources().getColor(R.color.colorMenuDefault));
        btn_tenor2.setTextColor(getResources().getColor(R.color.colorMenuDefault));
        btn_tenor3.setTextColor(getResources().getColor(R.color.colorMenuDefault));

        btn_tenor1.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        btn_tenor2.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
        btn_tenor3.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));

        // The selected tab is found by matching its displayed label against productName. The
        // layout text must equal the tenor_search string resources, or no tab is highlighted.
        if (btn_tenor1.getText().toString().equals(productName)) {
            btn_tenor1.setTextColor(getResources().getColor(R.color.colorMenuSelected));
            btn_tenor1.setBackground(getResources().getDrawable(R.drawable.tab_select_bg));
        }
        if (btn_tenor2.getText().toString().equals(productName)) {
            btn_tenor2.setTextColor(getResources().getColor(R.color.colorMenuSelected));
            btn_tenor2.setBackground(getResources().getDrawable(R.drawable.tab_select_bg));
        }
        if (btn_tenor3.getText().toString().equals(productName)) {
            btn_tenor3.setTextColor(getResources().getColor(R.color.colorMenuSelected));
            btn_tenor3.setBackground(getResources().getDrawable(R.drawable.tab_select_bg));
        }

        // Every restyle also refetches, so tapping the selected tab again reloads its list.
        updateListData();
    }

    private void updateListData() {
        // The address is captured before the thread starts, so the UI-thread check can detect a
        // tab change made while the request was in flight.
        final String url = getListUrl();
        final TenorSearchProduct context = this;
        // execute blocks until the reply arrives, so it runs on its own thread instead of the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request.Builder reqBuilder = new Request.Builder();
                reqBuilder.url(url);
                Request request = reqBuilder.build();

                Call mCall = mClient.newCall(request);

                try {
                    Response response = mCall.execute();
                    // The body can be consumed only once, so it is read before the status check.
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
                            for (int i = 0; i < rawList.length(); i++) {
                                SearchProductInfo searchProductInfo = new SearchProductInfo();
                                JSONObject product = (JSONObject) rawList.get(i);
                                // Each absent key becomes an empty string, so partial products
                                // still produce rows.
                                String advertising = product.has("advertising") ? product.getString("advertising") : "";
                                String interestRate = product.has("interestRate") ? product.getString("interestRate") : "";
                                String people = product.has("people") ? product.getString("people") : "";
                                String price = product.has("price") ? product.getString("price") : "";
                                String status = product.has("status") ? product.getString("status") : "";
                                String time = product.has("time") ? product.getString("time") : "";
                                String productTitle = product.has("title") ? product.getString("title") : "";
                                String img = product.has("img") ? product.getString("img") : "";
                                // This url is the product's own link; it shadows the request
                                // address only within the loop body.
                                String url = product.has("url") ? product.getString("url") : "";
                                // personDesc is read the same way as the other fields, with an
                                // empty string when it is absent.
                                String dec = product.has("personDesc") ? product.getString("personDesc") : "";

                                searchProductInfo.setInterestRate(interestRate);
                                searchProductInfo.setImg(img);
                                searchProductInfo.setPrice(price);
                                searchProductInfo.setTime(time);
                                searchProductInfo.setAdvertising(advertising);
                                searchProductInfo.setTitle(productTitle);
                                searchProductInfo.setPeople(people);
                                searchProductInfo.setUrl(url);
                                searchProductInfo.setPersonDesc(dec);

                                searchProductInfos.add(searchProductInfo);
                            }
                            searchProductList.setSearchProductInfos(searchProductInfos);

                            // The adapter must be set on the UI thread, because a ListView may
                            // only be changed there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A reply for a tab that is no longer selected is dropped.
                                    if (url.equals(getListUrl())) {
                                        // For example, if tenor2 is requested and tenor3 is tapped
                                        // before the reply arrives, getListUrl now returns the
                                        // third address. The comparison fails, and the older list
                                        // is discarded.
                                        listView.setAdapter(new SearchProductListAdapter(context, searchProductList.getSearchProductInfos()));
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or that lacks code, data or list,
                            // ends here, and the shown list is kept.
                            e.printStackTrace();
                            ToastUtils.show(context, getString(R.string.network_error_text));
                        }
                    } else {
                        // On a status outside the 2xx range, the shown list is kept.
                        ToastUtils.show(context, getString(R.string.network_error_text));
                    }

                } catch (IOException e) {
                    // A connection or read failure also keeps the shown list.
                    e.printStackTrace();
                    ToastUtils.show(context, getString(R.string.network_error_text));
                }
            }
        }).start();
    }

    /**
     * The activity handles all four clicks itself, and onClick tells them apart by view id.
     */
    private void initEvent() {
        backBtn.setOnClickListener(this);

        btn_tenor1.setOnClickListener(this);
        btn_tenor2.setOnClickListener(this);
        btn_tenor3.setOnClickListener(this);
    }


    private void initEle() {
        listView = findViewById(R.id.search_product_list_view);
        backBtn = findViewById(R.id.backBtn);
        title = findViewById(R.id.webview_title);

        btn_tenor1 = findViewById(R.id.btn_tenor1);
        btn_tenor2 = findViewById(R.id.btn_tenor2);
        btn_tenor3 = findViewById(R.id.btn_tenor3);
    }

    @SuppressLint("ResourceType")
    private void initData() {
        // No intent extra is read, so this screen opens on the first amount tab.
        productName = getResources().getString(R.string.tenor_search_tenor1);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // Each tab case stores its label resource in productName, and initTab then restyles the
        // tabs and reloads the list.
        switch (v.getId()) {
            case R.id.btn_tenor1:
                productName = getResources().getString(R.string.tenor_search_tenor1);
                initTab();
                break;
            case R.id.btn_tenor2:
                productName = getResources().getString(R.string.tenor_search_tenor2);
                initTab();
                break;
            case R.id.btn_tenor3:
                productName = getResources().getString(R.string.tenor_search_tenor3);
                initTab();
                break;
            case R.id.backBtn:
                this.finish();
                break;
        }
    }

    @SuppressLint("ResourceType")
    public String getListUrl() {
        // This returns the empty string when productName matches none of the three labels. The
        // checks are independent, so the last one that matches sets the result.
        String url = "";
        if (productName.equals(getResources().getString(R.string.tenor_search_tenor1))) {
            url = GET_PHONE_LIST_URL;
        }
        if (productName.equals(getResources().getString(R.string.tenor_search_tenor2))) {
            url = GET_SFZ_LIST_URL;
        }
        if (productName.equals(getResources().getString(R.string.tenor_search_tenor3))) {
            url = GET_HEIHU_LIST_URL;
        }
        return url;
    }
}
