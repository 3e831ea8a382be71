/*
 * Holds only public static final int ids, with no methods and no mutable state, so each use reads
 * one fixed number. Fields written before viewIdA lie from 0x7f0a0020 (2131361824) to 0x7f0a0b8c
 * (2131364748), while viewIdA through the end lie from 0x7f0d001c (2131558428) to 0x7f0d0294
 * (2131559060). ExtraIds' two values, 0x7f0b0009 and 0x7f0b000a, fall between these bands and meet
 * neither.
 */
package app.resources;

/**
 * Every value equals the hexadecimal number spelled in its name after "viewId", so a name can be
 * checked against its value by hand. For example, viewId7f0a010e means 0x7f0a010e: 0x7f0a0000 is
 * 2131361792 and 0x010e is 270, giving 2131362062. All fields share the upper half 0x7f0a, so
 * every value lies from 2131361792 to 2131427327. That range never meets ExtraIds, whose values
 * start at 0x7f0b0000, or 2131427328. Fields that callers read under a view name (backButton, ...)
 * carry that name and keep their number; each number is pinned to that id in res/values/public.xml.
 */
public final class ViewIds {

    /**
     * Subtracting 0x7f0a0000 leaves each field's offset. Along this row the offsets are 0x010e,
     * 0x03cc, 0x0554, 0x074d, 0x09d9, 0x0a4c and 0x0b46, rising left to right, and each field of
     * the next row is higher than the one in its position here.
     */
    public static final int balanceLayout = 2131362062;
    public static final int convertCancel = 2131362764;
    public static final int flowerCheckbox = 2131363156;
    public static final int iv_select = 2131363661;
    public static final int rl_content = 2131364313;
    public static final int transferTitle = 2131364428;
    public static final int withdrawAmount = 2131364678;

    /**
     * Four of these are exactly one above the field in their position in the row before:
     * fragmentContainer 0x555 over flowerCheckbox 0x554, ruleButton 0x9da over rl_content,
     * transferTradeNo 0xa4d over transferTitle, and withdrawAmountText 0xb47 over withdrawAmount.
     */
    public static final int balanceSwitch = 2131362129;
    public static final int convertConfirm = 2131362768;
    public static final int fragmentContainer = 2131363157;
    public static final int janeRadioButton = 2131363683;
    public static final int ruleButton = 2131364314;
    public static final int transferTradeNo = 2131364429;
    public static final int withdrawAmountText = 2131364679;

    /**
     * balanceText is 0x7f0a0178. balanceUnitText, beautyCameraRadioButton and billAmount, first in
     * the next three rows, take 0x179, 0x17a and 0x17b.
     */
    public static final int balanceText = 2131362168;
    public static final int convertMessage = 2131362781;
    /**
     * getCodeButton (0x556) sits in a third-position run that climbs one per row from
     * flowerCheckbox at 0x554 to goodsName at 0x559; goodsTime then jumps to 0x55f.
     */
    public static final int getCodeButton = 2131363158;
    public static final int keyText = 2131363684;
    /**
     * ruleText (0x9db) sits in a fifth-position run that climbs one per row from rl_content at
     * 0x9d9 to spentTime at 0x9e5, thirteen ids in a row. statusContainer after it is 0x9e8.
     */
    public static final int ruleText = 2131364315;
    public static final int tvAmt = 2131364431;
    /**
     * withdrawBizNo (0xb48) ends a run of three in the last position; withdrawDetailStub in the
     * next row jumps fifteen to 0xb57.
     */
    public static final int withdrawBizNo = 2131364680;

    public static final int balanceUnitText = 2131362169;
    public static final int convertTitle = 2131362785;
    public static final int goodsAmount = 2131363159;
    public static final int keyboardGrid = 2131363695;
    public static final int savedAmount = 2131364316;
    /**
     * tvDate (0x7f0a0a50) is one above tvAmt in the row before, which is itself two above
     * transferTradeNo (0xa4d).
     */
    public static final int tvDate = 2131364432;
    public static final int withdrawDetailStub = 2131364695;

    public static final int beautyCameraRadioButton = 2131362170;
    public static final int countText = 2131362787;
    public static final int goodsIcon = 2131363160;
    public static final int layoutAccBillList = 2131363696;
    public static final int selectArea = 2131364317;
    public static final int tvNumber = 2131364439;
    public static final int withdrawDivider = 2131364697;

    public static final int billAmount = 2131362171;
    public static final int couponCodeEdit = 2131362788;
    public static final int goodsName = 2131363161;
    public static final int ll_card = 2131363700;
    public static final int selectIcon = 2131364318;
    public static final int tvProcess = 2131364455;
    public static final int withdrawIcon = 2131364698;

