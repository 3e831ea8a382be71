/*
 * Static entry point for local storage. Each method fetches a DAO singleton by Context and
 * forwards one call, covering photos, actions, content-center items and activity-set entries.
 * setUserId rejects an empty id and hands the id to the photo and action DAOs only, so the content
 * and activity-set DAOs get no user id here. connectDB and closeDB act on the photo DAO alone. No
 * method catches exceptions, so DAO errors reach the caller.
 */
package com.elnenor.album.tool;

import android.content.Context;
import android.text.TextUtils;

import com.elnenor.album.db.Action;
import com.elnenor.album.db.DBDaoAction3;
import com.elnenor.album.db.DBDaoPhoto3;
import com.elnenor.album.db.Photo;
import com.elnenor.content.db.DBDaoContent;
import com.elnenor.content.module.ContentCenterBean;
import com.elnenor.specialActivity.bean.ActivitySetInfoBeen;
import com.elnenor.specialActivity.db.DBDaoActivitySet;

import java.util.List;

public class AlbumDBManager {
    /**
     * Both null and "" throw through TextUtils.isEmpty before either DAO is touched, so a bad id
     * never reaches only one of them.
     */
    public static void setUserId(String userId){
        if (TextUtils.isEmpty(userId)){
            throw new RuntimeException("请初始化正确的userId");
        }
        DBDaoPhoto3.setUserId(userId);
        DBDaoAction3.setUserId(userId);
    }

    /**
     * Only the photo DAO is touched here, and the returned database handle is discarded.
     */
    public static void connectDB(Context context){
        DBDaoPhoto3.getInstance(context).getWritableDatabase();
    }
    /**
     * Pairs with connectDB and likewise goes through the photo DAO alone.
     */
    public static void closeDB(Context context){
        DBDaoPhoto3.getInstance(context).closeDatabase();
    }
    /**
     * 插入Photo
     *
     * @param photo
     * @return value id
     */
    public static int insertPhoto(Context context,Photo photo) {
        return DBDaoPhoto3.getInstance(context).insertValue(photo);
    }
    /**
     * 批量插入Photo
     *
     * @param photoList
     * @return the values' ids
     */
    public static int[] insertPhotos(Context context,List<Photo> photoList) {
        return DBDaoPhoto3.getInstance(context).insertValues(photoList);
    }
    /**
     * 批量删除Photos
     *
     * @param ids the values' ids
     */
    public static void deletePhotos(Context context,int[] ids) {
        DBDaoPhoto3.getInstance(context).deleteValues(ids);
    }

    /**
     * Takes strings rather than int ids, unlike deletePhotos. The DAO's deletePhotos decides what
     * each string is matched against.
     */
    public static void deletePhotoList(Context context,List<String> list) {
        DBDaoPhoto3.getInstance(context).deletePhotos(list);
    }

    /**
     * 删除所有相关的照片
     */
    public static void deleteLoginUsrAllPhotos(Context context) {
        // deleteAllValues takes no user argument, so which rows it covers is decided inside the
        // photo DAO.
        DBDaoPhoto3.getInstance(context).deleteAllValues();
    }

    /**
     * 批量更新Photos
     *
     * @param photos
     */
    public static void updatePhotos(Context context,List<Photo> photos) {
        DBDaoPhoto3.getInstance(context).updateValues(photos);
    }

    /**
     * 获取登陆用户的所有Photos
     *
     * @return 所有的Photo对象集合
     */
    public static List<Photo> getLoginUsrAllPhotos(Context context) {
        return DBDaoPhoto3.getInstance(context).getAllValues();
    }

    /**
     * 获取指定用户的所有Photos
     *
     * @return 所有的Photo对象集合
     */
    public static List<Photo> getUsrIdAllPhotos(Context context,String userId) {
        // The user id is passed in here rather than taken from setUserId.
        return DBDaoPhoto3.getInstance(context).getUsrIdAllPhotos(userId);
    }

    /**
     * 查询一组Photos
     *
     * @param ids the values' ids
     * @return the values
     */
    public static List<Photo> getPhotos(Context context,int[] ids) {
        return DBDaoPhoto3.getInstance(context).getValues(ids);
    }

    /**
     * 插入Action
     *
     * @param action
     * @return value id
     */
    public static int insertAction(Context context,Action action) {
        // The action calls mirror the photo calls above on DBDaoAction3, which also received the
        // id from setUserId.
        return DBDaoAction3.getInstance(context).insertValue(action);
    }
    /**
     * 批量插入Actions
     *
     * @param actions
     * @return values' ids
     */
    public static int[] insertActions(Context context,List<Action> actions) {
        return DBDaoAction3.getInstance(context).insertValues(actions);
    }

    /**
     * 批量删除 Actions
     *
     * @param ids values' ids
     */
    public static void deleteActions(Context context,int[] ids) {
        DBDaoAction3.getInstance(context).deleteValues(ids);
    }

