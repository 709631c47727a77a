package com.zenvotra.nineapps.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvotra.nineapps.AppCase;
import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.app.CustomWebview;
import com.zenvotra.nineapps.app.MainActivity;
import com.zenvotra.nineapps.app.SearchProduct;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecommendFragmentTest extends AppCase {
    private static final String PAGES = "http://h5.example/daichao2Toyinni/products/";

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void bannersAdvanceWithTheirDotsAndOpenTheirPage() throws Exception {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.vpager_main_header_ad);
        LinearLayout dots = activity.findViewById(R.id.live_indicator);
        await("the banners", () -> pager.getAdapter() != null && dots.getChildCount() == 3);
        int first = pager.getCurrentItem();
        await("the pager to advance", () -> pager.getCurrentItem() > first);
        for (int i = 0; i < 3; i++) {
            int dot = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i == pager.getCurrentItem() % 3 ? R.drawable.indicator_select : R.drawable.indicator_no_select, dot);
        }

        ImageView banner = (ImageView) pager.getChildAt(0);
        await("a banner picture", () -> banner.getDrawable() != null);
        banner.performClick();
        Intent page = nextStarted();
        assertEquals(CustomWebview.class.getName(), page.getComponent().getClassName());
        String title = page.getStringExtra("productName");
        String url = page.getStringExtra("url");
        assertTrue(title + " " + url, "Promo Bunga 0%".equals(title) && url.equals(PAGES + "promo-bunga.html")
                || "Pinjaman Pertama".equals(title) && url.equals(PAGES + "pinjaman-pertama.html")
                || "Ajak Teman".equals(title) && url.equals(PAGES + "ajak-teman.html"));
        assertTrue(logged("TCAgent", "onEvent 推荐页-" + title));
        await("the banner event", () -> appsFlyerEvent("\"eventName\":\"横幅点击\"", url.substring(PAGES.length())));
        await("the store event", () -> appsFlyerEvent("\"eventName\":\"" + title + "\""));
    }

    @Test
    public void hotListShowsEveryFieldAndPicture() throws Exception {
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.recommend_list_view);
        android.view.View row = row(list, "Pinjam Cepat");
        for (String field : new String[]{"Rp 1jt - 8jt", "91 - 365 hari", "0,04%/hari", "98.500", "orang sudah meminjam"}) {
            assertNotNull(field, textView(row, field));
        }
        ImageView icon = row.findViewById(R.id.recommend_list_view_image);
        await("the product picture", () -> icon.getDrawable() != null);
        assertEquals(list.getHeaderViewsCount() + 3, list.getAdapter().getCount());
    }

    @Test
    public void failedLoadShowsNetworkError() throws Exception {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "9");
        try {
            start();
            await("the network error", () -> string(R.string.network_error_text).equals(latestToast()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void categoryTabsOpenSearchOnTheirCategory() throws Exception {
        MainActivity activity = start();
        int[] tabs = {R.id.recommend_tab_phone, R.id.recommend_tab_sfz, R.id.recommend_tab_heihu, R.id.recommend_tab_xinpin};
        int[] names = {R.string.home_phone_text, R.string.home_sfz_text, R.string.home_hehu_text, R.string.home_xinpin_text};
        for (int i = 0; i < tabs.length; i++) {
            click(activity, tabs[i]);
            Intent search = nextStarted();
            assertEquals(SearchProduct.class.getName(), search.getComponent().getClassName());
            assertEquals(string(names[i]), search.getStringExtra("productName"));
        }
    }
}