    /**
     * billButton at 0x7f0a0198 is 29 above billAmount's 0x17b. billDesc, billDetailContent and
     * billDivider follow one per row up to 0x19b.
     */
    public static final int billButton = 2131362200;
    public static final int couponFragmentContainer = 2131362792;
    public static final int goodsTime = 2131363167;
    public static final int loadingContainer = 2131363701;
    public static final int selectPanel = 2131364319;
    public static final int tvStatus = 2131364464;
    /**
     * From withdrawIcon (0xb5a) in the row above, this last position climbs by one per row through
     * withdrawStatus at 0xb61, then skips 0xb62.
     */
    public static final int withdrawInfoLayout = 2131364699;

    public static final int billDesc = 2131362201;
    public static final int couponIcon = 2131362798;
    /**
     * headerDivider (0x7f0a0560) follows goodsTime's 0x55f directly. headerLayout and headerTip
     * take 0x561 and 0x562, and headerTitle skips to 0x564.
     */
    public static final int headerDivider = 2131363168;
    public static final int loadingContent = 2131363703;
    public static final int select_container = 2131364320;
    public static final int tv_coupon_name = 2131364465;
    public static final int withdrawLayout = 2131364700;

    public static final int billDetailContent = 2131362202;
    public static final int couponItemBack = 2131362812;
    public static final int headerLayout = 2131363169;
    public static final int loadingImage = 2131363704;
    public static final int settingContainer = 2131364321;
    /**
     * tv_date, tv_denomination, tv_limit and tv_summary take 0xa7d, 0xa7f, 0xa83 and 0xa8e down
     * this position. They are separate fields from tvDate and the other tv-prefixed ids above.
     */
    public static final int tv_date = 2131364477;
    public static final int withdrawReason = 2131364701;

    public static final int billDivider = 2131362203;
    public static final int couponItemCheckbox = 2131362813;
    public static final int headerTip = 2131363170;
    public static final int loadingLayout = 2131363706;
    public static final int settingToolbar = 2131364322;
    public static final int tv_denomination = 2131364479;
    public static final int withdrawResultClose = 2131364702;

    public static final int billEntry = 2131362229;
    public static final int couponItemContent = 2131362814;
    public static final int headerTitle = 2131363172;
    /**
     * loadingProgress (0x78e) and loadingProgressBar in the next row (0x794) are distinct ids six
     * apart.
     */
    public static final int loadingProgress = 2131363726;
    public static final int spentAmount = 2131364323;
    public static final int tv_limit = 2131364483;
    public static final int withdrawResultMessage = 2131364703;

    public static final int billRecordContainer = 2131362265;
    public static final int couponItemLeading = 2131362830;
    public static final int helpContainer = 2131363320;
    public static final int loadingProgressBar = 2131363732;
    public static final int spentDesc = 2131364324;
    public static final int tv_summary = 2131364494;
    public static final int withdrawResultTitle = 2131364704;

    public static final int billRecyclerView = 2131362291;
    public static final int couponItemTrailing = 2131362837;
    public static final int helpDetailContainer = 2131363360;
    /**
     * loading_view_box (0x834) and mainLayout in the next row (0x835) are adjacent. Both are well
     * above loadingProgressBar's 0x794, where the other loading fields in this position stop.
     */
    public static final int loading_view_box = 2131363892;
    public static final int spentTime = 2131364325;
    public static final int unwithdrawTitle = 2131364500;
    public static final int withdrawStatus = 2131364705;

    public static final int billTabContainer = 2131362297;
    public static final int couponLayoutManager = 2131362844;
    public static final int helpDetailWebView = 2131363361;
    public static final int mainLayout = 2131363893;
    public static final int statusContainer = 2131364328;
    public static final int unwithdrawnText = 2131364504;
    public static final int withdrawSuccessConfirm = 2131364707;

    public static final int billTabLeftText = 2131362298;
    public static final int couponNameText = 2131362854;
    public static final int helpEntry = 2131363365;
    public static final int messageText = 2131363896;
    public static final int strikeText = 2131364329;
    public static final int userAvatar = 2131364505;
    public static final int withdrawSuccessMessage = 2131364708;

    public static final int billTabRightText = 2131362300;
    public static final int couponRecyclerView = 2131362857;
    public static final int helpIcon = 2131363369;
    public static final int nameErrorText = 2131363898;
    public static final int submitButton = 2131364332;
    public static final int valueText = 2131364506;
    public static final int withdrawTab = 2131364709;

    public static final int billTime = 2131362301;
    public static final int dateText = 2131362862;
    public static final int helpRecyclerView = 2131363370;
    public static final int nameHint = 2131363899;
    public static final int submitProgress = 2131364333;
    public static final int vertLine = 2131364513;
    public static final int withdrawText = 2131364710;

