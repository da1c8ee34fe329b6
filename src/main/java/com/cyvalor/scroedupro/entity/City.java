package com.cyvalor.scroedupro.entity;

/**
 * 地址字典(市级)：address 表的一行
 */
public class City {
    private int id;
    private String name;

    public City(int id, String name) {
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
