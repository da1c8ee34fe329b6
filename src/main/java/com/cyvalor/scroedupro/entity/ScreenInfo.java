package com.cyvalor.scroedupro.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 屏幕尺寸(像素)，本地库只存一行
 */
@Table(name = "ScreenInfo")
public class ScreenInfo {
    @Column(column = "id")
    private Integer id;
    @Column(column = "width")
    private int width;
    @Column(column = "height")
    private int height;

    public ScreenInfo() {
    }

    public ScreenInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