    public static final int bindAccountLayout = 2131362303;
    public static final int defaultRadioButton = 2131362869;
    public static final int helptext_item_root = 2131363371;
    public static final int nameInput = 2131363924;
    /**
     * success_account (0x9fa) starts the success_ fields, which fill this position with small
     * skips down to success_tip at 0xa05. summaryText then sits at 0xa09.
     */
    public static final int success_account = 2131364346;
    /**
     * viewIdF2 is 0x7f0a0aa3, in the band of the named fields rather than the viewIdA block at the
     * end. viewIdLowerA6, viewIdLowerB6 and viewIdLowerC5 in the next rows take 0xaa4, 0xaa5 and
     * 0xaa6.
     */
    public static final int viewIdF2 = 2131364515;
    public static final int withdrawTime = 2131364711;

    public static final int bindPhoneCancel = 2131362304;
    public static final int deleteAccountBackground = 2131362884;
    public static final int helptext_item_text = 2131363372;
    public static final int nameText = 2131363932;
    public static final int success_amount = 2131364347;
    /**
     * viewIdLowerA6 (2131364516) and viewIdLowerA near the end (2131558428) differ in their upper
     * half, 0x7f0a against 0x7f0d, so the two are not interchangeable.
     */
    public static final int viewIdLowerA6 = 2131364516;
    public static final int withdrawTitle = 2131364716;

    public static final int bindPhoneConfirm = 2131362306;
    public static final int deleteAccountCancel = 2131362889;
    /**
     * homeBackButton (0x62d) is an id of its own, apart from backButton (0x0f5) and toolbarBack
     * (0xa2a). In its position it sits in a one-per-row run from helpRecyclerView at 0x62a to
     * homeMenuLayout at 0x62f.
     */
    public static final int homeBackButton = 2131363373;
    public static final int netOffContent = 2131363986;
    public static final int success_back_button = 2131364350;
    public static final int viewIdLowerB6 = 2131364517;
    public static final int withdrawTradeNo = 2131364717;

    public static final int budsCount = 2131362307;
    public static final int deleteAccountConfirm = 2131362897;
    public static final int homeContentLayout = 2131363374;
    public static final int netOffLayout = 2131364022;
    public static final int success_divider = 2131364352;
    public static final int viewIdLowerC5 = 2131364518;
    public static final int withdrawType = 2131364718;

    public static final int cancelButton = 2131362308;
    public static final int deleteButton = 2131362898;
    public static final int homeMenuLayout = 2131363375;
    public static final int net_off = 2131364023;
    public static final int success_icon = 2131364353;
    public static final int viewIdLowerI3 = 2131364519;
    public static final int withdrawUserNameText = 2131364723;

    /**
     * centerLine at 0x205 ends a dense stretch of the first position that began at
     * billTabContainer 0x1f9. Only 0x1fb, 0x1fe and 0x201 are passed over between them.
     */
    public static final int centerLine = 2131362309;
    /**
     * deleteCancelButton (0x465) and cancelButton above (0x204) are different ids, as are
     * deleteConfirmButton (0x4a4) and confirmButton (0x25c).
     */
    public static final int deleteCancelButton = 2131362917;
    public static final int homeMoreIcon = 2131363417;
    public static final int nextButton = 2131364033;
    public static final int success_time = 2131364356;
    public static final int viewIdLowerL5 = 2131364521;
    public static final int withdraw_all = 2131364724;

    public static final int certificationLayout = 2131362362;
    public static final int deleteConfirmButton = 2131362980;
    public static final int homeRecyclerView = 2131363419;
    public static final int noActionEntry = 2131364035;
    public static final int success_tip = 2131364357;
    public static final int viewIdLowerN4 = 2131364522;
    public static final int withdraw_min = 2131364726;

    public static final int certificationStatus = 2131362380;
    public static final int deleteLayout = 2131362981;
    public static final int homeRefreshLayout = 2131363432;
    public static final int originalPrice = 2131364269;
    public static final int summaryText = 2131364361;
    public static final int viewIdLowerO4 = 2131364525;
    public static final int withdraw_money_tip = 2131364733;

    /**
     * changeAccountButton, at 0x24d, is the last first-position field before the rows widen to
     * eight. The next row's second field, checkIcon at 0x24f, is two above it, while
     * accountContentLayout at 0x020 starts far lower.
     */
    public static final int changeAccountButton = 2131362381;
    public static final int deleteMultipleTip = 2131362985;
    public static final int homeTitleText = 2131363485;
    public static final int pageLoadingImage = 2131364270;
    public static final int tabIndicator = 2131364364;
    public static final int viewIdLowerP4 = 2131364526;
    public static final int withdraw_num = 2131364734;

    /**
     * This row and the eight after it, down to the one holding viewPager, have eight fields. Their
     * eighth fields, withdraw_progress_bar at 0x7f0a0b80 through viewId7f0a0b8c, are the nine
     * highest values in the 0x7f0a band.
     */
    public static final int accountContentLayout = 2131361824;
    public static final int checkIcon = 2131362383;
    public static final int deleteSingleTip = 2131362986;
    public static final int homeTopBar = 2131363486;
    public static final int payButton = 2131364272;
    public static final int tabLayout = 2131364365;
    public static final int viewIdLowerZ4 = 2131364527;
    public static final int withdraw_progress_bar = 2131364736;

