/*
 * Shows a full-screen confirmation dialog that, on confirm, posts a signed delete request for the
 * wallet user's withdraw account and then closes itself. setActivity must be called before the
 * confirm button is tapped, and before any dismiss after a successful delete, because both read
 * walletActivity. onCreate picks a layout by theme, stretches the window to the display size, and
 * then binds views and listeners. show and dismiss play the DialogAnimations sets on the content
 * container. A successful response sets deleted, and the next dismiss pops the activity's fragment
 * back stack once; the window itself closes only when the hide animation ends.
 */
package com.elnenor.datingwalletlib.wallet.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.resources.ColorIds;
import app.resources.ids.LayoutIds;
import app.resources.StyleIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.javebeans.walletaccount.DeleteAccountPostBean;
import com.elnenor.datingwalletlib.wallet.javebeans.walletaccount.DeleteAccountResultBean;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class AccountDeleteDialog extends Dialog {
    /**
     * Public, and set to true only when the server reports success. dismiss reads it to decide
     * whether to pop the back stack.
     */
    public boolean deleted;
    /**
     * Keeps the back-stack pop to a single entry when dismiss runs more than once after a
     * successful delete.
     */
    private boolean backStackPopped;
    private AnimationSet hideAnimation;
    private TextView cancelButton;
    private LinearLayout dialogContainer;
    private TextView confirmButton;
    private AnimationSet showAnimation;
    private RelativeLayout backgroundLayout;

    // 提现账号参数
    private Map<String, String> requestParams = new HashMap<>();
    // 提现账号参数，提现类型
    private String withdrawType = "ALIPAY";

    /**
     * Set only through setActivity. It supplies the user id for the request and the fragment
     * manager used on success.
     */
    private WalletActivity walletActivity;

    public AccountDeleteDialog(Context context) {
        // The id argument is never used: both constructors end in the shared dialog theme.
        this(context, -1);
    }

    public AccountDeleteDialog(Context context, int id) {
        super(context, StyleIds.dialogTheme);
    }

    /**
     * Puts userId, withdrawType and the current millisecond timestamp into requestParams and signs
     * that map. The same three values and the signature are then serialized with fastjson as the
     * request body. requestParams is a field, so repeated taps overwrite the same three keys
     * instead of adding entries.
     */
    private void deleteAccount() {
        long currentTimeMillis = System.currentTimeMillis();
        String timestamp = String.valueOf(currentTimeMillis);
        // Throws NullPointerException if setActivity has not been called yet.
        String userId = walletActivity.getWalletUserId();
        requestParams.put("userId", userId);
        requestParams.put("withdrawType", withdrawType);
        requestParams.put("timestamp", timestamp);
        // The post bean is built from the same locals that were signed, so its userId, timestamp
        // and withdrawType always match the signature.
        String sign = RequestSigner.sign(requestParams);
        String post = JSON.toJSONString(new DeleteAccountPostBean(userId, sign, timestamp, withdrawType));

        // Logs the whole JSON body, signature included, at error level.
        Logger2.error(ContentValues.TAG, "doAccountDelete: " + post);
        try {
            // Both callbacks end in dismiss(), so any server answer closes the dialog. If the post
            // throws IOException, the user is told and the dialog is closed as well.
            HttpClient.getInstance().post(ApiUrls.withdrawAccountDeleteUrl, post, new JsonCallback<DeleteAccountResultBean>() {

                @Override
                public void onSuccess(DeleteAccountResultBean deleteAccountResultBean) {
                    // Only a true success flag counts. Any other result goes through the failure
                    // toast.
                    boolean isSuccess = deleteAccountResultBean.isSuccess();
                    Logger2.error(ContentValues.TAG, "onSuccess: " + isSuccess);
                    if (isSuccess) {
                        // Must be set before dismiss(), which reads it to pop the back stack.
                        deleted = true;
                        dismiss();
                    } else {
                        failAndDismiss();
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    failAndDismiss();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            failAndDismiss();
        }
    }

    /**
     * Shows a long toast saying the account deletion failed, then starts the animated dismiss.
     * deleted stays false, so no back-stack entry is popped.
     */
    private void failAndDismiss() {
        Toast.makeText(getContext(), "账号删除失败", Toast.LENGTH_LONG).show();
        dismiss();
    }

    /**
     * Both animation sets are built once here and reused by every show and dismiss. The views come
     * from whichever layout onCreate chose. backgroundLayout is null if that layout lacks the id,
     * which setBackground checks for.
     */
    private void initViews() {
        showAnimation = DialogAnimations.createShowSet(getContext());
        hideAnimation = DialogAnimations.createHideSet(getContext());
        backgroundLayout = (RelativeLayout) findViewById(ViewIds.deleteAccountBackground);
        dialogContainer = (LinearLayout) findViewById(ViewIds.dialogContainer);
        confirmButton = (TextView) findViewById(ViewIds.deleteAccountConfirm);
        ThemeApplier.styleTextBackgroundCamera(confirmButton);
        cancelButton = (TextView) findViewById(ViewIds.deleteAccountCancel);
        ThemeApplier.styleTextBackgroundJane(cancelButton);
    }

    protected void setListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                deleteAccount();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        // 拦截点击，避免点到对话框内容时关闭
        dialogContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
    }

    /**
     * The back stack is popped at once, before the hide animation starts. When dialogContainer is
     * null, as before onCreate has run, only the pop can happen and the window stays open.
     */
    public void dismiss() {
        if (deleted && !backStackPopped) {
            backStackPopped = true;
            walletActivity.getSupportFragmentManager().popBackStack();
        }
        if (dialogContainer != null) {
            dialogContainer.clearAnimation();
            dialogContainer.setAnimation(hideAnimation);
            // The listener is attached right after start(). The end callback still arrives because
            // the animation advances only when the container is next drawn.
            hideAnimation.start();
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    dismissDirectly();
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    /**
     * Closes the window at once, with no hide animation and no back-stack check.
     */
    public void dismissDirectly() {
        super.dismiss();
    }

    public void setActivity(WalletActivity walletActivity) {
        this.walletActivity = walletActivity;
    }

    /**
     * For the Camhomme theme, a flat colour goes on backgroundLayout, which exists only after
     * onCreate, so an earlier call has no effect. Otherwise a non-null bitmap becomes the window
     * background, and null leaves the background unchanged.
     */
    public void setBackground(Bitmap bitmap) {
        if (ThemeApplier.isCamhommeTheme()) {
            if (backgroundLayout != null) {
                backgroundLayout.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.colorBackground));
            }
        } else if (bitmap != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
        }
    }

    /**
     * The window is sized to the full display width and height in pixels. This lets the background
     * cover the screen and the container slide a full screen height.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ThemeApplier.isJaneTheme()) {
            setContentView(LayoutIds.dialogDeleteAccountJane);
        } else if (ThemeApplier.isInterphotoTheme()) {
            setContentView(LayoutIds.dialogDeleteAccountInterphoto);
        } else if (ThemeApplier.isCamhommeTheme()) {
            setContentView(LayoutIds.dialogDeleteAccountCamhomme);
        } else {
            setContentView(LayoutIds.dialogDeleteAccount);
        }
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = getContext().getResources().getDisplayMetrics().widthPixels;
        attributes.height = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(attributes);
        // Must run before setListeners, which dereferences the buttons and the container found
        // here.
        initViews();
        setListeners();
    }

    /**
     * clearAnimation detaches whatever animation is still on the container before the show set is
     * attached and restarted.
     */
    public void show() {
        super.show();
        if (dialogContainer != null) {
            dialogContainer.clearAnimation();
            dialogContainer.setAnimation(showAnimation);
            showAnimation.start();
        }
    }
}
