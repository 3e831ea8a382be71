/*
 * Collects event names, property keys and identifier strings for behavior tracking. All of them
 * are public static and not final, so any code can replace one at runtime, and every later reader
 * gets the new value. The page identifiers follow one pattern: a shared prefix, then _L and a
 * level number for a page, with _F and a two-digit number added for a feature on that page.
 */
package com.elnenor.datingwalletlib.wallet.constant;

/**
 * 事件及属性key
 */

public class TrackingKeys {

    /**
     * The leading $ is part of each value, so these strings must match character for character
     * wherever they are compared.
     */
    public static String appViewScreenEvent = "$AppViewScreen";
    public static String appClickEvent = "$AppClick";

    /**
     * Unlike the two above, these event names carry no $ prefix.
     */
    public static String paymentEvent = "payment";
    public static String withdrawEvent = "withdraw";

    /**
     * Property keys in the same $ style as the first two event names.
     */
    public static String screenNameProperty = "$screen_name";
    public static String elementIdProperty = "$element_id";

    /********************************************************************
     ************************ 行为数据统计 pageId ************************
     ********************************************************************/

    public static String level7Id = "P430_B01_M05_P07_L7";

    /**
     * A feature id extends its page id with _F and two digits, so level7Feature1Id is level7Id
     * followed by _F01.
     */
    public static String level7Feature1Id = "P430_B01_M05_P07_L7_F01";

    public static String level7Feature2Id = "P430_B01_M05_P07_L7_F02";


    /**
     * Levels 7 to 13 come first in numeric order, and levels 1 to 6 follow. level7Feature0Id sits
     * at the end of the id list.
     */
    public static String level8Id = "P430_B01_M05_P07_L8";

    /**
     * Some levels number their features from F00 and others from F01. Level 8 runs from F00 to
     * F04.
     */
    public static String level8Feature0Id = "P430_B01_M05_P07_L8_F00";

    public static String level8Feature1Id = "P430_B01_M05_P07_L8_F01";

    public static String level8Feature2Id = "P430_B01_M05_P07_L8_F02";

    public static String level8Feature3Id = "P430_B01_M05_P07_L8_F03";

    public static String level8Feature4Id = "P430_B01_M05_P07_L8_F04";

    public static String level9Id = "P430_B01_M05_P07_L9";

    public static String level9Feature0Id = "P430_B01_M05_P07_L9_F00";

    public static String level9Feature1Id = "P430_B01_M05_P07_L9_F01";

    public static String level10Id = "P430_B01_M05_P07_L10";

    public static String level10Feature0Id = "P430_B01_M05_P07_L10_F00";

    public static String level10Feature1Id = "P430_B01_M05_P07_L10_F01";

    public static String level10Feature2Id = "P430_B01_M05_P07_L10_F02";

    public static String level11Id = "P430_B01_M05_P07_L11";

    public static String level11Feature0Id = "P430_B01_M05_P07_L11_F00";

    public static String level11Feature1Id = "P430_B01_M05_P07_L11_F01";

    public static String level11Feature2Id = "P430_B01_M05_P07_L11_F02";

    public static String level11Feature3Id = "P430_B01_M05_P07_L11_F03";

    public static String level12Id = "P430_B01_M05_P07_L12";

    public static String level12Feature0Id = "P430_B01_M05_P07_L12_F00";

    public static String level12Feature1Id = "P430_B01_M05_P07_L12_F01";

    public static String level12Feature2Id = "P430_B01_M05_P07_L12_F02";

    public static String level12Feature3Id = "P430_B01_M05_P07_L12_F03";

    public static String level13Id = "P430_B01_M05_P07_L13";

    public static String level13Feature0Id = "P430_B01_M05_P07_L13_F00";

    public static String level13Feature1Id = "P430_B01_M05_P07_L13_F01";

    /**
     * Level 1 appears here only as features F01 to F05, built from the same prefix with _L1.
     */
    public static String level1Feature1Id = "P430_B01_M05_P07_L1_F01";

    public static String level1Feature2Id = "P430_B01_M05_P07_L1_F02";

    public static String level1Feature3Id = "P430_B01_M05_P07_L1_F03";

    public static String level1Feature4Id = "P430_B01_M05_P07_L1_F04";

    public static String level1Feature5Id = "P430_B01_M05_P07_L1_F05";

    public static String level2Id = "P430_B01_M05_P07_L2";

    public static String level2Feature0Id = "P430_B01_M05_P07_L2_F00";

    public static String level2Feature1Id = "P430_B01_M05_P07_L2_F01";

    public static String level2Feature2Id = "P430_B01_M05_P07_L2_F02";

    public static String level3Id = "P430_B01_M05_P07_L3";

    public static String level3Feature0Id = "P430_B01_M05_P07_L3_F00";

    public static String level3Feature1Id = "P430_B01_M05_P07_L3_F01";

    public static String level3Feature2Id = "P430_B01_M05_P07_L3_F02";

    public static String level4Id = "P430_B01_M05_P07_L4";

    public static String level4Feature0Id = "P430_B01_M05_P07_L4_F00";

    public static String level4Feature1Id = "P430_B01_M05_P07_L4_F01";

    public static String level5Id = "P430_B01_M05_P07_L5";

    public static String level5Feature0Id = "P430_B01_M05_P07_L5_F00";

    public static String level5Feature1Id = "P430_B01_M05_P07_L5_F01";

    public static String level5Feature2Id = "P430_B01_M05_P07_L5_F02";

    public static String level6Id = "P430_B01_M05_P07_L6";


    public static String level6Feature0Id = "P430_B01_M05_P07_L6_F00";


    public static String level6Feature1Id = "P430_B01_M05_P07_L6_F01";


    public static String level6Feature2Id = "P430_B01_M05_P07_L6_F02";


    /**
     * This F00 entry belongs to level 7, even though it is listed after level 6.
     */
    public static String level7Feature0Id = "P430_B01_M05_P07_L7_F00";


    /**
     * From here on, the values are snake_case event names rather than level-based ids.
     */
    public static String budsPayClick = "buds_recharge_pay_click";

    /**
     * The withdraw page events share the withdraw_ prefix: one for showing the page and three for
     * clicks.
     */
    public static String withdrawPageShow = "withdraw_page_show";
    public static String withdrawBackClick = "withdraw_back_click";
    public static String withdrawAllClick = "withdraw_all_click";
    public static String withdrawConfirmClick = "withdraw_confirm_click";

    /**
     * The wallet setting events share the wallet_setting_ prefix.
     */
    public static String walletSettingPage = "wallet_setting_page";
    public static String walletSettingBack = "wallet_setting_back";
    public static String walletSettingPayPassword = "wallet_setting_pay_password";
    public static String walletSettingAccount = "wallet_setting_account";

    /**
     * Unlike the single strings above, this is an id and a Chinese display name meant to be used
     * together.
     */
    public static String confirmWithdrawId = "withdraw_confirm";
    public static String confirmWithdrawName = "确认提现";
}