    public static final int accountHint = 2131361914;
    public static final int clearButton = 2131362384;
    public static final int deleteTipTitle = 2131362987;
    public static final int idNumberErrorText = 2131363504;
    public static final int payFailCancel = 2131364273;
    public static final int tag_key_a = 2131364366;
    /**
     * viewIdN3 is 0x7f0a0aba. viewIdR3 (0xabd), viewIdS4 to viewIdU4 (0xac4 to 0xac6), viewIdV4
     * (0xacb) and viewIdW3 (0xacc) follow down this position to viewPager at 0xacd; the letter and
     * digit in each name do not give its value.
     */
    public static final int viewIdN3 = 2131364538;
    public static final int withdraw_rules = 2131364737;

    public static final int accountInfoLayout = 2131361960;
    public static final int codeHintText = 2131362385;
    public static final int delete_container = 2131363001;
    public static final int idNumberInput = 2131363505;
    public static final int payFailRetry = 2131364275;
    public static final int te_income = 2131364367;
    public static final int viewIdR3 = 2131364541;
    public static final int withdraw_tv = 2131364739;

    public static final int accountInput = 2131361961;
    public static final int codeInput = 2131362387;
    public static final int denominationText = 2131363002;
    public static final int idNumberText = 2131363506;
    public static final int payOptionsCancel = 2131364276;
    public static final int te_spent = 2131364371;
    public static final int viewIdS4 = 2131364548;
    public static final int yiwangtongButton = 2131364740;

    public static final int accountLayout = 2131361962;
    public static final int conditionText = 2131362395;
    public static final int dialogBackground = 2131363007;
    public static final int id_item_app_list_footer_image = 2131363507;
    public static final int payOptionsHuaPay = 2131364279;
    public static final int timeText = 2131364373;
    public static final int viewIdT4 = 2131364549;
    /**
     * viewId7f0a0b85 is one above yiwangtongButton (0xb84). This position then passes over 0xb86,
     * 0xb89 and 0xb8a on its way to viewId7f0a0b8c.
     */
    public static final int viewId7f0a0b85 = 2131364741;

    public static final int accountText = 2131361963;
    public static final int confirmButton = 2131362396;
    public static final int dialogContainer = 2131363011;
    public static final int id_item_app_list_footer_progress = 2131363518;
    public static final int payOptionsThirdParty = 2131364281;
    public static final int titleText = 2131364376;
    public static final int viewIdU4 = 2131364550;
    public static final int viewId7f0a0b87 = 2131364743;

    public static final int activity_help_text_container = 2131361964;
    public static final int confirmCloseButton = 2131362397;
    public static final int dialogContent = 2131363013;
    public static final int id_item_app_list_footer_text = 2131363522;
    public static final int payOptionsWallet = 2131364282;
    /**
     * toRmbBillTabContainer, toRmbBillTabLeftText and toRmbBillTabRightText (0xa1a, 0xa1d, 0xa1e)
     * are separate from billTabContainer, billTabLeftText and billTabRightText (0x1f9, 0x1fa,
     * 0x1fc), despite the shared suffix.
     */
    public static final int toRmbBillTabContainer = 2131364378;
    public static final int viewIdV4 = 2131364555;
    public static final int viewId7f0a0b88 = 2131364744;

    public static final int advertiseProgress = 2131361965;
    public static final int confirmDialogCancelButton = 2131362399;
    public static final int dialogLayout = 2131363016;
    public static final int incomeAmount = 2131363523;
    public static final int payPasswordLayout = 2131364289;
    public static final int toRmbBillTabLeftText = 2131364381;
    public static final int viewIdW3 = 2131364556;
    public static final int viewId7f0a0b8b = 2131364747;

    public static final int advertiseRoot = 2131361966;
    public static final int confirmDialogConfirmButton = 2131362400;
    public static final int dialogOkButton = 2131363020;
    public static final int incomeDesc = 2131363525;
    public static final int payPasswordStatus = 2131364290;
    public static final int toRmbBillTabRightText = 2131364382;
    public static final int viewPager = 2131364557;
    public static final int viewId7f0a0b8c = 2131364748;

    /**
     * Rows return to seven fields here. advertiseTitle (0x0af) is one above advertiseRoot (0x0ae),
     * which opened the last eight-field row.
     */
    public static final int advertiseTitle = 2131361967;
    public static final int confirmFirstButton = 2131362404;
    public static final int dialogRootLayout = 2131363029;
    public static final int incomeTab = 2131363528;
    public static final int payWayButton = 2131364295;
    public static final int toastMultiLineText = 2131364383;
    public static final int walletContainer = 2131364562;

