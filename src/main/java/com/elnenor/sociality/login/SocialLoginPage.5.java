package com.elnenor.sociality.login;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import app.api.AliyunApi;
import cn.garmevio.tianutils.BitmapScaler;
import cn.garmevio.tianutils.DisplayUtils;
import com.elnenor.account.customview.FCClearEditText;
import com.elnenor.account.util.ThirdPartyLoginHelper;
import com.elnenor.album.CommonWebViewPage;
import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.camera21.R;
import com.elnenor.framework.IPageImpl;
import com.elnenor.sociality.login.contract.LoginSite;
import com.elnenor.socialitylib.bean.register.RegisterBannerInfo;
import com.elnenor.utils.ToastUtils;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Login/register page.
 */
public class SocialLoginPage extends IPageImpl<LoginSite> {
    public static String entrySource;

    // Banner cache
    private static boolean bannerLoadStarted;
    private static ArrayList<RegisterBannerInfo> bannerList;

    private FCClearEditText accountEdit;
    private FrameLayout areaCodeLayout;
    private TextView areaCodeText;
    private ViewPager bannerPager;
    private EditText findCode1;
    private EditText codeInput;
    private LinearLayout bannerTipLayout;
    private EditText codeField;
    private LinearLayout alternateProtocolRow;
    private EditText addressInput;
    private EditText confirmInput;
    private EditText inviteCodeField;
    private EditText confirmPasswordEdit;
    private LinearLayout alternateRow;
    private LinearLayout changePasswordPanel;
    private LinearLayout appleRow;
    private LinearLayout alternateErrorRow;
    private TextView agreementTextA;
    private TextView agreementTextB;
    private ChooseCountryAreaCodePage countryCodePage;
    private CommonWebViewPage webPage;
    private Bitmap avatarBitmap;
    private EditText captchaInput;
    private EditText phoneCodeInput;
    private EditText emailEdit;
    private String countryName;
    private EditText captchaEdit;
    private EditText oldPasswordEdit;
    private EditText birthdayEdit;
    private ThirdPartyLoginHelper accountSession;
    private ImageView captchaImage;
    private View keyboardPanel;
    private EditText codeInputField;
    private FrameLayout rootContainer;
    private LinearLayout mainLoginLayout;
    private FrameLayout areaCodeBar;
    private ArrayList<RegisterBannerInfo> bannerList2;
    private int bannerIndex;
    private int bannerState;
    private TextView areaCodeLabel;
    private TextView accountCodeText;
    private AlbumTipDialog exitDialog;
    private TextView alternateAreaCodeText;
    private EditText codeInput2;
    private EditText accountField;
    private LinearLayout findPasswordErrorRow;
    private final int requestCode;
    private final boolean autoLogin;
    private boolean agreeChecked;
    /*input step management*/
    private int currentStep;
    private boolean inputLocked;
    private boolean bannerRequested;
    private boolean isKeyboardShown;
    private boolean backgroundLoading;
    private int countdownSeconds;
    private String countryCode;
    private boolean countdownRunning;
    private boolean fromFindFlow;
    private CallbackListener loginCallback;
    private ThirdPartyLoginHelper.LoginListener loginListener;
    private Handler uiHandler;

    public class ActionHandler extends CommonWebSite {

        @Override
        public void goBack(Context context, HashMap<String, Object> params) {
            // A back action inside the web page closes only the web overlay, not the login page.
            SocialLoginPage.this.removeWebViewPage();
        }
    }

