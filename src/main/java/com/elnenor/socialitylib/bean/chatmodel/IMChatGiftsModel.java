package com.elnenor.socialitylib.bean.chatmodel;

import com.elnenor.socialitylib.bean.BaseInfo;

import java.util.ArrayList;

/**
 * One gift catalogue of the chat gift panel (gift/gift/*): its id, tab icon and gifts.
 */
public class IMChatGiftsModel extends BaseInfo {
    public String id;
    public String icon;
    public ArrayList<GiftDetail> items;

    public static class GiftDetail extends BaseInfo {
        public String id;
        public String title;
        public String desc;
        public String price;
        public String cover_img_url;
        public String zip_url;
        public String theme;
        public String scene;
    }
}