    public static final int advertiseToolbar = 2131361977;
    public static final int confirmSecondButton = 2131362405;
    public static final int discountLayout = 2131363040;
    public static final int incomeTime = 2131363529;
    public static final int phoneLayout = 2131364296;
    public static final int toastSingleLineText = 2131364386;
    public static final int walletDialogCloseButton = 2131364563;

    public static final int advertiseWebView = 2131361978;
    public static final int consumeAmount = 2131362417;
    public static final int earningsAmount = 2131363044;
    public static final int input_money = 2131363532;
    public static final int phoneText = 2131364297;
    /**
     * toolbar (0xa29) starts five consecutive ids, with toolbarBack through toolbarTitle taking
     * 0xa2a to 0xa2d. settingToolbar, remainingToolbar, walletToolbar and wallet_toolbar are other
     * ids.
     */
    public static final int toolbar = 2131364393;
    public static final int walletDialogContainer = 2131364566;

    public static final int agreementText = 2131361979;
    public static final int consumeBizNo = 2131362418;
    public static final int earningsAvatar = 2131363056;
    public static final int instructionsButton = 2131363535;
    public static final int privacyPolicyText = 2131364298;
    public static final int toolbarBack = 2131364394;
    public static final int walletFragmentContainer = 2131364567;

    public static final int alipay = 2131361988;
    public static final int consumeDesc = 2131362419;
    public static final int earningsDesc = 2131363057;
    public static final int integrationIcon = 2131363536;
    public static final int productName = 2131364299;
    public static final int toolbarBackImage = 2131364395;
    public static final int walletPictureDivider = 2131364586;

    /**
     * alipayButton (0x0e7) starts a first-position run that climbs one per row to arrowIcon at
     * 0x0ed, seven ids in all. backButton then jumps to 0x0f5.
     */
    public static final int alipayButton = 2131362023;
    public static final int consumeDetailStub = 2131362445;
    public static final int earningsLayout = 2131363070;
    public static final int integrationTime = 2131363537;
    public static final int productPrice = 2131364300;
    public static final int toolbarLayout = 2131364396;
    public static final int walletPictureImage = 2131364587;

    public static final int all_money_text = 2131362024;
    public static final int consumeGoods = 2131362446;
    public static final int earningsRecyclerView = 2131363071;
    public static final int integrationTitle = 2131363538;
    /**
     * progressBar (0x9cd) is distinct from loadingProgressBar (0x794), submitProgress (0x9ed) and
     * withdraw_progress_bar (0xb80). rankLayout in the next row is two above it.
     */
    public static final int progressBar = 2131364301;
    public static final int toolbarTitle = 2131364397;
    public static final int walletSettingButton = 2131364600;

    public static final int animatedDialogCloseButton = 2131362025;
    public static final int consumeIcon = 2131362447;
    public static final int earningsText = 2131363075;
    public static final int integrationTopLayout = 2131363539;
    public static final int rankLayout = 2131364303;
    public static final int totalIncomeText = 2131364400;
    public static final int walletTextAction = 2131364601;

    public static final int animatedDialogContainer = 2131362026;
    public static final int consumeShopName = 2131362483;
    public static final int earningsTime = 2131363093;
    public static final int integrationValue = 2131363598;
    public static final int rechargingList = 2131364304;
    public static final int totalIncomeTitle = 2131364401;
    public static final int walletTextContent = 2131364602;

    public static final int animatedLoadingRoot = 2131362027;
    public static final int consumeTime = 2131362521;
    public static final int emptyContent = 2131363094;
    public static final int itemCheckArea = 2131363606;
    /**
     * refreshHeaderContainer (0x9d1), refreshHeaderImage and refreshLayout climb by one to 0x9d3.
     * regularRechargeLayout, remainingBottomLayout, remainingContentLayout, remainingToolbar and
     * rewardDesc continue the run to 0x9d8.
     */
    public static final int refreshHeaderContainer = 2131364305;
    public static final int totalPrice = 2131364404;
    public static final int walletTextRoot = 2131364603;

    public static final int appRadioGroup = 2131362028;
    public static final int consumeTradeNo = 2131362522;
    public static final int emptyHintText = 2131363095;
    public static final int itemContent = 2131363607;
    public static final int refreshHeaderImage = 2131364306;
    public static final int transferAmount = 2131364407;
    public static final int walletTitleText = 2131364622;

    public static final int arrowIcon = 2131362029;
    public static final int contentArea = 2131362542;
    public static final int emptyText = 2131363096;
    public static final int itemDivider = 2131363619;
    public static final int refreshLayout = 2131364307;
    public static final int transferBizNo = 2131364412;
    public static final int walletToolbar = 2131364623;

