/*
 * Holds one message: server-side fields such as title, content, ids, read state and two
 * timestamps, plus a local isCheck flag. Accessors store and return values unchanged, and the
 * timestamps stay as text that is never parsed here.
 */
package com.cyvalor.scroedupro.entity;

public class MyMsgEntity {

    /**
     * content : 国知道电知道知道电电知知道知知道
     * uid : 917
     * agentid : 26
     * read : 1
     * jyid : 0
     * read_at : 2017-08-09 10:35:27
     * id : 102
     * title : 国知道电知道知道22vv电电知知道知道电电电
     * create_at : 2017-07-26 15:50:28
     */

    private String content;
    private int uid;
    private int agentid;
    private int read;
    private int jyid;
    /**
     * read_at and create_at are Strings, and no parsing or format check happens in this class.
     */
    private String read_at;
    private int id;
    private String title;
    private String create_at;
    /**
     * Not part of the sample fields above; it starts false and changes only through setCheck.
     */
    private boolean isCheck;  //选中 没选中

    /**
     * isCheck()/setCheck(boolean) follow JavaBean naming for a boolean, so bean-based tools see a
     * property named "check" rather than "isCheck".
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setAgentid(int agentid) {
        this.agentid = agentid;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setJyid(int jyid) {
        this.jyid = jyid;
    }

    public void setRead_at(String read_at) {
        this.read_at = read_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUid() {
        return uid;
    }

    public int getAgentid() {
        return agentid;
    }

    /**
     * Returns the int exactly as set; this class gives its values no meaning.
     */
    public int getRead() {
        return read;
    }

    public int getJyid() {
        return jyid;
    }

    public String getRead_at() {
        return read_at;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreate_at() {
        return create_at;
    }

    public String getContent() {
        return content;
    }
}