    // 辅助方法：设置所有输入框的可聚焦状态
    private void setFieldsFocusable(boolean focusable) {
        accountEdit.setFocusable(focusable); accountEdit.setFocusableInTouchMode(focusable);
        captchaInput.setFocusable(focusable); captchaInput.setFocusableInTouchMode(focusable);
        phoneCodeInput.setFocusable(focusable); phoneCodeInput.setFocusableInTouchMode(focusable);
        emailEdit.setFocusable(focusable); emailEdit.setFocusableInTouchMode(focusable);
        captchaEdit.setFocusable(focusable); captchaEdit.setFocusableInTouchMode(focusable);
        oldPasswordEdit.setFocusable(focusable); oldPasswordEdit.setFocusableInTouchMode(focusable);
        birthdayEdit.setFocusable(focusable); birthdayEdit.setFocusableInTouchMode(focusable);
        codeInputField.setFocusable(focusable); codeInputField.setFocusableInTouchMode(focusable);


        codeInput2.setFocusable(focusable); codeInput2.setFocusableInTouchMode(focusable);
        findCode1.setFocusable(focusable); findCode1.setFocusableInTouchMode(focusable);
        codeInput.setFocusable(focusable); codeInput.setFocusableInTouchMode(focusable);
        codeField.setFocusable(focusable); codeField.setFocusableInTouchMode(focusable);
        addressInput.setFocusable(focusable); addressInput.setFocusableInTouchMode(focusable);
        confirmInput.setFocusable(focusable); confirmInput.setFocusableInTouchMode(focusable);
        inviteCodeField.setFocusable(focusable); inviteCodeField.setFocusableInTouchMode(focusable);
        confirmPasswordEdit.setFocusable(focusable); confirmPasswordEdit.setFocusableInTouchMode(focusable);
    }

    private void refreshBannerOrNext() {
        // 引导页未到最后一页时先翻到下一页
        if (bannerPager != null && bannerList2 != null && bannerState == 0) {
            if (bannerIndex > 0 && bannerIndex < bannerList2.size() - 1) {
                bannerPager.setCurrentItem(bannerIndex + 1, true);
            }
        }
        scheduleBannerSlide();
    }

    private void bindSocialAccount(final String unionId, final String openId) {
        // Without both ids no binding is attempted and the page backs out.
        if (unionId == null || openId == null) {
            handleBack();
            return;
        }
        Context context = getContext();
        if (site != null) {
            ((LoginSite) site).onBindAccount(context, unionId, openId);
        }
    }

    private void startBinding() {
        Resources resources = getResources();
        String hint = resources.getString(com.elnenor.camera21.R.string.inBinding);
        accountSession.setLoadingText(hint);
        accountSession.setLoginListener(loginListener);
        accountSession.start();
    }

    private void showVerifyCodeInput() {
        // Focusability is restored before focusAndShowKeyboard, because requestFocus has no effect
        // on a view that is not focusable.
        inputLocked = false; setFieldsFocusable(true); currentStep = 3;
        focusAndShowKeyboard(findCode1);
    }