    public static final int backButton = 2131362037;
    public static final int contentContainer = 2131362589;
    public static final int emptyView = 2131363108;
    public static final int itemLayout = 2131363621;
    public static final int regularRechargeLayout = 2131364308;
    public static final int transferDesc = 2131364413;
    /**
     * wallet_toolbar (0xb2c) and walletToolbar in the row above (0xb0f) are distinct constants 29
     * apart, so the underscore decides which id a caller reads.
     */
    public static final int wallet_toolbar = 2131364652;

    public static final int backIcon = 2131362044;
    public static final int contentLayout = 2131362612;
    public static final int exchangeLayout = 2131363110;
    public static final int itemRight = 2131363628;
    public static final int remainingBottomLayout = 2131364309;
    public static final int transferDetailStub = 2131364414;
    public static final int webView = 2131364653;

    public static final int backImage = 2131362059;
    public static final int contentPanel = 2131362614;
    public static final int expendRecyclerView = 2131363111;
    public static final int iv_back = 2131363635;
    public static final int remainingContentLayout = 2131364310;
    public static final int transferExtra = 2131364418;
    public static final int wechatButton = 2131364660;

    public static final int backgroundLayout = 2131362060;
    /**
     * content_container (0x337) and contentContainer three rows up (0x31d) are distinct constants
     * 26 apart.
     */
    public static final int content_container = 2131362615;
    public static final int expiryText = 2131363122;
    public static final int iv_check = 2131363636;
    public static final int remainingToolbar = 2131364311;
    public static final int transferIcon = 2131364426;
    public static final int withdrawAccount = 2131364663;

    /**
     * Against the first row of the class, this last row sits just below in five positions:
     * balanceAmountText 0x10d under balanceLayout 0x10e, firstRechargeLayout 0x553 under
     * flowerCheckbox, rewardDesc 0x9d8 under rl_content, transferTime 0xa4b under transferTitle,
     * and withdrawAccountText 0xb44, two under withdrawAmount.
     */
    public static final int balanceAmountText = 2131362061;
    public static final int convertButton = 2131362625;
    public static final int firstRechargeLayout = 2131363155;
    public static final int iv_loading = 2131363642;
    public static final int rewardDesc = 2131364312;
    public static final int transferTime = 2131364427;
    public static final int withdrawAccountText = 2131364676;

    // The lettered fields below (merged from a second ViewIds file) lie in 0x7f0d, the layout
    // type: they are the wallet's layout table, which ResourceIds2.resIdX / resIdSmallX read.
    // Compile-time int constants: callers inline these values, so changing one means rebuilding
    // every user. As constant expressions they can serve as switch case labels. No value appears
    // twice in this class.
    public static final int viewIdA = 2131558592;
    /**
     * Offsets from 0x7f0d0000 (2131558400) order the block by name pattern rather than by the
     * order written. viewIdLowerA to viewIdLowerZ take 0x01c to 0x0bf, viewIdA to viewIdZ 0x0c0 to
     * 0x0f1, viewIdLowerA0 to viewIdLowerZ0 0x0f2 to 0x135, viewIdA0 to viewIdZ0 0x144 to 0x178,
     * viewIdLowerA1 to viewIdLowerZ1 0x179 to 0x1d0, viewIdA1 to viewIdZ1 0x1d2 to 0x293, and
     * viewIdLowerA2 0x294. viewIdA0 here is 0x144.
     */
    public static final int viewIdA0 = 2131558724;
    /**
     * viewIdA1 is 0x7f0d01d2. 0x1d1, between viewIdLowerZ1 and it, is the one id passed over where
     * the lower run ending in 1 gives way to this one.
     */
    public static final int viewIdA1 = 2131558866;

    public static final int viewIdB = 2131558593;
    /**
     * viewIdB0 (0x150) is twelve above viewIdA0. viewIdC0 to viewIdL0 then step by one per letter
     * up to 0x15a.
     */
    public static final int viewIdB0 = 2131558736;
    public static final int viewIdB1 = 2131558867;

    public static final int viewIdC = 2131558594;
    public static final int viewIdC0 = 2131558737;
    public static final int viewIdC1 = 2131558868;

    public static final int viewIdD = 2131558595;
    public static final int viewIdD0 = 2131558738;
    /**
     * viewIdD1 jumps to 0x7f0d0276, 162 above viewIdC1 (0x1d4), the widest step inside the
     * viewIdA1 to viewIdZ1 run. Up to viewIdP1 (0x283) the ids then climb by one, except that
     * 0x277 is passed over before viewIdE1.
     */
    public static final int viewIdD1 = 2131559030;

    public static final int viewIdE = 2131558596;
    public static final int viewIdE0 = 2131558739;
    public static final int viewIdE1 = 2131559032;

    public static final int viewIdF = 2131558597;
    public static final int viewIdF0 = 2131558740;
    public static final int viewIdF1 = 2131559033;

