package com.elnenor.sociality.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnenor.account.util.AccountHelper;
import com.elnenor.account.util.ThirdPartyLoginHelper;
import com.elnenor.album.CommonWebViewPage;
import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.camera21.R;
import com.elnenor.framework.IPageImpl;
import com.elnenor.sociality.login.contract.LoginSite;
import com.elnenor.socialitylib.bean.register.RegisterBannerInfo;
import cn.garmevio.tianutils.BitmapScaler;
import cn.garmevio.tianutils.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

public class SocialLoginPage extends IPageImpl<LoginSite>
{
    public static String entrySource;
    private ImageView headerImage;
    private ViewPager bannerPager;
    private MyPagerAdapter bannerAdapter;
    private LinearLayout bannerIndicator;
    private LinearLayout bottomLayout;
    private ChooseCountryAreaCodePage countryCodePage;
    private CommonWebViewPage webPage;
    private ImageView closeImage;
    private Bitmap avatarBitmap;
    private Bitmap avatarBitmap2;
    private EditText codeEdit;
    @Nullable
    protected MobileLoginDialog dialog;
    private ThirdPartyLoginHelper accountSession;
    private String phoneNumber;
    private View contentView;
    private FrameLayout rootContainer;
    private boolean isPrivacyAccepted;
    private RoundedRectBackground roundedBackground;
    private KeyboardWatcher keyboardWatcher;
    private ArrayList<RegisterBannerInfo> bannerList2;
    private int bannerIndex;
    private int bannerState;
    private LinearLayout inputLayout;
    private Bitmap avatarBitmap3;
    private AlbumTipDialog exitDialog;
    private TextView titleText;
    private EditText phoneEdit;
    private final int pageMargin;
    private final boolean enableBanner;
    private int bannerHeight;
    private int bannerMarginTop;
    private int currentStep;
    private boolean inputLocked;
    private boolean bannerRequested;
    private boolean isKeyboardShown;
    private boolean backgroundLoading;
    private int countdownSeconds;
    private String verifyCode;
    private Handler uiHandler;

