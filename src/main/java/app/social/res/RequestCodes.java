package app.social.res;

/**
 * Request codes the route table (app.router.ActivityRoutes) opens its pages with; each is
 * distinct and below 0x10000 (FragmentActivity takes 16 bits), so a result handler can tell the pages apart.
 */
public class RequestCodes {
    public static final int requestMineEdit = 8195;
    public static final int requestMatchList = 8214;
    public static final int requestIMChat = 8215;
    public static final int requestRegisterInfo = 8217;
    public static final int requestTaInfo = 1002;
    public static final int requestVipPrivilege = 8220;
    public static final int requestSetting = 8222;
    public static final int requestOpusNotify = 8243;
    public static final int requestOpusLikeList = 8244;
    public static final int requestOpusDetail = 8246;
    public static final int requestPublish = 8247;
    public static final int requestMood = 8252;
    public static final int requestComment = 8253;
    public static final int requestMeetMe = 8257;
    public static final int requestTopicSearch = 1001;
    public static final int requestTopic = 8262;
    public static final int requestTopicSearchHistory = 8264;
    public static final int requestPurchaseVip = 4369;
}
