/*
 * Tests the mine tab for a logged-in user. The help and business items open web pages whose URLs
 * come from MineFragment's constants and whose titles come from string resources. The exit button
 * opens a confirm dialog. Cancel leaves the stored token in place, while confirm clears it to ""
 * and opens the login screen.
 */
package com.zenvotra.nineapps.fragment;

import android.app.Dialog;
import android.content.Intent;

import com.zenvotra.nineapps.AppCase;
import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.app.LoginActivity;
import com.zenvotra.nineapps.app.MainActivity;
import com.zenvotra.nineapps.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MineFragmentTest extends AppCase {

    private MainActivity mineTab() throws Exception {
        // A logged-in user is needed so a token is stored for the exit tests to check before and
        // after.
        loggedIn("6281500000001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.menu_mine);
        // The tab's views appear after the switch, so the test waits until the exit button is
        // actually shown.
        await("the mine tab", () -> activity.findViewById(R.id.mine_button_exit).isShown());
        return activity;
    }

    @Test
    public void helpAndBusinessPagesOpenUnderTheirTitles() throws Exception {
        MainActivity activity = mineTab();
        click(activity, R.id.mine_help_item);
        Intent help = nextStarted();
        // Comparing against MineFragment's own constants keeps the test valid if the URLs change.
        assertEquals(MineFragment.MINE_HELP_H5_URL, help.getStringExtra("url"));
        assertEquals(string(R.string.mine_help_text), help.getStringExtra("productName"));
        click(activity, R.id.mine_business_item);
        Intent business = nextStarted();
        assertEquals(MineFragment.MINE_BUSINESS_H5_URL, business.getStringExtra("url"));
        assertEquals(string(R.string.mine_business_text), business.getStringExtra("productName"));
    }

    @Test
    public void exitAsksFirstAndConfirmDropsTokenAndOpensLogin() throws Exception {
        MainActivity activity = mineTab();
        SharedPreferencesUtils preferences = new SharedPreferencesUtils(activity);
        click(activity, R.id.mine_button_exit);
        // The dialog is taken from the latest shown, so nothing else may open a dialog between the
        // click and this line.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_alert_dialog_cancel).performClick();
        assertFalse(ask.isShowing());
        // A token still being stored proves cancel did not log out.
        assertFalse(preferences.getValue("token").isEmpty());

        click(activity, R.id.mine_button_exit);
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.btn_alert_dialog_confirm).performClick();
        // Confirming leaves the token as "" rather than removing the entry.
        assertEquals("", preferences.getValue("token"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(!again.isShowing());
    }
}
