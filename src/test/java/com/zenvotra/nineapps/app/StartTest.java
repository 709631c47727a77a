/*
 * Covers the app's startup. The application object writes the channel into its metadata, fetches
 * the AppsFlyer key from the site, starts AppsFlyer with it and saves it under "appsflyerkey".
 * When the site is unreachable, or answers with a page instead of the key, the key saved last time
 * is used. A further test checks that the main activity opens on the recommend tab with a
 * three-item bottom menu.
 */
package com.zenvotra.nineapps.app;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appsflyer.AppsFlyerProperties;
import com.zenvotra.nineapps.AppCase;
import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppCase {

    @Test
    public void applicationPutsSiteChannelInMetaDataAndStartsAppsFlyerWithSiteKey() throws Exception {
        MyApplication application = (MyApplication) app;
        // The key is cleared first so the await below can only pass once startup sets it again.
        AppsFlyerProperties.getInstance().remove(AppsFlyerProperties.AF_KEY);
        await("the channel", () -> "nineapps_official".equals(application.appInfo.metaData.getString("CHANNEL")));
        await("AppsFlyer's key", () -> "local-dev-key".equals(AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY)));
        // The fetched key is also persisted, and the second test relies on that saved copy.
        assertEquals("local-dev-key", new SharedPreferencesUtils(app).getValue("appsflyerkey"));
    }

    @Test
    public void keySavedLastTimeIsUsedWhenTheSiteCannotBeReached() throws Exception {
        MyApplication application = (MyApplication) app;
        // Waiting for the first fetch to save its key keeps it from overwriting "saved-key" later
        // in this test.
        await("the first fetch", () -> !new SharedPreferencesUtils(app).getValue("appsflyerkey").isEmpty());
        new SharedPreferencesUtils(app).setValue("appsflyerkey", "saved-key");
        String port = System.getProperty("http.proxyPort");
        // Sending the proxy to port 9 leaves the site unreachable for the rerun of startup.
        System.setProperty("http.proxyPort", "9");
        try {
            // onCreate is called again directly to repeat the startup fetch under the changed
            // network conditions.
            application.onCreate();
            await("the saved key", () -> "saved-key".equals(AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY)));
        } finally {
            // The proxy port is restored so the rest of the test, and later tests, reach the site
            // again.
            System.setProperty("http.proxyPort", port);
        }
        // a page in place of the key file, such as the site's maintenance page, counts the same
        File page = new File("target/stub-overlay/site.example/app/appsflyer.txt");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<html>Maintenance</html>".getBytes());
        try {
            // The key is cleared again so the first half's value cannot satisfy the await.
            AppsFlyerProperties.getInstance().remove(AppsFlyerProperties.AF_KEY);
            application.onCreate();
            await("the saved key", () -> "saved-key".equals(AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY)));
        } finally {
            // The overlay file is removed so later tests fetch the real key file.
            page.delete();
        }
    }

    @Test
    public void mainActivityOpensOnRecommendTabWithBottomMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(visible(activity.recommendFragment));
        assertFalse(visible(activity.homeFragment));
        assertFalse(visible(activity.mineFragment));
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.menu_home).getParent();
        // The parent of menu_home holds the whole bottom menu, which must have exactly three
        // entries.
        assertEquals(3, menu.getChildCount());
        assertEquals("Rekomendasi", ((TextView) activity.findViewById(R.id.menu_recommend_text)).getText().toString());
        assertEquals(app.getColor(R.color.colorMenuSelected), activity.menu_recommend_text.getCurrentTextColor());
    }

    /**
     * Thanks to the short-circuit, getView is only called on a fragment that has been added, and
     * the check also needs it not hidden and actually shown.
     */
    static boolean visible(Fragment fragment) {
        return fragment.isAdded() && !fragment.isHidden() && fragment.getView().isShown();
    }
}
