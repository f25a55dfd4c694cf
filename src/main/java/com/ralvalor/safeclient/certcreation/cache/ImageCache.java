/*
 * Process-wide image map. init replaces the instance and drops any held bitmaps, and getInstance
 * returns null until init has run.
 */
package com.ralvalor.safeclient.certcreation.cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请流程中的图片缓存，启动时创建，回到输入手机号界面时清空。
 */
public class ImageCache {
    private static ImageCache instance;
    private final Map<String, Bitmap> images = new HashMap<>();

    public static void init(Context context) {
        instance = new ImageCache();
    }

    public static ImageCache getInstance() {
        return instance;
    }

    public void clear() {
        images.clear();
    }
}
