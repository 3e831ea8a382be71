/*
 * Opens the local SQLite file chatlist.db at schema version 1 and, on first creation, builds the
 * giftprompt table that GiftPromptDao uses to store one mode string per receiver id.
 */
package com.elnenor.socialitylib.chat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建数据库对象
 */
public class ChatListDbHelper extends SQLiteOpenHelper {

    public ChatListDbHelper(Context context) {
        super(context, "chatlist.db", null, 1);
        // context      上下文
        // name         数据库名
        // factory      游标工厂
        // version      版本号
    }

    //onCreate(db) 当数据库第一次创建时执行, 表结构初始化
    @Override
    public void onCreate(SQLiteDatabase db) {
        //接受一个参数执行任何SQL语句
        String createTableSql = "create table giftprompt (_id integer primary key autoincrement,receiverid varchar(20),mode varchar(2))";
        // Runs only when the database file does not exist yet; with onUpgrade empty, a schema
        // change needs a version bump plus upgrade code.
        db.execSQL(createTableSql);
    }

    //onUpgrade(db,oldVersion,newVersion) 当版本号升高时执行
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
