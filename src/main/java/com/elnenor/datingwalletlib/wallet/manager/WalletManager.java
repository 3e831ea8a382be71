/*
 * Provides one shared WalletManager and holds the callbacks registered through its setters for
 * login, phone binding, back presses, page exit and count-change clicks. Most callbacks live in
 * public static fields that the setters write through the instance, so each registration is
 * class-wide and replaces the previous one. The bind phone status callback is the exception: it is
 * kept in an instance field and read through its getter.
 */
package com.elnenor.datingwalletlib.wallet.manager;

public class WalletManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile WalletManager instance = null;

    public static LoginListener loginListener = null;

    public static BindMobileListener bindMobileListener = null;

    public static BackPressedListener backPressedListener = null;

    public static PageExitTouchListener pageExitTouchListener = null;

    public static BudsCountChangeClickListener budsCountChangeClickListener = null;

    /**
     * This is an instance field, but the constructor is private and getInstance returns one
     * object, so there is still only one slot.
     */
    private BindPhoneListener notificationIsHasBindPhoneListener = null;

    private WalletManager() {
    }

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an object.
     */
    public static WalletManager getInstance() {
        if (instance == null) {
            synchronized (WalletManager.class) {
                if (instance == null) {
                    instance = new WalletManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取是否绑定手机的接口
     *
     * @return
     */
    public BindPhoneListener getNotificationIsHasBindPhoneListener() {
        return notificationIsHasBindPhoneListener;
    }

    /**
     * 注册登陆的接口
     *
     * @param loginListener
     */
    public void setOnLoginListener(LoginListener loginListener) {
        // this.loginListener resolves to the static field, so the value is shared by every caller,
        // and passing null clears it.
        this.loginListener = loginListener;
    }

    /**
     * 注册绑定手机号的接口
     *
     * @param bindMobileListener
     */
    public void setOnBindMolileListener(BindMobileListener bindMobileListener) {
        this.bindMobileListener = bindMobileListener;
    }


    /**
     * 注册获取是否绑定手机的接口
     *
     * @param notificationIsHasBindPhoneListener
     */
    public void setOnNotificationIsHasBindPhoneListener(BindPhoneListener notificationIsHasBindPhoneListener) {
        this.notificationIsHasBindPhoneListener = notificationIsHasBindPhoneListener;
    }

    /**
     * 退出页面 回调点击事件
     *
     * @param pageExitTouchListener
     */
    public void setOnPageExitTouchListener(PageExitTouchListener pageExitTouchListener) {
        this.pageExitTouchListener = pageExitTouchListener;
    }


    /**
     * 返回 点击事件
     *
     * @param backPressedListener
     */
    public void setOnWalletActivityBackPressedListener(BackPressedListener backPressedListener) {
        this.backPressedListener = backPressedListener;
    }


    public void setOnWalletBudsCountChangeClickListener(BudsCountChangeClickListener budsCountChangeClickListener) {
        this.budsCountChangeClickListener = budsCountChangeClickListener;
    }

    //绑定手机号回调
    public interface BindMobileListener {

    }

    //是否绑定手机号接口
    public interface BindPhoneListener {
        void onBindPhoneStatus(boolean isHasBindPhone);
    }


    public interface BudsCountChangeClickListener {
        void onBudsCountChangeClick();
    }

    //退出回调
    public interface PageExitTouchListener {
        void onPageExitTouch(boolean hasExit);
    }


    //登陆回调
    public interface LoginListener {

    }


    //返回键事件
    public interface BackPressedListener {
        void onBackPressed();
    }
}
