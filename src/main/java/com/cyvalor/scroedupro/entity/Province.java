package com.cyvalor.scroedupro.entity;

/**
 * 地址字典(省级)：address 表的一行
 */
public class Province {
    private int id;
    private String name;

    public Province(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
