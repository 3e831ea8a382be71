/*
 * Base class for the wallet screens, giving them shared loading, empty and offline overlays, back
 * navigation, activity launching and blurred screen capture. Overlays are inflated against a
 * caller-supplied root ViewGroup and added to it, then removed by checking whether they are still
 * that root's children. When hosted in WalletActivity, each fragment registers itself with
 * WalletManager in onViewCreated, and later back presses come to onBackPressed. That method picks
 * a destination screen from the runtime class name and previousFragmentName. A background bitmap
 * can be saved to the cache directory on a worker thread, one file per fragment class.
 */
package com.elnenor.datingwalletlib.frame.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.AnimationIds;
import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.certification.fragment.CertificationFragment;
import com.elnenor.datingwalletlib.certification.fragment.CertificationSuccessFragment;
import com.elnenor.datingwalletlib.certification.fragment.PrivacyPolicyFragment;
import com.elnenor.datingwalletlib.coupon.fragment.CouponBasicFragment;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.util.BitmapUtils;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;
import com.elnenor.datingwalletlib.wallet.constant.SwitchConfig;
import com.elnenor.datingwalletlib.wallet.constant.TrackingKeys;
import com.elnenor.datingwalletlib.wallet.fragments.AccountEditCreateFragment;
import com.elnenor.datingwalletlib.wallet.fragments.AccountFragment;
import com.elnenor.datingwalletlib.wallet.fragments.AccountManagerFragment;
import com.elnenor.datingwalletlib.wallet.fragments.ConfirmationFragmentV2;
import com.elnenor.datingwalletlib.wallet.fragments.RemainingFragment;
import com.elnenor.datingwalletlib.wallet.fragments.WalletHomepageFragment;
import com.elnenor.datingwalletlib.wallet.fragments.WalletSettingFragment;
import com.elnenor.datingwalletlib.wallet.fragments.WithdrawFragment;

import image.effect.blur.BitmapBlur;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements the back-press callback so that WalletManager can forward the activity's back presses
 * to whichever fragment registered last.
 */
