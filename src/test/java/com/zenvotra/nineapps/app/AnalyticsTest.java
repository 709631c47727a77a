/*
 * Opens MainActivity and taps the home, recommend and mine tabs, then checks that each screen's
 * event shows both in the TCAgent log and in a request that AppsFlyer has cached.
 */
package com.zenvotra.nineapps.app;

import com.zenvotra.nineapps.AppCase;
import com.zenvotra.nineapps.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class AnalyticsTest extends AppCase {

    @Test
    public void screensAndMenuSendTheirEventsToTalkingDataAndAppsFlyer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(logged("TCAgent", "init com.zenvotra.nineapps"));
        assertTrue(logged("TCAgent", "onEvent 推荐页面到达"));
        click(activity, R.id.menu_home);
        click(activity, R.id.menu_recommend);
        click(activity, R.id.menu_mine);
        assertTrue(logged("TCAgent", "onEvent 首页到达"));
        assertTrue(logged("TCAgent", "onEvent 我的页面到达"));
        // AppsFlyer's request files may not exist yet when the clicks return, so these wait
        // through await for up to 15 s, while the log lines above are asserted at once.
        await("the home event", () -> appsFlyerEvent("\"eventName\":\"首页到达\""));
        await("the recommend event", () -> appsFlyerEvent("\"eventName\":\"推荐页面到达\""));
        await("the mine event", () -> appsFlyerEvent("\"eventName\":\"我的页面到达\""));
    }
}
