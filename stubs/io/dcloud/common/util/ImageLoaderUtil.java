package io.dcloud.common.util;

import android.content.Context;

/**
 * Stand-in for the io.dcloud hybrid host's image loader set-up. The stand-in host loads no images
 * of its own, so there is nothing to set up.
 */
public class ImageLoaderUtil {
    public static void initImageLoaderL(Context context) {
    }
}
