package com.zenvotra.nineapps.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Where the fragments' request threads post their results. Once the fragment has left its
 * activity, they are dropped.
 */
final class UiThread {
    private UiThread() {
    }

    static void post(final Fragment fragment, final Runnable action) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fragment.isAdded()) {
                        action.run();
                    }
                }
            });
        }
    }
}
