package com.cyvalor.scroedupro.entity;

/**
 * 教材(getBook 的 book_list 项)：status 0 纸质 / 1 电子
 */
public class BookEntity {
    private int book_id;
    private int status;
    private String price;
    private String freight;

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    @Override
    public String toString() {
        return "BookEntity{book_id=" + book_id + ", status=" + status + ", price='" + price
                + "', freight='" + freight + "'}";
    }
}
