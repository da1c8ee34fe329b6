/*
 * Holds one order record as plain fields with a setter and getter per field and no other
 * behaviour. Nothing is checked or converted: each setter stores its argument as given and each
 * getter hands the same value back, so a fresh instance reads null for every String, 0 for the int
 * fields and 0L for order_time.
 */
package com.cyvalor.scroedupro.entity;

public class MyOrderEntity {

    /**
     * Amounts such as pay_money, freight and paper_price are kept as Strings, so any sum or
     * comparison of them must parse them first; this class never does.
     */
    private String address;
    private String wuliu_num;
    private String freight;
    /**
     * order_time is a long and is stored unchanged; the class applies no unit or time zone to it.
     */
    private long order_time;
    private String pay_money;
    private int books_num;
    private String books_name;
    private String phone;
    /**
     * pay_type is a plain int with no range check, so any value set here is returned as is, and an
     * unset field reads 0.
     */
    private int pay_type;
    private String pay_num;
    private String wuliu_name;
    private String paper_price;
    private String username;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setWuliu_num(String wuliu_num) {
        this.wuliu_num = wuliu_num;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public void setOrder_time(long order_time) {
        this.order_time = order_time;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public void setBooks_num(int books_num) {
        this.books_num = books_num;
    }

    public void setBooks_name(String books_name) {
        this.books_name = books_name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public void setPay_num(String pay_num) {
        this.pay_num = pay_num;
    }

    public void setWuliu_name(String wuliu_name) {
        this.wuliu_name = wuliu_name;
    }

    public void setPaper_price(String paper_price) {
        this.paper_price = paper_price;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAddress() {
        return address;
    }

    public String getWuliu_num() {
        return wuliu_num;
    }

    public String getFreight() {
        return freight;
    }

    public long getOrder_time() {
        return order_time;
    }

    public String getPay_money() {
        return pay_money;
    }

    public int getBooks_num() {
        return books_num;
    }

    public String getBooks_name() {
        return books_name;
    }

    public String getPhone() {
        return phone;
    }

    public int getPay_type() {
        return pay_type;
    }

    public String getPay_num() {
        return pay_num;
    }

    public String getWuliu_name() {
        return wuliu_name;
    }

    public String getPaper_price() {
        return paper_price;
    }

    public String getUsername() {
        return username;
    }
}
