/*
 * Table and column names, grouped per table in nested interfaces. The DAOs implement a nested
 * interface so they can use its names unqualified, and each table keys its rows on a column named
 * "id".
 */
package com.elnenor.album.db;

public interface TableColumns {

    interface PHOTO_COLUMNS {
        /**
         * DBDaoPhoto3 uses these names verbatim in SQL, both in its query calls and in its
         * hand-built statements.
         */
        String TABLE_PHOTO = "Photo";
        String ID = "id";
        String CREATE_DATE = "create_date";
        String RESOURCE_PATH = "res_path";
        String MIME_TYPE = "mime_type";

    }

    interface ACTION_COLUMNS {
        /**
         * Action rows belong to a user through user_id, and DBDaoAction3 filters reads and bulk
         * deletes on that column.
         */
        String TABLE_ACTION = "Action";
        String ID = "id";
        /**
         * Holds the ActionType ordinal as an integer, not the enum name.
         */
        String TYPE = "type";
        String USER_ID="user_id";
        String PHOTO_URIS = "photo_uris";//文件本地和图片路径地址
        String PHOTO_IDS = "photo_ids";//图片ids
    }

    interface ACTIVITYSET_COLUMNS{
        String TABLE_ACTIVITY_SET="ActivitySet";
        String ID = "id";
        String TOPIC_ID = "topic_id";
        String TITLE = "title";
        String ARTICLE_NUM = "article_num";
        String READ_NUM ="read_num";
        String LIKE_NUM = "like_num";
        String NICKNAME = "nickname";
        String SEX = "sex";
        String LABEL = "label";
        String AVAR = "avatar";
        String STATUS_CODE = "status_code";
        String STATUS_TEXT = "status_text";
        String CONTENT = "content";
        String TIME_RANGE = "time_range";
        String ADD_TIME = "add_time";
        String COVER_IMG_URL = "cover_img_url";
        String USER_ID = "user_id";
    }

    interface CONTNETCENTER_COLUMNS{
        String TABLE_CONTENT =  "Content";
        String ID = "id";
        String TITLE = "title";
        String COVER_URL = "cover_url";
        String SHARE_URL = "share_url";
        String CONTENT_URL = "content_url";
        String MATERIAL = "material";
        String BUTTON = "button";
        String TJ = "tj";
        String OLDER = "order_id";

    }

}
