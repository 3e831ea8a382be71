/*
 * Holds integer identifiers for Android resources as public static final constants, which other
 * code reads wherever a resource id is expected. Most are written as int literals, while the last
 * three take their values from fields of the generated R.drawable class. There are no methods and
 * no mutable state, so nothing here needs to be called in any order.
 */
package app.resources;

import app.R;

/**
 * Raw Android resource identifiers.
 */
public final class ResourceIds {
    /**
     * Each literal is a compile-time constant, so the Java compiler copies its value into every
     * class that reads it. If a value changes, those readers keep the old number until they are
     * recompiled. Nothing here checks these literals against R, so they must match the ids the
     * resource build assigns.
     */
    public static final int resIdA = 2131231260;
    public static final int resIdA0 = 2131232797;
    /**
     * The values are not a sequence that could be computed. resIdA is 2131231260 and resIdB is
     * 2131231261, but resIdD is 2131231263 and resIdE jumps to 2131231266. Each constant therefore
     * has to be kept on its own rather than derived from a base plus an offset.
     */
    public static final int resIdB = 2131231261;
    public static final int resIdB0 = 2131233064;
    public static final int arrowExpanded = 2131231262;
    public static final int resIdC0 = 2131233065;
    public static final int resIdD = 2131231263;
    public static final int resIdD0 = 2131233066;
    public static final int resIdE = 2131231266;
    public static final int resIdE0 = 2131233067;
    public static final int resIdF = 2131231267;
    public static final int resIdF0 = 2131233068;
    public static final int backIconBeauty = 2131231268;
    public static final int resIdG0 = 2131233069;
    public static final int backIconCamhomme = 2131231269;
    public static final int resIdH0 = 2131233070;
    public static final int resIdI = 2131231270;
    public static final int resIdI0 = 2131233071;
    public static final int backIconDefault = 2131231271;
    public static final int couponIconDefault = 2131233072;
    public static final int resIdK = 2131231272;
    public static final int couponIconThemed = 2131233074;
    public static final int resIdL = 2131231273;
    public static final int flowerCheckedBeauty = 2131233075;
    public static final int resIdM = 2131231274;
    public static final int flowerCheckedCamhomme = 2131233076;
    public static final int resIdN = 2131231277;
    public static final int flowerCheckedJane = 2131233077;
    public static final int resIdO = 2131231278;
    public static final int flowerCheckedTwentyOne = 2131233078;
    public static final int backIconInterphoto = 2131231279;
    public static final int flowerUnchecked = 2131233079;
    public static final int resIdQ = 2131231283;
    public static final int resIdQ0 = 2131233083;
    public static final int resIdR = 2131231288;
    public static final int resIdR0 = 2131233084;
    public static final int resIdS = 2131231289;
    public static final int resIdS0 = 2131233085;
    public static final int resIdT = 2131231290;
    public static final int resIdT0 = 2131233086;
    /**
     * Declaration order does not follow numeric order. backIconJane, at 2131232060, sits between
     * 2131231290 and 2131233087, so any code that walks these values must not assume they ascend.
     */
    public static final int backIconJane = 2131232060;
    public static final int resIdU0 = 2131233087;
    public static final int backgroundCollapsed = 2131232068;
    public static final int goodsPlaceholder = 2131233090;
    public static final int backgroundExpanded = 2131232069;
    public static final int keyBackground = 2131233091;
    public static final int billConsumeIcon = 2131232070;
    public static final int resIdX0 = 2131233092;
    public static final int billPrizeIcon = 2131232520;
    public static final int resIdY0 = 2131233093;
    public static final int billTransferIcon = 2131232521;
    public static final int resIdZ0 = 2131233094;

