/*
 * Shows the home screen: a list with an inflated header banner, two panels (filter and category)
 * that open and close, and shortcut buttons that open search screens. Once the activity is
 * created, views are bound and then two background requests start through a shared static
 * OkHttpClient. The product list loads on a new thread and the banner JSON loads on a
 * single-thread executor. Each request parses the response's data.list array and hands a UI update
 * to UiThread.post. The list request sets a HomeListAdaapter, and the banner request loads the
 * first entry's image and makes it open CustomWebview when clicked. All button clicks go through
 * one onClick switch, and each navigation also logs an analytics event through TCAgent.
 */
package com.zenvotra.nineapps.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.nineapps.Adapter.HomeListAdaapter;
import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.app.CustomWebview;
import com.zenvotra.nineapps.app.MoneySearchProduct;
import com.zenvotra.nineapps.app.SearchProduct;
import com.zenvotra.nineapps.app.TenorSearchProduct;
import com.zenvotra.nineapps.model.HomeList;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so every button shares one dispatch in onClick. Views
 * are found in onActivityCreated, so the view fields stay null until then.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    public HomeFragment(){

    }
    private TextView home_btn_filter;

    private TextView home_btn_kategori;

    private ListView home_list_view;

    private RelativeLayout home_filter_content;

    private RelativeLayout home_kategori_content;

    /**
     * Records which panel is open: "filter", "kategori", or "" when both are closed. It starts as
     * null, and the toggles treat null the same as closed.
     */
    private String currentTab;

    /**
     * Static, so every HomeFragment instance shares this one client and its connection pool.
     */
    private static OkHttpClient mClient=new OkHttpClient();

    private TextView btn_cicilan;

    private TextView btn_pinjaman;

    private TextView btn_cepat_cair;

    private TextView btn_aplikasi_terbaru;

    private TextView btn_jumlah_pinjaman;

    private TextView btn_tenor;

    /**
     * The banner JSON is read as data.list[0], with img, url and title strings.
     */
    public static final String HOME_HEADER_IMAGE_URL="http://203.0.113.10/h5/place/daichao2Toyinni/HeadBanner/head.json";

    public static final String GET_HOME_LIST_URL="http://203.0.113.10/h5/place/daichao2Toyinni/product/product.json";

    /**
     * Runs only the banner request. onDestroy shuts it down, and any submit after that is
     * rejected.
     */
    private ExecutorService executorService= Executors.newSingleThreadExecutor();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_home,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the layout, and
        // initView depends on that.
        initView();

        // Listeners are attached after initView so every button field is already bound; swapping
        // these two calls would hit null fields.
        initEvent();

    }

    private void initEvent() {
        home_btn_filter.setOnClickListener(this);
        home_btn_kategori.setOnClickListener(this);
        btn_cicilan.setOnClickListener(this);
        btn_pinjaman.setOnClickListener(this);
        btn_cepat_cair.setOnClickListener(this);
        btn_aplikasi_terbaru.setOnClickListener(this);
        btn_jumlah_pinjaman.setOnClickListener(this);
        btn_tenor.setOnClickListener(this);

    }

    private void initView() {

        home_list_view = getView().findViewById(R.id.home_list_view);

        // The header is added before any adapter is set, since setAdapter only runs later from the
        // list request. It holds home_header_image, which the banner request looks up afterwards.
        LayoutInflater inflater= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header=inflater.inflate(R.layout.home_header_list_view,null);
        home_list_view.addHeaderView(header);




        home_btn_filter=getView().findViewById(R.id.home_btn_filter);

        home_btn_kategori =getView().findViewById(R.id.home_btn_kategori);

        home_filter_content=getView().findViewById(R.id.home_filter_content);

        home_kategori_content = getView().findViewById(R.id.home_kategori_content);

        btn_cicilan=getView().findViewById(R.id.btn_cicilan);
        btn_pinjaman=getView().findViewById(R.id.btn_pinjaman);
        btn_cepat_cair=getView().findViewById(R.id.btn_cepat_cair);
        btn_aplikasi_terbaru=getView().findViewById(R.id.btn_aplikasi_terbaru);
        btn_jumlah_pinjaman=getView().findViewById(R.id.btn_jumlah_pinjaman);
        btn_tenor=getView().findViewById(R.id.btn_tenor);



        // Both requests start only after every field is bound, because their UI callbacks use
        // home_list_view and the header view.
        getHomeListData();
        getHomeHeaderImage();


    }

    /**
     * Fetches the banner JSON off the main thread and, on success, fills in the header image and
     * sets where a click on it leads.
     */
    private void getHomeHeaderImage() {

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Request.Builder builder=new Request.Builder();
                Request request=builder.url(HOME_HEADER_IMAGE_URL).build();
                Call call=mClient.newCall(request);
                try {


                    // execute() blocks until the response arrives, which works here only because
                    // this runs on the executor thread.
                    Response response=call.execute();
                    if (response.isSuccessful()){
                        // string() reads the whole body and closes it, so only the unsuccessful
                        // branch needs an explicit close.
                        String str=response.body().string();
                        try {
                            JSONObject object=new JSONObject(str);

                            JSONObject object1=object.getJSONObject("data");

                            JSONArray list=object1.getJSONArray("list");

                            // get(0) throws JSONException when the list is empty, and getString
                            // throws when a key is missing. Both cases land in the catch below and
                            // leave the header unchanged.
                            JSONObject object2= (JSONObject) list.get(0);

                            final String imageUrl=object2.getString("img");
                            final String url=object2.getString("url");
                            final String productName=object2.getString("title");

                            Log.i("11111111111111",imageUrl);

                            // The UI work is passed to UiThread.post together with this fragment.
                            // The parsed values are final so the inner runnables can capture them.
                            UiThread.post(HomeFragment.this, new Runnable() {
                                @Override
                                public void run() {
                                    // Looked up through the activity because the header sits
                                    // inside the list view that initView set up.
                                    ImageView imageView= getActivity().findViewById(R.id.home_header_image);
                                    // An empty img falls back to the bundled drawable. For
                                    // example, {"img":"","url":"u","title":"t"} shows
                                    // R.drawable.home, and a click still opens u.
                                    if (imageUrl.isEmpty()){
                                        imageView.setImageResource(R.drawable.home);
                                    }else {
                                        Picasso.get().load(imageUrl).into(imageView);
                                    }

                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Sends the same url and productName extras that
                                            // MineFragment.toWebView sends to CustomWebview.
                                            Intent intent=new Intent(getActivity(),CustomWebview.class);
                                            Bundle bundle=new Bundle();
                                            bundle.putString("url",url);
                                            bundle.putString("productName",productName);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.next_in,R.anim.next_out);

                                            // The analytics label is the fixed prefix plus the
                                            // banner title, the same pattern the shortcut buttons
                                            // use.
                                            TCAgent.onEvent(getActivity(),"首页-"+productName);

                                        }
                                    });

                                }
                            });



                        }catch (JSONException e){
                            e.printStackTrace();
                            Log.i("errorrrrrr",e.toString());
                        }



                    } else {
                        // An unsuccessful response is closed here to release its connection.
                        response.close();
                    }

                } catch (IOException e) {
                    // A network failure is only printed, so the header keeps its layout default.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts a new thread on every call. Because the method is public, calling it again sends
     * another request and replaces the adapter.
     */
    public void getHomeListData(){



        new Thread(new Runnable() {
            @Override
            public void run() {
                Request.Builder builder=new Request.Builder();
                Request request=builder.url(GET_HOME_LIST_URL).build();
                Call call=mClient.newCall(request);
                try {
                    Response response=call.execute();
                    if (response.isSuccessful()){
                         String str=response.body().string();
                         final HomeList homeList=new HomeList();

                        try {
                            JSONObject object=new JSONObject(str);

                            JSONArray list=object.getJSONObject("data").getJSONArray("list");

                            List<HomeList.HomeListInfo> homeListInfoList=new ArrayList<>();

                            JSONObject objectInfo;

                            // Each array entry becomes one HomeListInfo, kept in server order. Any
                            // absent key defaults to "", so {"title":"A"} gives title A and empty
                            // strings for the other eight fields.
                            for (int i=0;i<list.length();i++){
                                HomeList.HomeListInfo listInfo=new HomeList.HomeListInfo();
                                objectInfo= (JSONObject) list.get(i);

                                String advertising=objectInfo.has("advertising")?objectInfo.getString("advertising"):"";
                                String interestRate=objectInfo.has("interestRate")?objectInfo.getString("interestRate"):"";
                                String people=objectInfo.has("people")?objectInfo.getString("people"):"";
                                String price=objectInfo.has("price")?objectInfo.getString("price"):"";
                                String status=objectInfo.has("status")?objectInfo.getString("status"):"";
                                String time=objectInfo.has("time")?objectInfo.getString("time"):"";
                                String title=objectInfo.has("title")?objectInfo.getString("title"):"";
                                String img=objectInfo.has("img")?objectInfo.getString("img"):"";
                                String urlPath=objectInfo.has("url")?objectInfo.getString("url"):"";

                                listInfo.setAdvertising(advertising);
                                listInfo.setInterestRate(interestRate);
                                listInfo.setPeople(people);
                                listInfo.setPrice(price);
                                listInfo.setStatus(status);
                                listInfo.setTime(time);
                                listInfo.setTitle(title);
                                listInfo.setImg(img);
                                listInfo.setUrl(urlPath);

                                homeListInfoList.add(listInfo);

                            }

                            // The list is attached only when the whole array has parsed. A
                            // JSONException partway through leaves homeList without the items
                            // collected so far.
                            homeList.setHomeListInfoList(homeListInfoList);

                            Log.i("runnnnnh",list.toString());


                        }catch (JSONException e){
                            e.printStackTrace();
                        }


                        // This post comes after the catch, so it runs whether or not parsing
                        // succeeded.
                        UiThread.post(HomeFragment.this, new Runnable() {
                            @Override
                            public void run() {

                                // Each load creates a new adapter that replaces the previous one.
                                home_list_view.setAdapter(new HomeListAdaapter(getActivity(),homeList.getHomeListInfoList()));

                            }
                        });


                    } else {
                        response.close();
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }).start();


    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // The four category buttons pass their string-resource text as the search name. The Jumlah
        // Pinjaman and Tenor buttons open their own screens instead.
        switch (v.getId()){
            case R.id.home_btn_filter:
                switchToFilter();
                break;
            case R.id.home_btn_kategori:
                switchToKategori();
                break;
            case R.id.btn_cicilan:
                homeToSearchProduct(getString(R.string.home_sfz_text));
                break;
            case R.id.btn_pinjaman:
                homeToSearchProduct(getString(R.string.home_phone_text));
                break;
            case R.id.btn_cepat_cair:
                homeToSearchProduct(getString(R.string.home_hehu_text));
                break;
            case R.id.btn_aplikasi_terbaru:
                homeToSearchProduct(getString(R.string.home_xinpin_text));
                break;
            case R.id.btn_jumlah_pinjaman:
                // This title is used only in the analytics label, because toMoneySearchProduct
                // adds no extras to its intent.
                toMoneySearchProduct("Jumlah Pinjaman");
                break;
            case R.id.btn_tenor:
                toTenorSearchProduct();
                break;


        }
    }

    /**
     * Opens the tenor search with no extras and then applies the shared slide animation.
     * overridePendingTransition must follow startActivity directly to affect that transition.
     */
    private void toTenorSearchProduct() {

        startActivity(new Intent(getActivity(), TenorSearchProduct.class));

        getActivity().overridePendingTransition(R.anim.next_in,R.anim.next_out);

        TCAgent.onEvent(getActivity(),"首页-Tenor");

    }

    private void toMoneySearchProduct(String title) {

        startActivity(new Intent(getActivity(), MoneySearchProduct.class));

        getActivity().overridePendingTransition(R.anim.next_in,R.anim.next_out);


        TCAgent.onEvent(getActivity(),"首页-"+title);

    }

    /**
     * Toggles the category panel. Clicking the tab that is already open closes it and clears
     * currentTab. Otherwise the category panel opens, the filter tab loses its selected styling
     * and the filter panel is hidden, so at most one panel shows.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void switchToKategori(){
        // currentTab only ever holds string literals, and Java interns literals, so == matches
        // here. For example, with filter open, clicking kategori takes the else branch and sets
        // "kategori"; clicking kategori again closes it and sets "".
        if (currentTab=="kategori"){
            home_btn_kategori.setTextColor(getResources().getColor(R.color.colorBlack));
            home_btn_kategori.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
            home_kategori_content.setVisibility(View.INVISIBLE);
            currentTab="";

        }else {
            home_btn_kategori.setBackground(getResources().getDrawable(R.drawable.tab_select_bg));
            home_btn_kategori.setTextColor(getResources().getColor(R.color.colorMenuSelected));
            home_btn_filter.setTextColor(getResources().getColor(R.color.colorBlack));
            home_btn_filter.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
            home_kategori_content.setVisibility(View.VISIBLE);
            home_filter_content.setVisibility(View.INVISIBLE);

            currentTab="kategori";

        }

    }

    /**
     * Mirrors switchToKategori with the filter and category roles swapped.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void switchToFilter(){

        if (currentTab=="filter"){
            home_btn_filter.setTextColor(getResources().getColor(R.color.colorBlack));
            home_btn_filter.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
            home_filter_content.setVisibility(View.INVISIBLE);
            currentTab="";

        }else {
            home_btn_filter.setBackground(getResources().getDrawable(R.drawable.tab_select_bg));
            home_btn_filter.setTextColor(getResources().getColor(R.color.colorMenuSelected));
            home_btn_kategori.setTextColor(getResources().getColor(R.color.colorBlack));
            home_btn_kategori.setBackground(getResources().getDrawable(R.drawable.border_bottom_line));
            home_kategori_content.setVisibility(View.INVISIBLE);
            home_filter_content.setVisibility(View.VISIBLE);
            currentTab="filter";

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner executor. A request that is already running still finishes, and the
        // list thread is not tied to this executor.
        executorService.shutdown();
    }

    /**
     * The name goes into the productName extra and is also appended to the analytics label.
     */
    private void homeToSearchProduct(String name){
        Intent intent=new Intent(getActivity(), SearchProduct.class);
        Bundle bundle=new Bundle();
        bundle.putString("productName",name);
        intent.putExtras(bundle);
        startActivity(intent);

        getActivity().overridePendingTransition(R.anim.next_in,R.anim.next_out);
        TCAgent.onEvent(getActivity(),"首页-"+name);
    }


}
