// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement of the members the app calls.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

/** Stand-in for xUtils 2's BitmapDisplayConfig: the display settings BitmapUtils was configured with. */
public class BitmapDisplayConfig {

    /** Drawable resource ids (colours allowed), 0 for none. */
    public int loadingImage;
    public int loadFailedImage;
    public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
}
