/*
 * Plain holder for a code record with five fields, set one at a time after the empty constructor
 * and read back unchanged, with no validation.
 */
package com.cyvalor.scroedupro.entity;

public class CodeEntity {

    private String code;
    private String code_site;
    /**
     * The only long field, so it can hold values beyond the int limit of 2147483647, unlike
     * code_score.
     */
    private long code_time;
    private String code_cause;
    private int code_score;

    public CodeEntity() {
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCode_site(String code_site) {
        this.code_site = code_site;
    }

    public void setCode_time(long code_time) {
        this.code_time = code_time;
    }

    public void setCode_cause(String code_cause) {
        this.code_cause = code_cause;
    }

    public void setCode_score(int code_score) {
        this.code_score = code_score;
    }

    public String getCode() {
        return code;
    }

    public String getCode_site() {
        return code_site;
    }

    public long getCode_time() {
        return code_time;
    }

    public String getCode_cause() {
        return code_cause;
    }

    public int getCode_score() {
        return code_score;
    }
}
