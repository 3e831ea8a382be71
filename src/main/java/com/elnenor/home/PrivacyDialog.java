/*
 * Shows a full-screen, non-cancelable dialog built entirely in code. A white card centred on a
 * dimmed background holds a title, a paragraph with two clickable links, a hint, and agree and
 * disagree buttons. Every user action is forwarded to a PrivacyDialogListener through a proxy. The
 * proxy reads the dialog's listener field at call time, so nulling the field in dismiss() silences
 * late events. The dialog never closes itself; the listener must dismiss it.
 */
package com.elnenor.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.SafeDialog;

public class PrivacyDialog extends SafeDialog {

    //--------------------------- interface ---------------------------
    public interface PrivacyDialogListener {
        void onAgree(PrivacyDialog dialog);

        void onUserAgreementClick(PrivacyDialog dialog);

        void onDisagree(PrivacyDialog dialog);

        void onPrivacyPolicyClick(PrivacyDialog dialog);
    }

    //--------------------------- field ---------------------------
    private PrivacyDialogListener listener;

    //--------------------------- constructor ---------------------------

    public PrivacyDialog(@NonNull Context context, PrivacyDialogListener listener) {
        // Picks between two transparent full-screen themes depending on whether DisplayUtils
        // reports a notched screen.
        super(context, DisplayUtils.isNotchScreen ? R.style.Default_MyTheme_Dialog_Transparent_Fullscreen_Notch : R.style.Default_MyTheme_Dialog_Transparent_Fullscreen);
        this.listener = listener;
        // With both of these calls, neither an outside touch nor the back key can close the
        // dialog; only the listener's response to a button can.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Clears the listener first, so the proxy in onCreate drops any event that arrives after
     * dismissal.
     */
    @Override
    public void dismiss() {
        listener = null;
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // Sets the enter and exit animation only when a window exists.
            window.setWindowAnimations(R.style.dlg_clip_anim);
        }

        // The proxy reads PrivacyDialog.this.listener on every call instead of capturing it, so an
        // event fired after dismiss() finds null and does nothing.
        PrivacyContentView view = new PrivacyContentView(getContext(), new PrivacyDialogListener() {
            @Override
            public void onAgree(PrivacyDialog dialog) {
                if (PrivacyDialog.this.listener != null) PrivacyDialog.this.listener.onAgree(dialog);
            }

            @Override
            public void onUserAgreementClick(PrivacyDialog dialog) {
                if (PrivacyDialog.this.listener != null) PrivacyDialog.this.listener.onUserAgreementClick(dialog);
            }

            @Override
            public void onDisagree(PrivacyDialog dialog) {
                if (PrivacyDialog.this.listener != null) PrivacyDialog.this.listener.onDisagree(dialog);
            }

            @Override
            public void onPrivacyPolicyClick(PrivacyDialog dialog) {
                if (PrivacyDialog.this.listener != null) PrivacyDialog.this.listener.onPrivacyPolicyClick(dialog);
            }
        });
        // Dims the area around the card with about 70% black.
        view.setBackgroundColor(0xb2000000);

        // Found by the id that initView gives the card. Renaming that id breaks this lookup and
        // the rounded clipping.
        View container = view.findViewById(R.id.privacy_container);
        if (!container.getClipToOutline()) {
            container.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The radius is 12dp converted by screen density. At density 3, for example,
                    // it is 36 pixels.
                    int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, view.getContext().getResources().getDisplayMetrics());
                    int width = view.getWidth();
                    int height = view.getHeight();
                    outline.setRoundRect(0, 0, width, height, radius);
                }
            });
            container.setClipToOutline(true);
        }

        // The content view is set only after the outline is configured.
        setContentView(view);
    }

    /**
     * Ignores the argument and always passes false, so the dialog can never be cancelled by an
     * outside touch.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(false);
    }

    //--------------------------- real view ---------------------------

    private class PrivacyContentView extends RelativeLayout {

        /**
         * Makes the full-screen backdrop clickable so that taps outside the card are consumed here
         * and do nothing.
         */
        public PrivacyContentView(Context context, PrivacyDialogListener listener) {
            super(context);
            // 触摸
            setClickable(true);
            initView(listener);
        }

        /**
         * The clicked view is accepted but not used; only the listener is notified.
         */
        private void notifyAgree(PrivacyDialogListener listener, View v) {
            if (listener != null) listener.onAgree(PrivacyDialog.this);
        }

        private void notifyDisagree(PrivacyDialogListener listener, View v) {
            if (listener != null) listener.onDisagree(PrivacyDialog.this);
        }

        private void initView(final PrivacyDialogListener listener) {
            LinearLayout container = new LinearLayout(getContext());
            container.setId(R.id.privacy_container);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setBackgroundColor(0xffffffff);
            // The card has a fixed width of 568 units scaled by DisplayUtils, wraps its content's
            // height, and is centred in the backdrop.
            LayoutParams params = new LayoutParams(DisplayUtils.scaleSize(568), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            addView(container, params);

            // title
            TextView title = new TextView(getContext());
            // Fake bold emboldens the default typeface without switching to a bold font.
            title.getPaint().setFakeBoldText(true);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
            title.setTextColor(0xff000000);
            title.setText("个人隐私保护指引");
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.gravity = Gravity.CENTER_HORIZONTAL;
            titleParams.topMargin = DisplayUtils.scaleSize(52);
            container.addView(title, titleParams);

            // The paragraph is built from appended pieces, and the span ranges below are computed
            // from the lengths of the same literal prefixes. Any change to a piece must be
            // repeated in those prefix strings.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("欢迎您使用「21」！我们将通过");
            builder.append("《隐私政策》");
            builder.append("和");
            builder.append("《用户协议》");
            builder.append("帮助您了解我们收集、使用、存储、和共享个⼈信息的情况，特别是我们所采集的个⼈信息类型与⽤途的对应关系。此外，您还能了解到您所享有的相关权利及实现途径，以及我们为保护好您的个⼈信息所采⽤的安全技术。");
            // Greys the whole paragraph first; the later spans then recolour the two link ranges
            // on top of it.
            builder.setSpan(new ForegroundColorSpan(0xff666666), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The opening sentence is 15 characters and 《隐私政策》 is 6, so this range covers
            // characters 15 to 21.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#b8a5f2")), "欢迎您使用「21」！我们将通过".length(), "欢迎您使用「21」！我们将通过《隐私政策》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A tap on the privacy-policy range reports to the listener. updateDrawState keeps the
            // link colour and removes the default underline.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) listener.onPrivacyPolicyClick(PrivacyDialog.this);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xffb8a5f2);
                    ds.setUnderlineText(false);
                }
            }, "欢迎您使用「21」！我们将通过".length(), "欢迎您使用「21」！我们将通过《隐私政策》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Skips the single 和 at index 21, so this range covers 《用户协议》 at characters 22 to 28.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#b8a5f2")), "欢迎您使用「21」！我们将通过《隐私政策》和".length(), "欢迎您使用「21」！我们将通过《隐私政策》和《用户协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A tap on the user-agreement range reports to the listener, with the same colour and
            // no underline as the first link.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) listener.onUserAgreementClick(PrivacyDialog.this);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xffb8a5f2);
                    ds.setUnderlineText(false);
                }
            }, "欢迎您使用「21」！我们将通过《隐私政策》和".length(), "欢迎您使用「21」！我们将通过《隐私政策》和《用户协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView content = new TextView(getContext());
            content.setId(R.id.privacy_agreement);
            // Without LinkMovementMethod, the ClickableSpans would not receive taps.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            // Colour shown behind a link while it is being pressed.
            content.setHighlightColor(0xffdbd6d4);
            content.setText(builder);
            content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);

            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentParams.topMargin = DisplayUtils.scaleSize(25);
            contentParams.leftMargin = contentParams.rightMargin = DisplayUtils.scaleSize(55);
            container.addView(content, contentParams);

            // 提示
            TextView hint = new TextView(getContext());
            hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            hint.setTextColor(0xff666666);
            hint.setText("如您同意，请点击下⽅按钮开始接受我们的服务。");
            // Declared as the ViewGroup type, so each margin assignment below needs a cast to
            // LinearLayout.LayoutParams.
            ViewGroup.LayoutParams hintParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) hintParams).topMargin = DisplayUtils.scaleSize(25);
            ((LinearLayout.LayoutParams) hintParams).leftMargin = ((LinearLayout.LayoutParams) hintParams).rightMargin = DisplayUtils.scaleSize(60);
            container.addView(hint, hintParams);

            // 授权
            TextView authorize = new TextView(getContext());
            authorize.setId(R.id.privacy_authorize);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Clears the default press animator on API 21 and later.
                authorize.setStateListAnimator(null);
            }
            authorize.setBackground(getResources().getDrawable(R.drawable.dialog_privacy_btn_ok));
            authorize.setTextColor(0xffffffff);
            authorize.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            authorize.getPaint().setFakeBoldText(true);
            authorize.setGravity(Gravity.CENTER);
            authorize.setText("同意");
            // The agree button notifies the listener; it does not dismiss the dialog.
            authorize.setOnClickListener(v -> notifyAgree(listener, v));
            LinearLayout.LayoutParams authorizeParams = new LinearLayout.LayoutParams(DisplayUtils.scaleSize(418), DisplayUtils.scaleSize(78));
            authorizeParams.topMargin = DisplayUtils.scaleSize(30);
            authorizeParams.gravity = Gravity.CENTER_HORIZONTAL;
            container.addView(authorize, authorizeParams);

            // 不授权
            TextView deAuthorize = new TextView(getContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                deAuthorize.setStateListAnimator(null);
            }
            // The padding enlarges the touch area around the short text.
            int padding = DisplayUtils.scaleSize(5);
            deAuthorize.setPadding(padding, padding, padding, padding);
            deAuthorize.setTextColor(0xff808080);
            deAuthorize.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            deAuthorize.setGravity(Gravity.CENTER);
            deAuthorize.setText("暂不同意");
            // The disagree button notifies the listener and, like agree, leaves dismissal to it.
            deAuthorize.setOnClickListener(v -> notifyDisagree(listener, v));
            LinearLayout.LayoutParams deAuthorizeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            deAuthorizeParams.topMargin = DisplayUtils.scaleSize(40);
            deAuthorizeParams.bottomMargin = DisplayUtils.scaleSize(40);
            deAuthorizeParams.gravity = Gravity.CENTER_HORIZONTAL;
            container.addView(deAuthorize, deAuthorizeParams);
        }

    }

}