    public static final int viewIdG = 2131558598;
    public static final int viewIdG0 = 2131558741;
    public static final int viewIdG1 = 2131559034;

    /**
     * viewIdH is 0x0c8, because 0xc7 after viewIdG is passed over. From viewIdH to viewIdP, each
     * letter therefore sits one further from viewIdA than its place in the alphabet.
     */
    public static final int viewIdH = 2131558600;
    public static final int viewIdH0 = 2131558742;
    public static final int viewIdH1 = 2131559035;

    public static final int viewIdI = 2131558601;
    public static final int viewIdI0 = 2131558743;
    public static final int viewIdI1 = 2131559036;

    public static final int viewIdJ = 2131558602;
    public static final int viewIdJ0 = 2131558744;
    public static final int viewIdJ1 = 2131559037;

    public static final int viewIdK = 2131558603;
    public static final int viewIdK0 = 2131558745;
    public static final int viewIdK1 = 2131559038;

    public static final int viewIdL = 2131558604;
    public static final int viewIdL0 = 2131558746;
    public static final int viewIdL1 = 2131559039;

    public static final int viewIdM = 2131558605;
    public static final int viewIdM0 = 2131558754;
    public static final int viewIdM1 = 2131559040;

    public static final int viewIdN = 2131558606;
    public static final int viewIdN0 = 2131558755;
    public static final int viewIdN1 = 2131559041;

    public static final int viewIdO = 2131558607;
    public static final int viewIdO0 = 2131558756;
    public static final int viewIdO1 = 2131559042;

    public static final int viewIdP = 2131558608;
    public static final int viewIdP0 = 2131558758;
    public static final int viewIdP1 = 2131559043;

    /**
     * viewIdQ (0x0d2) passes over 0xd1 after viewIdP, and viewIdQ1 (0x289) is six above viewIdP1's
     * 0x283. A letter's offset from viewIdA therefore cannot be worked out from its place in the
     * alphabet.
     */
    public static final int viewIdQ = 2131558610;
    public static final int viewIdQ0 = 2131558759;
    public static final int viewIdQ1 = 2131559049;

    public static final int viewIdR = 2131558611;
    public static final int viewIdR0 = 2131558760;
    public static final int viewIdR1 = 2131559050;

    public static final int viewIdS = 2131558612;
    public static final int viewIdS0 = 2131558761;
    public static final int viewIdS1 = 2131559051;

    public static final int viewIdT = 2131558613;
    /**
     * viewIdT0 to viewIdZ0 take 0x172 to 0x178, one per letter, the last directly below
     * viewIdLowerA1 at 0x179.
     */
    public static final int viewIdT0 = 2131558770;
    public static final int viewIdT1 = 2131559052;

    /**
     * viewIdU jumps from viewIdT's 0x0d5 to 0x0ec, 23 ids on. viewIdU to viewIdZ then run unbroken
     * to 0x0f1, and viewIdLowerA0 carries on at 0x0f2.
     */
    public static final int viewIdU = 2131558636;
    public static final int viewIdU0 = 2131558771;
    public static final int viewIdU1 = 2131559053;

    public static final int viewIdV = 2131558637;
    public static final int viewIdV0 = 2131558772;
    public static final int viewIdV1 = 2131559054;

    public static final int viewIdW = 2131558638;
    public static final int viewIdW0 = 2131558773;
    public static final int viewIdW1 = 2131559056;

    public static final int viewIdX = 2131558639;
    public static final int viewIdX0 = 2131558774;
    public static final int viewIdX1 = 2131559057;

    public static final int viewIdY = 2131558640;
    public static final int viewIdY0 = 2131558775;
    public static final int viewIdY1 = 2131559058;

    public static final int viewIdZ = 2131558641;
    public static final int viewIdZ0 = 2131558776;
    public static final int viewIdZ1 = 2131559059;

    /**
     * viewIdLowerA (0x7f0d001c) holds the lowest value of the block although it is written after
     * viewIdZ1. viewIdLowerB is one above it.
     */
    public static final int viewIdLowerA = 2131558428;
    public static final int viewIdLowerA0 = 2131558642;
    public static final int viewIdLowerA1 = 2131558777;
    /**
     * viewIdLowerA2 holds the block's highest value, 0x7f0d0294, one above viewIdZ1's 0x293, and
     * is its only field with a 2 in the name.
     */
    public static final int viewIdLowerA2 = 2131559060;

    public static final int viewIdLowerB = 2131558429;
    public static final int viewIdLowerB0 = 2131558644;
    public static final int viewIdLowerB1 = 2131558784;

    public static final int viewIdLowerC = 2131558436;
    public static final int viewIdLowerC0 = 2131558646;
    public static final int viewIdLowerC1 = 2131558785;

    public static final int viewIdLowerD = 2131558437;
    public static final int viewIdLowerD0 = 2131558647;
    public static final int viewIdLowerD1 = 2131558786;

