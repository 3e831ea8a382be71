/*
 * Saves and reads a per-receiver mode string in the giftprompt table through ChatListDbHelper.
 * saveGiftPrompt writes with update-then-insert so a receiver normally keeps a single row, and
 * findModeByReceiver reads it back, falling back to "0" when nothing is stored.
 */
package com.elnenor.socialitylib.chat.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnenor.socialitylib.chat.database.ChatListDbHelper;

/**
 * 通知模式选择持久化到数据库
 */
public class GiftPromptDao {
    private ChatListDbHelper dbHelper;

    public GiftPromptDao(Context context) {
        dbHelper = new ChatListDbHelper(context);
    }


    //增加存储
    public boolean saveGiftPrompt(String id,String strSPExtra) {
        // An existing row for the receiver is updated; otherwise a new row is inserted.
        boolean reult = false;
        //得到数据库对象
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //插值
        ContentValues contentValues = new ContentValues();
        contentValues.put("receiverid", id);
        contentValues.put("mode", strSPExtra);
        //执行添加;返回值为新插入的数据id,出问题返回-1
        long rowInsertID = db.update("giftprompt", contentValues, "receiverid=?", new String[]{id}) > 0
                ? 0 : db.insert("giftprompt", null, contentValues);
        // update returns the number of matched rows; above zero the result is forced to 0, so only
        // a failed insert (-1) yields false. Example: an existing receiver gives update 1, value
        // 0, returns true.
        if (rowInsertID != -1) {
            reult = true;
        }
        return reult;
    }

    //根据id 查询模式
    public  String  findModeByReceiver(String receiverid) {
        // Returned unchanged when no row matches, so callers cannot tell a stored "0" from no
        // record.
        String mode = "0";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "receiverid=?";
        //查询指定列，查询条件，查询条件填充，分组，having，排序;
        Cursor cursor = db.query("giftprompt", new String[]{"mode"}, sql, new String[]{receiverid}, null, null, null);

        //取第一条结果
        if (cursor.moveToNext()) {
            // Only the first matching row is read, and the query has no ordering, so with
            // duplicate receiver rows the chosen one is not fixed.
            mode = cursor.getString(0);
        }
        //不用了cursor
        cursor.close();
        //数据库操作都是耗时操作，不用了马上关闭释放资源
        db.close();
        return mode;
    }
}