    /**
     * 根据id 获取一个 Action
     *
     * @param id the value's id
     */
    public static Action getAction(Context context,int id) {
        // Fetches a single action by int id, while getActions below takes an array of ids.
        return DBDaoAction3.getInstance(context).getValue(id);
    }

    /**
     * 根据Id 批量查询 Action
     *
     * @param ids
     */
    public static List<Action> getActions(Context context,int[] ids) {
        return DBDaoAction3.getInstance(context).getValues(ids);
    }

    /**
     * 根据当前用户 删除所有 Actions
     */
    public static void deleteLoginUsrAllActions(Context context) {
        // Like the photo version, this passes no user argument, and the DAO decides the scope.
        DBDaoAction3.getInstance(context).deleteAllValues();
    }

    /**
     * 根据当前用户 批量更新 Actions
     *
     * @param actions
     */
    public static void updateActions(Context context,List<Action> actions) {
        DBDaoAction3.getInstance(context).updateValues(actions);
    }

    /**
     * 根据当前用户 获取所有 Actions
     */
    public static List<Action> getLonginUsrAllActions(Context context) {
        return DBDaoAction3.getInstance(context).getAllValues();
    }

    /**
     * 批量保存内容
     *
     * @param appDownloadBeanList
     */
    public static int[] insertContent(Context context,List<ContentCenterBean> appDownloadBeanList) {
        // Content items go to DBDaoContent, which setUserId never touches.
        return DBDaoContent.getInstance(context).insertValues(appDownloadBeanList);
    }

    /**
     * 单条保存内容
     *
     * @param content
     */
    public static int insertContent(Context context,ContentCenterBean content) {
        // Overload of the list form: one bean goes in and one int comes back instead of an int
        // array.
        return DBDaoContent.getInstance(context).insertValue(content);
    }

    /**
     * 批量更新内容
     *
     * @param appDownloadBeanList
     */
    public static void updateContent(Context context,List<ContentCenterBean> appDownloadBeanList) {
         // The list update returns nothing, while the single update below returns the DAO's int.
         DBDaoContent.getInstance(context).updateValues(appDownloadBeanList);
    }

    /**
     * 单条更新内容
     *
     * @param contentCenterBean
     */
    public static int updateContent(Context context,ContentCenterBean contentCenterBean) {
        return DBDaoContent.getInstance(context).updateValue(contentCenterBean);
    }

    /**
     * 查询所有
     */
    public static List<ContentCenterBean> getAllContent(Context context) {
        return DBDaoContent.getInstance(context).getAllValues();
    }

    /**
     * 查询多条
     *
     * @param ids
     */
    public static List<ContentCenterBean> getIDSContent(Context context,int[] ids) {
        // There are two getIDSContent overloads: an int array gives a list, and a single int gives
        // one bean.
        return DBDaoContent.getInstance(context).getValues(ids);
    }

    /**
     * 单条查询
     *
     * @param id
     */
    public static ContentCenterBean getIDSContent(Context context,int id) {
        return DBDaoContent.getInstance(context).getValue(id);
    }

    /**
     * 删除所有
     */
    public static void deleteAllContent(Context context) {
        DBDaoContent.getInstance(context).deleteAllValues();
    }

    /**
     * 获取活动设置列表
     * @param context
     */
    public static List<ActivitySetInfoBeen> getActivitySetList(Context context){
        // Activity-set rows live in DBDaoActivitySet, which is also outside the user id set by
        // setUserId.
        return DBDaoActivitySet.getInstance(context).getAllValues();
    }

    /**
     * 批量更新或插入
     * @param content
     * @param set
     */
    public static void updateOrInsert(Context content,List<ActivitySetInfoBeen> set){
        // The Context parameter is named content here and in the two methods after it, and it is
        // still the Context for the DAO lookup.
        DBDaoActivitySet.getInstance(content).updateOrInsert(set);
    }

    /**
     * 单条更新或插入
     * @param content
     * @param set
     */
    public static void updateOrInsert(Context content,ActivitySetInfoBeen set){
        DBDaoActivitySet.getInstance(content).updateOrInsert(set);
    }

    /**
     * A plain update with no insert fallback, unlike updateOrInsert.
     */
    public static void update(Context content,ActivitySetInfoBeen set){
        DBDaoActivitySet.getInstance(content).update(set);
    }

    /**
     * 删除所有
     */
    public static void deleteAllActivitySetInfo(Context context) {
        DBDaoActivitySet.getInstance(context).deleteAllValues();
    }

    public static ActivitySetInfoBeen getActivityByTopicID(Context context,String id){
        // The topic id arrives as text and is parsed as a decimal int, so "42" looks up 42, while
        // null, "" or "abc" throw NumberFormatException before the DAO is reached.
        return DBDaoActivitySet.getInstance(context).getValue(Integer.parseInt(id));
    }
}
