/*
 * Lazily builds one shared xUtils BitmapUtils for loading images into views. It uses
 * cut_line_color as both the loading and the failure placeholder, and decodes images as RGB_565.
 * clearCache drops that object, so the next getBitmapUtils call builds a fresh one.
 */
package com.cyvalor.scroedupro.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.cyvalor.scroedupro.R;

/**
 * 加载图片到ImageView帮助类，把BitmapUtils包下，避免自己再去定义BitmapUtils
 *
 */
public class BitmapHelp {

    private static BitmapHelp bitmapHelp;
    private BitmapUtils bitmapUtils;

    public static BitmapHelp getInstance() {
        if (bitmapHelp == null) {
            bitmapHelp = new BitmapHelp();
        }
        return bitmapHelp;
    }

    private BitmapHelp() {

    }

    /**
     * The context is used only when the object is built; later calls return the existing object
     * whatever context they pass.
     */
    public BitmapUtils getBitmapUtils(Context context) {
        if (null == bitmapUtils) {
            bitmapUtils = new BitmapUtils(context);
            bitmapUtils.configDefaultLoadingImage(R.color.cut_line_color);        //默认背景图片
            bitmapUtils.configDefaultLoadFailedImage(R.color.cut_line_color);     //加载失败图片
            // RGB_565 stores 2 bytes per pixel and has no alpha channel, half the memory of
            // ARGB_8888.
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        }
        return bitmapUtils;
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        if (null != bitmapUtils) {
            bitmapUtils.clearCache();
            bitmapUtils.clearMemoryCache();
            // Nulling it forces getBitmapUtils to rebuild and reconfigure on its next call.
            bitmapUtils = null;
        }
    }

    /**
     * 清除指定路径的缓存
     */
    public void clearCacheByUri(String uri){
        if (null != bitmapUtils) {
            bitmapUtils.clearCache(uri);
        }
    }
}