public abstract class HallBaseFragment extends Fragment implements WalletManager.BackPressedListener {
    /**
     * Subclasses set this to false to keep the soft keyboard open when the fragment resumes; it
     * defaults to hiding it.
     */
    protected boolean shouldHideKeyboard = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootFragment always refers to this instance once onCreate has run.
        rootFragment = this;
    }

    /**
     * 加载动画
     */
    private View loadingView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private AnimationDrawable loadingAnimation;


    /**
     * Runs on every resume, not only the first, so the keyboard is hidden again after returning
     * from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (shouldHideKeyboard) {
            //隐藏输入法
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the fragment's own view token, so getView() must already exist, which holds
            // after onCreateView.
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0); //隐藏键盘
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseViews();
    }

    protected Fragment rootFragment;
    protected Bitmap backgroundBitmap;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only WalletActivity hosts take part, so this fragment replaces any earlier one as the
        // listener and receives the next back press.
        if (getActivity() instanceof WalletActivity) {
            //每次Fragment，先清除，再设置。避免重复监听
            WalletManager.getInstance().setOnWalletActivityBackPressedListener(null);
            WalletManager.getInstance().setOnWalletActivityBackPressedListener(this);
        }
    }


    /**
     * Inflates with attachToRoot false so the view gets layout params from rootView, then adds it
     * explicitly. Calling this twice adds a second overlay and overwrites the fields, leaving the
     * first one orphaned.
     */
    public void showLoadingView(ViewGroup rootView) {
        loadingView = LayoutInflater.from(getActivity()).inflate(ResourceIds2.loadingLayout, rootView, false);
        loadingContainer = (RelativeLayout) loadingView.findViewById(ViewIds.loadingContainer);
        ThemeApplier.styleRelativeBeauty(loadingContainer);
        loadingImage = (ImageView) loadingView.findViewById(ViewIds.loadingImage);
        rootView.addView(loadingView);
        // Must run after loadingImage is assigned, because startLoadingAnimation reads that field
        // and does nothing while it is null.
        startLoadingAnimation();
    }

    private RelativeLayout loadingContainer;
    private ImageView loadingImage;

    /**
     * 去除加载动画
     *
     * @param rootFragmentLayout 加载动画所在的根布局
     */
    public void removeLoadingView(ViewGroup rootFragmentLayout) {
        // Does nothing if no loading view was shown, or if it was never added to this particular
        // root, so repeated calls and calls with another layout are harmless.
        if (loadingView != null) {
            if (rootFragmentLayout.indexOfChild(loadingView) != -1) { //如果加载动画已被添加
                stopLoadingAnimation();
                rootFragmentLayout.removeView(loadingView);
            }
        }
    }


    /**
     * The theme source is applied before getDrawable, so the drawable read is the themed one, and
     * it is cast to AnimationDrawable. A null drawable is skipped.
     */
    private void startLoadingAnimation() {
        if (loadingImage != null) {
            ThemeApplier.styleImageSource(loadingImage);
            loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
            if (loadingAnimation != null) {
                loadingAnimation.start();
            }
        }
    }


    /**
     * stop() is only called while the animation is running, so stopping an idle or finished
     * animation is a no-op.
     */
    private void stopLoadingAnimation() {
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }

    private View emptyView;

    /**
     * Skipped entirely when the fragment is detached (getContext() is null). Otherwise any loading
     * overlay is removed first and the empty view is added to fill the root.
     */
    public void showEmptyView(ViewGroup rootView) {
        if (getContext() != null) {
            emptyView = LayoutInflater.from(getContext()).inflate(ResourceIds2.emptyLayout, rootView, false);
            removeLoadingView(rootView);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (emptyView != null) {
                rootView.addView(emptyView, layoutParams);
            }
        }
    }


    public View netOffView;
    public OnNetOffClickListener netOffListener;

    /**
     * The layout depends on ThemeApplier.isAlternateTheme(); either variant replaces the loading
     * overlay and fills rootView.
     */
    public void showNetOffView(final ViewGroup rootView) {
        removeLoadingView(rootView);
        if (ThemeApplier.isAlternateTheme()) {
            netOffView = LayoutInflater.from(getActivity()).inflate(ResourceIds2.netOffAlternateLayout, rootView, false);
        } else {
            netOffView = LayoutInflater.from(getActivity()).inflate(ResourceIds2.netOffLayout, rootView, false);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(netOffView, lp);
        netOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click without a registered listener does nothing, so the offline view stays
                // visible. With a listener, the view is removed before the callback runs, so the
                // callback can show a fresh loading view without the offline view on top.
                if (netOffListener != null) {
                    rootView.removeView(view);
                    netOffListener.onNetOffClick();
                }
            }
        });
    }


    /**
     * Called from onDestroy. It only drops these references and does not detach the views from any
     * parent.
     */
    public void releaseViews() {
        if (loadingView != null) {
            loadingView = null;
        }
        if (loadingImage != null) {
            loadingImage = null;
        }
        if (loadingAnimation != null) {
            loadingAnimation = null;
        }
        if (netOffView != null) {
            netOffView = null;
        }
    }

    public void setOnNetOffClickListener(OnNetOffClickListener listener) {
        netOffListener = listener;
    }

    /**
     * Simple class name of the screen the user came from, set by whoever opens this fragment.
     * onBackPressed compares it by exact string to decide where back leads; null matches none of
     * the names.
     */
    public String previousFragmentName;

    public String getPreviousFragmentName() {
        return previousFragmentName;
    }

    public void setPreviousFragmentName(String previousFragmentName) {
        this.previousFragmentName = previousFragmentName;
    }

    /**
     * Dispatches on the runtime simple class name. The compared names are all distinct, so at most
     * one branch runs, and a subclass not listed ignores the press. Example: a
     * ConfirmationFragmentV2 whose previousFragmentName is "AccountFragment" logs, tracks the
     * level3 event and replaces itself with a new AccountFragment. Any other value, including
     * null, leads to a new RemainingFragment.
     */
    @Override
    public void onBackPressed() {
        Logger2.e("back", "onWalletActivityBackPressed: " + getClass().getSimpleName());
        if (TextUtils.equals(getClass().getSimpleName(), WalletHomepageFragment.class.getSimpleName())) {
            finishWithAnimation();
        }
        if (TextUtils.equals(getClass().getSimpleName(), RemainingFragment.class.getSimpleName())) {
            EventTracker.trackEvent(TrackingKeys.level2Feature0Id);
            navigateBackTo(new WalletHomepageFragment());
        }
        if (TextUtils.equals(getClass().getSimpleName(), WalletSettingFragment.class.getSimpleName())) {
            EventTracker.trackEvent(TrackingKeys.level10Feature0Id);
            navigateBackTo(new WalletHomepageFragment());
        }
        if (TextUtils.equals(getClass().getSimpleName(), AccountFragment.class.getSimpleName())) {
            EventTracker.trackEvent(TrackingKeys.level12Feature0Id);
            navigateBackTo(new WalletSettingFragment());
        }
        if (TextUtils.equals(getClass().getSimpleName(), CertificationFragment.class.getSimpleName())) {
            Logger2.e("CertificationFragment", "onWalletActivityBackPressed: " + previousFragmentName);
            if (TextUtils.equals(previousFragmentName, ConfirmationFragmentV2.class.getSimpleName())) {
                // Coming from the confirmation screen, back only pops the stack. From anywhere
                // else, a settings-screen replace and a pop are both queued.
                popBackStackSafely();
            } else {
                navigateBackTo(new WalletSettingFragment());
                popBackStackSafely();
            }
        }
        if (TextUtils.equals(getClass().getSimpleName(), CertificationSuccessFragment.class.getSimpleName())) {
            navigateBackTo(new WalletSettingFragment());
        }
        if (TextUtils.equals(getClass().getSimpleName(), PrivacyPolicyFragment.class.getSimpleName())) {
            popBackStackSafely();
        }

        if (TextUtils.equals(getClass().getSimpleName(), ConfirmationFragmentV2.class.getSimpleName())) {
            Logger2.e("back", "onWalletActivityBackPressed: " + previousFragmentName);
            EventTracker.trackEvent(TrackingKeys.level3Feature0Id);
            if (TextUtils.equals(previousFragmentName, AccountFragment.class.getSimpleName())) {
                navigateBackTo(new AccountFragment());
            } else {
                navigateBackTo(new RemainingFragment());
            }
        }
        if (TextUtils.equals(getClass().getSimpleName(), AccountEditCreateFragment.class.getSimpleName())) {
            EventTracker.trackEvent(TrackingKeys.level4Feature0Id);
            // The switch flag is cleared before navigating away, whichever destination is chosen
            // below.
            SwitchConfig.enabled = false;
            if (TextUtils.equals(previousFragmentName, ConfirmationFragmentV2.class.getSimpleName())) {
                popBackStackSafely();
            } else if (TextUtils.equals(previousFragmentName, RemainingFragment.class.getSimpleName())) {
                navigateBackTo(new RemainingFragment());
            } else {
                navigateBackTo(new AccountFragment());
            }
        }
        if (TextUtils.equals(getClass().getSimpleName(), AccountManagerFragment.class.getSimpleName())) {
            popBackStackSafely();
        }
        if (TextUtils.equals(getClass().getSimpleName(), WithdrawFragment.class.getSimpleName())) {
            EventTracker.trackEvent(TrackingKeys.level5Feature0Id);
            navigateBackTo(new RemainingFragment());
        }
        if (TextUtils.equals(getClass().getSimpleName(), CouponBasicFragment.class.getSimpleName())) {
            EventTracker.trackEvent(TrackingKeys.level9Feature0Id);
            navigateBackTo(new WalletHomepageFragment());
        }
    }

    /**
     * Skipped when detached. popBackStack is asynchronous, so the pop happens after this method
     * returns.
     */
    public void popBackStackSafely() {
        if (getActivity() != null) {
            FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
            supportFragmentManager.popBackStack();
        }
    }


    /**
     * Uses the reverse slide (enter from start) and does not add to the back stack, so the stack
     * is unchanged. The destination is a new instance and rebuilds its own state. The fragment
     * must be attached, since getActivity() is used directly.
     */
    public void navigateBackTo(HallBaseFragment fragment) {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.setCustomAnimations(AnimationIds.slideInFromStart, AnimationIds.slideOutFromEnd,
                AnimationIds.slideInFromEnd, AnimationIds.slideOutFromStart);
        transaction.replace(ViewIds.fragmentContainer, fragment)
                .commit();
    }

    public void openActivity(Class clz) {
        Intent intent = new Intent(getActivity(), clz);
        startActivityFromWallet(intent);
    }

    /**
     * The bundle is nested under the "data" extra only when it is non-null and non-empty.
     * Otherwise the activity starts with no extra.
     */
    public void openActivityWithData(Class clz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clz);
        if (bundle != null && bundle.size() != 0) {
            intent.putExtra("data", bundle);

        }
        startActivityFromWallet(intent);
    }

    /**
     * Stores the bitmap and, if it is non-null, writes it to cache asynchronously. The caller gets
     * control back before the file exists.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        if (backgroundBitmap != null) {
            saveBlurBitmapToCache(backgroundBitmap);
        }
    }

    /**
     * Runs on a new thread per call. Each fragment class writes to one file named after its
     * runtime simple class name under the cache directory, so a later save overwrites the earlier
     * one.
     */
    private void saveBlurBitmapToCache(final Bitmap backgroundBitmap) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FileOutputStream fileOutputStream = null;
                try {
                    String filedir = "com.elnenor.missionhall/wallet/fragmet/gaussbg/" + HallBaseFragment.this.getClass().getSimpleName();
                    // getActivity() is read on the worker thread, so the fragment must still be
                    // attached when the thread runs. If not, the exception is caught below and
                    // nothing is written.
                    File file = new File(getActivity().getCacheDir(), filedir);
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    fileOutputStream = new FileOutputStream(file);
                    if (backgroundBitmap != null) {
                        //save
                        boolean compress = backgroundBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
                        Logger2.e("compress", "run: gaussbgname = " + file.getAbsolutePath() + "; compress = " + compress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether or not writing succeeded, and a close failure
                    // is also only printed.
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 启动activity
     *
     * @param intent 要启动的intent
     */
    public void startActivityFromWallet(Intent intent) {
        // Requires the host to be a WalletActivity, because the cast runs right after
        // startActivity to apply its forward transition.
        startActivity(intent);
        ((WalletActivity) getActivity()).applyForwardTransition();
    }

    /**
     * 结束activity
     */
    public void finishWithAnimation() {
        try {
            // The exit transition is set right after finish() so it applies to this activity's
            // closing. Any exception, for example when detached, is printed and ignored.
            getActivity().finish();
            getActivity().overridePendingTransition(AnimationIds.slideInFromStart, AnimationIds.slideOutFromEnd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 替换fragment
     *
     * @param containerViewId 容器id
     * @param childFragment   想要替换为的fragment
     * @param animId          动画类型
     * @param tag             回退栈标记，为空时不加入回退栈
     */
    public void replaceFragment(@IdRes int containerViewId, Fragment childFragment,
                                int animId, String tag) {
        if (getActivity() == null)
            return;
        FragmentManager supportFragmentManager =
                getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // Only this exact value sets the forward slide (enter from end), with the reverse pair
        // used when popping. Any other value keeps the default transition.
        if (animId == 6661) {
            transaction.setCustomAnimations(AnimationIds.slideInFromEnd, AnimationIds.slideOutFromStart,
                    AnimationIds.slideInFromStart, AnimationIds.slideOutFromEnd);
        }
        // A null or empty tag replaces without a back stack entry, so back cannot pop to the
        // previous fragment. A non-empty tag records the replace so popBackStack undoes it.
        if (TextUtils.isEmpty(tag)) {
            transaction.replace(containerViewId, childFragment)
                    .commit();
        } else {
            transaction
                    .addToBackStack(tag)
                    .replace(containerViewId, childFragment)
                    .commit();
        }
    }


    /**
     * Captures the window, scales it to one tenth of the display size and blurs the small copy.
     * Example: on a 1080x1920 display, the target is 108x192, and integer division truncates, so
     * 1085 wide also gives 108. The value 100 is passed to BitmapBlur.blur as given.
     */
    protected Bitmap captureBlurredScreen() {
        Bitmap bitmap = captureScreen();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int viewConstrainHeight = displayMetrics.heightPixels;
        int viewConstrainWidth = displayMetrics.widthPixels;
        Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, viewConstrainWidth / 10, viewConstrainHeight / 10, true);
        return BitmapUtils.toBitmap(BitmapBlur.blur(scaledBitmap, 100));
    }

    /**
     * Copies the decor view's drawing cache, so the capture covers the whole activity window
     * rather than just this fragment's view.
     */
    private Bitmap captureScreen() {
        //获取当前activity的decorView
        return BitmapUtils.copyDrawingCache(getActivity().getWindow().getDecorView());
    }

    /**
     * Callback for a tap on the offline view. It is invoked after that view has been removed from
     * its root.
     */
    public interface OnNetOffClickListener {
        void onNetOffClick();
    }
}
