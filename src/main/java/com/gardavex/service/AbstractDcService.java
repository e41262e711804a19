package com.gardavex.service;

import android.content.Context;

import com.gardavex.database.DcSQLiteDatabase;

/** 
 * 该类描述 所有服务的统一入口，用于简化调用，服务需继承该类。
 */
public abstract class AbstractDcService {
	/**
	 * 执行DcService
	 * @param context
	 * @param db  数据库的链接
	 * @param cmdName  服务名称eg:DcAuth.getUidToken
	 * @param params   api对应的参数列表
	 */
	public abstract String execute(Context context,DcSQLiteDatabase db,String cmdName,String[] params);
}
