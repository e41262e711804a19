/*
 * Opens the app's dc.db SQLite database through SDSQLiteOpenHelper. The file sits in the
 * DC/database folder under FileUtils.getSDPATH(), and an asset of the same name is passed along.
 * The schema callbacks here do nothing.
 */
package com.symeza.dc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.symeza.dc.utils.FileUtils;

import java.io.File;

public class DataBaseHelper extends SDSQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "dc.db";
    private static final String ASSETS_DB_PATH = "dc.db";
    private static final String DB_DIRECTORY_SUB = "database";
    private static final String DB_DIRECTORY = "DC";
    private static final String DB_PATH = FileUtils.getSDPATH() + DB_DIRECTORY + File.separator + DB_DIRECTORY_SUB + File.separator;

    public Context context;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, DB_PATH, ASSETS_DB_PATH, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * This is empty, so raising DB_VERSION runs no migration code in this class.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
