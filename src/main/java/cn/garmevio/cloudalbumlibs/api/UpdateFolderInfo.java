/*
 * Turns a folder-update response into a FolderInfo by overriding AbsBaseInfo's DecodeMyData: the
 * JSON object under "ret_data" is copied, key by key, into a new FolderInfo kept in mFolderInfo.
 */
package cn.garmevio.cloudalbumlibs.api;

import cn.garmevio.cloudalbumlibs.model.FolderInfo;
import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

import org.json.JSONObject;

public class UpdateFolderInfo extends AbsBaseInfo{

    private FolderInfo mFolderInfo;
    @Override
    protected boolean DecodeMyData(Object jsonData) throws Throwable {
        // jsonData must be a JSONObject, or the cast throws. A missing key makes getJSONObject or
        // getString throw, and the method declares Throwable, so that exception leaves the method.
        JSONObject json = (JSONObject) jsonData;
        JSONObject objet = json.getJSONObject("ret_data");
        // mFolderInfo is replaced before any key is read, so a throw partway through leaves it
        // partly filled.
        mFolderInfo = new FolderInfo();
        mFolderInfo.setFolderId(objet.getString("folder_id"));
        mFolderInfo.setUserId(objet.getString("user_id"));
        mFolderInfo.setName(objet.getString("name"));
        mFolderInfo.setSummary(objet.getString("summary"));
        mFolderInfo.setPhotoCount(objet.getString("photo_count"));
        mFolderInfo.setCoverImgUrl(objet.getString("cover_img_url"));
        mFolderInfo.setParentId(objet.getString("parent_id"));
        mFolderInfo.setSize(objet.getString("size"));
        mFolderInfo.setOrderIndex(objet.getString("order_index"));
        // Some server keys differ from the setter names: "is_open" goes to isPublic, and
        // "add_time" and "update_time" go to the created and updated times.
        mFolderInfo.setIsPublic(objet.getString("is_open"));
        mFolderInfo.setStatus(objet.getString("status"));
        mFolderInfo.setCreatedTime(objet.getString("add_time"));
        mFolderInfo.setUpdatedTime(objet.getString("update_time"));
        // True is reached only once all thirteen keys have been read.
        return true;
    }
}