    protected class MyPageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int arg0)
        {
            // State 0 is ViewPager's idle state. The jump waits for it so that a swipe still in
            // motion is not interrupted.
            bannerState = arg0;
            // Jump from the padding pages at both ends back to the real ones
            if (bannerList2 != null && bannerPager != null && bannerList2.size() > 1 && arg0 == 0)
            {
                // With 5 pages, landing on padding page 0 jumps without animation to page 3, the
                // real last banner, and landing on page 4 jumps to page 1, the real first banner.
                if (bannerIndex == 0)
                {
                    bannerPager.setCurrentItem(bannerList2.size() - 2, false);
                }
                else if (bannerIndex == bannerList2.size() - 1)
                {
                    bannerPager.setCurrentItem(1, false);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {

        }

        @Override
        public void onPageSelected(int arg0)
        {
            bannerIndex = arg0;
            if (bannerIndicator != null && bannerIndicator.getChildCount() > 1)
            {
                if (bannerList2 != null && bannerList2.size() > 1)
                {
                    // Maps a pager position to an indicator index. The padding pages map to the
                    // indicator of the real banner they copy, so with 5 pages, position 0 maps to
                    // indicator 2, position 4 to 0, and position 2 to 1.
                    if (arg0 == 0)
                    {
                        arg0 = bannerIndicator.getChildCount() - 1;
                    }
                    else if (arg0 == bannerList2.size() - 1)
                    {
                        arg0 = 0;
                    }
                    else
                    {
                        arg0 = arg0 - 1;
                    }
                }
                // countdownSeconds holds the index of the highlighted indicator here. avatarBitmap
                // marks the selected dot and avatarBitmap2 the others.
                if(arg0==countdownSeconds) return;
                ((ImageView) bannerIndicator.getChildAt(countdownSeconds)).setImageBitmap(avatarBitmap2);
                ((ImageView) bannerIndicator.getChildAt(arg0)).setImageBitmap(avatarBitmap);
                countdownSeconds = arg0;
            }
        }
    }

    protected class MyPagerAdapter extends PagerAdapter
    {
        private ArrayList<RegisterBannerInfo> banners;
        private ImageView[] pageViews;

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            if (object instanceof View)
            {
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public int getCount()
        {
            return pageViews.length;
        }

        @Override
        public int getItemPosition(Object object)
        {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Returns null for positions beyond the built views, and adds nothing to the container
            // in that case.
            if(pageViews!=null&&pageViews.length>position) {
                container.addView(pageViews[position]);
                return pageViews[position];
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        private MyPagerAdapter(Context context, ArrayList<RegisterBannerInfo> banners)
        {
            this.banners = banners;
            if (this.banners != null && this.banners.size() > 0)
            {
                int count = this.banners.size();
                // Pad both ends with the opposite banner so paging loops
                if (count > 1)
                {
                    // Padding mutates the caller's list in place. After inserting the last banner
                    // at index 0, index 1 holds the original first banner, so [A, B, C] becomes
                    // [C, A, B, C, A] and count goes from 3 to 5.
                    this.banners.add(0, this.banners.get(count - 1));
                    this.banners.add(this.banners.get(1));
                    count += 2;
                }
                pageViews = new ImageView[count];
                Bitmap defBmp = Bitmap.createBitmap(1080, 650, Bitmap.Config.ARGB_8888);
                defBmp.eraseColor(0xffcacaca);
                // The placeholder goes through the same cropTopRoundedBitmap as loaded images, so
                // the swap from gray to the real image keeps the same corners.
                defBmp = cropTopRoundedBitmap(defBmp);
                // 650/1080 is the banner aspect ratio, matching the 1080x650 placeholder. On a
                // 1080 px wide screen the image part is 650 px, plus the scaled fixed offset.
                bannerHeight = (int) (DisplayUtils.screenWidth * 650.0F / 1080.0F + DisplayUtils.scaleSize(540.0F));
                bannerMarginTop = (int) (DisplayUtils.screenWidth * 650.0F / 1080.0F + DisplayUtils.scaleSize(263.0F));
                for (int i = 0; i < count; i++)
                {
                    final ImageView imageView = new ImageView(context);
                    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(-1, -2);
                    fl.gravity = Gravity.TOP | Gravity.START;
                    imageView.setLayoutParams(fl);
                    pageViews[i] = imageView;
                    // The literal "res1" selects the bundled drawable instead of a URL load
                    // through Glide.
                    if (this.banners.get(i).carousel_image != null && this.banners.get(i).carousel_image.equals("res1"))
                    {
                        Bitmap bmp = BitmapScaler.decodeBitmap(getResources(), R.drawable.login_dialogfragment_banner1, null);
                        imageView.setImageBitmap(cropTopRoundedBitmap(bmp));
                    }
                    else
                    {
                        Glide.with(getContext())
                                .load(this.banners.get(i).carousel_image)

                                .diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(new BitmapDrawable(getContext().getResources(), defBmp)).dontAnimate().transform(new RoundTransform()).into(imageView);
                    }
                }
            }
        }
    }

    public static class RoundTransform extends BitmapTransformation
    {
        /**
         * Glide uses these bytes as the disk cache key for transformed results. Change the string
         * whenever the output of this transform changes, or stale cached bitmaps will be reused.
         */
        private final String cacheKey = "com.elnenor.sociality.login.GlideRoundTransform";
        private final byte[] cacheKeyBytes = cacheKey.getBytes(Key.CHARSET);
        RoundTransform(){}
        private Bitmap roundBitmap(BitmapPool pool, Bitmap source)
        {
            if (source == null)
            {
                return null;
            }
            // A pooled bitmap of the same size is reused when available, otherwise a new one is
            // allocated before drawing.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null)
            {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(source, 0, 0, null);
            return cropTopRoundedBitmap(result);
        }
        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight)
        {
            return roundBitmap(pool, toTransform);
        }
        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest)
        {
            messageDigest.update(cacheKeyBytes);
        }
        /**
         * Every RoundTransform is equal and shares one constant hash, which keeps memory cache
         * keys consistent with the fixed disk key.
         */
        @Override
        public boolean equals(@Nullable Object obj)
        {
            return obj instanceof RoundTransform;
        }
        @Override
        public int hashCode()
        {
            return 121886978;
        }
    }

    @Override
    public void onPagePause()
    {
        AccountHelper.hideKeyboard(getContext());
        backgroundLoading = false;
        if (keyboardWatcher != null)
        {
            keyboardWatcher.release();
            keyboardWatcher = null;
        }
        if (rootContainer != null)
        {
            rootContainer.removeAllViews();
        }
        if (bannerPager != null)
        {
            // The adapter is detached before the indicator bitmaps are recycled below, so the
            // pager does not keep showing them.
            bannerPager.setAdapter(null);
            bannerPager.addOnPageChangeListener(null);

            bannerAdapter = null;
        }
        if (avatarBitmap != null && !avatarBitmap.isRecycled())
        {

            avatarBitmap.recycle();

            avatarBitmap = null;
        }
        if (avatarBitmap2 != null && !avatarBitmap2.isRecycled())
        {

            avatarBitmap2.recycle();

            avatarBitmap2 = null;
        }

        if (roundedBackground != null)
        {
            roundedBackground.setHeightChangeCompleteListener(null);
        }
        // Any visible progress is dismissed before the helper is released and dropped.
        if (accountSession != null)
        {
            if (accountSession.isProgressShowing())
            {
                accountSession.dismissProgress();
            }
            accountSession.release();
            accountSession = null;
        }
        if (exitDialog != null)
        {
            if (exitDialog.isShowing())
            {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
        // A set dialog is not expected here
        if(dialog!=null){
            throw null;
        }
        uiHandler = null;
        avatarBitmap3=null;
        System.gc();
        super.onPagePause();
    }

    @Override
    public void onPageShow()
    {
        boolean isThirdPartyLogin = false;
        // entrySource is static and is consumed once, then cleared below, so a later show does not
        // repeat the auth-code login.
        if (accountSession != null && entrySource != null && entrySource
                .length() > 0)
        {
            accountSession.loginWithAuthCode(entrySource);
            isThirdPartyLogin = true;
        }
        // Without a pending third-party login, a progress indicator left from an earlier attempt
        // is dismissed.
        if (!isThirdPartyLogin)
        {
            if (accountSession != null && accountSession.isProgressShowing())
            {
                accountSession.dismissProgress();
            }
        }
        entrySource = null;
        super.onPageShow();
    }

    @Override
    public void onEnter(HashMap<String, Object> params)
    {

        // Falls back to the default background when the parameter is missing, is not a live
        // bitmap, or has been recycled. Both paths load banners and start the background load.
        if (params != null && params.containsKey("background")){
            avatarBitmap3=(Bitmap) params.get("background");
            if(avatarBitmap3 != null&&!avatarBitmap3.isRecycled()) {
                setBackground(new BitmapDrawable(getResources(), avatarBitmap3));
                getBannerList();
                startBackgroundLoad();
                return;
            }
        }
        setBackgroundResource(R.drawable.gaosi_default_bgk);
        getBannerList();
        startBackgroundLoad();
    }

    @Override
    public void onBack()
    {
        // Acts as a guard: once set, further back presses return at once until clearLoadingFlag
        // runs 800 ms later. If uiHandler is null, as it is after onPagePause, nothing is
        // scheduled.
        if (this.isPrivacyAccepted)
        {
            return;
        }
        isPrivacyAccepted = true;
        if (uiHandler != null)
        {
            uiHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    clearLoadingFlag();
                }
            }, 800);
        }
        isKeyboardShown = false;
        // Back is ignored while input is locked or a banner request is pending. Otherwise the
        // overlays close first, then step 1 asks for confirmation, and only then does
        // handleBackStep run.
        if (inputLocked || bannerRequested)
        {
            return;
        }
        if (countryCodePage != null)
        {
            removeChooseCountryPage();
            return;
        }
        if (webPage != null)
        {
            removeWebViewPage();
            return;
        }
        if (currentStep == 1)
        {
            // The dialog is built once and reused on later back presses at step 1.
            if (exitDialog == null)
            {
                exitDialog = AlbumTipDialog.obtain(getContext(), 8);
                exitDialog.setTipText(getContext().getString(R.string.login_dialogfragment_exit_register_title));
                exitDialog.setTipTextSize(14);
                exitDialog.setCancelText(getContext().getString(R.string.login_dialogfragment_exit_register_cancel));
                exitDialog.setCancelTextSize(12);
                exitDialog.setConfirmText(getContext().getString(R.string.login_dialogfragment_exit_register_ok));
                exitDialog.setConfirmTextSize(12);
                exitDialog.setListener(new AlbumTipDialog.TipDialogListener()
                {
                    @Override
                    public void onCancel(AlbumTipDialog tipDlg)
                    {
                        if (tipDlg != null && tipDlg.isShowing())
                        {
                            tipDlg.dismiss();
                        }
                        // Cancel returns to step 0. Confirm only dismisses the dialog and leaves
                        // the page at step 1.
                        switchLoginStep(0);
                    }

                    @Override
                    public void onConfirm(AlbumTipDialog dialog)
                    {
                        if (dialog != null && dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                    }
                });
            }
            exitDialog.show();
            return;
        }
        handleBackStep();
    }
    protected void setMobilLoginState(boolean bSuccess){
        // A set dialog is not expected here
        if(dialog!=null) throw null;
    }

    public class ActionHandler extends CommonWebSite
    {
        /**
         * Closes the web view overlay instead of navigating back.
         */
        @Override
        public void goBack(Context context, HashMap<String, Object> params)
        {
            removeWebViewPage();
        }
    }

    public class LoadingButton extends FrameLayout
    {
        private Bitmap normalBitmap;
        private Bitmap loadingBitmap;
        private ImageView imageView;
        private boolean loading = false;

        public LoadingButton(@NonNull Context context)
        {
            super(context);
        }

        /**
         * Must run before startLoading or stopLoading, since imageView is created here. Calling it
         * again adds another ImageView.
         */
        public void setImages(Bitmap bg, Bitmap normalBitmap, Bitmap loadingBitmap)
        {
            this.setBackground(new BitmapDrawable(getResources(), bg));
            this.normalBitmap = normalBitmap;
            this.loadingBitmap = loadingBitmap;
            imageView = new ImageView(getContext());
            imageView.setImageBitmap(normalBitmap);
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(-2, -2);
            fl.gravity = Gravity.CENTER;
            addView(imageView, fl);
        }

        public void startLoading()
        {
            // The loading flag makes repeated start and stop calls no-ops.
            if (loading)
            {
                return;
            }
            loading = true;
            imageView.setImageBitmap(loadingBitmap);
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            // A repeat count of -1 spins indefinitely, one full turn per second about the center,
            // until stopLoading clears it.
            rotateAnimation.setRepeatCount(-1);
            imageView.startAnimation(rotateAnimation);
        }

        public void stopLoading()
        {
            if (!loading)
            {
                return;
            }
            loading = false;
            imageView.clearAnimation();
            imageView.setImageBitmap(normalBitmap);
        }
    }
}
