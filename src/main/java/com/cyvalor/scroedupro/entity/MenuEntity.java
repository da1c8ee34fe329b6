package com.cyvalor.scroedupro.entity;

/**
 * 侧边菜单项：图标和标题
 */
public class MenuEntity {
    private int img;
    private String title;

    public MenuEntity(int img, String title) {
        this.img = img;
        this.title = title;
    }

    public int getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }
}
