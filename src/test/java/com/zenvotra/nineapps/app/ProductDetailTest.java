/*
 * Opens ProductDetail the way a user does, by tapping the recommended row Dana Kilat and building
 * the screen from the intent that MainActivity started. Then checks the fields it shows and what
 * its apply button does with a live token, with none and with one the server refuses. The last
 * test taps the apply buttons on the rows of the recommend, home and search lists.
 */
package com.zenvotra.nineapps.app;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.nineapps.AppCase;
import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductDetailTest extends AppCase {
    /**
     * The product page for Dana Kilat; the apply tests expect it as CustomWebview's url extra and
     * inside the download event.
     */
    private static final String PAGE = "http://h5.example/daichao2Toyinni/products/dana-kilat.html";

    private static String text(ProductDetail detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** ProductDetail as a tap on the recommended row "Dana Kilat" opens it. */
    private ProductDetail detail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // row waits until the list has loaded and laid out this row, since the list is filled
        // after setup returns.
        row((ListView) main.findViewById(R.id.recommend_list_view), "Dana Kilat").performClick();
        Intent intent = nextStarted();
        assertEquals(ProductDetail.class.getName(), intent.getComponent().getClassName());
        // Building the screen from the started intent is what hands it the product's fields; the
        // target class is checked first so that a wrong start fails here.
        return Robolectric.buildActivity(ProductDetail.class, intent).setup().get();
    }

    @Test
    public void rowOpensDetailWithItsFieldsAndBackCloses() throws Exception {
        ProductDetail detail = detail();
        // Expected exactly as these strings, so a view that reformatted them, for example 120.000
        // into 120,000, would fail.
        assertEquals("Dana Kilat", text(detail, R.id.product_detail_title));
        assertEquals("120.000", text(detail, R.id.product_detail_people));
        assertEquals("0,05%/hari", text(detail, R.id.product_detail_interestRate));
        assertEquals("Rp 500rb - 5jt", text(detail, R.id.product_detail_price));
        assertEquals("91 - 180 hari", text(detail, R.id.product_detail_time));
        ImageView icon = detail.findViewById(R.id.product_detail_img);
        // The picture arrives later than the texts, so it is awaited rather than asserted.
        await("the picture", () -> icon.getDrawable() != null);
        click(detail, R.id.product_detail_back_btn);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void applyWhenLoggedInOpensProductPageAndTracksIt() throws Exception {
        loggedIn("6281200000001");
        ProductDetail detail = detail();
        click(detail, R.id.product_apply_btn);
        Intent page = nextStarted();
        assertEquals(CustomWebview.class.getName(), page.getComponent().getClassName());
        assertEquals(PAGE, page.getStringExtra("url"));
        assertEquals("Dana Kilat", page.getStringExtra("productName"));
        // A logged-in apply is expected to send two AppsFlyer events: one named after the product,
        // and a download event that carries the page address.
        await("the store event", () -> appsFlyerEvent("\"eventName\":\"Dana Kilat\""));
        await("the download event", () -> appsFlyerEvent("\"eventName\":\"总下载点击\"", "dana-kilat.html"));
    }

    @Test
    public void applyWithoutLoginOpensLoginInsteadButStillTracks() throws Exception {
        ProductDetail detail = detail();
        click(detail, R.id.product_apply_btn);
        // Without a token the tap opens LoginActivity instead of the product page, yet the
        // download event is still expected.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        await("the download event", () -> appsFlyerEvent("\"eventName\":\"总下载点击\"", "dana-kilat.html"));
        // Half a second of looper time with no further start shows that the product page does not
        // open later either.
        pause(500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void applyWithTokenTheServerRefusesOpensLoginInstead() throws Exception {
        // A token the backend never issued; the app is expected to have it refused and fall back
        // to the login screen.
        new SharedPreferencesUtils(app).setValue("token", "expired-token");
        ProductDetail detail = detail();
        click(detail, R.id.product_apply_btn);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        pause(500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void applyButtonsOfTheListsOpenTheirProductWhenLoggedIn() throws Exception {
        loggedIn("6281200000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row((ListView) main.findViewById(R.id.recommend_list_view), "Pinjam Cepat").findViewById(R.id.toOtherBtn).performClick();
        assertEquals("Pinjam Cepat", nextStarted().getStringExtra("productName"));
        // Switches to the home tab before the lookup, since row matches only rows that the list
        // has laid out as children.
        click(main, R.id.menu_home);
        row((ListView) main.findViewById(R.id.home_list_view), "Kas Kita").findViewById(R.id.toOtherBtn).performClick();
        assertEquals("Kas Kita", nextStarted().getStringExtra("productName"));
        // TenorSearchProduct is built on its own, and its apply button is expected to open
        // CustomWebview with the product's .html page.
        TenorSearchProduct search = Robolectric.buildActivity(TenorSearchProduct.class).setup().get();
        row((ListView) search.findViewById(R.id.search_product_list_view), "Cair Sebentar").findViewById(R.id.toOtherBtn).performClick();
        Intent page = nextStarted();
        assertEquals(CustomWebview.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5.example/daichao2Toyinni/products/cair-sebentar.html", page.getStringExtra("url"));
    }
}
