/*
 * Stores chat messages for an Android messaging client in one SQLite file, im.db, inside a
 * directory the caller gives. Each conversation has its own table named CHAT_<id> or GROUP_<id>,
 * and a tb_readed table maps a receiver id to a last-read message id. Public methods that reach
 * the database do so under dbLock and get their table through openTable, which reuses one shared
 * connection and adds any missing columns. Whole-conversation reads go through loadMessages, which
 * keeps per-table arrays in entryCache, and writes to conversation tables call updateCache with
 * null so the next load queries again. getConversations scans sqlite_master to build
 * per-conversation summaries holding the latest message and the unread count.
 */
package app.im.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.imsdk.mqtt.entity.ChatMessage;

/**
 * All members are static, so this state is shared by the whole process. Locks are taken in the
 * order dbLock, then the class monitor (held by openTable and openReadedDatabase), then cacheLock.
 * loadMessages nests cacheLock inside dbLock, so code that took dbLock while already holding
 * cacheLock could deadlock against it.
 */
public class ChatDatabase {
    static final String TAG = "c";
    /**
     * The one open connection shared by all methods. openDatabase closes it and opens another when
     * called with a different directory, so only one directory's database is open at a time.
     */
    private static SQLiteDatabase cachedDatabase = null;
    /**
     * Directory the cached connection belongs to. It is set only after a successful open and
     * compared with equals against each caller's dir.
     */
    private static String cachedPath = null;
    /**
     * Guards entryCache in getCachedMessages and updateCache, and around the check, query and
     * store steps of loadMessages.
     */
    private static final Object cacheLock = new Object();
    /**
     * Serializes the database operations. existsById and existsMsgId do not take it themselves but
     * reach it through loadMessages.
     */
    private static final Object dbLock = new Object();
    /**
     * Holds one entry per table name and is searched linearly. Entries are never removed, and an
     * entry whose messages field is null counts as absent, which is how writes mark a table stale.
     */
    public static ArrayList<CacheEntry> entryCache = new ArrayList<>();

    /**
     * Pairs a table name with the array last loaded for it. getCachedMessages hands the array out
     * by reference.
     */
    private static class CacheEntry {
        public String tableName;
        public ChatMessage[] messages;

        public CacheEntry(String tableName, ChatMessage[] messages) {
            this.tableName = tableName;
            this.messages = messages;
        }
    }

