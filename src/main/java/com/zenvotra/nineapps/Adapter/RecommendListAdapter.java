/*
 * Binds RecommendInfo entries to rows of R.layout.recommend_list_view, showing title, people,
 * price, time, interest rate and person description plus an icon. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag and rebinds them to the entry at the given position.
 * Tapping a row opens ProductDetail with the entry's fields. Tapping its button checks login
 * through MonitorLogin and opens CustomWebview with the entry's url only when logged in, while
 * analytics events record each tap under the recommend page prefix.
 */
package com.zenvotra.nineapps.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.app.CustomWebview;
import com.zenvotra.nineapps.app.ProductDetail;
import com.zenvotra.nineapps.model.RecommendInfo;
import com.zenvotra.nineapps.util.AppflyerAddEventUtil;
import com.zenvotra.nineapps.util.MonitorLogin;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class RecommendListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference, so getCount, getItem and getView always read the caller's current list;
     * the widget only redraws after notifyDataSetChanged.
     */
    private List<RecommendInfo> mRecommendInfos;

    /**
     * One instance per inflated row, attached as its tag, so rebinding a recycled row needs no
     * view lookups.
     */
    private class ViewHolder {
        public TextView mAppTitle1;
        public TextView mAppPerson;
        public TextView mAppPrice;
        public TextView mAppTime;
        public TextView mAdvertising;
        public TextView mPersonDesc;
        public ImageView mAppIcon;
        public Button toOtherBtn;
    }

    public RecommendListAdapter(Context context,List<RecommendInfo> recommendInfos) {
        mRecommendInfos = recommendInfos;
        mContext = context;
    }

    @Override
    public int getCount() {
        // Zero entries give zero rows and getView is never called.
        return mRecommendInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return mRecommendInfos.get(i);
    }
    @Override
    public long getItemId(int i) {
        // Ids are plain positions, not tied to the entries.
        return i;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // Only a fresh row is inflated and has its eight child views looked up; a recycled row
        // brings its holder in the tag.
        if (contentView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A null parent means the layout's root params are not resolved against the list when
            // inflating.
            contentView = layoutInflater.inflate(R.layout.recommend_list_view,null);
            holder.mAppTitle1 = contentView.findViewById(R.id.recommend_list_view_title1);
            holder.mAppPerson = contentView.findViewById(R.id.recommend_list_view_person);
            holder.mAppPrice = contentView.findViewById(R.id.recommend_list_view_price);
            holder.mAppTime = contentView.findViewById(R.id.recommend_list_view_time);
            holder.mAdvertising = contentView.findViewById(R.id.recommend_list_view_advertising);
            holder.mAppIcon = contentView.findViewById(R.id.recommend_list_view_image);
            holder.mPersonDesc = contentView.findViewById(R.id.person_desc);
            holder.toOtherBtn = contentView.findViewById(R.id.toOtherBtn);
            contentView.setTag(holder);
        } else {
            // Rows come only from the branch above, so each tag is a ViewHolder.
            holder = (ViewHolder) contentView.getTag();
        }

        // Values are read once into final locals; the click listeners capture them, so a later tap
        // uses this position's data even if the row is recycled.
        final String advertising = mRecommendInfos.get(position).getAdvertising();
        final String img = mRecommendInfos.get(position).getImg();
        final String interestRate = mRecommendInfos.get(position).getInterestRate();
        final String people= mRecommendInfos.get(position).getPeople();
        final String price = mRecommendInfos.get(position).getPrice();
        final String status = mRecommendInfos.get(position).getStatus();
        final String time = mRecommendInfos.get(position).getTime();
        final String title = mRecommendInfos.get(position).getTitle();
        final String url = mRecommendInfos.get(position).getUrl();
        final String personDesc = mRecommendInfos.get(position).getPersonDesc();
        // The advertising view is filled with the interest rate; the advertising value only goes
        // into the detail bundle.
        holder.mAppTitle1.setText(title);
        holder.mAppPerson.setText(people);
        holder.mAppPrice.setText(price);
        holder.mAppTime.setText(time);
        holder.mAdvertising.setText(interestRate);
        holder.mPersonDesc.setText(personDesc);

        // Empty image strings show the bundled home drawable; anything else is passed to Picasso
        // to load into the icon.
        if (img.isEmpty()) {
            // A load that a recycled row still has pending would cover the drawable later.
            Picasso.get().cancelRequest(holder.mAppIcon);
            holder.mAppIcon.setImageResource(R.drawable.home);
        } else {
            Picasso.get().load(img).into(holder.mAppIcon);
        }

        //整个view的点击事件
        contentView.setOnClickListener(new View.OnClickListener() {
            // Set on each bind, so the row's listener always matches the entry it currently shows.
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProductDetail.class);
                Bundle bundle = new Bundle();
                bundle.putString("advertising",advertising);
                bundle.putString("img",img);
                // The interest rate is sent under "interestRage", the key the detail screen must
                // use to read it.
                bundle.putString("interestRage",interestRate);
                bundle.putString("people",people);
                bundle.putString("price",price);
                bundle.putString("status",status);
                bundle.putString("time",time);
                bundle.putString("title",title);
                bundle.putString("url",url);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                //TalkingData统计
                TCAgent.onEvent(mContext,"推荐页-" + title);
            }
        });

        //导流按钮-点击事件
        holder.toOtherBtn.setOnClickListener(new View.OnClickListener() {
            // The two tracking calls after the login request sit outside the callback, so they
            // fire on every button tap, logged in or not.
            @Override
            public void onClick(View view) {
                //先判断登录状态
                MonitorLogin.isLogin(mContext, new MonitorLogin.IsLoginIf() {
                    @Override
                    public void isLogin(boolean isLogin) {
                        //登录才能导流其他APP
                        if (isLogin == true) {
                            // Reached only when the login callback reports true; the page passes
                            // url and productName.
                            Intent intent = new Intent(mContext,CustomWebview.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url",url);
                            bundle.putString("productName",title);
                            intent.putExtras(bundle);
                            //TalkingData统计
                            TCAgent.onEvent(mContext,"推荐页to导流产品-" + title);
                            mContext.startActivity(intent);
                        }

                    }
                });
              //监测应用商店
                AppflyerAddEventUtil.trackEvent(mContext,title);
              //监测归因
                AppflyerAddEventUtil.trackEvent(mContext, AppflyerAddEventUtil.AppEventType.DOWNLOAD,url,title);


            }
        });

        // The same row object is handed back, freshly filled for this position.
        return contentView;
    }


}
