/*
 * Holds one teach-line item as listed by the server: its mode, source, cover, prompt flag and
 * picture, user info, prompts and tags, plus difficulty, ratio text and theme id. It is stored in
 * a per-id folder under the sticker path and does nothing after a download finishes. The nested
 * UserInfo, LinePrompt and LineTag classes are plain value holders carried inside it, and
 * CovertRatio normalises ratio text such as the ratio field into colon form.
 */
package com.elnenor.resource2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.garmevio.resource.ResourceBuilder;

import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource2.data.IData;

import java.util.ArrayList;

public class TeachLineRes extends AbsBaseRes{
    /**
     * Pinned so that serialized copies of this class keep loading after unrelated edits; changing
     * it makes existing serialized data unreadable.
     */
    private static final long serialVersionUID = -6221374610916444616L;

    public int mode;
    public String source;
    public boolean isHot;
    public boolean isPrompt;
    public String promptPic;
    public String cover;
    public UserInfo userInfo;
    /**
     * Both lists stay null until set, and the getters hand back the same list objects, so changes
     * made by callers show up in this item.
     */
    public ArrayList<LinePrompt> prompts;
    public ArrayList<LineTag> tags;

    public String difficulty;
    public String ratio;
    public int themeId;

    public TeachLineRes(){
        super(ResType.TEACH_LINE.GetValue());
    }

    public int getMode() {
        return mode;
    }

    public String getSource() {
        return source;
    }

    public String getPromptPic() {
        return promptPic;
    }

    public String getCover() {
        return cover;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public ArrayList<LinePrompt> getPrompts() {
        return prompts;
    }

    public ArrayList<LineTag> getTags() {
        return tags;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public boolean isPrompt() {
        return isPrompt;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setPrompt(boolean prompt) {
        isPrompt = prompt;
    }

    public void setPromptPic(String promptPic) {
        this.promptPic = promptPic;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setPrompts(ArrayList<LinePrompt> prompts) {
        this.prompts = prompts;
    }

    public void setTags(ArrayList<LineTag> tags) {
        this.tags = tags;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    @Override
    public String GetSaveParentPath()
    {
        // Uses the sticker path as its parent folder, the same parent ThemeTeachLineRes uses, so
        // lines and their themes sit side by side.
        return ResourceManager.getInstance().stickerPath;
    }

    @Override
    public String GetResSaveFolderPath()
    {
        // The folder is the parent plus the id, so an item with id 57 gets a folder named 57 under
        // the sticker path.
        return ResourceUtils.ensureDirPath(GetSaveParentPath()) + getId();
    }

    @Override
    public void OnDownloadComplete(ResourceBuilder.BuildInfo info, boolean cacheOk) {

    }

    /**
     * Name and picture of the user attached to a line; both are plain strings and may stay null.
     */
    public static class UserInfo implements IData {
        private static final long serialVersionUID = 1469708131004777096L;

        public String userName;
        public String userPic;

        public String getUserName() {
            return userName;
        }

        public String getUserPic() {
            return userPic;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setUserPic(String userPic) {
            this.userPic = userPic;
        }
    }

    /**
     * One prompt entry with a numeric id, a title and body text; it carries no logic.
     */
    public static class LinePrompt implements IData {
        private static final long serialVersionUID = 3922526217977499802L;

        public int id;
        public String title;
        public String content;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * One tag with a numeric id and its text.
     */
    public static class LineTag implements IData {
        private static final long serialVersionUID = -6036471771308645871L;

        public int id;
        public String content;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * 将比例字符串（如 3/4 或 3:4）统一转换成冒号格式。
     * 支持 1:1、3:4、4:3、9:16，空值或无法识别的值返回 1:1。
     *
     * @param ratio 线画比例
     * @return 转换后的比例值
     */
    public static final String CovertRatio(@androidx.annotation.NonNull String ratio) {
        // Checks run in the order 1:1, 3:4, 4:3, 9:16, each accepting the slash or colon form;
        // "9/16" gives "9:16", while "16:9", "2:3", " 3:4" with a space, or null all give "1:1",
        // since equals is exact and TextUtils.isEmpty treats null as empty.
        return ((TextUtils.isEmpty(ratio) || ratio.equals("1/1") || ratio.equals("1:1")) ? ("1:1")
                : ((ratio.equals("3/4") || ratio.equals("3:4")) ? ("3:4")
                : ((ratio.equals("4/3") || ratio.equals("4:3")) ? ("4:3")
                : ((ratio.equals("9/16") || ratio.equals("9:16")) ? ("9:16") : ("1:1")))));
    }
}
