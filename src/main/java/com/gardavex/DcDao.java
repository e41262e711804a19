package com.gardavex;

/**
 * 数据访问对象
 * 
 */
public class DcDao {

}
