/*
 * Holds the state of a voice match: ban flag, match score and count, address, share and comment
 * titles, share visibility, bean price, free and comment counts, balance and a trade number. All
 * fields are private and reached only through paired getters and setters, which copy values in and
 * out with no checks. A new instance has 0 in every int and null in every string until its setters
 * run.
 */
package com.elnenor.socialitylib.bean.voicecall;

import java.io.Serializable;

public class VoiceMatchInfo implements Serializable {

    private int is_banned;//0#是未封号  1#是已经封号
    private int match_score;
    private int match_times;
    private String match_address;
    private String share_title;
    private String comment_title;
    /**
     * An int flag read through getIs_show_share rather than a boolean getter, so callers compare
     * it with a number.
     */
    private int is_show_share;
    private int bud_price;
    private int free_times;
    private int user_bud;
    private int comment_times;
    private int trade_no;//结束当前通话的时候需要把trade_no传过去

    public int getComment_times() {
        return comment_times;
    }

    public void setComment_times(int comment_times) {
        this.comment_times = comment_times;
    }

    public void setUser_bud(int user_bud) {
        this.user_bud = user_bud;
    }

    public int getUser_bud() {
        return user_bud;
    }

    public int getMatch_score() {
        return match_score;
    }

    public int getMatch_times() {
        return match_times;
    }

    public String getMatch_address() {
        return match_address;
    }

    public String getShare_title() {
        return share_title;
    }

    public int getIs_show_share() {
        return is_show_share;
    }

    public int getBud_price() {
        return bud_price;
    }

    public int getFree_times() {
        return free_times;
    }

    public void setMatch_score(int match_score) {
        this.match_score = match_score;
    }

    public void setMatch_times(int match_times) {
        this.match_times = match_times;
    }

    public void setMatch_address(String match_address) {
        this.match_address = match_address;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public void setIs_show_share(int is_show_share) {
        this.is_show_share = is_show_share;
    }

    public void setBud_price(int bud_price) {
        this.bud_price = bud_price;
    }

    public void setFree_times(int free_times) {
        this.free_times = free_times;
    }

    public int getIs_banned() {
        return is_banned;
    }

    public void setIs_banned(int is_banned) {
        this.is_banned = is_banned;
    }

    public String getComment_title() {
        return comment_title;
    }

    public void setComment_title(String comment_title) {
        this.comment_title = comment_title;
    }

    public int getTrade_no() {
        return trade_no;
    }

    /**
     * Stores the number later needed to end the call; there is no range check, so any int,
     * including 0, is kept.
     */
    public void setTrade_no(int trade_no) {
        this.trade_no = trade_no;
    }
}
