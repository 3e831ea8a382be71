/*
 * Flat Serializable record of one activity, so it can travel as one object in a Bundle or Intent
 * extra; every field is public and also has a getter and setter, so both styles reach the same
 * value.
 */
package com.elnenor.specialActivity.bean;

import java.io.Serializable;

/**
 * One activity (topic) of the activity list, as DBDaoActivitySet stores it: its texts, cover,
 * counts, owner and state.
 */
public class ActivitySetInfoBeen implements Serializable {

    /**
     * A numeric id, separate from the text topic_id.
     */
    public long id;
    public String topic_id;
    public String title;
    public String cover_img_url;
    public long like_num;
    public long article_num;
    /**
     * The owner's fields sit flat here, not in a nested user object as in SpecialDetailBean.
     */
    public String user_id;
    public String nickname;
    public String sex;
    public String avatar;
    public String label;
    public String content;
    public String time_range;
    /**
     * A numeric state with its display text, the same pair as SpecialDetailBean's StatusBeanX,
     * where 3 and 4 mark a finished or closed campaign.
     */
    public int status_code;
    public String status_text;
    /**
     * Text, unlike the long counts like_num and article_num, so a caller needing a number must
     * parse it.
     */
    public String readNum;
    /**
     * A long here, while SpecialDetailBean keeps an article's addTime as a String.
     */
    public long add_time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover_img_url() {
        return cover_img_url;
    }

    public void setCover_img_url(String cover_img_url) {
        this.cover_img_url = cover_img_url;
    }

    public long getLike_num() {
        return like_num;
    }

    public void setLike_num(long like_num) {
        this.like_num = like_num;
    }

    public long getArticle_num() {
        return article_num;
    }

    public void setArticle_num(long article_num) {
        this.article_num = article_num;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime_range() {
        return time_range;
    }

    public void setTime_range(String time_range) {
        this.time_range = time_range;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public String getReadNum() {
        return readNum;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }
}
