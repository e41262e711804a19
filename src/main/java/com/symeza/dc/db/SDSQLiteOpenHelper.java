/*
 * Opens a SQLite file at dbPath+name, seeding it from an asset on first use. Both database getters
 * run copyDataBase before handing over to SQLiteOpenHelper. The file the helper opens is therefore
 * the copied asset, or, if the copy failed, a new file in a directory that has been created.
 */
package com.symeza.dc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.symeza.dc.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 打开SD卡上的数据库（dbPath+name）。数据库文件不存在时，先创建目录并从assets拷贝assetsDbPath。
 * 版本管理（onCreate/onUpgrade）由SQLiteOpenHelper完成。
 */
public abstract class SDSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String TAG = "SDSQLiteOpenHelper";

	private final Context context;
	private final String name;
	private final String dbPath;
	private final String assetsDbPath;

	public SDSQLiteOpenHelper(Context context, String name, String dbPath, String assetsDbPath,
			CursorFactory factory, int version) {
		// The full path goes to the superclass as the database name; it is the same path
		// copyDataBase tests.
		super(context, dbPath + name, factory, version);
		this.context = context;
		this.name = name;
		this.dbPath = dbPath;
		this.assetsDbPath = assetsDbPath;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Must run before super, which would otherwise create an empty file there and make the
		// copy skip itself.
		copyDataBase();
		return super.getReadableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		copyDataBase();
		return super.getWritableDatabase();
	}

	/**
	 * 数据库文件不存在时，从assets拷贝到SD卡
	 */
	private void copyDataBase() {
		// An existing file is never overwritten, even if the asset changes.
		if (FileUtils.isSDFileExist(dbPath + name)) {
			return;
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(assetsDbPath);
			FileUtils.write2SDFromInput(dbPath, name, in);
		} catch (IOException e) {
			// assets中没有数据库时，由SQLiteOpenHelper新建空库
			Log.w(TAG, "no asset " + assetsDbPath + ", creating an empty database", e);
			// Ensures the directory exists so SQLiteOpenHelper can create the empty database in
			// it.
			FileUtils.createSDDir(dbPath);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, "close asset", e);
				}
			}
		}
	}
}
