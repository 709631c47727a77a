/*
 * Binds SearchProductInfo entries to rows built from R.layout.recommend_list_view, the same row
 * layout and view ids the recommend list uses. getView recycles rows through a ViewHolder tag,
 * fills title, people, price, time, interest rate, person description and icon, and sets two click
 * listeners per bind. A row tap opens ProductDetail with the entry's fields; a button tap checks
 * login via MonitorLogin and opens CustomWebview only when logged in. Analytics events record both
 * under the search page prefix.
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
import com.zenvotra.nineapps.model.SearchProductInfo;
import com.zenvotra.nineapps.util.AppflyerAddEventUtil;
import com.zenvotra.nineapps.util.MonitorLogin;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class SearchProductListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list is stored by reference, so every count and lookup reads its current
	 * contents.
	 */
	private List<SearchProductInfo> mSearchProductInfos;
    public SearchProductListAdapter(final Context context, List<SearchProductInfo> searchProductInfo) {
    	mSearchProductInfos = searchProductInfo;
    	mContext = context;
    }
	@Override
	public int getCount() {
		// Row count equals the list size; an empty result list shows no rows.
		return mSearchProductInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mSearchProductInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	
	/**
	 * Holds a row's child views; stored in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder{
		public TextView mAppTitle1;
		public TextView mAppPerson;
		public TextView mAppPrice;
		public TextView mAppTime;
		public TextView mAdvertising;
		public TextView mPersonDesc;
		public ImageView mAppIcon;
        public Button toOtherBtn;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Working copy of the recycled view: null when the widget has no row to reuse.
		View contentView = convertView;
		if (contentView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the list does not resolve the root's layout params
			// here.
			contentView = layoutInflater.inflate(R.layout.recommend_list_view, null);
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
			// Every row this adapter creates carries a ViewHolder tag, which makes the cast hold.
			holder = (ViewHolder) contentView.getTag();
		}
		
		// Values are captured as finals so both listeners use this entry's data when tapped later.
		final String advertising = mSearchProductInfos.get(position).getAdvertising();
		final String img = mSearchProductInfos.get(position).getImg();
		final String interestRate = mSearchProductInfos.get(position).getInterestRate();
		final String people = mSearchProductInfos.get(position).getPeople();
		final String price = mSearchProductInfos.get(position).getPrice();
		final String status = mSearchProductInfos.get(position).getStatus();
		final String time = mSearchProductInfos.get(position).getTime();
		final String title = mSearchProductInfos.get(position).getTitle();
		final String url = mSearchProductInfos.get(position).getUrl();
		final String personDesc = mSearchProductInfos.get(position).getPersonDesc();
		// The advertising view receives the interest rate; the advertising value is only passed on
		// to the detail screen.
		holder.mAppTitle1.setText(title);
		holder.mAppPerson.setText(people);
        holder.mAppPrice.setText(price);
        holder.mAppTime.setText(time);
        holder.mAdvertising.setText(interestRate);
        holder.mPersonDesc.setText(personDesc);
		
        // An empty image string shows the bundled home drawable; any other value goes to Picasso
        // for an asynchronous load into the icon.
        if (img.isEmpty()) {
        	holder.mAppIcon.setImageResource(R.drawable.home);
        } else {
        	Picasso.get().load(img).into(holder.mAppIcon);
        }
      //整个view的点击事件
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ProductDetail receives advertising, img, the interest rate under "interestRage",
                // people, price, time, title and url.
                Intent intent = new Intent(mContext, ProductDetail.class);
                Bundle bundle = new Bundle();
                bundle.putString("advertising",advertising);
                bundle.putString("img",img);
                bundle.putString("interestRage",interestRate);
                bundle.putString("people",people);
                bundle.putString("price",price);
                bundle.putString("time",time);
                bundle.putString("title",title);
                bundle.putString("url",url);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                //TalkingData统计
                TCAgent.onEvent(mContext,"搜索页-" + title);
            }
        });
      //导流按钮-点击事件
        holder.toOtherBtn.setOnClickListener(new View.OnClickListener() {
            // The login request comes first, and the tracking calls below it run on every tap
            // regardless of the login result.
            @Override
            public void onClick(View view) {
             //先判断登录状态
                MonitorLogin.isLogin(mContext, new MonitorLogin.IsLoginIf() {
                    @Override
                    public void isLogin(boolean isLogin) {
                        // Only a true login result opens the web view; a false result leaves the
                        // screen unchanged.
                        if (isLogin == true) {
                            Intent intent = new Intent(mContext,CustomWebview.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url",url);
                            bundle.putString("productName",title);
                            intent.putExtras(bundle);
                            // Here the activity is started before the analytics event is sent.
                            mContext.startActivity(intent);
                            //TalkingData统计
                            TCAgent.onEvent(mContext,"搜索页to导流产品-" + title);
                        }
                    }
                });
                //监测应用商店
                AppflyerAddEventUtil.trackEvent(mContext,title);
                //检测归因
                AppflyerAddEventUtil.trackEvent(mContext, AppflyerAddEventUtil.AppEventType.DOWNLOAD,url,title);
            }
        });
		// Returns the inflated or recycled row, now bound to this position.
		return contentView;
	}
}
