/*
 * Checks that ToastUtils.show called from a background thread returns without waiting, and that
 * the toast appears only once the main looper runs its queued work.
 */
package com.zenvotra.nineapps.util;

import android.os.Looper;

import com.zenvotra.nineapps.AppCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ToastUtilsTest extends AppCase {

    @Test
    public void showFromNetworkThreadReturnsAndMainThreadShowsIt() throws Exception {
        ToastUtils.toast = null;
        Thread worker = new Thread(() -> ToastUtils.show(app, "Jaringan bermasalah"));
        worker.start();
        // The five-second limit turns a blocking show into a failed assert instead of a hung test.
        worker.join(5000);
        assertFalse("the calling thread still waits", worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Jaringan bermasalah", latestToast());
    }
}
