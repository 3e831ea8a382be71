/*
 * Maps ActivitySetInfoBeen objects to rows of the ActivitySet SQLite table, keyed by the topic_id
 * column, by supplying the table-specific hooks DBDaoBase calls. parseValuesCV and parseValuesData
 * convert between beans and ContentValues or cursor rows, and queryByIds finds rows from a
 * comma-separated id list. The public updateOrInsert and update methods combine that lookup with
 * an insert or update. Each public method stores getWritableDatabase into the inherited db field
 * and calls closeDatabase when it finishes.
 */
package com.elnenor.specialActivity.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnenor.album.db.DBDaoBase;
import com.elnenor.album.db.TableColumns;
import com.elnenor.specialActivity.bean.ActivitySetInfoBeen;

import java.util.List;

/**
 * 专题活动数据表的操作类
 */

public class DBDaoActivitySet extends DBDaoBase<ActivitySetInfoBeen> implements TableColumns.ACTIVITYSET_COLUMNS {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed object to
     * other threads.
     */
    private static volatile DBDaoActivitySet instance;

    protected DBDaoActivitySet(Context context) {
        super(context);
    }

    /**
     * 获取唯一实例
     */
    public static DBDaoActivitySet getInstance(Context context) {
        // Only the first caller's context is used; contexts passed once the instance exists are
        // ignored.
        if (instance == null) {
            synchronized (DBDaoActivitySet.class) {
                if (instance == null) {
                    instance = new DBDaoActivitySet(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected int insert(SQLiteDatabase db, ContentValues values) throws Exception {
        // Returns the new row id narrowed to int; SQLiteDatabase.insert gives -1 when the insert
        // fails.
        return (int) db.insert("ActivitySet", null, values);
    }

    @Override
    protected int update(SQLiteDatabase db, ActivitySetInfoBeen activitySetInfoBeen, ContentValues values) throws Exception {
        // Matches on topic_id rather than the id column and returns the number of rows changed,
        // which can exceed one if topic_id is not unique.
        return db.update("ActivitySet", values, "topic_id=?", new String[]{String.valueOf(activitySetInfoBeen.getTopic_id())});
    }

    @Override
    protected int deleteAll(SQLiteDatabase db) throws Exception {
        // A null where clause removes every row and returns the count deleted.
        return db.delete("ActivitySet", null, null);
    }

    @Override
    protected String getColumnsId() {
        return "topic_id";
    }

    @Override
    protected String getColumnsTable() {
        return "ActivitySet";
    }

    @Override
    protected Cursor queryByIds(SQLiteDatabase db, String ids) throws Exception {
        // Each entry of the comma-separated ids is bound as an argument, not spliced into the SQL;
        // for example "'12', 13" splits to {"12", "13"} and the query becomes topic_id in(?,?).
        String[] args = splitIds(ids);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                placeholders.append(',');
            }
            placeholders.append('?');
        }
        // For null or blank ids the placeholder list is empty and no arguments are bound.
        return db.rawQuery("select * from ActivitySet where topic_id in("
                + placeholders + ") order by topic_id desc", args);
    }

    private static String[] splitIds(String ids) {
        // Null or blank input yields an empty array rather than one empty-string entry.
        if (ids == null || ids.trim().length() == 0) {
            return new String[0];
        }
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            // Strips one pair of surrounding single quotes so quoted and bare ids bind to the same
            // value; the length check keeps a lone quote from making substring(1, 0) throw.
            if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) {
                part = part.substring(1, part.length() - 1);
            }
            parts[i] = part;
        }
        return parts;
    }

    @Override
    protected Cursor queryAll(SQLiteDatabase db) throws Exception {
        // No column list is passed, so every column is returned, sorted by add_time from largest
        // to smallest.
        return db.query("ActivitySet", null, null, null, null, null, "add_time desc ");
    }

    @Override
    protected ContentValues parseValuesCV(ActivitySetInfoBeen activitySetInfoBeen, boolean includeId) {
        ContentValues values = new ContentValues();
        // The includeId branch adds topic_id for inserts; the other branch leaves it out because
        // update finds the row by topic_id in its where clause, so the key is never rewritten.
        if (includeId) {
            values.put("topic_id", activitySetInfoBeen.getTopic_id());
            values.put("title", activitySetInfoBeen.getTitle());
            values.put("cover_img_url", activitySetInfoBeen.getCover_img_url());
            values.put("like_num", activitySetInfoBeen.getLike_num());
            values.put("article_num", activitySetInfoBeen.getArticle_num());
            values.put("user_id", activitySetInfoBeen.getUser_id());
            values.put("nickname", activitySetInfoBeen
                    .getNickname());
            values.put("sex", activitySetInfoBeen
                    .getSex());
            values.put("avatar", activitySetInfoBeen
                    .getAvatar());
            values.put("label", activitySetInfoBeen
                    .getLabel());
            values.put("content", activitySetInfoBeen
                    .getContent());
            values.put("time_range", activitySetInfoBeen.getTime_range());
            values.put("status_code", activitySetInfoBeen.getStatus_code());
            values.put("status_text", activitySetInfoBeen.getStatus_text());
            values.put("read_num", activitySetInfoBeen.getReadNum());
            values.put("add_time", activitySetInfoBeen.getAdd_time());
        } else {
            values.put("title", activitySetInfoBeen.getTitle());
            values.put("cover_img_url", activitySetInfoBeen.getCover_img_url());
            values.put("like_num", activitySetInfoBeen.getLike_num());
            values.put("article_num", activitySetInfoBeen.getArticle_num());
            values.put("user_id", activitySetInfoBeen.getUser_id());
            values.put("nickname", activitySetInfoBeen.getNickname());
            values.put("sex", activitySetInfoBeen.getSex());
            values.put("avatar", activitySetInfoBeen.getAvatar());
            values.put("label", activitySetInfoBeen.getLabel());
            values.put("content", activitySetInfoBeen.getContent());
            values.put("time_range", activitySetInfoBeen.getTime_range());
            values.put("status_code", activitySetInfoBeen.getStatus_code());
            values.put("status_text", activitySetInfoBeen.getStatus_text());
            values.put("read_num", activitySetInfoBeen.getReadNum());
            values.put("add_time", activitySetInfoBeen.getAdd_time());
        }
        return values;
    }

    @Override
    protected ActivitySetInfoBeen parseValuesData(Cursor cursor) {
        ActivitySetInfoBeen activitySetInfoBeen = new ActivitySetInfoBeen();
        // The id column is never written by parseValuesCV; it is only read back here.
        activitySetInfoBeen.setId(cursor.getLong(cursor
                .getColumnIndex("id")));
        activitySetInfoBeen.setTopic_id(cursor.getString(cursor
                .getColumnIndex("topic_id")));
        activitySetInfoBeen.setTitle(cursor.getString(cursor
                .getColumnIndex("title")));
        activitySetInfoBeen.setCover_img_url(cursor.getString(cursor
                .getColumnIndex("cover_img_url")));
        activitySetInfoBeen.setLike_num(cursor.getLong(cursor
                .getColumnIndex("like_num")));
        activitySetInfoBeen.setArticle_num(cursor.getLong(cursor
                .getColumnIndex("article_num")));
        activitySetInfoBeen.setUser_id(cursor.getString(cursor
                .getColumnIndex("user_id")));
        activitySetInfoBeen.setNickname(cursor.getString(cursor
                .getColumnIndex("nickname")));
        activitySetInfoBeen.setSex(cursor.getString(cursor
                .getColumnIndex("sex")));
        activitySetInfoBeen.setAvatar(cursor.getString(cursor
                .getColumnIndex("avatar")));
        activitySetInfoBeen.setLabel(cursor.getString(cursor
                .getColumnIndex("label")));
        activitySetInfoBeen.setContent(cursor.getString(cursor
                .getColumnIndex("content")));
        activitySetInfoBeen.setTime_range(cursor.getString(cursor
                .getColumnIndex("time_range")));
        activitySetInfoBeen.setStatus_text(cursor.getString(cursor
                .getColumnIndex("status_text")));
        activitySetInfoBeen.setStatus_code(cursor.getInt(cursor.getColumnIndex("status_code")));
        // read_num is read with getString, so the bean receives it as text.
        activitySetInfoBeen.setReadNum(cursor.getString(cursor.getColumnIndex("read_num")));
        activitySetInfoBeen.setAdd_time(cursor.getLong(cursor.getColumnIndex("add_time")));
        return activitySetInfoBeen;
    }

    /**
     * 更新或插入数据
     */
    public void updateOrInsert(List<ActivitySetInfoBeen> activitySetInfoBeens) {
        // Null or empty lists return before the database is opened.
        if (activitySetInfoBeens == null || activitySetInfoBeens.size() <= 0) {
            return;
        }
        db = getWritableDatabase();
        if (db == null) {
            return;
        }
        Cursor cursor = null;
        try {
            // One transaction covers the whole list: any exception skips setTransactionSuccessful,
            // so endTransaction rolls back every row written in this call.
            db.beginTransaction();
            for (ActivitySetInfoBeen info : activitySetInfoBeens) {
                // Looks up each bean by its single topic_id; zero matching rows means insert,
                // otherwise update.
                cursor = queryByIds(db, info.getTopic_id());
                if (cursor.getCount() == 0) {
                    //插入
                    insert(db, parseValuesCV(info, true));
                } else {
                    update(db, info, parseValuesCV(info, false));
                }
                cursor.close();
                // Nulled after closing so the catch block does not close the same cursor a second
                // time.
                cursor = null;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Closes the cursor left open when the failure came between the query and the close
            // above.
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            // Runs after a failure too, ending the transaction before the database is closed; the
            // exception is printed, not rethrown, so callers cannot tell whether anything was
            // stored.
            db.endTransaction();
            closeDatabase();
        }
    }


    /**
     * 数据储存 或者表中有就更新
     */
    public void updateOrInsert(ActivitySetInfoBeen activitySetInfoBeen) {
        // Unlike the list version there is no transaction: the lookup and the insert or update run
        // as separate statements.
        if (activitySetInfoBeen != null) {
            db = getWritableDatabase();
            if (db != null) {
                Cursor cursor = null;
                try {
                    cursor = queryByIds(db, activitySetInfoBeen.getTopic_id());
                    if (cursor.getCount() == 0) {
                        //插入
                        insert(db, parseValuesCV(activitySetInfoBeen, true));
                    } else {
                        update(db, activitySetInfoBeen, parseValuesCV(activitySetInfoBeen, false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    closeDatabase();
                }
            }
        }
    }


    /**
     * 更新数据
     */
    public void update(ActivitySetInfoBeen activitySetInfoBeen) {
        // Only changes an existing row; when no row has this topic_id nothing is inserted and the
        // call has no effect.
        if (activitySetInfoBeen != null) {
            db = getWritableDatabase();
            if (db != null) {
                Cursor cursor = null;
                try {
                    cursor = queryByIds(db, activitySetInfoBeen.getTopic_id());
                    if (cursor.getCount() > 0) {
                        update(db, activitySetInfoBeen, parseValuesCV(activitySetInfoBeen, false));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    closeDatabase();
                }
            }
        }
    }

}
