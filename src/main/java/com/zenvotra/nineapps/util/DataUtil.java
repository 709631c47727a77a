/*
 * Builds one center-cropped ImageView per drawable resource id, in array order, for header ad
 * images; an empty array yields an empty list.
 */
package com.zenvotra.nineapps.util;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class DataUtil {

    public static List<ImageView> getHeaderAdInfo(Context context, int[] resources){
        List<ImageView> imgs = new ArrayList<>();
        for (int i = 0; i < resources.length; i++) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(resources[i]);
            imgs.add(image);
        }
        return imgs;
    }
}
