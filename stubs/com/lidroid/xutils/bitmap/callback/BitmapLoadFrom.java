// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement of the members the app calls.
package com.lidroid.xutils.bitmap.callback;

/** Stand-in for xUtils 2's BitmapLoadFrom: the stand-in has no cache, so images always come from the URI. */
public enum BitmapLoadFrom {
    URI
}
