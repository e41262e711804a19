package com.gardavex.service;

import android.content.Context;

import com.gardavex.RetFactory;
import com.gardavex.database.DcSQLiteDatabase;

/** 
 * 该类描述 DcLog 对应的服务实现类
 */
public class LogService  extends AbstractDcService {
	@Override
	public String execute(Context context, DcSQLiteDatabase db, String cmdName,
			String[] params) {
		return RetFactory.createSimpleOK();
	}
}
