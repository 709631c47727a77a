/*
 * Builds MainActivity and taps its bottom menu. Home and recommend swap the visible fragment along
 * with the menu's icons and text colours. Mine opens LoginActivity for a result unless a token
 * that the backend accepts is stored. The back key warns first and exits on a second press. One
 * test also recreates the activity to check that the tabs survive it.
 */
package com.zenvotra.nineapps.app;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.zenvotra.nineapps.AppCase;
import com.zenvotra.nineapps.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.security.Permission;

import static com.zenvotra.nineapps.app.StartTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends AppCase {

    /**
     * Reads, through Robolectric's shadow, which drawable resource the image was made from, so the
     * tests compare icons by resource id instead of by pixels.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeAndRecommendSwitchTabsAndMenuHighlight() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.menu_home);
        assertTrue(visible(activity.homeFragment));
        assertFalse(visible(activity.recommendFragment));
        assertEquals(R.drawable.home_selected, icon(activity.menu_home_img));
        assertEquals(R.drawable.remomend, icon(activity.menu_recommend_img));
        assertEquals(app.getColor(R.color.colorMenuSelected), activity.menu_home_text.getCurrentTextColor());
        assertEquals(app.getColor(R.color.colorMenuDefault), activity.menu_recommend_text.getCurrentTextColor());

        click(activity, R.id.menu_recommend);
        assertTrue(visible(activity.recommendFragment));
        assertFalse(visible(activity.homeFragment));
        assertEquals(R.drawable.recommend_selected, icon(activity.menu_recommend_img));
        assertEquals(R.drawable.home, icon(activity.menu_home_img));
    }

    @Test
    public void recreatedScreenKeepsOneOfEachTabAndStillSwitches() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        click(screen.get(), R.id.menu_home);
        // After recreation the fragment manager must hold exactly three fragments, one per tab, so
        // restored fragments are reused and not added a second time; the home tab chosen before
        // the recreate is expected to stay shown.
        MainActivity activity = screen.recreate().get();
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(visible(activity.homeFragment));
        click(activity, R.id.menu_recommend);
        assertTrue(visible(activity.recommendFragment));
        assertFalse(visible(activity.homeFragment));
    }

    @Test
    public void mineWithoutLoginOpensLoginForResultAndShowsMineAfterLogin() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.menu_mine);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Awaited, not read at once, since the start need not have happened when click returns.
        await("the login screen", () -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult login = started[0];
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(MainActivity.MINCODE, login.requestCode);
        assertFalse(visible(activity.mineFragment));

        // Hands the screen the login's result with MINCODE as the result code, the value
        // LoginActivity sets on success; pause then lets the looper run the switch to the mine
        // tab.
        shadowOf(activity).receiveResult(login.intent, MainActivity.MINCODE, new Intent());
        pause(100);
        assertTrue(visible(activity.mineFragment));
        assertEquals(R.drawable.mine_selected, icon(activity.menu_mine_img));
    }

    @Test
    public void mineWithLiveTokenShowsMineTab() throws Exception {
        // loggedIn registers, logs in on the backend and stores the live token, so the mine tab
        // should need no login screen.
        loggedIn("6281100000001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.menu_mine);
        await("the mine tab", () -> visible(activity.mineFragment));
        assertFalse(visible(activity.recommendFragment));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backOnceShowsToastAndTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press is consumed and only shows the toast.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(string(R.string.home_click_doubel_leave_text), latestToast());
        SecurityManager previous = System.getSecurityManager();
        // Turns System.exit into a SecurityException so that the test JVM survives the second
        // press; checkPermission is left empty so every other permission check passes, including
        // the one for restoring the previous manager below.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            // Pressed straight after the first press, well inside two seconds, so the app is
            // expected to call exit with status 0.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("the second press did not leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Put back even when the test fails, or later tests would run with exit blocked.
            System.setSecurityManager(previous);
        }
    }
}