    public static final int viewIdLowerE = 2131558447;
    public static final int viewIdLowerE0 = 2131558648;
    public static final int viewIdLowerE1 = 2131558787;

    public static final int viewIdLowerF = 2131558449;
    public static final int viewIdLowerF0 = 2131558650;
    public static final int viewIdLowerF1 = 2131558788;

    /**
     * The lower single letters spread out early: viewIdLowerF is 0x031, viewIdLowerG 0x048 and
     * viewIdLowerH 0x09a. After that, viewIdLowerI to viewIdLowerL step by one from 0x0a7.
     */
    public static final int viewIdLowerG = 2131558472;
    public static final int viewIdLowerG0 = 2131558651;
    public static final int viewIdLowerG1 = 2131558789;

    public static final int viewIdLowerH = 2131558554;
    public static final int viewIdLowerH0 = 2131558652;
    public static final int viewIdLowerH1 = 2131558790;

    public static final int viewIdLowerI = 2131558567;
    public static final int viewIdLowerI0 = 2131558656;
    public static final int viewIdLowerI1 = 2131558791;

    public static final int viewIdLowerJ = 2131558568;
    public static final int viewIdLowerJ0 = 2131558657;
    public static final int viewIdLowerJ1 = 2131558792;

    public static final int viewIdLowerK = 2131558569;
    public static final int viewIdLowerK0 = 2131558660;
    /**
     * viewIdLowerK1 (0x1b9) is 49 above viewIdLowerJ1's 0x188, the widest step among the lower
     * fields ending in 1. A smaller break of seven lies between viewIdLowerA1 (0x179) and
     * viewIdLowerB1 (0x180).
     */
    public static final int viewIdLowerK1 = 2131558841;

    public static final int viewIdLowerL = 2131558570;
    public static final int viewIdLowerL0 = 2131558661;
    public static final int viewIdLowerL1 = 2131558842;

    public static final int viewIdLowerM = 2131558577;
    public static final int viewIdLowerM0 = 2131558664;
    public static final int viewIdLowerM1 = 2131558843;

    /**
     * From viewIdLowerN (0x0b3) to viewIdLowerZ (0x0bf) the ids climb by one per letter, thirteen
     * in a row. viewIdA (0x0c0) follows viewIdLowerZ directly.
     */
    public static final int viewIdLowerN = 2131558579;
    public static final int viewIdLowerN0 = 2131558665;
    public static final int viewIdLowerN1 = 2131558844;

    public static final int viewIdLowerO = 2131558580;
    public static final int viewIdLowerO0 = 2131558666;
    public static final int viewIdLowerO1 = 2131558845;

    public static final int viewIdLowerP = 2131558581;
    public static final int viewIdLowerP0 = 2131558667;
    public static final int viewIdLowerP1 = 2131558846;

    public static final int viewIdLowerQ = 2131558582;
    /**
     * viewIdLowerQ0 (0x123) is 24 above viewIdLowerP0's 0x10b.
     */
    public static final int viewIdLowerQ0 = 2131558691;
    public static final int viewIdLowerQ1 = 2131558847;

    public static final int viewIdLowerR = 2131558583;
    public static final int viewIdLowerR0 = 2131558692;
    public static final int viewIdLowerR1 = 2131558848;

    public static final int viewIdLowerS = 2131558584;
    public static final int viewIdLowerS0 = 2131558693;
    public static final int viewIdLowerS1 = 2131558849;

    public static final int viewIdLowerT = 2131558585;
    public static final int viewIdLowerT0 = 2131558697;
    public static final int viewIdLowerT1 = 2131558850;

    public static final int viewIdLowerU = 2131558586;
    public static final int viewIdLowerU0 = 2131558704;
    public static final int viewIdLowerU1 = 2131558851;

    public static final int viewIdLowerV = 2131558587;
    public static final int viewIdLowerV0 = 2131558705;
    public static final int viewIdLowerV1 = 2131558855;

    public static final int viewIdLowerW = 2131558588;
    public static final int viewIdLowerW0 = 2131558706;
    public static final int viewIdLowerW1 = 2131558856;

    public static final int viewIdLowerX = 2131558589;
    public static final int viewIdLowerX0 = 2131558707;
    public static final int viewIdLowerX1 = 2131558857;

    public static final int viewIdLowerY = 2131558590;
    public static final int viewIdLowerY0 = 2131558708;
    public static final int viewIdLowerY1 = 2131558858;

    public static final int viewIdLowerZ = 2131558591;
    public static final int viewIdLowerZ0 = 2131558709;
    /**
     * viewIdLowerZ1 (0x1d0) closes the lower run ending in 1, six above viewIdLowerY1 (0x1ca).
     * viewIdA1, written near the top of the block, resumes at 0x1d2.
     */
    public static final int viewIdLowerZ1 = 2131558864;
}
