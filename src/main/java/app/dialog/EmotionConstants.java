/*
 * typeIds and moodNames each hold nine entries, so index i can pair them; actionNames holds two
 * labels.
 */
package app.dialog;

public interface EmotionConstants {
    int[] typeIds = {10001, 10002, 10003, 10004, 10005, 10006, 10007, 10008, 10009};
    String[] moodNames = {"开心", "低落", "兴奋", "满足", "孤单", "平静", "尴尬", "焦虑", "抓狂"};
    String[] actionNames = {"点赞", "评论"};
}
