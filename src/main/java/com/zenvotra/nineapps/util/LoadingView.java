/*
 * A RelativeLayout that adds nothing and has only the Context constructor.
 */
package com.zenvotra.nineapps.util;

import android.content.Context;
import android.widget.RelativeLayout;

public class LoadingView extends RelativeLayout {


    public LoadingView(Context context) {
        super(context);
    }
}