    /**
     * The second group restarts at 2131230979, which is below every id in the first group, so the
     * two groups are not split by numeric range.
     */
    public static final int resIdLowerA = 2131230979;
    public static final int checkUnselected = 2131232523;
    public static final int resIdLowerA1 = 2131233097;
    public static final int resIdLowerB = 2131230980;
    public static final int resIdLowerB0 = 2131232684;
    public static final int resIdLowerB1 = 2131233103;
    public static final int resIdLowerC = 2131230981;
    public static final int resIdLowerC0 = 2131232696;
    public static final int resIdLowerC1 = 2131233104;
    public static final int resIdLowerD = 2131230982;
    public static final int resIdLowerD0 = 2131232697;
    public static final int resIdLowerD1 = 2131233105;
    public static final int resIdLowerE = 2131230983;
    public static final int resIdLowerE0 = 2131232702;
    public static final int resIdLowerE1 = 2131233106;
    public static final int resIdLowerF = 2131230984;
    public static final int resIdLowerF0 = 2131232703;
    public static final int resIdLowerF1 = 2131233107;
    public static final int resIdLowerG = 2131230985;
    public static final int resIdLowerG0 = 2131232704;
    public static final int resIdLowerG1 = 2131233111;
    public static final int resIdLowerH = 2131230986;
    public static final int resIdLowerH0 = 2131232705;
    /**
     * paySwitchFirstRight, at 2131233125, is placed among the lower-case entries but lies far from
     * its neighbours 2131230986 and 2131232705. Its position in the list says nothing about its
     * value.
     */
    public static final int paySwitchFirstRight = 2131233125;
    public static final int arrowCollapsed = 2131230987;
    public static final int resIdLowerI0 = 2131232706;
    public static final int paySwitchSecondLeft = 2131233126;
    public static final int resIdLowerJ = 2131231011;
    public static final int resIdLowerJ0 = 2131232707;
    public static final int paySwitchSecondRight = 2131233127;
    public static final int resIdLowerK = 2131231012;
    public static final int resIdLowerK0 = 2131232708;
    public static final int resIdLowerL = 2131231013;
    public static final int resIdLowerL0 = 2131232709;
    public static final int resIdLowerM = 2131231014;
    public static final int resIdLowerM0 = 2131232710;
    public static final int resIdLowerN = 2131231051;
    public static final int resIdLowerN0 = 2131232727;
    public static final int resIdLowerO = 2131231052;
    public static final int resIdLowerO0 = 2131232728;
    public static final int resIdLowerP = 2131231053;
    public static final int resIdLowerP0 = 2131232729;
    public static final int resIdLowerQ = 2131231054;
    public static final int resIdLowerQ0 = 2131232757;
    public static final int resIdLowerR = 2131231165;
    public static final int resIdLowerR0 = 2131232758;
    public static final int resIdLowerS = 2131231166;
    public static final int resIdLowerS0 = 2131232788;
    public static final int resIdLowerT = 2131231194;
    public static final int resIdLowerT0 = 2131232790;
    public static final int resIdLowerU = 2131231195;
    public static final int resIdLowerU0 = 2131232791;
    public static final int resIdLowerV = 2131231196;
    public static final int resIdLowerV0 = 2131232792;
    public static final int resIdLowerW = 2131231197;
    public static final int resIdLowerW0 = 2131232793;
    public static final int resIdLowerX = 2131231198;
    public static final int resIdLowerX0 = 2131232794;
    public static final int resIdLowerY = 2131231258;
    public static final int resIdLowerY0 = 2131232795;
    public static final int resIdLowerZ = 2131231259;
    public static final int resIdLowerZ0 = 2131232796;
    /**
     * These three differ from the literals above because they read R.drawable fields. Their values
     * follow whatever the resource build generates into R rather than a number fixed in this
     * source. Whether callers also inline them depends on how R declares those fields.
     */
    public static final int selectIconNormal = R.drawable.select_icon_normal;
    public static final int simpleThemeRankBackground = R.drawable.simple_theme_rank_background;
    public static final int toolbarBgJane = R.drawable.toolbar_bg_jane;
}
