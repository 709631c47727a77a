/*
 * Binds a list of HomeList.HomeListInfo entries to rows of R.layout.home_list_view for a list
 * widget. getView inflates a row once, keeps its child views in a ViewHolder stored as the row's
 * tag, and fills the row from the entry at the given position. Tapping the row opens ProductDetail
 * with the entry's fields in a Bundle. Tapping the row's button asks MonitorLogin for the login
 * state and opens CustomWebview with the entry's url only when logged in. Both taps also send
 * analytics events named after the entry title.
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
import com.zenvotra.nineapps.model.HomeList;
import com.zenvotra.nineapps.util.AppflyerAddEventUtil;
import com.zenvotra.nineapps.util.MonitorLogin;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class HomeListAdaapter extends BaseAdapter {
    private Context mContext;
    /**
     * The adapter keeps the caller's list by reference, not a copy, so count and rows follow that
     * list; after changing it the caller needs notifyDataSetChanged for the widget to redraw.
     */
    private List<HomeList.HomeListInfo> mHomeListInfoList;

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; each row
     * carries one instance in its tag.
     */
    private class ViewHolder {
        public TextView mItemTtile;
        public TextView mItemPrice;
        public TextView mItemTime;
        public TextView mAdvertising;
        public ImageView mItemIcon;
        public Button toOtherBtn;
    }

    public HomeListAdaapter(Context context, List<HomeList.HomeListInfo> list) {
        mHomeListInfoList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        // Row count is the list size, so an empty list shows no rows.
        return mHomeListInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return mHomeListInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes whenever entries are inserted or removed
        // before it.
        return i;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();

        // A null contentView means the widget has no row to recycle, so a new one is inflated and
        // its views looked up; inflating with a null parent leaves the XML root's layout params
        // unresolved against the list.
        if (contentView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = layoutInflater.inflate(R.layout.home_list_view,null);
            holder.mItemTtile = contentView.findViewById(R.id.home_list_item_title1);
            holder.mItemPrice = contentView.findViewById(R.id.home_list_item_price);
            holder.mItemTime = contentView.findViewById(R.id.home_list_item_time);
            holder.mItemIcon = contentView.findViewById(R.id.home_icon);
            holder.toOtherBtn = contentView.findViewById(R.id.toOtherBtn);
            holder.mAdvertising = contentView.findViewById(R.id.home_list_view_advertising);
            //将holer存到控件
            contentView.setTag(holder);
        } else {
            // Every row built above carries a ViewHolder tag, so this cast holds as long as only
            // this adapter supplies recycled rows.
            holder = (ViewHolder) contentView.getTag();
        }

        //获取数据项key值
        final String advertising = mHomeListInfoList.get(position).getAdvertising();
        // Fields are copied into final locals so the click listeners below keep this position's
        // values instead of reading the list when tapped.
        final String img = mHomeListInfoList.get(position).getImg();
        final String interestRate = mHomeListInfoList.get(position).getInterestRate();
        final String people = mHomeListInfoList.get(position).getPeople();
        final String price = mHomeListInfoList.get(position).getPrice();
        final String status = mHomeListInfoList.get(position).getStatus();
        final String time = mHomeListInfoList.get(position).getTime();
        final String title = mHomeListInfoList.get(position).getTitle();
        final String url = mHomeListInfoList.get(position).getUrl();

        //将控件与数据项对应起来
        holder.mItemTtile.setText(mHomeListInfoList.get(position).getTitle());
        holder.mItemPrice.setText(mHomeListInfoList.get(position).getPrice());
        holder.mItemTime.setText(mHomeListInfoList.get(position).getTime());
        // The advertising view shows the interest rate string; the advertising field itself only
        // travels in the detail bundle.
        holder.mAdvertising.setText(mHomeListInfoList.get(position).getInterestRate());

        // An empty image string falls back to the bundled home drawable; any other value is handed
        // to Picasso, which loads it asynchronously into the icon.
        if (img.isEmpty()) {
            // A load that a recycled row still has pending would cover the drawable later.
            Picasso.get().cancelRequest(holder.mItemIcon);
            holder.mItemIcon.setImageResource(R.drawable.home);
        } else {
            Picasso.get().load(img).into(holder.mItemIcon);
        }
        //整个view的点击事件
        contentView.setOnClickListener(new View.OnClickListener() {
            // A new listener is set on every bind, replacing the one from the row's previous
            // position, so a recycled row always opens its current entry.
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProductDetail.class);
                Bundle bundle = new Bundle();
                bundle.putString("advertising",advertising);
                bundle.putString("img",img);
                // The interest rate goes under the key "interestRage", so the detail screen has to
                // read that exact key.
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
                TCAgent.onEvent(mContext,"首页-" + title);
            }
        });



        //导流按钮-点击事件
        holder.toOtherBtn.setOnClickListener(new View.OnClickListener() {
            // The login check is requested first, and the two tracking calls after it run on every
            // tap whatever the login result, so they count button taps rather than opened pages.
            @Override
            public void onClick(View view) {

                //先判断登录状态
                MonitorLogin.isLogin(mContext, new MonitorLogin.IsLoginIf() {
                    @Override
                    public void isLogin(boolean isLogin) {
                        // Only a true result opens the web view; on false this callback does
                        // nothing.
                        if (isLogin == true) {
                            // CustomWebview receives just two extras here: url and productName.
                            Intent intent = new Intent(mContext,CustomWebview.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url",url);
                            bundle.putString("productName",title);
                            intent.putExtras(bundle);
                            //TalkingData统计
                            TCAgent.onEvent(mContext,"首页to导流产品-" + title);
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

        // The returned row is either newly inflated or the recycled one, now rebound to this
        // position.
        return contentView;
    }



}
