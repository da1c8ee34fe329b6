package com.cyvalor.scroedupro.entity;

/**
 * 地址字典(街道级)：address 表的一行
 */
public class Street {
    private int id;
    private String name;

    public Street(int id, String name) {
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
