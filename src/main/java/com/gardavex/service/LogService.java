/*
 * Stores one log entry by inserting params[0] through params[4] with the DcSqlFactory insert
 * statement; params needs at least five elements, or the array access throws.
 */
package com.gardavex.service;

import android.content.Context;

import com.gardavex.RetFactory;
import com.gardavex.database.DcSQLiteDatabase;
import com.gardavex.database.DcSqlFactory;

/** 
 * 该类描述 DcLog 对应的服务实现类
 */
public class LogService  extends AbstractDcService {
	@Override
	public String execute(Context context, DcSQLiteDatabase db, String cmdName,
			String[] params) {
		//params: 应用包名, 级别, tag, msg, data
		db.execSQL(DcSqlFactory.getSql("dc_sql_insert_dc_e_log"), new String[]{params[0], params[1], params[2], params[3], params[4]});
		return RetFactory.createSimpleOK();
	}
}
