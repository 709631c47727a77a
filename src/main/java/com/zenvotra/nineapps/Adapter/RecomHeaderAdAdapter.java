/*
 * Supplies banner pages for a ViewPager from a list of RecommendHeaderInfo entries, reporting a
 * large fixed page count so the pager can keep scrolling forward over a short list.
 * instantiateItem wraps the page position onto the list by modulo and builds a fresh
 * center-cropped ImageView for it; destroyItem removes that view again. Tapping a banner opens
 * CustomWebview with its url and title and records analytics events.
 */
package com.zenvotra.nineapps.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.app.CustomWebview;
import com.zenvotra.nineapps.model.RecommendHeaderInfo;
import com.zenvotra.nineapps.util.AppflyerAddEventUtil;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class RecomHeaderAdAdapter extends PagerAdapter {
    /**
     * Page count reported for any non-empty list; with 4 banners, positions 0 to 9999 cycle
     * through them 2500 times.
     */
    public static final int MAX_SCROLL_VALUE = 10000;
    protected Context mContext;
    protected LayoutInflater inflater;
    /**
     * Held by reference and read on each getCount and instantiateItem call, so caller changes show
     * up in pages built afterwards.
     */
    protected List<RecommendHeaderInfo> recommendHeaderInfos;

    public RecomHeaderAdAdapter(Context context,List<RecommendHeaderInfo> recommendHeaderInfos) {
        mContext = context;
        this.recommendHeaderInfos = recommendHeaderInfos;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An empty list reports zero pages, so the pager never asks instantiateItem for a page and
        // the modulo never divides by zero.
        return recommendHeaderInfos.size() > 0 ? MAX_SCROLL_VALUE : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 banners, position 7 maps to 7 % 3 = 1, the second banner.
        final int realPosition = position % recommendHeaderInfos.size();
        final RecommendHeaderInfo recommendHeaderInfo = recommendHeaderInfos.get(realPosition);
        final String img  = recommendHeaderInfo.getImg();
        final String url = recommendHeaderInfo.getUrl();
        final String productName = recommendHeaderInfo.getTitle();
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,CustomWebview.class);
                Bundle bundle = new Bundle();
                bundle.putString("url",url);
                bundle.putString("productName" , productName);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                //TalkingData统计
                TCAgent.onEvent(mContext,"推荐页-" + productName);
                // This page's title and url were captured when the page was built, so each banner
                // reports its own entry.
                AppflyerAddEventUtil.trackEvent(mContext,productName);
                //监测归因
                AppflyerAddEventUtil.trackEvent(mContext, AppflyerAddEventUtil.AppEventType.BANNER,url,productName);
            }
        });

        // An empty image string shows the bundled drawable; otherwise Picasso loads the image into
        // the new view.
        if (img.isEmpty()) {
            imageView.setImageResource(R.drawable.home);
        } else {
            Picasso.get().load(img).into(imageView);
        }

        ViewParent viewParent = imageView.getParent();
        if (viewParent != null) {
            ViewGroup parent = (ViewGroup) viewParent;
            parent.removeView(imageView);
        }
        // The pager requires the page to be added to the container here; destroyItem later removes
        // the same view object.
        container.addView(imageView);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem, so removing it detaches that
        // page.
        container.removeView((View) object);
    }
}
