/*
 * Drives the app's JPush receiver under Robolectric with the four broadcasts the JPush SDK sends:
 * registration, notification received, custom message and notification opened. For the first three
 * it checks what logged reports, and for the last it checks the activity the receiver starts.
 */
package com.zenvotra.nineapps.jpush;

import android.content.Intent;
import android.os.Looper;

import com.zenvotra.nineapps.AppCase;
import com.zenvotra.nineapps.app.CustomWebview;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JpushMessageReceiverTest extends AppCase {

    /**
     * Extras come as key, value pairs, so an odd count reads past the end of the array.
     */
    private void push(String action, String... extras) {
        Intent intent = new Intent(action).addCategory(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        // Under Robolectric the broadcast is delivered on the main looper, so it must be idled
        // before the receiver has run and the asserts can see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receiverLogsPushesAndOpenedNotificationOpensItsPage() {
        push("cn.jpush.android.intent.REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "reg-42");
        assertTrue(logged("注册id", "reg-42"));
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "cn.jpush.android.ALERT", "Bunga 0% hari ini",
                "cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "Promo");
        // The expected text is the alert and the title joined by "---".
        assertTrue(logged("JPush======", "Bunga 0% hari ini---Promo"));
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "pesan baru");
        assertTrue(logged("JPush======", "pesan baru"));

        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.ALERT", "Bunga 0% hari ini",
                "url", "http://h5.example/daichao2Toyinni/products/promo-bunga.html", "productName", "Promo Bunga 0%");
        // Returns the intent of the next activity started on the app, which here is the one the
        // opened notification launched.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomWebview.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5.example/daichao2Toyinni/products/promo-bunga.html", page.getStringExtra("url"));
        assertEquals("Promo Bunga 0%", page.getStringExtra("productName"));
        // The receiver starts the page from a non-activity context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
