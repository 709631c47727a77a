/*
 * Checks the three search pages, each of which has a row of tabs with one list per tab. shows
 * asserts that only the selected tab carries the selected colour and background and that its
 * product appears in the list. switchesTabsAndCloses starts from the tab the page opened on,
 * clicks every other tab in order, then presses back. The tabs array and the product names are
 * parallel, so index i of one belongs to index i of the other.
 */
package com.zenvotra.nineapps.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.nineapps.AppCase;
import com.zenvotra.nineapps.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchPagesTest extends AppCase {

    /** Checks that of the tabs only selected is highlighted, and that its list is in. */
    private void shows(Activity page, int selected, int[] tabs, String product) throws Exception {
        for (int tab : tabs) {
            TextView view = page.findViewById(tab);
            boolean chosen = tab == selected;
            // Unselected tabs must fall back to the default colour, so a highlight left on an
            // earlier tab fails here.
            assertEquals(app.getColor(chosen ? R.color.colorMenuSelected : R.color.colorMenuDefault), view.getCurrentTextColor());
            // getCreatedFromResId names the drawable by its resource id, which is how the selected
            // background is told apart from the bottom-line border.
            assertEquals(chosen ? R.drawable.tab_select_bg : R.drawable.border_bottom_line,
                    shadowOf(view.getBackground()).getCreatedFromResId());
        }
        row((ListView) page.findViewById(R.id.search_product_list_view), product);
    }

    /** From the tab first, picks each other tab in turn, each with its own list, then goes back. */
    private void switchesTabsAndCloses(Activity page, int[] tabs, int first, String... products) throws Exception {
        // first indexes both arrays. SearchProduct passes 1, so it must open on search_tab_sfz
        // showing "Cicilan KTP".
        shows(page, tabs[first], tabs, products[first]);
        for (int i = 0; i < tabs.length; i++) {
            // The starting tab was already checked above, so only the others are clicked.
            if (i != first) {
                click(page, tabs[i]);
                shows(page, tabs[i], tabs, products[i]);
            }
        }
        // The back button must finish the page itself rather than just switch tabs.
        click(page, R.id.backBtn);
        assertTrue(page.isFinishing());
    }

    @Test
    public void searchProductOpensOnGivenCategoryAndSwitchesTabs() throws Exception {
        int[] tabs = {R.id.search_tab_phone, R.id.search_tab_sfz, R.id.search_tab_heihu, R.id.search_tab_xinpin};
        // The productName extra sets both the page title and the opening tab, so home_sfz_text
        // should land on the second tab.
        Intent intent = new Intent(app, SearchProduct.class).putExtra("productName", string(R.string.home_sfz_text));
        SearchProduct page = Robolectric.buildActivity(SearchProduct.class, intent).setup().get();
        assertEquals(string(R.string.home_sfz_text), ((TextView) page.findViewById(R.id.webview_title)).getText().toString());
        switchesTabsAndCloses(page, tabs, 1, "Kredit Ponsel", "Cicilan KTP", "Cair Kilat", "Pinjol Segar");
    }

    @Test
    public void moneySearchStartsOnFirstAmountAndSwitchesTabs() throws Exception {
        int[] tabs = {R.id.btn_money1, R.id.btn_money2, R.id.btn_money3, R.id.btn_money4};
        // Without a productName extra this page opens on its first tab, index 0.
        MoneySearchProduct page = Robolectric.buildActivity(MoneySearchProduct.class).setup().get();
        switchesTabsAndCloses(page, tabs, 0, "Mini Dana", "Tunai Tiga", "Dana Lima", "Modal Jumbo");
    }

    @Test
    public void tenorSearchStartsOnFirstTenorAndSwitchesTabs() throws Exception {
        int[] tabs = {R.id.btn_tenor1, R.id.btn_tenor2, R.id.btn_tenor3};
        TenorSearchProduct page = Robolectric.buildActivity(TenorSearchProduct.class).setup().get();
        switchesTabsAndCloses(page, tabs, 0, "Tenor Singkat", "Cicil Tiga Bulan", "Tenor Panjang");
    }
}
