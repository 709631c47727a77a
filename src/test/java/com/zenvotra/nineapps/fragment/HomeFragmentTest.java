/*
 * Tests the home tab that MainActivity switches to when menu_home is clicked. Its list shows
 * product rows with their fields, and the header image opens a web page with its URL and title.
 * The filter and kategori buttons show one panel at a time and hide it again on a second press.
 * Each category button opens a search page, either SearchProduct for the category named in
 * productName, or the money or tenor search page.
 */
package com.zenvotra.nineapps.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.nineapps.AppCase;
import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.app.CustomWebview;
import com.zenvotra.nineapps.app.MainActivity;
import com.zenvotra.nineapps.app.MoneySearchProduct;
import com.zenvotra.nineapps.app.SearchProduct;
import com.zenvotra.nineapps.app.TenorSearchProduct;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class HomeFragmentTest extends AppCase {

    /**
     * The activity opens on the recommend tab, so the home tab must be clicked before its views
     * are shown.
     */
    private MainActivity homeTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.menu_home);
        return activity;
    }

    @Test
    public void headerImageOpensItsPageAndListShowsProducts() throws Exception {
        MainActivity activity = homeTab();
        View row = row((ListView) activity.findViewById(R.id.home_list_view), "Rupiah Tunai");
        // Each of these strings has to appear in the "Rupiah Tunai" row.
        for (String field : new String[]{"Rp 1jt - 10jt", "91 - 270 hari", "0,03%/hari"}) {
            assertNotNull(field, textView(row, field));
        }
        ImageView header = activity.findViewById(R.id.home_header_image);
        // The picture and its click listener arrive asynchronously, and clicking before the
        // listener is set would start nothing, so the test waits for both.
        await("the header picture", () -> header.getDrawable() != null && header.hasOnClickListeners());
        header.performClick();
        Intent page = nextStarted();
        assertEquals(CustomWebview.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5.example/daichao2Toyinni/products/pinjaman-pilihan.html", page.getStringExtra("url"));
        assertEquals("Pinjaman Pilihan", page.getStringExtra("productName"));
    }

    @Test
    public void filterAndKategoriToggleTheirPanels() {
        MainActivity activity = homeTab();
        View filter = activity.findViewById(R.id.home_filter_content);
        View kategori = activity.findViewById(R.id.home_kategori_content);
        TextView filterTab = activity.findViewById(R.id.home_btn_filter);
        click(activity, R.id.home_btn_filter);
        assertEquals(View.VISIBLE, filter.getVisibility());
        // Opening the filter panel leaves the kategori panel invisible rather than gone, and the
        // filter tab turns the selected colour.
        assertEquals(View.INVISIBLE, kategori.getVisibility());
        assertEquals(app.getColor(R.color.colorMenuSelected), filterTab.getCurrentTextColor());
        click(activity, R.id.home_btn_kategori);
        assertEquals(View.INVISIBLE, filter.getVisibility());
        assertEquals(View.VISIBLE, kategori.getVisibility());
        // Switching to kategori hides the filter panel and sets the filter tab's text back to
        // black.
        assertEquals(app.getColor(R.color.colorBlack), filterTab.getCurrentTextColor());
        // A second press on kategori hides its panel, leaving both panels invisible.
        click(activity, R.id.home_btn_kategori);
        assertEquals(View.INVISIBLE, kategori.getVisibility());
    }

    @Test
    public void kategoriButtonsOpenTheirSearchPages() throws Exception {
        MainActivity activity = homeTab();
        // This array and names are parallel, so btn_cicilan must open on home_sfz_text and
        // btn_pinjaman on home_phone_text, not in the order of the names.
        int[] buttons = {R.id.btn_cicilan, R.id.btn_pinjaman, R.id.btn_cepat_cair, R.id.btn_aplikasi_terbaru};
        int[] names = {R.string.home_sfz_text, R.string.home_phone_text, R.string.home_hehu_text, R.string.home_xinpin_text};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            Intent search = nextStarted();
            assertEquals(SearchProduct.class.getName(), search.getComponent().getClassName());
            assertEquals(string(names[i]), search.getStringExtra("productName"));
        }
        // The amount and tenor buttons each go to their own page, where only the target class is
        // checked.
        click(activity, R.id.btn_jumlah_pinjaman);
        assertEquals(MoneySearchProduct.class.getName(), nextStarted().getComponent().getClassName());
        click(activity, R.id.btn_tenor);
        assertEquals(TenorSearchProduct.class.getName(), nextStarted().getComponent().getClassName());
    }
}
