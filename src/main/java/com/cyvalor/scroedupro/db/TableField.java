/*
 * Holds the SQL and the names for the address dictionary table; DBOpenHelper builds its insert
 * from these names, so the literal names inside the create statement must stay in step with them.
 */
package com.cyvalor.scroedupro.db;

/**
 * 定义数据库表以及其他静态字段
 */
public class TableField {
    
    public static final String CREATE_ADDRESS_DICT_SQL = "create table address(id integer not null,parent_id integer not null,name text)";   //创建地址字典表
    
    /**----------------数据库表名---------------------*/
    public static final String TABLE_ADDRESS_DICT = "address";//地区字典表
    
    /**----------------数据库字段---------------------*/
    public static final String FIELD_ID = "id";
    
    /**地址字典表字段*/
    public static final String ADDRESS_DICT_FIELD_ID = "id";
    public static final String ADDRESS_DICT_FIELD_PARENTID = "parent_id";
    public static final String ADDRESS_DICT_FIELD_NAME = "name";
   
}
