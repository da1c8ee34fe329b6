/*
 * Holds a response with a count, a message, a code and a list of change records, each record being
 * an id, a code, a name and a parentId. All fields are public and are read directly.
 */
package com.cyvalor.scroedupro.entity;

import java.util.ArrayList;
import java.util.List;

public class AdressBean {


    /**
     * changeRecords : [{"id":2,"code":"110000","name":"北京市","parentId":1}]
     * changeCount : 1
     * message : 操作成功
     * code : 200
     */

    public int changeCount;
    public String message;
    public String code;
    /**
     * Starts as an empty list, so a freshly constructed bean can be iterated without a null check.
     */
    public List<ChangeRecordsBean> changeRecords=new ArrayList<>();


    public static class ChangeRecordsBean {
        /**
         * id : 2
         * code : 110000
         * name : 北京市
         * parentId : 1
         */

        public int id;
        public String code;
        public String name;
        public int parentId;

        /**
         * Only the string fields are quoted, e.g. ChangeRecordsBean{id=2, code='110000', name='x',
         * parentId=1}.
         */
        @Override
        public String toString() {
            return "ChangeRecordsBean{" +
                    "id=" + id +
                    ", code='" + code + '\'' +
                    ", name='" + name + '\'' +
                    ", parentId=" + parentId +
                    '}';
        }
    }
}