    /**
     * Sets read_status to 1 on the rows that loadMessages returns for the conversation, so only
     * the rows that load covers are touched: the cached array, or up to 1000 rows from
     * queryMessages. Returns true after the batch commits. Returns false on blank arguments, a
     * directory that can't be made, an empty conversation, or a connection already held by a
     * transaction.
     */
    public static boolean markAsRead(String dir, String fromid, String msgType) {
        String sql = "";
        synchronized (dbLock) {
            if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(fromid)) {
                File dirfile = new File(dir);
                if (!dirfile.exists() && !dirfile.mkdirs()) {
                    return false;
                } else {
                    // Uses the same naming as tableName(fromid, msgType): "group" gives the GROUP_
                    // prefix, and any other msgType gives CHAT_.
                    String tableName = "CHAT_" + fromid;
                    if ("group".equals(msgType)) {
                        tableName = "GROUP_" + fromid;
                    }
                    SQLiteDatabase db = openTable(dir, tableName);
                    if (db != null) {
                        // Loaded after openTable, so every column exists by then. The rows come
                        // from the cache when a fresh entry is present, otherwise from the
                        // database.
                        ChatMessage[] messages = loadMessages(dir, fromid, msgType);
                        if (messages != null && messages.length != 0) {
                            // The update batch starts only when no transaction holds the
                            // connection. Otherwise nothing is written and false is returned with
                            // the connection left open.
                            if (!db.isDbLockedByOtherThreads() && !db.isDbLockedByCurrentThread()) {
                                db.beginTransaction();
                                for (int i = 0; i < messages.length; ++i) {
                                    ChatMessage message = messages[i];
                                    // Rows without a msgId or a sender are left as they are.
                                    if (message != null && !TextUtils.isEmpty(message.msgId)
                                            && !TextUtils.isEmpty(message.sender)) {
                                        // The _id value is a long taken from the row, so it is
                                        // appended unquoted. Each statement runs on its own inside
                                        // the surrounding transaction.
                                        sql = "update " + quoteIdentifier(tableName) + " set " + "read_status" + "=" + "'1'";
                                        sql += " where _id=" + message.id;
                                        // A failing row is logged and skipped, so the transaction
                                        // still commits the other rows.
                                        try {
                                            db.execSQL(sql);
                                        } catch (SQLiteException e) {
                                            Log.v(TAG, e.getMessage());
                                        }
                                    }
                                }
                                db.setTransactionSuccessful();
                                db.endTransaction();
                                // Marks the cache entry stale, so the next loadMessages reads the
                                // new read_status from the database.
                                updateCache(tableName, null);
                                return true;
                            } else {
                                Log.v(TAG,
                                        "isDbLockedByOtherThreads: " + db.isDbLockedByOtherThreads()
                                        + "  isDbLockedByOtherThreads: " + db.isDbLockedByCurrentThread());
                                return false;
                            }
                        } else {
                            // Closes the shared connection. On the next call openDatabase finds it
                            // closed and opens a new one.
                            if (db.isOpen()) {
                                db.close();
                            }
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Sets withdrawed to 1 on every row whose msg_id equals msgId. chatSignature is used as the
     * full table name with no CHAT_ or GROUP_ prefix added, so callers pass a name of the kind
     * tableName returns. Unlike the writers, this method does not create the directory. It returns
     * true even when no row matched, because the update count is not checked.
     */
    public static boolean withdrawMessage(String msgId, String dir, String chatSignature) {
        synchronized (dbLock) {
            if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(chatSignature) && !TextUtils.isEmpty(msgId)) {
                File dirFile = new File(dir);
                if (!dirFile.exists()) {
                    return false;
                } else {
                    // openTable creates the table if it is missing, so a name with no table yet
                    // yields a new empty table and an update that changes nothing.
                    SQLiteDatabase db = openTable(dir, chatSignature);
                    if (db == null) {
                        return false;
                    } else {
                        try {
                            ContentValues values = new ContentValues();
                            values.put("withdrawed", Integer.valueOf(1));
                            if (TextUtils.isEmpty(msgId)) {
                                return false;
                            } else {
                                // msgId is bound as a selection argument, so its text needs no
                                // escaping.
                                db.update(quoteIdentifier(chatSignature), values, "msg_id=?", new String[]{"" + msgId});
                                updateCache(chatSignature, null);
                                return true;
                            }
                        } catch (Exception e) {
                            return false;
                        }
                    }
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Writes msg into the conversation table, returns the row id and also stores that id in
     * msg.id. The result is msg.id when a row with that _id exists, which is updated in place. It
     * is -1 when the msg_id is already stored; nothing is written and msg.id becomes -1. Otherwise
     * it is the id from insert, which is -1 if the insert fails. msg must be non-null, since
     * msg.to is read before the try. A null msg.type throws inside the try and yields -1.
     */
    public static long saveMessage(ChatMessage msg, String dir, String chatSignature) {
        synchronized (dbLock) {
            if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(chatSignature)) {
                File dirFile = new File(dir);
                if (!dirFile.exists() && !dirFile.mkdirs()) {
                    return -1L;
                } else {
                    String tableName = "CHAT_" + chatSignature;
                    // Here msg.to holds the chat kind: "group" selects the GROUP_ table and
                    // anything else the CHAT_ one. This matches tableName(chatSignature, msg.to),
                    // which the existence checks below use.
                    if ("group".equals(msg.to)) {
                        tableName = "GROUP_" + chatSignature;
                    }
                    SQLiteDatabase db = openTable(dir, tableName);
                    if (db == null) {
                        return -1L;
                    } else {
                        try {
                            // Type-specific columns are put only for the matching type, so on an
                            // update any column not put keeps its stored value.
                            ContentValues values = new ContentValues();
                            values.put("msg_id", msg.msgId);
                            values.put("from_", msg.from);
                            values.put("peer", msg.peer);
                            values.put("sender", msg.sender);
                            values.put("time", Long.valueOf(msg.time));
                            values.put("to_", msg.to);
                            values.put("type", msg.type);
                            values.put("extra", msg.extra);
                            values.put("notify_addon", msg.notifyAddon);
                            values.put("msg_own_type", Integer.valueOf(msg.direction));
                            values.put("user_id", msg.userId);
                            values.put("send_status", Integer.valueOf(msg.sendStatus));
                            values.put("read_status", Integer.valueOf(msg.readStatus));
                            values.put("sound_read_status", Integer.valueOf(msg.soundReadStatus));
                            // Flags are stored as 1 or 0, and cursorToMessages reads a flag back
                            // as true only when the value is exactly 1.
                            values.put("read_destory", Integer.valueOf(msg.readDestroy ? 1 : 0));
                            values.put("destoryed", Integer.valueOf(msg.destroyed ? 1 : 0));
                            values.put("withdrawed", Boolean.valueOf(msg.withdrawn));
                            if (msg.type.equals("text"))
                                values.put("text_content", msg.text);
                            if (msg.type.equals("gift"))
                                values.put("gift_id", msg.giftId);
                            if (msg.type.equals("draft"))
                                values.put("text_content", msg.text);
                            if (msg.type.equals("tips"))
                                values.put("tips_content", msg.tipsContent);
                            if (msg.type.equals("image")) {
                                values.put("img_thumb", msg.imgThumb);
                                values.put("img_url", msg.imgUrl);
                                values.put("img_thumb_path", msg.imgThumbPath);
                                values.put("img_path", msg.imgPath);
                            }
                            if (msg.type.equals("sound")) {
                                values.put("sound_url", msg.soundUrl);
                                values.put("sound_path", msg.soundPath);
                                values.put("sound_length", Integer.valueOf(msg.soundLength));
                            }
                            if (msg.type.equals("video")) {
                                values.put("original_video_path", msg.originalVideoPath);
                                values.put("video_url", msg.videoUrl);
                                values.put("video_path", msg.videoPath);
                                values.put("video_shortcut", msg.videoShortcut);
                                values.put("video_shortcut_path", msg.videoShortcutPath);
                            }

                            if (msg.type.equals("custom")) {
                                values.put("custom_type", msg.customType);
                                values.put("custom_content", msg.customContent);
                            }
                            // Both checks below search the array from loadMessages, which holds at
                            // most the 1000 rows queryMessages returns, not the whole table.
                            long id;
                            // Update a row that is already stored under this local id,
                            // skip a message whose msg_id is already stored, otherwise insert.
                            if (existsById(dir, chatSignature, msg.to, msg.id)) {
                                db.update(quoteIdentifier(tableName), values, "_id=?", new String[]{"" + msg.id});
                                id = msg.id;
                            } else {
                                if (existsMsgId(dir, chatSignature, msg.to, msg.msgId)) {
                                    id = -1L;
                                    Log.v("mqtt", "msg_id exsit");
                                } else {
                                    id = db.insert(quoteIdentifier(tableName), null, values);
                                }
                            }
                            // Runs on every path, including the duplicate case where nothing was
                            // written, and leaves the entry stale.
                            updateCache(tableName, null);
                            msg.id = id;
                            return id;
                        } catch (Exception e) {
                            return -1L;
                        }
                    }
                }
            } else {
                return -1L;
            }
        }
    }

    /**
     * Records msgId as the last message read for cirCleId in tb_readed. receiver_id is UNIQUE, so
     * replace removes any existing row for that receiver and inserts a new one, and each receiver
     * keeps at most one row. msgId may be null. Any failure returns silently.
     */
    public static void saveReadedMsgId(String dir, String cirCleId, String msgId) {
        synchronized (dbLock) {
            if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(cirCleId)) {
                File dirfile = new File(dir);
                if (!dirfile.exists() && !dirfile.mkdirs()) {
                    return;
                }

                SQLiteDatabase db = openReadedDatabase(dir);
                if (db != null) {
                    try {
                        ContentValues values = new ContentValues();
                        values.put("receiver_id", cirCleId);
                        values.put("readed_msg_id", msgId);
                        db.replace("tb_readed", null, values);
                    } catch (Exception e) {
                        return;
                    }
                }

            }
        }
    }

    /**
     * Creates the table with the full column set if it is absent, then adds each listed column the
     * table lacks. Returns true only when at least one ALTER ran, which tells openTable to reopen
     * the connection. Returns false when nothing changed, including for a just-created table that
     * already has every column, and on any exception.
     */
    private static boolean ensureMessageTable(SQLiteDatabase db, String table) {
        boolean ret = false;

        try {
            // The name is quoted once here, and every statement below uses the quoted form.
            table = quoteIdentifier(table);
            String sql = "CREATE TABLE IF NOT EXISTS " + table;
            sql += "(_id INTEGER PRIMARY KEY AUTOINCREMENT , msg_id varchar , from_ varchar, peer varchar, sender varchar, time integer, to_ varchar, type integer, extra varchar,msg_own_type varchar, user_id varchar, send_status integer, read_status integer, sound_read_status integer, notify_addon varchar, text_content varchar, gift_id varchar, tips_content varchar, img_url varchar, img_thumb varchar, img_path varchar, img_thumb_path varchar, sound_url varchar, sound_path varchar, sound_length integer, video_url varchar, video_path varchar, video_shortcut varchar, video_shortcut_path varchar, original_video_path varchar, custom_type varchar, custom_content varchar, sys_content varchar, read_destory integer,destoryed integer,withdrawed integer)";
            db.execSQL(sql);

            // A query that matches no rows still reports its column names, so this works on an
            // empty table.
            Cursor c = db.query(table, (String[]) null, (String) null, (String[]) null, (String) null,
                    (String) null, (String) null);
            String[] needAppendColumns = c.getColumnNames();
            c.close();
            // The names are joined as, for example, "_id,msg_id,from_,". Each check below is a
            // substring search in this string, so a name also counts as present when it appears
            // inside a longer one, such as _id inside msg_id.
            String columns = "";
            if (needAppendColumns != null) {
                for (int i = 0; i < needAppendColumns.length; ++i) {
                    String column = needAppendColumns[i];
                    columns = columns + column + ",";
                }
            }

            if (columns.indexOf("_id") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD _id integer");
                ret = true;
            }

            if (columns.indexOf("msg_id") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD msg_id varchar");
                ret = true;
            }

            if (columns.indexOf("from_") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD from_ varchar");
                ret = true;
            }

            if (columns.indexOf("peer") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD peer varchar");
                ret = true;
            }

            if (columns.indexOf("sender") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD sender varchar");
                ret = true;
            }

            if (columns.indexOf("time") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD time integer");
                ret = true;
            }

            if (columns.indexOf("to_") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD to_ varchar");
                ret = true;
            }

            if (columns.indexOf("type") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD type integer");
                ret = true;
            }

            if (columns.indexOf("extra") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD extra varchar");
                ret = true;
            }

            if (columns.indexOf("notify_addon") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD notify_addon varchar");
                ret = true;
            }

            if (columns.indexOf("withdrawed") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD withdrawed integer");
                ret = true;
            }

            if (columns.indexOf("msg_own_type") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD msg_own_type varchar");
                ret = true;
            }

            if (columns.indexOf("user_id") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD user_id varchar");
                ret = true;
            }

            if (columns.indexOf("send_status") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD send_status integer");
                ret = true;
            }

            if (columns.indexOf("read_status") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD read_status integer");
                ret = true;
            }

            if (columns.indexOf("sound_read_status") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD sound_read_status integer");
                ret = true;
            }

            if (columns.indexOf("destoryed") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD destoryed integer");
                ret = true;
            }

            if (columns.indexOf("read_destory") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD read_destory integer");
                ret = true;
            }

            if (columns.indexOf("text_content") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD text_content varchar");
                ret = true;
            }

            if (columns.indexOf("gift_id") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD gift_id varchar");
                ret = true;
            }

            if (columns.indexOf("img_url") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD img_url varchar");
                ret = true;
            }

            if (columns.indexOf("img_thumb") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD img_thumb varchar");
                ret = true;
            }

            if (columns.indexOf("img_path") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD img_path varchar");
                ret = true;
            }

            if (columns.indexOf("img_thumb_path") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD img_thumb_path varchar");
                ret = true;
            }

            if (columns.indexOf("sound_url") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD sound_url varchar");
                ret = true;
            }

            if (columns.indexOf("sound_path") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD sound_path varchar");
                ret = true;
            }

            if (columns.indexOf("sound_length") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD sound_length integer");
                ret = true;
            }

            if (columns.indexOf("video_url") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD video_url varchar");
                ret = true;
            }

            if (columns.indexOf("video_path") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD video_path varchar");
                ret = true;
            }

            if (columns.indexOf("original_video_path") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD original_video_path varchar");
                ret = true;
            }

            if (columns.indexOf("video_shortcut") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD video_shortcut varchar");
                ret = true;
            }

            if (columns.indexOf("video_shortcut_path") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD video_shortcut_path varchar");
                ret = true;
            }

            if (columns.indexOf("custom_type") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD custom_type varchar");
                ret = true;
            }

            if (columns.indexOf("custom_content") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD custom_content varchar");
                ret = true;
            }

            if (columns.indexOf("sys_content") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD sys_content varchar");
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Uses the same create-then-add-columns approach for tb_readed. It returns true whenever no
     * exception occurs, whether or not a column was added, so it never leads to a reopen.
     */
    private static boolean ensureReadedTable(SQLiteDatabase db) {
        boolean ret = false;

        try {
            String table = "tb_readed";
            String sql = "CREATE TABLE IF NOT EXISTS " + table;
            // The UNIQUE constraint on receiver_id is what lets saveReadedMsgId use replace to
            // keep one row per receiver.
            sql += "(_id INTEGER PRIMARY KEY AUTOINCREMENT , receiver_id varchar UNIQUE, readed_msg_id varchar)";
            db.execSQL(sql);

            Cursor c = db.query(table, (String[]) null, (String) null, (String[]) null, (String) null, (String) null,
                    (String) null);
            String[] needAppendColumns = c.getColumnNames();
            c.close();
            String columns = "";
            if (needAppendColumns != null) {
                for (int i = 0; i < needAppendColumns.length; ++i) {
                    String column = needAppendColumns[i];
                    columns = columns + column + ",";
                }
            }

            if (columns.indexOf("_id") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD _id integer");
            }

            if (columns.indexOf("receiver_id") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD receiver_id varchar UNIQUE");
            }

            if (columns.indexOf("readed_msg_id") < 0) {
                db.execSQL("ALTER TABLE " + table + " ADD readed_msg_id varchar");
            }

            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true when any row in the peer's table has tips_content exactly equal to tipsContent.
     * Passing "client" as the type always selects the CHAT_ form of the table. The directory must
     * already exist. openTable creates the table if it is missing, and the result is then false.
     */
    public static boolean hasTipsContent(String dir, String peer, String tipsContent) {
        synchronized (dbLock) {
            if (dir != null && !TextUtils.isEmpty(tipsContent)) {
                File dirFile = new File(dir);
                if (dirFile.exists() && dirFile.isDirectory()) {
                    String tableName = tableName(peer, "client");
                    SQLiteDatabase db = openTable(dir, tableName);
                    if (db == null) {
                        return false;
                    } else {
                        String sql = "select * from " + quoteIdentifier(tableName) + " where tips_content=?";
                        try {
                            // tipsContent is bound as an argument, and only the row count is read
                            // before the cursor is closed.
                            Cursor cursor = db.rawQuery(sql, new String[]{tipsContent});
                            if (cursor.getCount() > 0) {
                                cursor.close();
                                cursor = null;
                                return true;
                            } else {
                                cursor.close();
                                cursor = null;
                                return false;
                            }
                        } catch (Exception e) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Maps the id and type to a table name with tableName, for example ("7", "group") to GROUP_7,
     * then empties that table through deleteTable.
     */
    public static boolean deleteConversation(String dir, String fromid, String msgType) {
        String tableName = tableName(fromid, msgType);
        return deleteTable(dir, tableName);
    }

    /**
     * Deletes all rows but keeps the table. It still appears in sqlite_master, and
     * getConversations then skips it because queryMessages returns null. The cache entry is marked
     * stale.
     */
    public static boolean deleteTable(String dir, String tableName) {
        synchronized (dbLock) {
            if (dir == null) {
                return false;
            } else {
                File dirf = new File(dir);
                if (dirf.exists() && dirf.isDirectory()) {
                    // openTable creates the table if it is missing, so emptying a conversation
                    // that never existed leaves an empty table behind.
                    SQLiteDatabase db = openTable(dir, tableName);
                    if (db == null) {
                        return false;
                    } else {
                        try {
                            // With a null where clause and no arguments, every row is removed.
                            db.delete(quoteIdentifier(tableName), (String) null, (String[]) null);
                            updateCache(tableName, null);
                        } catch (Exception e) {
                            return false;
                        } finally {
                            dirf.deleteOnExit();
                        }

                        return true;
                    }
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Builds a ChatMessage from each row by matching column names, so whatever column set the
     * cursor returns is handled and unknown columns are ignored. Rows with an empty sender or a
     * time of 0 or less are dropped, so the list can be shorter than the cursor. This method only
     * moves the cursor from the first row to the end; the caller closes it.
     */
    private static ArrayList<ChatMessage> cursorToMessages(Cursor c) {
        ArrayList<ChatMessage> list = new ArrayList<>();

        for (c.moveToFirst(); !c.isAfterLast(); ) {
            int count = c.getColumnCount();
            ChatMessage item = new ChatMessage();

            for (int i = 0; i < count; ++i) {
                String columnName = c.getColumnName(i);
                if (columnName.equals("_id")) {
                    item.id = c.getInt(i);
                }

                if (columnName.equals("msg_id")) {
                    item.msgId = c.getString(i);
                }

                if (columnName.equals("from_")) {
                    item.from = c.getString(i);
                }

                if (columnName.equals("peer")) {
                    item.peer = c.getString(i);
                }

                if (columnName.equals("sender")) {
                    item.sender = c.getString(i);
                }

                if (columnName.equals("time")) {
                    item.time = c.getLong(i);
                }

                if (columnName.equals("to_")) {
                    item.to = c.getString(i);
                }

                if (columnName.equals("type")) {
                    // type is copied into both the type and msgType fields.
                    item.type = item.msgType = c.getString(i);
                }

                if (columnName.equals("extra")) {
                    item.extra = c.getString(i);
                }

                if (columnName.equals("notify_addon")) {
                }

                if (columnName.equals("text_content")) {
                    item.text = c.getString(i);
                }

                if (columnName.equals("gift_id")) {
                    item.giftId = c.getString(i);
                }

                if (columnName.equals("tips_content")) {
                    item.tipsContent = c.getString(i);
                }

                if (columnName.equals("img_url")) {
                    item.imgUrl = c.getString(i);
                }

                if (columnName.equals("img_thumb")) {
                    item.imgThumb = c.getString(i);
                }

                if (columnName.equals("img_thumb_path")) {
                    item.imgThumbPath = c.getString(i);
                }

                if (columnName.equals("img_path")) {
                    item.imgPath = c.getString(i);
                }

                if (columnName.equals("sound_url")) {
                    item.soundUrl = c.getString(i);
                }

                if (columnName.equals("sound_path")) {
                    item.soundPath = c.getString(i);
                }

                if (columnName.equals("sound_length")) {
                    item.soundLength = c.getInt(i);
                }

                if (columnName.equals("original_video_path")) {
                    item.originalVideoPath = c.getString(i);
                }

                if (columnName.equals("video_url")) {
                    item.videoUrl = c.getString(i);
                }

                if (columnName.equals("video_path")) {
                    item.videoPath = c.getString(i);
                }

                if (columnName.equals("video_shortcut")) {
                    item.videoShortcut = c.getString(i);
                }

                if (columnName.equals("video_shortcut_path")) {
                    item.videoShortcutPath = c.getString(i);
                }

                if (columnName.equals("custom_type")) {
                    item.customType = c.getString(i);
                }

                if (columnName.equals("custom_content")) {
                    item.customContent = c.getString(i);
                }

                if (columnName.equals("sys_content")) {
                    item.sysContent = c.getString(i);
                }

                if (columnName.equals("msg_own_type")) {
                    item.direction = c.getInt(i);
                }

                if (columnName.equals("user_id")) {
                    item.userId = c.getString(i);
                }

                if (columnName.equals("send_status")) {
                    item.sendStatus = c.getInt(i);
                }

                if (columnName.equals("read_status")) {
                    item.readStatus = c.getInt(i);
                }

                if (columnName.equals("sound_read_status")) {
                    item.soundReadStatus = c.getInt(i);
                }

                if (columnName.equals("read_destory")) {
                    item.readDestroy = c.getInt(i) == 1;
                }

                if (columnName.equals("destoryed")) {
                    item.destroyed = c.getInt(i) == 1;
                }

                if (columnName.equals("withdrawed")) {
                    item.withdrawn = c.getInt(i) == 1;
                }
            }

            // Because of this filter, the count(*) in queryMessages can exceed the number of
            // messages returned.
            if (!TextUtils.isEmpty(item.sender) && item.time > 0L) {
                list.add(item);
            }

            c.moveToNext();
        }

        return list;
    }

    /**
     * Deletes the row with item.id from the table named from item.userId and item.to, so userId
     * must be the id the conversation table was created under. Returns true once the delete runs,
     * whether or not a row matched. Returns false on a null dir or item, or a directory that does
     * not exist.
     */
    public static boolean deleteMessage(ChatMessage item, String dir) {
        synchronized (dbLock) {
            SQLiteDatabase db = null;
            if (dir == null) {
                return false;
            } else {
                File dirf = new File(dir);
                if (item != null && dirf.exists() && dirf.isDirectory()) {
                    String tableName = tableName(item.userId, item.to);
                    db = openTable(dir, tableName);
                    if (db == null) {
                        return false;
                    } else {
                        try {
                            // The id is bound as a string argument, and SQLite compares it against
                            // the integer _id column.
                            db.delete(quoteIdentifier(tableName), "_id=?", new String[]{String.valueOf(item.id)});
                            updateCache(tableName, null);
                        } catch (Exception e) {
                            return false;
                        }

                        return true;
                    }
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Reports whether any loaded row has an _id equal to id, and a non-positive id is never found.
     * It uses the cached array when that is fresh, otherwise loadMessages, which takes dbLock.
     * Only the rows that load covers are searched.
     */
    public static boolean existsById(String dir, String fromid, String msgType, long id) {
        if (id <= 0L) {
            return false;
        } else {
            String tableNameX = tableName(fromid, msgType);
            ChatMessage[] cache = getCachedMessages(tableNameX);
            if (cache == null) {
                cache = loadMessages(dir, fromid, msgType);
            }

            if (cache != null) {
                for (int i = 0; i < cache.length; ++i) {
                    if (cache[i].id != 0L && cache[i].id == id) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Does the same lookup as existsById but compares msgId with equals. An empty msgId is never
     * found, and rows without a msgId are skipped.
     */
    public static boolean existsMsgId(String dir, String fromid, String msgType, String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return false;
        } else {
            String tableNameX = tableName(fromid, msgType);
            ChatMessage[] cache = getCachedMessages(tableNameX);
            if (cache == null) {
                cache = loadMessages(dir, fromid, msgType);
            }

            if (cache != null) {
                for (int i = 0; i < cache.length; ++i) {
                    if (!TextUtils.isEmpty(cache[i].msgId) && cache[i].msgId.equals(msgId)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Builds one Conversation for each CHAT_ or GROUP_ table for which queryMessages returns rows,
     * in table-name order. Returns null for a blank or missing directory or a database that won't
     * open. An exception while summarizing one table, such as a row with a null type, skips only
     * that table.
     */
    public static ChatDatabase.Conversation[] getConversations(String dir) {
        synchronized (dbLock) {
            if (TextUtils.isEmpty(dir)) {
                return null;
            } else {
                File file = new File(dir);
                if (!file.exists()) {
                    return null;
                } else {
                    SQLiteDatabase db = openDatabase(dir);
                    if (db == null) {
                        return null;
                    } else {
                        ArrayList<Conversation> convs = new ArrayList<>();
                        ArrayList<String> tables = new ArrayList<>();
                        // All table names are collected and the cursor is closed before any table
                        // is queried.
                        String query = "select name from sqlite_master where type=\'table\' order by name";
                        Cursor temp = db.rawQuery(query, null);

                        try {
                            while (temp.moveToNext()) {
                                tables.add(temp.getString(0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            temp.close();
                        }

                        Iterator<String> iterator = tables.iterator();

                        while (iterator.hasNext()) {
                            String item = iterator.next();
                            if (item.startsWith("CHAT_") || item.startsWith("GROUP_")) {
                                try {
                                    // Reads at most 500 rows through queryMessages. That call goes
                                    // through openTable, so it may add missing columns to each
                                    // table as a side effect.
                                    ChatMessage[] messages = queryMessages(dir, item, 0, 500);
                                    if (messages != null) {
                                        ChatDatabase.Conversation c = new ChatDatabase.Conversation();
                                        // Arrays.asList is backed by messages, so sorting the list
                                        // sorts messages in place by ascending time. After that,
                                        // unreadArray.get(i) and messages[i] are the same element.
                                        List<ChatMessage> unreadArray = Arrays.asList(messages);
                                        Collections.sort(unreadArray, new Comparator<ChatMessage>() {
                                            @Override
                                            public int compare(ChatMessage o1, ChatMessage o2) {
                                                return o1.time > o2.time ? 1 : (o1.time == o2.time ? 0 : -1);
                                            }
                                        });

                                        // Walks back from the newest row and takes the first one
                                        // that is not a sysmsg or tips, so system notices are
                                        // never chosen here.
                                        for (int i = unreadArray.size() - 1; i >= 0; --i) {
                                            if (!unreadArray.get(i).type.equals("sysmsg")
                                                    && !unreadArray.get(i).type.equals("tips")) {
                                                c.lastMessage = unreadArray.get(i);
                                                break;
                                            }
                                        }

                                        c.unreadMessages = new ArrayList<>();

                                        for (int i = 0; i < messages.length; ++i) {
                                            if (!unreadArray.get(i).type.equals("sysmsg")
                                                    && !unreadArray.get(i).type.equals("tips")) {
                                                // Unread means readStatus 0 and direction 2, and
                                                // only within the newest 500 rows.
                                                if (unreadArray.get(i).readStatus == 0
                                                        && unreadArray.get(i).direction == 2) {
                                                    ++c.unreadCount;
                                                    c.unreadMessages.add(unreadArray.get(i));
                                                }
                                            }

                                            // A draft replaces lastMessage. Because this walk goes
                                            // from oldest to newest, the newest draft wins even
                                            // when newer real messages exist. Example: rows text
                                            // at time 1, draft at time 2 and text at time 3 first
                                            // give the time-3 text, then the draft replaces it.
                                            if (unreadArray.get(i).type.equals("draft")) {
                                                c.lastMessage = unreadArray.get(i);
                                            }
                                        }

                                        // chatType stays "client" unless the last message's to
                                        // field is "group". The target is peer for groups and
                                        // userId otherwise. It stays null when every row is a
                                        // sysmsg or tips and there is no draft.
                                        if (c.lastMessage != null) {
                                            if ("group".equals(c.lastMessage.to)) {
                                                c.chatType = "group";
                                                c.targetId = c.lastMessage.peer;
                                            } else {
                                                c.targetId = c.lastMessage.userId;
                                            }
                                        }

                                        convs.add(c);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return convs.toArray(new ChatDatabase.Conversation[convs.size()]);
                    }
                }
            }
        }
    }

    /**
     * Filters the result of getConversations. It drops any conversation without a lastMessage and
     * any whose lastMessage.extra parses as JSON with type equal to "sayHello". An extra that is
     * empty or not valid JSON keeps the conversation. Returns null only when getConversations
     * does, otherwise a possibly empty array.
     */
    public static ChatDatabase.Conversation[] getVisibleConversations(String dir) {
        ChatDatabase.Conversation[] oldcs = getConversations(dir);
        ArrayList<Conversation> cs = new ArrayList<>();
        if (oldcs != null && oldcs.length >= 0) {
            Conversation[] conversations = oldcs;
            int length = oldcs.length;

            for (int i = 0; i < length; ++i) {
                ChatDatabase.Conversation item = conversations[i];
                if (item.lastMessage != null) {
                    boolean isVisible = true;
                    if (!TextUtils.isEmpty(item.lastMessage.extra)) {
                        try {
                            JSONObject extraJson = new JSONObject(item.lastMessage.extra);
                            if (extraJson.has("type") && "sayHello".equals(extraJson.getString("type"))) {
                                isVisible = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isVisible = true;
                        }
                    }

                    if (isVisible) {
                        cs.add(item);
                    }
                }
            }
        } else {
            return null;
        }

        return cs.toArray(new ChatDatabase.Conversation[cs.size()]);
    }

    /**
     * Searches linearly by exact table name. Returns null both when no entry exists and when the
     * entry was marked stale with null.
     */
    private static ChatMessage[] getCachedMessages(String tableName) {
        synchronized (cacheLock) {
            Iterator<CacheEntry> iterator = entryCache.iterator();

            while (iterator.hasNext()) {
                ChatDatabase.CacheEntry entry = iterator.next();
                if (entry.tableName.equals(tableName)) {
                    return entry.messages;
                }
            }

            return null;
        }
    }

    /**
     * Returns the newest count rows with time at most lastTime, in ascending time order; a
     * lastTime of 0 or less means no time bound. Rows are sorted by time in SQL and the tail is
     * cut in Java, so the whole matching range is read first. Returns null when no rows survive
     * cursorToMessages, and an empty list when count is 0 or less. This method does not use
     * entryCache.
     */
    public static ArrayList<ChatMessage> loadRecentMessages(String dir, String fromid, String msgType, long lastTime,
                                                            int count) {
        synchronized (dbLock) {
            if (dir == null) {
                return null;
            } else {
                File dirf = new File(dir);
                if (!dirf.exists() && !dirf.mkdirs()) {
                    return null;
                } else {
                    String table = tableName(fromid, msgType);
                    SQLiteDatabase db = openTable(dir, table);
                    if (db == null) {
                        return null;
                    } else {
                        try {
                            String selection = null;
                            String[] selectionArgs = null;
                            if (lastTime > 0L) {
                                selection = "time<=?";
                                selectionArgs = new String[]{lastTime + ""};
                            }

                            Cursor c = db.query(quoteIdentifier(table), (String[]) null, selection, selectionArgs, (String) null,
                                    (String) null, "time", (String) null);
                            if (c == null) {
                                return null;
                            } else {
                                ArrayList<ChatMessage> ret = cursorToMessages(c);

                                c.close();
                                if (ret.size() <= 0) {
                                    return null;
                                } else {
                                    // Example: with 30 rows and count 20, start is 10 and the rows
                                    // at positions 10 to 29 are returned. With 5 rows and count
                                    // 20, start is clamped to 0 and all 5 are returned.
                                    int start = ret.size() - count;
                                    start = (start < 0) ? 0 : start;
                                    int end = ret.size();
                                    ArrayList<ChatMessage> result = new ArrayList<>();
                                    for (int i = start; i < end; i++) {
                                        result.add(ret.get(i));
                                    }
                                    return result;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns one page of rows from tableName as an array. Returns null when the table is empty,
     * the page is empty, every row is filtered out, or a query fails. tableName is used as given,
     * with no prefix added.
     */
    @Deprecated
    public static ChatMessage[] queryMessages(String dir, String tableName, int offset, int limit) {
        synchronized (dbLock) {
            if (dir == null) {
                return null;
            } else {
                File dirf = new File(dir);
                if (!dirf.exists() && !dirf.mkdirs()) {
                    return null;
                } else {
                    SQLiteDatabase db = openTable(dir, tableName);
                    if (db == null) {
                        return null;
                    } else {
                        try {
                            int total = 0;
                            // count(*) includes rows that cursorToMessages later drops, so page
                            // positions are counted over all rows.
                            Cursor countCursor = db.rawQuery("select count(*) from " + quoteIdentifier(tableName), null);
                            if (countCursor != null) {
                                countCursor.moveToFirst();
                                total = countCursor.getInt(0);
                                countCursor.close();
                            }

                            if (total == 0) {
                                return null;
                            } else {
                                // Used when offset is -1 or limit is not positive, and then means
                                // the first 1000 rows.
                                String limitStr = "1000";
                                if (offset != -1 && limit > 0 && total > 0) {
                                    // Take the page counted back from the newest rows
                                    int startPos = total - limit - offset;
                                    // Example: with total 10, limit 500 and offset 0, startPos is
                                    // -490, so limit becomes 10, startPos becomes 0 and the clause
                                    // is "0,10". With total 1200 the clause is "700,500". With
                                    // total 10, limit 5 and offset 20, limit drops to 0.
                                    if (startPos < 0) {
                                        limit += startPos;
                                        startPos = 0;
                                        if (limit < 0) {
                                            limit = 0;
                                        }
                                    }

                                    limitStr = startPos + "," + limit;
                                }

                                // Reached after clamping, as in the total-10, offset-20 case, or
                                // when a caller passes limit 0 together with offset -1.
                                if (limit == 0) {
                                    return null;
                                } else {
                                    // No ORDER BY is given, so the offset,count clause counts rows
                                    // in the order SQLite returns them for a plain table scan.
                                    Cursor c = db.query(quoteIdentifier(tableName), (String[]) null, (String) null, (String[]) null,
                                            (String) null, (String) null, (String) null, limitStr);
                                    if (c == null) {
                                        return null;
                                    } else {
                                        ArrayList<ChatMessage> list = cursorToMessages(c);
                                        c.close();
                                        if (list.size() <= 0) {
                                            return null;
                                        } else {
                                            return list.toArray(new ChatMessage[list.size()]);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the cached array for the conversation when a fresh entry exists. Otherwise it
     * queries up to 1000 rows through queryMessages and caches them. An empty table is not cached,
     * so every call for it queries again and returns null. The array returned is the same object
     * the cache holds.
     */
    public static ChatMessage[] loadMessages(String dir, String fromid, String msgType) {
        synchronized (dbLock) {
            if (dir == null) {
                return null;
            } else {
                File dirf = new File(dir);
                if (!dirf.exists() && !dirf.mkdirs()) {
                    return null;
                } else {
                    // Holding cacheLock across the check, the query and the store keeps these
                    // steps together, so no other cache update can come between them. dbLock is
                    // already held here, which fixes the order as dbLock then cacheLock.
                    synchronized (cacheLock) {
                        if (getCachedMessages(tableName(fromid, msgType)) != null) {
                            return getCachedMessages(tableName(fromid, msgType));
                        } else {
                            String table = tableName(fromid, msgType);
                            ChatMessage[] items = queryMessages(dir, table, 0, 1000);
                            if (items != null) {
                                updateCache(table, items);
                                return items;
                            } else {
                                return null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns readed_msg_id from the tb_readed row for cirCleId, or null when there is no such
     * row, the arguments are blank, or a query fails. receiver_id is UNIQUE, so at most one row
     * matches.
     */
    public static String getReadedMsgId(String dir, String cirCleId) {
        synchronized (dbLock) {
            if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(cirCleId)) {
                File dirfile = new File(dir);
                if (!dirfile.exists() && !dirfile.mkdirs()) {
                    return null;
                }

                SQLiteDatabase db = openReadedDatabase(dir);
                if (db != null) {
                    try {
                        String selectSql = "select * ";
                        selectSql += " from tb_readed where receiver_id=?";
                        Cursor cursor = db.rawQuery(selectSql, new String[]{cirCleId});
                        if (cursor != null) {
                            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                                int columnNum = cursor.getColumnCount();

                                for (int i = 0; i < columnNum; ++i) {
                                    String columnName = cursor.getColumnName(i);
                                    if (columnName.equals("readed_msg_id")) {
                                        String readedMsgId = cursor.getString(i);
                                        // The cursor is closed before the early return, since the
                                        // loop is left from inside.
                                        cursor.close();
                                        return readedMsgId;
                                    }
                                }
                            }

                            cursor.close();
                        }

                        return null;
                    } catch (Exception e) {
                        return null;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Example: ("42", "group") gives GROUP_42, and any other type, null included, gives CHAT_42. A
     * null fromid gives CHAT_null through Java string concatenation.
     */
    public static String tableName(String fromid, String msgType) {
        String table = "CHAT_" + fromid;
        if ("group".equals(msgType)) {
            table = "GROUP_" + fromid;
        }
        return table;
    }

    /**
     * Runs under dbLock. Besides conversation tables, the list includes tb_readed and
     * sqlite_sequence.
     */
    public static ArrayList<String> listTables(String dir) {
        synchronized (dbLock) {
            ArrayList<String> tables = new ArrayList<>();
            // A blank dir is not checked here; openDatabase returns null for it, and this method
            // then returns null.
            SQLiteDatabase db = openDatabase(dir);
            if (db == null) {
                return null;
            } else {
                String query = "select name from sqlite_master where type=\'table\' order by name";
                Cursor temp = db.rawQuery(query, null);

                while (temp.moveToNext()) {
                    String item = temp.getString(0);
                    tables.add(item);
                }

                temp.close();
                return tables;
            }
        }
    }

    /**
     * Returns the cached connection when it belongs to dir and is still open. Otherwise it closes
     * whatever connection is open, opens or creates dir/im.db and caches it. Returns null when dir
     * is blank, the directory can't be made, or the open fails. It is not synchronized itself;
     * every caller in this class reaches it under dbLock or the class monitor.
     */
    private static SQLiteDatabase openDatabase(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return null;
        } else {
            File dirFile = new File(dir);
            if (!dirFile.exists() && !dirFile.mkdirs()) {
                return null;
            } else if (cachedPath != null && cachedPath.equals(dir) && cachedDatabase != null
                    && cachedDatabase.isOpen()) {
                return cachedDatabase;
            } else {
                // Switching to another directory closes the previous connection, so all
                // directories share a single connection slot.
                if (cachedDatabase != null && cachedDatabase.isOpen()) {
                    cachedDatabase.close();
                }

                cachedDatabase = null;

                try {
                    cachedDatabase = SQLiteDatabase.openOrCreateDatabase(dir + "/im" + ".db", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // cachedPath changes only after a successful open. After a failed open,
                // cachedDatabase is null and the old path stays.
                if (cachedDatabase != null) {
                    cachedPath = dir;
                }

                return cachedDatabase;
            }
        }
    }

    /**
     * Opens the database for dir and makes sure the table exists with every message column. It
     * synchronizes on the class, a different monitor from dbLock, and each caller already holds
     * dbLock. It returns a connection even when ensureMessageTable fails, because that failure
     * reads as false.
     */
    private static synchronized SQLiteDatabase openTable(String dir, String table) {
        SQLiteDatabase db = openDatabase(dir);
        if (db == null) {
            return null;
        } else if (ensureMessageTable(db, table)) {
            // Reopen after the schema was altered
            db.close();
            db = null;
            cachedDatabase = null;
            // cachedDatabase was cleared just before this call, so openDatabase opens a new
            // connection instead of returning the closed one.
            db = openDatabase(dir);
            cachedDatabase = db;
            cachedPath = dir;
            return db;
        } else {
            cachedDatabase = db;
            cachedPath = dir;
            return db;
        }
    }

    /**
     * Opens the database for dir and makes sure tb_readed exists, returning null if either step
     * fails. No reopen is done, because ensureReadedTable does not report schema changes.
     */
    private static synchronized SQLiteDatabase openReadedDatabase(String dir) {
        SQLiteDatabase db = openDatabase(dir);
        if (db != null && ensureReadedTable(db)) {
            cachedDatabase = db;
            cachedPath = dir;
            return db;
        }
        return null;
    }

    /**
     * Replaces the messages of the entry for tableName, or appends a new entry if there is none.
     * Writers pass null to mark the table stale, and loadMessages passes the array it has just
     * queried.
     */
    public static void updateCache(String tableName, ChatMessage[] messages) {
        synchronized (cacheLock) {
            boolean exist = false;

            ChatDatabase.CacheEntry entry;
            for (Iterator<CacheEntry> iterator = entryCache.iterator(); iterator.hasNext(); ) {
                entry = iterator.next();
                if (entry.tableName.equals(tableName)) {
                    entry.messages = messages;
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                entry = new ChatDatabase.CacheEntry(tableName, messages);
                entryCache.add(entry);
            }

        }
    }

    /**
     * Overwrites the row whose _id is msg.id with the fields of msg, in the table
     * tableName(chatSignature, msg.to), and requires a non-empty sender. read_destory, withdrawed
     * and sys_content are not written. Draft text is not stored either, since text_content is put
     * only for type "text", so those columns keep their stored values. Returns true after the
     * update runs, even if no row had that id.
     */
    public static boolean updateMessage(ChatMessage msg, String dir, String chatSignature) {
        synchronized (dbLock) {
            if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(chatSignature) && !TextUtils.isEmpty(msg.sender)) {
                File dirFile = new File(dir);
                if (!dirFile.exists() && !dirFile.mkdirs()) {
                    return false;
                } else {
                    String tableName = tableName(chatSignature, msg.to);
                    SQLiteDatabase db = openTable(dir, tableName);
                    if (db == null) {
                        return false;
                    } else {
                        try {
                            ContentValues values = new ContentValues();
                            values.put("msg_id", msg.msgId);
                            values.put("from_", msg.from);
                            values.put("peer", msg.peer);
                            values.put("sender", msg.sender);
                            values.put("time", Long.valueOf(msg.time));
                            values.put("to_", msg.to);
                            values.put("type", msg.type);
                            values.put("extra", msg.extra);
                            values.put("notify_addon", msg.notifyAddon);
                            values.put("msg_own_type", Integer.valueOf(msg.direction));
                            values.put("user_id", msg.userId);
                            values.put("send_status", Integer.valueOf(msg.sendStatus));
                            values.put("read_status", Integer.valueOf(msg.readStatus));
                            values.put("sound_read_status", Integer.valueOf(msg.soundReadStatus));
                            values.put("destoryed", Integer.valueOf(msg.destroyed ? 1 : 0));
                            if (msg.type.equals("text"))
                                values.put("text_content", msg.text);
                            if (msg.type.equals("gift"))
                                values.put("gift_id", msg.giftId);
                            if (msg.type.equals("tips"))
                                values.put("tips_content", msg.tipsContent);
                            if (msg.type.equals("image")) {
                                values.put("img_thumb", msg.imgThumb);
                                values.put("img_url", msg.imgUrl);
                                values.put("img_thumb_path", msg.imgThumbPath);
                                values.put("img_path", msg.imgPath);
                            }
                            if (msg.type.equals("sound")) {
                                values.put("sound_url", msg.soundUrl);
                                values.put("sound_path", msg.soundPath);
                                values.put("sound_length", Integer.valueOf(msg.soundLength));
                            }
                            if (msg.type.equals("video")) {
                                values.put("original_video_path", msg.originalVideoPath);
                                values.put("video_url", msg.videoUrl);
                                values.put("video_path", msg.videoPath);
                                values.put("video_shortcut", msg.videoShortcut);
                                values.put("video_shortcut_path", msg.videoShortcutPath);
                            }

                            if (msg.type.equals("custom")) {
                                values.put("custom_type", msg.customType);
                                values.put("custom_content", msg.customContent);
                            }

                            db.update(quoteIdentifier(tableName), values, "_id=?", new String[]{"" + msg.id});
                            updateCache(tableName, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }

                        return true;
                    }
                }
            } else {
                return false;
            }
        }
    }

    // Escapes a value for use inside a single-quoted SQL literal
    private static String escapeSql(String value) {
        // Example: it's becomes it''s. A null becomes the text null through String.valueOf.
        return String.valueOf(value).replace("\'", "\'\'");
    }

    // Quotes a table name for use as an SQL identifier
    private static String quoteIdentifier(String name) {
        // Example: CHAT_a"b becomes "CHAT_a""b". The whole name sits in double quotes, so an id
        // containing other characters still forms a single identifier.
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * Rewrites each message that has a positive id and a non-empty sender into the table
     * tableName(chatSignature, msgType), with one UPDATE per message by _id. Unlike updateMessage
     * it writes almost every column and sets absent text fields to empty strings. read_destory,
     * destoryed and withdrawed keep their stored values. Returns true once the batch commits.
     */
    public static boolean updateMessages(ChatMessage[] msgs, String dir, String chatSignature, String msgType) {
        Log.v("chatdb", "dir--->" + dir);
        synchronized (dbLock) {
            if (!TextUtils.isEmpty(dir) && msgs != null && msgs.length != 0) {
                File dirFile = new File(dir);
                if (!dirFile.exists() && !dirFile.mkdirs()) {
                    return false;
                } else {
                    String tableName = tableName(chatSignature, msgType);
                    SQLiteDatabase db = openTable(dir, tableName);
                    if (db == null) {
                        return false;
                    } else {
                        String append = "";
                        StringBuilder sql = new StringBuilder();
                        // One transaction covers all rows, so the updates commit together at
                        // setTransactionSuccessful.
                        db.beginTransaction();

                        for (int i = 0; i < msgs.length; ++i) {
                            ChatMessage message = msgs[i];
                            if (message != null && message.id > 0L && !TextUtils.isEmpty(message.sender)) {
                                append = "";
                                // Single quotes in the text are doubled here directly, and a null
                                // or empty text is written as an empty string.
                                if (!TextUtils.isEmpty(message.text)) {
                                    append = message.text.replace("\'", "\'\'");
                                }

                                sql.setLength(0);
                                sql.append("update " + quoteIdentifier(tableName) + " set ");
                                sql.append("msg_id" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.msgId) ? "" : message.msgId) + "\'" + ",");
                                sql.append("from_" + "=" + "\'" + escapeSql(TextUtils.isEmpty(message.from) ? "" : message.from) + "\'" + ",");
                                sql.append("peer" + "=" + "\'" + escapeSql(TextUtils.isEmpty(message.peer) ? "" : message.peer) + "\'" + ",");
                                sql.append("sender" + "=" + "\'" + escapeSql(message.sender) + "\'" + ",");
                                // Numbers are written as quoted literals too. SQLite's column
                                // affinity turns '5' into the integer 5 for integer columns and
                                // keeps it as text for varchar ones.
                                sql.append("time" + "=" + "\'" + message.time + "\'" + ",");
                                // to_, type and notify_addon go through escapeSql without the
                                // empty check, so a null value is written as the text null.
                                sql.append("to_" + "=" + "\'" + escapeSql(message.to) + "\'" + ",");
                                sql.append("type" + "=" + "\'" + escapeSql(message.type) + "\'" + ",");
                                sql.append("extra" + "=" + "\'" + escapeSql(TextUtils.isEmpty(message.extra) ? "" : message.extra) + "\'" + ",");
                                sql.append("notify_addon" + "=" + "\'" + escapeSql(message.notifyAddon) + "\'" + ",");
                                sql.append("msg_own_type" + "=" + "\'" + message.direction + "\'" + ",");
                                sql.append("user_id" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.userId) ? "" : message.userId) + "\'" + ",");
                                sql.append("send_status" + "=" + "\'" + message.sendStatus + "\'" + ",");
                                sql.append("read_status" + "=" + "\'" + message.readStatus + "\'" + ",");
                                sql.append("sound_read_status" + "=" + "\'" + message.soundReadStatus + "\'" + ",");
                                sql.append("text_content" + "=" + "\'" + append + "\'" + ",");
                                sql.append("gift_id" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.giftId) ? "" : message.giftId) + "\'" + ",");
                                sql.append("tips_content" + "=" + "\'" + escapeSql(TextUtils.isEmpty(message.tipsContent) ? "" : message.tipsContent) + "\'" + ",");
                                sql.append("img_url" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.imgUrl) ? "" : message.imgUrl) + "\'" + ",");
                                sql.append("img_thumb" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.imgThumb) ? "" : message.imgThumb) + "\'" + ",");
                                sql.append("img_path" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.imgPath) ? "" : message.imgPath) + "\'" + ",");
                                sql.append("img_thumb_path" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.imgThumbPath) ? "" : message.imgThumbPath)
                                        + "\'" + ",");
                                sql.append("sound_url" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.soundUrl) ? "" : message.soundUrl) + "\'" + ",");
                                sql.append("sound_path" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.soundPath) ? "" : message.soundPath) + "\'" + ",");
                                sql.append("sound_length" + "=" + "\'" + message.soundLength + "\'" + ",");
                                sql.append("original_video_path" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.originalVideoPath) ? "" : message.originalVideoPath)
                                        + "\'" + ",");
                                sql.append("video_url" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.videoUrl) ? "" : message.videoUrl) + "\'" + ",");
                                sql.append("video_path" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.videoPath) ? "" : message.videoPath) + "\'" + ",");
                                sql.append("video_shortcut" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.videoShortcut) ? "" : message.videoShortcut)
                                        + "\'" + ",");
                                sql.append("video_shortcut_path" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.videoShortcutPath) ? "" : message.videoShortcutPath)
                                        + "\'" + ",");
                                sql.append("sys_content" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.sysContent) ? "" : message.sysContent) + "\'" + ",");
                                sql.append("custom_type" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.customType) ? "" : message.customType) + "\'" + ",");
                                sql.append("custom_content" + "=" + "\'"
                                        + escapeSql(TextUtils.isEmpty(message.customContent) ? "" : message.customContent) + "\'");
                                // The _id is a long and is appended unquoted. An error in one
                                // statement is printed and that row is skipped.
                                sql.append(" where _id=" + message.id);
                                try {
                                    db.execSQL(sql.toString());
                                } catch (SQLiteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        db.setTransactionSuccessful();
                        db.endTransaction();
                        // Marks the table stale so the next loadMessages reads the rewritten rows.
                        updateCache(tableName, null);
                        return true;
                    }
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Summary built by getConversations. unreadCount equals unreadMessages.size(), and it counts
     * only rows among the newest 500. lastMessage may be null, and getVisibleConversations drops
     * such entries.
     */
    public static class Conversation {
        public String chatType = "client";
        public int unreadCount = 0;
        public ChatMessage lastMessage;
        public ArrayList<ChatMessage> unreadMessages;
        public String targetId;

        public Conversation() {
        }
    }
}
