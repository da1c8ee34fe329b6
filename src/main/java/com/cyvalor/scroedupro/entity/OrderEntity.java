/*
 * Carries one order's book, plan, address and price data as private fields reached only through
 * paired getters and setters. No value is derived inside. total, price, freight and the two prices
 * are Strings stored exactly as set, so total is never computed from or checked against price plus
 * freight here. Unset Strings read null and unset ints read 0.
 */
package com.cyvalor.scroedupro.entity;

public class OrderEntity {

    private String plan_name;
    private String book_name;
    private String electron_price;
    private String names;
    /**
     * Because these money fields are Strings, a value such as "12.50" stays text; callers that add
     * price and freight must parse both and handle null or non-numeric text themselves.
     */
    private String total;
    private String address;
    private String phone;
    private String price;
    private String freight;
    private String name;
    /**
     * address_id and book_id are ints that default to 0, so a reader cannot tell an unset id from
     * an id set to 0.
     */
    private int address_id;
    private int book_id;
    private String paper_price;
    private int study_day;
    /**
     * status is free text; this class enforces no fixed set of values for it.
     */
    private String status;

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getElectron_price() {
        return electron_price;
    }

    public void setElectron_price(String electron_price) {
        this.electron_price = electron_price;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress_id(int address_id) {
        this.address_id = address_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public void setPaper_price(String paper_price) {
        this.paper_price = paper_price;
    }

    public void setStudy_day(int study_day) {
        this.study_day = study_day;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotal() {
        return total;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getPrice() {
        return price;
    }

    public String getFreight() {
        return freight;
    }

    public String getName() {
        return name;
    }

    public int getAddress_id() {
        return address_id;
    }

    public int getBook_id() {
        return book_id;
    }

    public String getPaper_price() {
        return paper_price;
    }

    public int getStudy_day() {
        return study_day;
    }

    public String getStatus() {
        return status;
    }
}