    /**
     * Scales to screen width, rounds all four corners by 24dp, then pastes the unrounded bottom
     * half back over it so only the top corners stay round. Returns null if the source is null or
     * recycled, or if scaling fails.
     */
    private static Bitmap cropTopRoundedBitmap(Bitmap src) {
        if (src == null || src.isRecycled()) return null;
        // 图片等比缩放为宽度与屏幕宽相同
        int height = (int) ((float) src.getHeight() * DisplayUtils.screenWidth / src.getWidth());
        Bitmap scaled = BitmapScaler.createScaledBitmap(src, 0, 0, 256, DisplayUtils.screenWidth, height,
                Bitmap.Config.ARGB_8888);
        if(scaled == null || scaled.isRecycled()) return null;

        // 创建圆角矩形用于创建圆角裁剪 mask
        Bitmap rounded = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(rounded);
        c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, scaled.getWidth(), scaled.getHeight());
        c.drawRoundRect(rect, DisplayUtils.dpToPx(24), DisplayUtils.dpToPx(24), paint);
        // SRC_IN keeps image pixels only where the rounded rect was drawn, so the corners become
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(scaled, null, rect, paint);
        // 切出图片下半部分（不带圆角）
        Bitmap bottomHalf = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight()/2, Bitmap.Config.ARGB_8888);
        Canvas bc = new Canvas(bottomHalf);
        bc.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The negative y offset shifts the image up so its lower rows land in this half-height
        // bitmap. With a height of 601 the half is 300 rows, the offset is -301, and rows 301..600
        // are copied.
        bc.drawBitmap(scaled, 0, bottomHalf.getHeight()-scaled.getHeight(), null);
        // 用不带圆角的下半部分盖住圆角图的下半部分，只保留顶部圆角
        Bitmap cropped = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cc = new Canvas(cropped);
        cc.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        cc.drawBitmap(rounded, 0, 0, null);
        // Drawn at y = height - half, so the bottom edge lines up exactly even when the height is
        // odd.
        cc.drawBitmap(bottomHalf, 0, cropped.getHeight()-bottomHalf.getHeight(), null);
        // Only the intermediate bitmaps are recycled here; the returned one must stay alive.
        rounded.recycle(); bottomHalf.recycle(); return cropped;
    }

    // 高度为圆角半径两倍的圆角矩形
    private Bitmap createRoundRectBitmap(int radius, int width, int color) {
        if (radius == 0 || width == 0) return null;
        int height = radius * 2;
        float r = radius;
        float[] radii = new float[]{r, r, r, r, r, r, r, r};

        Bitmap bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg);

        Path pathTarget = new Path();
        pathTarget.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        paint.setColor(color);
        canvas.drawPath(pathTarget, paint);
        return bg;
    }

    private void showMainInput() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 0;
    }

    private Bitmap createPlaceholderBitmap() {
        int size = DisplayUtils.dpToPx(126);
        Bitmap placeholder = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        placeholder.eraseColor(0xFFE1E1E1);
        Canvas canvas = new Canvas(placeholder);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint iconPaint = new Paint();
        iconPaint.setColor(0xFFF0F0F0);
        iconPaint.setStyle(Paint.Style.FILL);
        // Centres a 122dp square in the 126dp bitmap, leaving a 2dp border of the outer colour on
        // each side. At density 3 that is 378px, 366px and 6px padding.
        int padding = (placeholder.getWidth() - DisplayUtils.dpToPx(122)) / 2;
        Rect iconRect = new Rect(padding, padding, padding + DisplayUtils.dpToPx(122), padding + DisplayUtils.dpToPx(122));
        canvas.drawRect(iconRect, iconPaint);
        return placeholder;
    }

    private void addCountryPicker() {
        if (rootContainer != null) {
            countryCodePage = new ChooseCountryAreaCodePage(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            params.gravity = Gravity.START | Gravity.TOP;
            rootContainer.addView(countryCodePage, params);

            countryCodePage.setCountryAreaCodeListener(new ChooseCountryAreaCodePage.CountryAreaCodeListener() {
                @Override
                public void onCountrySelected(String countryName, String areaCode) {
                    // The picker is removed before the result is checked, so a null area code
                    // still closes it.
                    removeChooseCountryPage();
                    if (areaCode == null) {
                        return;
                    }
                    // The area code is applied only on the main login step; a result arriving on
                    // any other step is dropped.
                    if (currentStep != 0) {
                        return;
                    }
                    countryCode = areaCode;
                    accountCodeText.setText("+" + areaCode);
                    alternateAreaCodeText.setText("+" + areaCode);
                }
            });
        }
    }

    private void showAreaCodeBar() {
        areaCodeBar.setVisibility(VISIBLE);
        findPasswordErrorRow.setVisibility(GONE);
        areaCodeLabel.setText("+" + countryCode + " " + countryName);
        ViewAnimHelper.slideInWithFade(areaCodeBar, true, DisplayUtils.dpToPx(50), 0, 200, 0);

    }

    private void showWebPage(String url) {
        if (rootContainer != null) {
            // The web page is overlaid full-size on rootContainer; nothing is shown when
            // rootContainer is null.
            webPage = new CommonWebViewPage(getContext(), new ActionHandler());

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            params.gravity = Gravity.START | Gravity.TOP;
            rootContainer.addView(webPage, params);

            HashMap<String, Object> pageParams = new HashMap<>();
            pageParams.put("key_show_url", url);
            webPage.setData(pageParams);
        }
    }

    private void checkProtocolAgreed() {
        if(!agreeChecked){
            String tip = getContext().getString(R.string.login_dialogfragment_not_agree_protocol);
            ToastUtils.show(getContext(), tip);
        }
    }

    private void showPasswordInput() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 2;
        focusAndShowKeyboard(codeInput2);
    }

    /*request userinfo*/
    private void requestUserInfo(long uid,String token) {
        // A zero uid or empty token sends no request. The tag lets the shared loginCallback tell
        // this response apart.
        if (uid == 0 || TextUtils.isEmpty(token)) {
            return;
        }
        String param = RequestParam.getUserInfoParam(uid, token);
        HttpRequest.getInstance().postRequest(LoginConstant.GET_USER_INFO_URL, param, loginCallback,
                "get_user_info");
    }

    private void requestLoginAction(String userId, String repeatToken) {
        try {
            // A null or non-numeric userId makes parseLong throw; the catch then drops the request
            // without any callback.
            String param = RequestParam.openAppRecord(Long.parseLong(userId), repeatToken, "false");
            HttpRequest.getInstance().postRequest(LoginConstant.USER_LOGIN_ACTION, param, loginCallback,
                    "user_login_action");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void resetInputState() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 0;
    }

    private void updateResendText(TextView targetView, int seconds) {
        if (targetView == null) return;
        // Zero or negative shows the plain resend label in bold accent colour. A positive value
        // such as 45 shows "<resend> (45s)" in grey without bold.
        if (seconds <= 0) {
            targetView.setText(R.string.login_dialogfragment_vc_resend);
            targetView.setTextColor(0xFFB8A5F2);
            targetView.getPaint().setFakeBoldText(true);
        } else {
            String resendText = getResources().getString(R.string.login_dialogfragment_vc_resend) + " (" + seconds + "s)";
            targetView.setText(resendText);
            // 灰色字体
            int grayColor = 0xffb7b7b7;
            targetView.setTextColor(grayColor);
            targetView.getPaint().setFakeBoldText(false);
        }
    }

    /**
     * Focus is always requested. The panel and the soft-input toggle are skipped when the keyboard
     * is already shown, since toggling then would hide it.
     */
    private void focusAndShowKeyboard(EditText field) {
        if (field == null) return;
        field.requestFocus();

        if (isKeyboardShown) {
            return;
        }

        keyboardPanel.setVisibility(View.VISIBLE);
        // Puts the cursor after any existing text.
        field.setSelection(field.getText().length());
        InputMethodManager imm = (InputMethodManager) field.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showAreaCodeBarWithAnim() {
        changePasswordPanel.setVisibility(GONE);
        areaCodeText.setText("+" + countryCode + " " + countryName);
        areaCodeLayout.setVisibility(VISIBLE);
        ViewAnimHelper.slideInWithFade(areaCodeLayout, true, DisplayUtils.dpToPx(50), 0, 200, 0);
    }

    private void startBackgroundLoad2() {
        // The flag is set before the thread starts and is not cleared here, so repeated calls
        // start at most one thread.
        if (backgroundLoading){return;}
        backgroundLoading = true;
        new Thread(this::runCountdown).start();
    }

    private void showTip(String tipText) {
        // A null or empty tip changes nothing. Both row variants get the text, but only the one
        // matching the keyboard state is faded in.
        if (tipText != null && tipText.length() > 0) {
            bannerTipLayout.setVisibility(GONE);
            alternateProtocolRow.setVisibility(GONE);
            agreementTextA.setText(tipText);
            agreementTextB.setText(tipText);
            appleRow.setVisibility(VISIBLE);
            alternateErrorRow.setVisibility(VISIBLE);
            if(isKeyboardShown){
                fadeInView(alternateErrorRow);
            }else {
                fadeInView(appleRow);
            }
            if(uiHandler != null){
                uiHandler.postDelayed(this::showQrPanels,3000);
            }
        }
    }

    private void showVerifyCodeInputAgain() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 3;
        focusAndShowKeyboard(findCode1);
    }

    /**
     * Steps: 0 is main login, 1 is set by showPhoneInput, 2 by the password inputs, 3 by the
     * verify-code inputs. Any other value does nothing.
     */
    private void handleBackStep() {
        switch (currentStep) {
            case 0:
                showToastLong(R.string.登录注册_登录注册_登录首页);
                handleBack();
                break;
            case 1:
                // The dialog is created once and reused on later back presses in step 1.
                if (exitDialog == null) {
                    exitDialog = AlbumTipDialog.obtain(getContext(), 8);
                    exitDialog.setTipText(getContext().getString(R.string.login_dialogfragment_exit_register_title));
                    exitDialog.setTipTextSize(14);
                    exitDialog.setCancelText(getContext().getString(R.string.login_dialogfragment_exit_register_cancel));
                    exitDialog.setCancelTextSize(12);
                    exitDialog.setConfirmText(getContext().getString(R.string.login_dialogfragment_exit_register_ok));
                    exitDialog.setConfirmTextSize(12);
                    exitDialog.setListener(new AlbumTipDialog.TipDialogListener() {
                        @Override
                        public void onCancel(AlbumTipDialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Cancel leaves step 1 for the main login step. Confirm only dismisses
                            // and stays on step 1.
                            switchLoginStep(0);
                        }

                        @Override
                        public void onConfirm(AlbumTipDialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
                exitDialog.show();
                break;
            case 2:
                switchLoginStep(0);
                break;
            case 3:
                // Code entry reached through the find flow returns to the main step; otherwise it
                // returns to the password step.
                if (fromFindFlow) {
                    switchLoginStep(0);
                } else {
                    switchLoginStep(2);
                }
                break;
            case 4:
                switchLoginStep(0);
                break;
        }
    }

    /*banner cache*/
    public static void preloadBanners(final Context context) {
        if (context == null) return;
        if (bannerList != null) return;
        if (bannerLoadStarted) return;
        bannerLoadStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                bannerList = AliyunApi.getRegisterBanners(context);
            }
        }).start();
    }

    private void hideAreaCodeBar() {
        findPasswordErrorRow.setVisibility(GONE);
        areaCodeBar.setVisibility(VISIBLE);
        // The same animation as showAreaCodeBar but with the offset negated, so the bar enters
        // from the opposite side.
        ViewAnimHelper.slideInWithFade(areaCodeBar, true, -DisplayUtils.dpToPx(50), 0, 200, 0);
    }

    private void getBannerList() {
        // The flag is set even when there is no handler to post the banner page.
        bannerRequested = true;
        if(uiHandler != null){
            uiHandler.postDelayed(this::showBannerPage, 200);
        }
    }

    private void showPasswordInputAgain() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 2;
        focusAndShowKeyboard(codeInput2);
    }

    private void resetInputStateAgain() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 0;
    }

    private void showPhoneInput() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 1;
        focusAndShowKeyboard(captchaInput);
    }

    private void showPasswordInputThird() {
        inputLocked = false; setFieldsFocusable(true); currentStep = 2;
        focusAndShowKeyboard(codeInput2);
    }

    private void showAreaCodeBarWithAnimAgain() {
        changePasswordPanel.setVisibility(GONE);
        areaCodeText.setText("+" + countryCode + " " + countryName);
        areaCodeLayout.setVisibility(VISIBLE);
        ViewAnimHelper.slideInWithFade(areaCodeLayout, true, DisplayUtils.dpToPx(50), 0, 200, 0);
    }

    private void hideAllLayouts() {
        if (mainLoginLayout != null) {
            mainLoginLayout.setVisibility(GONE);
        }
        if (findPasswordErrorRow != null) {
            findPasswordErrorRow.setVisibility(GONE);
        }
        if (changePasswordPanel != null) {
            changePasswordPanel.setVisibility(GONE);
        }
    }

    private void clearLockState() {
        inputLocked = false;
    }

    // countdownRunning 置位后约 3 秒隐藏所有布局
    private void runHideTimer() {
        int remaining = -1;
        while (uiHandler != null) {
            if (countdownRunning) {
                // Clearing the flag makes each trigger fire once, and re-setting it while counting
                // starts the full delay again.
                countdownRunning = false;
                remaining = 3000;
            }

            if (remaining == 0) {
                if (uiHandler != null) {
                    uiHandler.post(this::hideAllLayouts);
                }
                remaining = -1;
            }

            try {
                Thread.sleep(100);
                if (remaining > 0) {
                    remaining -= 100;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Still decrements on interrupt, so an interrupt cannot stretch the delay.
                if (remaining > 0) {
                    remaining -= 100;
                }
            }
        }
    }

    private void finishPage() {
        if (site != null) {
            ((LoginSite) site).onExit(getContext());
        }
    }
}
