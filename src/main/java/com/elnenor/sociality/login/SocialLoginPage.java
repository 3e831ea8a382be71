package com.elnenor.sociality.login;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import com.elnenor.account.customview.FCClearEditText;
import com.elnenor.account.util.ThirdPartyLoginHelper;
import com.elnenor.album.CommonWebViewPage;
import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.framework.IPageImpl;
import com.elnenor.net.UpdateSwitchMaster;
import com.elnenor.sociality.login.contract.LoginSite;
import com.elnenor.socialitylib.bean.register.RegisterBannerInfo;
import java.util.ArrayList;

/**
 * Login page bound to LoginSite through IPageImpl. Apart from the static fields, all state here
 * belongs to one page instance.
 */
public class SocialLoginPage extends IPageImpl<LoginSite> {
    /**
     * Public and static, so any code can set it. The value stays set after the page that read it
     * is gone, until something overwrites it.
     */
    public static String entrySource;
    /**
     * Static, so this flag and bannerList are shared by every instance of this page in the
     * process. A banner load started by one instance is still marked as started when a later
     * instance opens.
     */
    private static boolean bannerLoadStarted;
    private static ArrayList<RegisterBannerInfo> bannerList;
    private FCClearEditText accountEdit;
    private TextView agreementText;
    private ImageView avatarImage;
    private LoadingButton loginButton;
    private ImageView agreeToggle;
    private TextView agreementTextA;
    private LoadingButton registerButton;
    private FrameLayout rootContainer;
    private LoadingButton alternateNextButton;
    private ImageView backButton;
    private ImageView alternateAreaCodeIcon;
    private TextView agreementTextB;
    private FrameLayout bannerContainer;
    private TextView alternateProtocolLinkText;
    private ViewPager bannerPager;
    private LinearLayout bannerSheet;
    private MyPagerAdapter pagerAdapter;
    private EditText passwordEdit;
    private LinearLayout bannerTipLayout;
    private EditText codeInputField;
    private LinearLayout bannerIndicator;
    private EditText addressInput;
    private LinearLayout bottomRow;
    private EditText phoneCodeInput;
    private ImageView eyeIcon;
    private EditText emailEdit;
    private ImageView backIcon;
    private EditText codeInput;
    private TextView directProtocolLinkText;
    private TextView linkText;
    private TextView linkTextRegister;
    private ImageView captchaImage;
    private LinearLayout contentLayout;
    private EditText codeInput2;
    private LinearLayout mainLoginLayout;
    private LinearLayout alternateLoginPanel;
    private LinearLayout formLayout;
    private TextView errorText;
    private LinearLayout alternatePhoneInputRow;
    private LoadingButton phoneNextButton;
    private TextView agreementTextLogin;
    private LinearLayout alternateErrorRow;
    private TextView resendRegisterText;
    private LinearLayout codeRow;
    private ChooseCountryAreaCodePage countryAreaCodePage;
    private ImageView backIconFind;
    private TextView registeredHintText;
    private CommonWebViewPage webPage;
    private FrameLayout areaCodeLayout;
    private ImageView avatarView;
    private boolean agreedProtocol;
    private TextView hintTextView;
    private TextView areaCodeText;
    private LinearLayout passwordRow;
    private Bitmap avatarBitmap;
    private EditText oldPasswordEdit;
    private Bitmap avatarBitmap2;
    private EditText captchaEdit;
    private EditText newPasswordEdit;
    private String countryName;
    /**
     * Marked nullable, so subclasses and callers must check for null before each use.
     */
    @Nullable
    protected SocialLoginBase dialog;
    private EditText confirmPasswordEdit;
    private String countryCode;
    protected TextView directLoginButton;
    private EditText findCode1;
    protected LinearLayout contentLayout2;
    private EditText findCode2;
    private ThirdPartyLoginHelper accountSession;
    private TextView areaCodeLabel;
    private boolean countdownRunning;
    private ImageView agreeToggle2;
    private String accountSource;
    private View keyboardPanel;
    private EditText phoneEmailInput;
    private String lastCode;
    private FrameLayout areaCodeBar;
    private LinearLayout wechatRow;
    private boolean fromFindFlow;
    private RoundedRectBackground roundedBackground;
    private TextView linkTextForget;
    private SoftKeyBoardChangeWatcher keyboardHelper;
    private LinearLayout appleRow;
    private LoadingButton changePasswordButton;
    private boolean inputLocked;
    private FrameLayout overlayContainer;
    private FrameLayout codeInput1Area;
    private ArrayList<RegisterBannerInfo> bannerList2;
    private FrameLayout findInput1Area;
    private ImageView takePictureSmall;
    private int countdownSeconds;
    private LinearLayout qqRow;
    private TextView linkTextAccount;
    private int captchaCount;
    private LinearLayout directLoginPanel;
    private TextView backLogin;
    private Bitmap avatarBitmap3;
    private TextView linkTextResend;
    private ImageView changeCameraSmall;
    private AlbumTipDialog exitDialog;
    private TextView changePasswordFailText;
    private EditText nameInput;
    private EditText birthdayEdit;
    private LinearLayout findPasswordErrorRow;
    /**
     * These four are final, so every constructor must assign each of them exactly once. They
     * cannot change for the life of the page.
     */
    private final int refWidth;
    private final int designWidth;
    private final int requestCode;
    private final boolean autoLogin;
    private int bannerMarginTop;
    private int bannerHeight;
    private boolean backgroundLoading;
    private int currentStep;
    private boolean isRegistering;
    private boolean isKeyboardShown;
    private boolean backgroundGot;
    private boolean fromThirdPartySource;
    private int bannerIndex;
    private String lastAccount;
    private boolean isPrivacyAccepted;
    private boolean isLoadingShown;
    private boolean hasAgreement;
    private View.OnKeyListener keyListener;
    private View.OnTouchListener touchListener;
    private CallbackListener loginCallback;
    private ThirdPartyLoginHelper.LoginListener loginListener;
    private View.OnClickListener clickListener;
    private SoftKeyBoardChangeWatcher.OnSoftKeyBoardChangeListener keyboardListener;
    private Handler keyboardHandler;
    private UpdateSwitchMaster switchMaster;
}
