/*
 * Holds the state of one call between the local user and a friend: each side's nickname, icon and
 * mood-visibility flag, both directions of the meet relation, sender and receiver ids, the call
 * token and channel name, and the loudspeaker and mute switches. Most flags are ints where only 1
 * means yes, and the boolean helpers turn pairs of them into one answer. The object moves between
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order. clone builds a separate copy field by field.
 */
package com.elnenor.socialitylib.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CallInfo implements Parcelable {

    private int isMatch;
    private int isDial;
    /**
     * These three public fields also have accessors, and they are the last three values written to
     * and read from the Parcel, after match_user_relation.
     */
    public int authenticate_status;
    public int is_vip;
    public int user_gender;

    public int getAuthenticate_status() {
        return authenticate_status;
    }

    public void setAuthenticate_status(int authenticate_status) {
        this.authenticate_status = authenticate_status;
    }

    // 好友id
    private String friendId;
    // 用户昵称
    private String friendNickName;
    private String friendUserIcon;
    /**
     * 好友的心情是否公开
     * 0:否
     * 1:是
     */
    private int friendPublic;
    /**
     * 好友是否想见面
     * 0:否
     * 1:是
     */
    private int friendClickMeet;

    // 我的昵称
    private String mineNickName;
    // 我的头像Url
    private String mineUserIcon;
    /**
     * 我的心情是否公开
     * 0:否
     * 1:是
     */
    private int minePublic;
    /**
     * 该字段无用
     */
    private int mineClickMeet;

    /**
     * 是否显示我要去这
     * 0:不显示
     * 1:显示
     */
    private int isShowMeet;

    /**
     * 是否显示聊天按钮
     * 0:不显示
     * 1:显示
     */
    private int showChatBtn;

    /**
     * 扬声器
     * 0: 没有开启
     * 1: 开启
     */
    private int loudSpeaker;

    /**
     * 静音
     * 0: 没有静音
     * 1: 静音
     */
    private int mute;

    // 发送者id
    private String sendId;
    // 接收者id
    private String receiveId;

    // 视频通信厂商的通信凭证
    private String token;
    // 频道名
    private String channelName;

    /**
     * 是否为发送者
     * 0:否(我是接收者)
     * 1:是
     */
    private int isSender;

    /**
     * 我对对方的交友态度
     * 0:普通（默认为普通）
     * 1:想见面
     */
    private int relation;

    /**
     * 对方对我的交友态度
     * 0:普通（默认为普通）
     * 1:想见面
     */
    private int match_user_relation;

    /**
     * Leaves every int at 0 and every String null, so each flag starts at its 0 meaning (否, 普通,
     * 不显示, 没有开启) until a setter, the Parcel constructor or clone fills it.
     */
    public CallInfo() {
    }

    /**
     * 我对对方是想见面的
     */
    public boolean isMeMeet() {
        // Only the exact value 1 counts; 0 or any other number such as 2 returns false.
        return relation == 1;
    }

    /**
     * 对方对我是想见面的
     */
    public boolean isMatchUserMeet() {
        return match_user_relation == 1;
    }

    /**
     * 相互都想见面的，才是想见面的
     */
    public boolean isBothWantToMeet() {
        // Needs both directions; for example relation = 1 and match_user_relation = 0 gives true
        // && false = false.
        return isMeMeet() && isMatchUserMeet();
    }

    /**
     * 我的心情是公开的
     */
    public boolean isMePublic() {
        return minePublic == 1;
    }

    /**
     * 好友的心情是公开的
     */
    public boolean isFriendPublic() {
        return friendPublic == 1;
    }

    /**
     * 相互的心情都是公开的，才算是真正公开的
     */
    public boolean isBothPublic() {
        // For example minePublic = 1 and friendPublic = 0 gives false, so a single public side is
        // treated as not public.
        return isMePublic() && isFriendPublic();
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendNickName() {
        return friendNickName;
    }

    public void setFriendNickName(String friendNickName) {
        this.friendNickName = friendNickName;
    }

    public String getFriendUserIcon() {
        return friendUserIcon;
    }

    public void setFriendUserIcon(String friendUserIcon) {
        this.friendUserIcon = friendUserIcon;
    }

    public int getFriendPublic() {
        return friendPublic;
    }

    public void setFriendPublic(int friendPublic) {
        this.friendPublic = friendPublic;
    }

    public int getFriendClickMeet() {
        return friendClickMeet;
    }

    public void setFriendClickMeet(int friendClickMeet) {
        this.friendClickMeet = friendClickMeet;
    }

    public String getMineNickName() {
        return mineNickName;
    }

    public void setMineNickName(String mineNickName) {
        this.mineNickName = mineNickName;
    }

    public String getMineUserIcon() {
        return mineUserIcon;
    }

    public void setMineUserIcon(String mineUserIcon) {
        this.mineUserIcon = mineUserIcon;
    }

    public int getMinePublic() {
        return minePublic;
    }

    public void setMinePublic(int minePublic) {
        this.minePublic = minePublic;
    }

    @Deprecated
    public int getMineClickMeet() {
        return mineClickMeet;
    }

    /**
     * This is the only way in this class to set showChatBtn; mineClickMeet and isShowMeet have no
     * setter and are only filled by the Parcel constructor or clone.
     */
    @Deprecated
    public void setShowChatBtn(int showChatBtn) {
        this.showChatBtn = showChatBtn;
    }

    public int getIsShowMeet() {
        return isShowMeet;
    }

    public int getShowChatBtn() {
        return showChatBtn;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getIsSender() {
        return isSender;
    }

    public void setIsSender(int isSender) {
        this.isSender = isSender;
    }

    public int getLoudSpeaker() {
        return loudSpeaker;
    }

    public void setLoudSpeaker(int loudSpeaker) {
        this.loudSpeaker = loudSpeaker;
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public int getIsMatch() {
        return isMatch;
    }

    public void setIsMatch(int isMatch) {
        this.isMatch = isMatch;
    }

    /**
     * Despite the is prefix this returns the raw int, not a boolean; the caller must compare it to
     * a value itself.
     */
    public int isDial() {
        return isDial;
    }

    public void setDial(int dial) {
        isDial = dial;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public int getMatch_user_relation() {
        return match_user_relation;
    }

    public void setMatch_user_relation(int match_user_relation) {
        this.match_user_relation = match_user_relation;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public int getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(int user_gender) {
        this.user_gender = user_gender;
    }

    /**
     * Returns 0 because the parcel holds only ints and Strings and no special objects such as file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 25 values, 16 ints and 9 Strings, in a fixed order. Parcel reads are positional,
        // so a field added here must be read at the same position in the Parcel constructor, or
        // every later value shifts into the wrong field.
        dest.writeInt(this.isMatch);
        dest.writeInt(this.isDial);
        // writeString accepts null, so unset ids, names and icons travel as null and come back as
        // null.
        dest.writeString(this.friendId);
        dest.writeString(this.friendNickName);
        dest.writeString(this.friendUserIcon);
        dest.writeInt(this.friendPublic);
        dest.writeInt(this.friendClickMeet);
        dest.writeString(this.mineNickName);
        dest.writeString(this.mineUserIcon);
        dest.writeInt(this.minePublic);
        dest.writeInt(this.mineClickMeet);
        dest.writeInt(this.isShowMeet);
        dest.writeInt(this.showChatBtn);
        dest.writeInt(this.loudSpeaker);
        dest.writeInt(this.mute);
        dest.writeString(this.sendId);
        dest.writeString(this.receiveId);
        dest.writeString(this.token);
        dest.writeString(this.channelName);
        dest.writeInt(this.isSender);
        dest.writeInt(this.relation);
        dest.writeInt(this.match_user_relation);
        dest.writeInt(this.authenticate_status);
        dest.writeInt(this.is_vip);
        dest.writeInt(this.user_gender);
    }

    /**
     * Reads in exactly the order writeToParcel writes; for example, swapping the isMatch and
     * isDial reads would silently exchange their values, because ints carry no field names.
     */
    protected CallInfo(Parcel in) {
        this.isMatch = in.readInt();
        this.isDial = in.readInt();
        this.friendId = in.readString();
        this.friendNickName = in.readString();
        this.friendUserIcon = in.readString();
        this.friendPublic = in.readInt();
        this.friendClickMeet = in.readInt();
        this.mineNickName = in.readString();
        this.mineUserIcon = in.readString();
        this.minePublic = in.readInt();
        this.mineClickMeet = in.readInt();
        this.isShowMeet = in.readInt();
        this.showChatBtn = in.readInt();
        this.loudSpeaker = in.readInt();
        this.mute = in.readInt();
        this.sendId = in.readString();
        this.receiveId = in.readString();
        this.token = in.readString();
        this.channelName = in.readString();
        this.isSender = in.readInt();
        this.relation = in.readInt();
        this.match_user_relation = in.readInt();
        this.authenticate_status = in.readInt();
        this.is_vip = in.readInt();
        this.user_gender = in.readInt();
    }

    /**
     * Android looks up this static CREATOR to rebuild the object; createFromParcel hands the
     * Parcel to the protected constructor, and newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<CallInfo> CREATOR = new Parcelable.Creator<CallInfo>() {
        @Override
        public CallInfo createFromParcel(Parcel source) {
            return new CallInfo(source);
        }

        @Override
        public CallInfo[] newArray(int size) {
            return new CallInfo[size];
        }
    };

    /**
     * Does not call super.clone; it creates a new instance through the no-arg constructor and
     * copies all 25 fields one by one. The Strings are shared, but they are immutable, so a later
     * setter call on either copy does not change the other. A new field must be added here too, or
     * the copy keeps its default.
     */
    @Override
    public CallInfo clone() {
        CallInfo callInfo = new CallInfo();
        callInfo.isMatch = this.isMatch;
        callInfo.isDial = this.isDial;
        callInfo.friendId = this.friendId;
        callInfo.friendNickName = this.friendNickName;
        callInfo.friendUserIcon = this.friendUserIcon;
        callInfo.friendPublic = this.friendPublic;
        callInfo.friendClickMeet = this.friendClickMeet;
        callInfo.mineNickName = this.mineNickName;
        callInfo.mineUserIcon = this.mineUserIcon;
        callInfo.minePublic = this.minePublic;
        callInfo.mineClickMeet = this.mineClickMeet;
        callInfo.isShowMeet = this.isShowMeet;
        callInfo.showChatBtn = this.showChatBtn;
        callInfo.loudSpeaker = this.loudSpeaker;
        callInfo.mute = this.mute;
        callInfo.sendId = this.sendId;
        callInfo.receiveId = this.receiveId;
        callInfo.token = this.token;
        callInfo.channelName = this.channelName;
        callInfo.isSender = this.isSender;
        callInfo.relation = this.relation;
        callInfo.match_user_relation = this.match_user_relation;
        callInfo.authenticate_status = this.authenticate_status;
        callInfo.is_vip = this.is_vip;
        callInfo.user_gender = this.user_gender;
        return callInfo;
    }
}
