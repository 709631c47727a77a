/*
 * Builds the home recommendation screen: a banner carousel inside the list header, a
 * recommended-items list, and four tabs that open the product search. Two JSON endpoints are
 * fetched with OkHttp on plain worker threads. Each response is parsed into model objects and
 * passed to UiThread.post along with this fragment, which then sets adapters or shows an error
 * toast. The carousel adds its adapter and indicator dots, then starts a thread that sends a tick
 * to the handler every 3 s. onPageSelected keeps the position counter and the dots in step, a
 * touch stops autoplay, and onDestroyView interrupts the thread and drops queued ticks.
 */
package com.zenvotra.nineapps.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvotra.nineapps.Adapter.RecomHeaderAdAdapter;
import com.zenvotra.nineapps.Adapter.RecommendListAdapter;
import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.app.SearchProduct;
import com.zenvotra.nineapps.model.RecommendHeaderInfo;
import com.zenvotra.nineapps.model.RecommendInfo;
import com.zenvotra.nineapps.model.RecommendList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页推荐
 */

public class RecommendFragment extends Fragment implements View.OnTouchListener,View.OnClickListener{
    /**
     * Starts true. Only onTouch changes it, setting it to false on a finger-down, and nothing here
     * sets it back. After the first touch the handler keeps receiving ticks but stops moving the
     * pager.
     */
    private boolean isAutoPlay = true;// 自动轮播启用开关
    private ViewPager viewPager;
    private WeakReference<RecommendFragment> mWeakReference;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_recommend,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initView must run before the three calls after it, because initEvent,
        // handleViewPageChange and the posted adapter code all use the views it looks up. It also
        // adds the list header before either request can set an adapter.
        super.onActivityCreated(savedInstanceState);
        initView();
        initEvent();
        initRecommendHeader();
        setListView();
    }

    //初始化头部轮播
    private void initRecommendHeader() {
        // A view made again for this fragment loads the banners again, in place of the old ones.
        recommendHeaderInfos.clear();
        //  Add ImageView
        addImageView();
        //viewpager监听事件，底部指示器随之切换
        handleViewPageChange();
    }
    //获取推荐列表
    private void setListView() {
        requestListData();
    }
    //推荐列表
    private void requestListData() {
        // execute blocks, so the request runs on its own thread. The adapter and the toasts are
        // only touched inside runnables passed to UiThread.post.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request.Builder builder = new Request.Builder();
                builder.url(GET_RECOMMEND_LIST_URL);
                Request request = builder.build();
                Call call = mClient.newCall(request);
                try {
                    Response resopnse = call.execute();
                    if(resopnse.isSuccessful()){
                        // body().string() reads the whole body into memory and closes it. The
                        // success path therefore needs no close, while the other branch closes the
                        // response itself.
                        String result = resopnse.body().string();
                        final RecommendList recommendList = new RecommendList();
                        JSONObject jsonObject = new JSONObject(result);
                        // The code is stored on the RecommendList but not checked, so any response
                        // carrying a data.list array gets shown.
                        int code = jsonObject.getInt("code");
                        recommendList.setCode(code);
                        // A missing "data" object or "list" array throws JSONException. That drops
                        // the whole list and ends in the network-error toast below.
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        List<RecommendInfo> recommendInfoList = new ArrayList<RecommendInfo>();
                        for (int i = 0;i<jsonArray.length();i++){
                            RecommendInfo recommendInfo = new RecommendInfo();
                            JSONObject tempOb = (JSONObject)jsonArray.get(i);
                            // Each field defaults to the empty string and is overwritten only when
                            // its key is present. An item lacking, say, "personDesc" still appears
                            // with that field blank instead of failing the parse, as a bare
                            // getString would.
                            String advertising = "";
                            String interestRate = "";
                            String people = "";
                            String price = "";
                            String status = "";
                            String time = "";
                            String title = "";
                            String img = "";
                            String url = "";
                            String personDesc = "";

                            if(tempOb.has("advertising")){  advertising = tempOb.getString("advertising");}
                            if (tempOb.has("interestRate")){
                                interestRate = tempOb.getString("interestRate");
                            }
                            if(tempOb.has("people")){
                                people = tempOb.getString("people");
                            }
                            if(tempOb.has("price")){
                                price = tempOb.getString("price");
                            }
                            if(tempOb.has("status")){
                                status = tempOb.getString("status");
                            }
                            if(tempOb.has("time")){
                                time = tempOb.getString("time");
                            }
                            if(tempOb.has("title")){
                                title = tempOb.getString("title");
                            }
                            if(tempOb.has("img")){
                                img = tempOb.getString("img");
                            }
                            if(tempOb.has("url")){
                                url = tempOb.getString("url");
                            }
                            if(tempOb.has("personDesc")){
                                personDesc = tempOb.getString("personDesc");
                            }
                            recommendInfo.setAdvertising(advertising);
                            recommendInfo.setInterestRate(interestRate);
                            recommendInfo.setPeople(people);
                            recommendInfo.setPrice(price);
                            recommendInfo.setStatus(status);
                            recommendInfo.setTime(time);
                            recommendInfo.setTitle(title);
                            recommendInfo.setUrl(url);
                            recommendInfo.setImg(img);
                            recommendInfo.setPersonDesc(personDesc);
                            recommendInfoList.add(recommendInfo);
                        }
                        recommendList.setmRecommendInfoList(recommendInfoList);
                        // The adapter is set from the posted runnable rather than this worker
                        // thread. Each successful load replaces the whole adapter.
                        UiThread.post(RecommendFragment.this, new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(new RecommendListAdapter(getActivity(),recommendList.getmRecommendInfoList()));
                            }
                        });
                    } else {
                        // The body of a non-2xx response is never read, so closing it here
                        // releases the connection back to mClient.
                        resopnse.close();
                        UiThread.post(RecommendFragment.this, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(),getString(R.string.network_error_text),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    // Connection failures and timeouts get the same toast as malformed JSON in the
                    // catch below.
                    e.printStackTrace();
                    UiThread.post(RecommendFragment.this, new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(),getString(R.string.network_error_text),Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    UiThread.post(RecommendFragment.this, new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(),getString(R.string.network_error_text),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
    //推荐列表刷新
    public class RequestDataAsyncTask extends AsyncTask<Void,Void,String>{
        /**
         * The same URL string as GET_RECOMMEND_LIST_URL.
         */
        public static final String REQUEST_LIST_DATA_URL = "http://203.0.113.10/h5/place/daichao2Toyinni/hotRecommendedTree/hotRecommended.json";
        public static final String STATUS = "status";//状态码
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... voids) {
            // Runs on the AsyncTask worker thread. The returned string, or null, reaches
            // onPostExecute on the main thread.
            return request(REQUEST_LIST_DATA_URL);
        }
        /**
         * The parameter shadows the constant of the same name. The body text is returned only for
         * HTTP 200; any other status or a caught exception leaves result null.
         */
        private String request(String REQUEST_LIST_DATA_URL) {
            String result = null;

            try {
                URL url = new URL(REQUEST_LIST_DATA_URL);
                HttpURLConnection connection = (HttpURLConnection)
                        url.openConnection();//强转成child的方法
                // This caps only the connect phase at 30000 ms; no read timeout is set here.
                connection.setConnectTimeout(30000);//设置超时的时间
                connection.setRequestMethod("GET");
                connection.connect();
                int responseCode = connection.getResponseCode();
                if(responseCode==HttpURLConnection.HTTP_OK){
                    InputStream is = connection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isr);
                    StringBuffer buffer = new StringBuffer();
                    String temp;
                    // readLine strips line breaks, so lines are joined with nothing between them,
                    // which leaves JSON structure intact.
                    while ((temp = br.readLine()) != null){
                        buffer.append(temp);
                    }
                    result = buffer.toString();
                    return result;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            RecommendList recommendList=new RecommendList();
            try {
                // Unlike requestListData, every field is mandatory here and "personDesc" is not
                // read. getString throws on a missing key, so one incomplete item sends the whole
                // parse to the catch.
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                recommendList.setCode(code);
                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                List<RecommendInfo> recommendInfoList = new ArrayList<RecommendInfo>();
                for (int i = 0;i<jsonArray.length();i++){
                    RecommendInfo recommendInfo = new RecommendInfo();
                    JSONObject tempOb = (JSONObject)jsonArray.get(i);
                    String advertising = tempOb.getString("advertising");
                    String interestRate = tempOb.getString("interestRate");
                    String people = tempOb.getString("people");
                    String price = tempOb.getString("price");
                    String status = tempOb.getString("status");
                    String time = tempOb.getString("time");
                    String title = tempOb.getString("title");
                    String url = tempOb.getString("url");
                    String img = tempOb.getString("img");
                    recommendInfo.setAdvertising(advertising);
                    recommendInfo.setInterestRate(interestRate);
                    recommendInfo.setPeople(people);
                    recommendInfo.setPrice(price);
                    recommendInfo.setStatus(status);
                    recommendInfo.setTime(time);
                    recommendInfo.setTitle(title);
                    recommendInfo.setUrl(url);
                    recommendInfo.setImg(img);
                    recommendInfoList.add(recommendInfo);
                }
                recommendList.setmRecommendInfoList(recommendInfoList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs on the main thread, so the adapter is set directly. This line is reached after
            // a parse failure too, using whatever list the RecommendList then holds.
            listView.setAdapter(new RecommendListAdapter(getActivity(),recommendList.getmRecommendInfoList() ));
        }
    }
    @Override
    public void onClick(View view) {
        // Each of the four tab layouts maps to its own string resource, which becomes the search
        // term. Clicks on any other view fall through unhandled.
        switch (view.getId()){
            case R.id.recommend_tab_phone:
                homeToSearchProduct(getString(R.string.home_phone_text));
                break;
            case R.id.recommend_tab_sfz:
                homeToSearchProduct(getString(R.string.home_sfz_text));
                break;
            case R.id.recommend_tab_heihu:
                homeToSearchProduct(getString(R.string.home_hehu_text));
                break;
            case R.id.recommend_tab_xinpin:
                homeToSearchProduct(getString(R.string.home_xinpin_text));
                break;
        }
    }
    //跳转查询产品结果页
    private void homeToSearchProduct(String tabText) {
        // The tab text travels to SearchProduct as the "productName" extra.
        Intent intent = new Intent(getActivity(),SearchProduct.class);
        Bundle bundle = new Bundle();
        bundle.putString("productName",tabText);
        intent.putExtras(bundle);
        startActivity(intent);
        // overridePendingTransition applies to the activity start just made, so it has to follow
        // startActivity directly.
        getActivity().overridePendingTransition(R.anim.next_in,R.anim.next_out);
    }
    private ListView listView;
    private LinearLayout recommend_tab_phone,recommend_tab_sfz,recommend_tab_heihu,recommend_tab_xinpin;
    private void initView() {
        listView = getView().findViewById(R.id.recommend_list_view);
        LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, the header gets its layout params from the ListView when
        // added. It is added before any setAdapter call, which older ListView versions require.
        View viewHead=inflater.inflate(R.layout.recommend_header, null);//通过layout来获得一个view对象
        listView.addHeaderView(viewHead);//添加为列表头部
        viewPager = getView().findViewById(R.id.vpager_main_header_ad);
        recommend_tab_phone = getView().findViewById(R.id.recommend_tab_phone);
        recommend_tab_sfz = getView().findViewById(R.id.recommend_tab_sfz);
        recommend_tab_heihu = getView().findViewById(R.id.recommend_tab_heihu);
        recommend_tab_xinpin = getView().findViewById(R.id.recommend_tab_xinpin);
    }
    private void initEvent(){
        recommend_tab_phone.setOnClickListener(this);
        recommend_tab_sfz.setOnClickListener(this);
        recommend_tab_heihu.setOnClickListener(this);
        recommend_tab_xinpin.setOnClickListener(this);
    }
    private int currentViewPagerItem;
    private Thread autoScrollThread;
    private void autoScroll() {
        // The pager starts at position 5000, and dots are picked by position modulo the banner
        // count. With 4 banners, 5000 % 4 = 0, matching the first dot that createLinear marks
        // selected.
        viewPager.setCurrentItem(5000);// 设置viewpager起始位置
        // This is the position the handler advances from. onPageSelected overwrites it when the
        // user swipes, so ticks resume from the page the user left.
        currentViewPagerItem = 5000;
        autoScrollThread = new Thread() {
            public void run() {
                super.run();
                // The loop ends only through interruption. If the interrupt lands during
                // sendEmptyMessage, the flag stays set and the next sleep throws at once, so the
                // thread still returns.
                while (true) {
                    handler.sendEmptyMessage(0);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        // Interrupted by onDestroyView: the pager is gone.
                        return;
                    }
                }
            };
        };
        autoScrollThread.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when banners never loaded, since autoScroll starts only after a successful banner
        // response.
        if (autoScrollThread != null) {
            autoScrollThread.interrupt();
        }
        // Drops ticks already queued so handleMessage cannot move a pager whose view is gone.
        handler.removeMessages(0);
    }

    /**
     * A Handler built without a Looper binds to the thread creating the fragment, so ticks from
     * the scroll thread run on that thread's queue. Every tick is what = 0.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(isAutoPlay){
                // Pre-increment: from 5000 the first tick shows 5001, then 5002, 3 s apart. When
                // autoplay is off, the tick is ignored.
                viewPager.setCurrentItem(++currentViewPagerItem);//自动播放
            }
        };
    };

    private void handleViewPageChange() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentViewPagerItem = i;
                if (recommendHeaderInfos != null){
                    // Folds the pager position onto a dot. With 4 banners, position 5002 gives
                    // index 2, so the third dot lights and the other three are dimmed.
                    int index = i % mBottomImages.length;
                    for (int j=0;j<mBottomImages.length;j++){
                        if(j==index){
                            mBottomImages[j].setImageResource(R.drawable.indicator_select);
                        }else {
                            mBottomImages[j].setImageResource(R.drawable.indicator_no_select);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    private LinearLayout mBottomLiner;
    private ImageView[] mBottomImages;

    private void createLinear() {
        mBottomLiner=getView().findViewById(R.id.live_indicator);
        // One dot per loaded banner, so this must run after addImageView has filled the list.
        mBottomImages = new ImageView[recommendHeaderInfos.size()];
        //给底部imageView设置属性
        for(int i=0;i<mBottomImages.length;i++){
            ImageView imageView = new ImageView(getActivity());
            // Size and margins are raw pixels: 20×20 with 5 px on each side, not scaled for
            // density.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(20,20);
            params.setMargins(5,0,5,0);
            imageView.setLayoutParams(params);
            // The first dot starts selected to match the starting position.
            if(i==0){
                imageView.setImageResource(R.drawable.indicator_select);
            }else {
                imageView.setImageResource(R.drawable.indicator_no_select);
            }
            mBottomImages[i]=imageView;
            // Dots are appended to the indicator layout without removing any already there.
            mBottomLiner.addView(imageView);
        }
    }

    private void addImageView() {
        // Same worker-thread pattern as requestListData, but failures here only print a stack
        // trace. No toast is shown, and the pager stays without an adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request.Builder builder=new Request.Builder();
                builder.url(RECOMMEND_LUNBO_URL);
                Request request = builder.build();
                Call call = mClient.newCall(request);
                try {
                    Response response = call.execute();//执行请求
                    if(response.isSuccessful()){
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing "data" or "list" goes to the outer catch and abandons the
                        // whole banner load.
                        JSONArray dataJsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        for (int i = 0;i<dataJsonArray.length();i++){
                            // The try is per item, so a banner lacking "img", "title" or "url" is
                            // skipped and the rest are kept.
                            try {
                                JSONObject recommendListTemp = (JSONObject)dataJsonArray.get(i);
                                String recommendHeaderImg = recommendListTemp.getString("img");
                                String title = recommendListTemp.getString("title");
                                String url = recommendListTemp.getString("url");

                                RecommendHeaderInfo recommendHeaderInfo = new RecommendHeaderInfo();
                                recommendHeaderInfo.setImg(recommendHeaderImg);
                                recommendHeaderInfo.setTitle(title);
                                recommendHeaderInfo.setUrl(url);
                                // Items are added to the shared list on this worker thread. The
                                // adapter that reads them is created only afterwards, in the
                                // posted runnable.
                                recommendHeaderInfos.add(recommendHeaderInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The adapter comes first, then the dots, then auto-scroll. createLinear
                        // sizes the dots from the filled list, and autoScroll moves a pager that
                        // needs its adapter in place.
                        UiThread.post(RecommendFragment.this, new Runnable() {
                            @Override
                            public void run() {
                                adAdapter = new RecomHeaderAdAdapter(getActivity(),recommendHeaderInfos);
                                viewPager.setAdapter(adAdapter);

                                createLinear();
                                autoScroll();
                            }
                        });
                    } else {
                        response.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    private RecomHeaderAdAdapter adAdapter;
    /**
     * One client serves both background requests, so they share its connection pool.
     */
    private OkHttpClient mClient=new OkHttpClient();
    /**
     * Filled by addImageView's worker thread, read by the banner adapter and createLinear, and
     * cleared in initRecommendHeader.
     */
    final List<RecommendHeaderInfo> recommendHeaderInfos=new ArrayList<RecommendHeaderInfo>();
    public static final String RECOMMEND_LUNBO_URL="http://203.0.113.10/h5/place/daichao2Toyinni/daichaoshouyelunbo/daichaoshouyelunbo.json";


    //获取推荐列表
    public static final String GET_RECOMMEND_LIST_URL = "http://203.0.113.10/h5/place/daichao2Toyinni/hotRecommendedTree/hotRecommended.json";




    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only a finger-down changes anything. Returning false leaves the event unconsumed, so the
        // touched view still handles the gesture.
        if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
            isAutoPlay = false;
        }
        return false;
    }
}
