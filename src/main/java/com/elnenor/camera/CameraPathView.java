/*
 * Builds an overlay frame that holds one of several code-built dialog panels, chosen by an integer
 * mode, and reports the panel's button clicks to a listener. The static create method picks a
 * panel builder for the mode and stores the mode and listener on a new instance. It registers the
 * instance as click handler for that panel's buttons, then gives the panel frame layout params and
 * adds it. onClick later switches on the stored mode and forwards clicks from that mode's expected
 * button ids. The builders reuse the same ids with different labels, so a listener must read both
 * the clicked view's id and the mode to know which action was chosen.
 */
package com.elnenor.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;
import cn.garmevio.tianutils.DisplayUtils;

/**
 * The private constructor means instances come only from create, which sets mode, listener and
 * panelView before returning. The overlay itself is the OnClickListener for every button it wires.
 */
public class CameraPathView extends FrameLayout implements View.OnClickListener {
    /**
     * Receives the overlay, the clicked button and the mode that create was given. Each forwarded
     * click passes the overlay's current mode, so one listener can serve several overlays.
     */
    public interface OnPathActionListener {
        void onAction(CameraPathView view, View clickView, int mode);
    }
    /**
     * Starts at -1, which no case in onClick matches. Every non-null return from create overwrites
     * it with the requested mode.
     */
    private int mode = -1;

    /**
     * setAlphaComponent keeps black's RGB and sets alpha to 204 of 255, about 80 percent opaque
     * (204 / 255 = 0.8). Modes 0, 2, 3, 5 and 6 use it as the frame background. Modes 1 and 4
     * leave the frame without a background.
     */
    private static final int SHADE_COLOR = ColorUtils.setAlphaComponent(Color.BLACK, 204);

    private OnPathActionListener listener;
    /**
     * Root view returned by the panel builder for the chosen mode. Callers can reach inner views
     * through it, such as the tip with id tv_delete_tip in mode 3.
     */
    public View panelView;
    /**
     * Set only in modes 2 and 5, from the ImageView with id iv_patch_pic in the preview panel. It
     * stays null for every other mode, so callers must check before loading an image into it.
     */
    @Nullable
    public ImageView patchImage;

    /**
     * The tag lets a parent locate this overlay with findViewWithTag("CameraPathView").
     */
    private CameraPathView(@NonNull Context context) {
        super(context);
        setTag("CameraPathView");
    }

    /**
     * Mode map: 0 uses the fix-tool card, 1 and 4 use the bottom rotate panel, 2 and 5 use the
     * picture preview, 3 uses the delete card and 6 uses the single-button confirm card. Any other
     * mode returns null and builds nothing. The listener may be null, because onClick checks it
     * before each call.
     */
    @Nullable
    public static CameraPathView create(Context context, int mode, OnPathActionListener listener){
        switch (mode) {
            case 0:{
                CameraPathView view = new CameraPathView(context);
                view.listener = listener;
                view.setBackgroundColor(SHADE_COLOR);
                view.mode = mode;
                // The fix-tool builder assigns tv_confirm_delete to its filled start button and
                // tv_cancel_delete to the grey text below it. Both findViewById calls therefore
                // find a TextView to wire. If a builder dropped either id, the lookup would return
                // null and setOnClickListener would throw.
                View panelView = createFixToolView(context);
                view.panelView = panelView;
                ((TextView) panelView.findViewById(R.id.tv_cancel_delete)).setOnClickListener(view);
                ((TextView) panelView.findViewById(R.id.tv_confirm_delete)).setOnClickListener(view);
                // These params replace the ViewGroup params the builder set, because a FrameLayout
                // child needs FrameLayout params for its gravity to apply. The centered panel gets
                // a fixed scaled width and wraps its height.
                LayoutParams panelLayoutParams = new LayoutParams(DimensionScaler.fitHeight1080(816), LayoutParams.WRAP_CONTENT);
                panelLayoutParams.gravity = Gravity.CENTER;
                panelView.setLayoutParams(panelLayoutParams);
                view.addView(panelView);
                return view;
            }
            // Modes 1 and 4 share one layout and get no shade background. The panel spans the full
            // width at the bottom of the frame.
            case 1:
            case 4: {
                // Same order as the other cases: instance, listener, mode, panel, then button
                // wiring.
                CameraPathView view = new CameraPathView(context);
                view.listener = listener;
                view.mode = mode;
                View panelView = createRotatePanel(context);
                view.panelView = panelView;
                ((TextView) panelView.findViewById(R.id.tv_patch_rotate)).setOnClickListener(view);
                ((TextView) panelView.findViewById(R.id.tv_patch_ok)).setOnClickListener(view);
                // MATCH_PARENT width with BOTTOM gravity pins the white panel to the bottom edge.
                // Its height is whatever the tips and the button row need.
                LayoutParams panelLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                panelLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                panelView.setLayoutParams(panelLayoutParams);
                view.addView(panelView);
                return view;
            }
            // Mode 3 uses the delete card. Its filled button carries tv_confirm_delete and its
            // grey text carries tv_cancel_delete, the same ids that mode 0 wires.
            case 3:{
                CameraPathView view = new CameraPathView(context);
                view.listener = listener;
                view.setBackgroundColor(SHADE_COLOR);
                view.mode = mode;
                View panelView = createDeleteView(context);
                view.panelView = panelView;
                ((TextView) panelView.findViewById(R.id.tv_cancel_delete)).setOnClickListener(view);
                ((TextView) panelView.findViewById(R.id.tv_confirm_delete)).setOnClickListener(view);
                LayoutParams panelLayoutParams = new LayoutParams(DimensionScaler.fitHeight1080(816), LayoutParams.WRAP_CONTENT);
                panelLayoutParams.gravity = Gravity.CENTER;
                panelView.setLayoutParams(panelLayoutParams);
                view.addView(panelView);
                return view;
            }
            // Modes 2 and 5 share the preview layout. Its left button carries tv_cancel_delete and
            // its right button tv_confirm_delete, even though their labels are the rotate and
            // direction strings.
            case 2:
            case 5:{
                CameraPathView view = new CameraPathView(context);
                view.listener = listener;
                view.setBackgroundColor(SHADE_COLOR);
                view.mode = mode;
                View panelView = createPicPreviewView(context);
                view.panelView = panelView;
                ((TextView) panelView.findViewById(R.id.tv_cancel_delete)).setOnClickListener(view);
                ((TextView) panelView.findViewById(R.id.tv_confirm_delete)).setOnClickListener(view);
                // This lookup has to run after createPicPreviewView, which is what gives the
                // ImageView the id iv_patch_pic.
                view.patchImage = panelView.findViewById(R.id.iv_patch_pic);
                LayoutParams panelLayoutParams = new LayoutParams(DimensionScaler.fitHeight1080(816), LayoutParams.WRAP_CONTENT);
                panelLayoutParams.gravity = Gravity.CENTER;
                panelView.setLayoutParams(panelLayoutParams);
                view.addView(panelView);
                return view;
            }
            // Mode 6 has a single button with id tv_confirm, so the listener can only ever receive
            // that one view from this overlay.
            case 6:{
                CameraPathView view = new CameraPathView(context);
                view.listener = listener;
                view.setBackgroundColor(SHADE_COLOR);
                view.mode = mode;
                View panelView = createConfirmView(context);
                view.panelView = panelView;
                ((TextView) panelView.findViewById(R.id.tv_confirm)).setOnClickListener(view);
                LayoutParams panelLayoutParams = new LayoutParams(DimensionScaler.fitHeight1080(816), LayoutParams.WRAP_CONTENT);
                panelLayoutParams.gravity = Gravity.CENTER;
                panelView.setLayoutParams(panelLayoutParams);
                view.addView(panelView);
                return view;
            }
            // A null return is the only signal of an unknown mode, so callers must check it before
            // adding the overlay to a hierarchy.
            default:
                return null;
        }
    }

    /**
     * In every case both id branches make the same call, so the id checks only filter and do not
     * choose different actions. Clicks from views other than the listed ids are ignored. Mode -1,
     * or any mode outside the cases, falls through the switch and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (mode) {
            case 1:
            case 4:{
                // The listener may be null because create stores whatever it is given. In that
                // case a click is consumed without any effect.
                if (listener != null) {
                    if (v.getId() == R.id.tv_patch_rotate) {
                        listener.onAction(this, v, mode);
                    } else if (v.getId() == R.id.tv_patch_ok) {
                        listener.onAction(this, v, mode);
                    }
                }
                break;
            }
            // Mode 0 forwards the start button (tv_confirm_delete) and the grey text below it
            // (tv_cancel_delete).
            case 0:{
                if (listener != null) {
                    if (v.getId() == R.id.tv_cancel_delete) {
                        listener.onAction(this, v, mode);
                    } else if (v.getId() == R.id.tv_confirm_delete) {
                        listener.onAction(this, v, mode);
                    }
                }
                break;
            }
            // Mode 3 accepts the same two ids as mode 0. The listener tells the two dialogs apart
            // only through the mode argument.
            case 3:{
                if (listener != null) {
                    if (v.getId() == R.id.tv_cancel_delete) {
                        listener.onAction(this, v, mode);
                    } else if (v.getId() == R.id.tv_confirm_delete) {
                        listener.onAction(this, v, mode);
                    }
                }
                break;
            }
            // In modes 2 and 5, tv_cancel_delete is the left rotate button and tv_confirm_delete
            // is the right one.
            case 2:
            case 5:{
                if (listener != null) {
                    if (v.getId() == R.id.tv_cancel_delete) {
                        listener.onAction(this, v, mode);
                    } else if (v.getId() == R.id.tv_confirm_delete) {
                        listener.onAction(this, v, mode);
                    }
                }
                break;
            }
            // Only tv_confirm is accepted here, which matches the single button wired for mode 6.
            case 6:{
                if (listener != null) {
                    if (v.getId() == R.id.tv_confirm) {
                        listener.onAction(this, v, mode);
                    }
                }
                break;
            }
        }
    }

    /**
     * Builds a white vertical panel with two centered tip lines above a row of two half-width
     * buttons. It is used by modes 1 and 4. The root's ViewGroup params are replaced by create, so
     * only its orientation and children matter once it is added.
     */
    protected static View createRotatePanel(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout tipTextLayout = new LinearLayout(context);
        tipTextLayout.setOrientation(LinearLayout.VERTICAL);
        // CENTER_HORIZONTAL gravity on this column centers each wrap-content tip line, even though
        // the column is full width.
        tipTextLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(tipTextLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(context);
        textView.setText(context.getString(R.string.man_dialog_patch_tip_keep_vertical));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(context.getResources().getColor(R.color.black));
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The margins above, between and below the two tips come from fitHeight1920Ratio, so this
        // spacing follows the same scaler as the button row height.
        textLayoutParams.topMargin = DimensionScaler.fitHeight1920Ratio(50);
        tipTextLayout.addView(textView, textLayoutParams);

        textView = new TextView(context);
        textView.setText(context.getString(R.string.man_dialog_patch_tip_review_direction));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setTextColor(context.getResources().getColor(R.color.camera_patch_999999));
        textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.topMargin = DimensionScaler.fitHeight1920Ratio(33);
        textLayoutParams.bottomMargin = DimensionScaler.fitHeight1920Ratio(55);
        tipTextLayout.addView(textView, textLayoutParams);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row's fixed scaled height becomes each button's height, because both buttons use
        // MATCH_PARENT height.
        linearLayout.addView(buttonLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(165)));

        // This left button has id tv_patch_rotate, the id that create wires and onClick accepts in
        // modes 1 and 4.
        TextView cancelTextView = new TextView(context);
        cancelTextView.setId(R.id.tv_patch_rotate);
        cancelTextView.setGravity(Gravity.CENTER);
        cancelTextView.setText(context.getString(R.string.man_dialog_patch_rotate));
        cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cancelTextView.setTextColor(context.getResources().getColor(R.color.dialog_cancel_btn_normal));
        cancelTextView.setBackgroundColor(0xffededed);
        // A width of 0 with weight 1 on both buttons splits the row evenly. For example, a
        // 1080-pixel-wide row gives each button 540 pixels.
        buttonLayout.addView(cancelTextView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        // The right button has id tv_patch_ok and the gradient drawable background. It is the
        // second id that onClick forwards in modes 1 and 4.
        TextView okTextView = new TextView(context);
        okTextView.setId(R.id.tv_patch_ok);
        okTextView.setGravity(Gravity.CENTER);
        okTextView.setText(context.getString(R.string.man_dialog_patch_direction));
        okTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        okTextView.setTextColor(context.getResources().getColor(R.color.white));
        okTextView.setBackgroundResource(R.drawable.dialog_rect_confirm_btn_gradient);
        buttonLayout.addView(okTextView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return linearLayout;
    }

    /**
     * Builds the mode-6 card: a rounded white background, a fixed-height tip block and one
     * centered gradient button with id tv_confirm.
     */
    protected static View createConfirmView(Context context){
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(context.getResources().getColor(R.color.man_dialog_white_bg));
        // setCornerRadius applies the single radius from DisplayUtils.scalePixels(30f) to all four
        // corners of the card background.
        bg.setCornerRadius(DisplayUtils.scalePixels(30f));
        linearLayout.setBackground(bg);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 提示文
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(context.getString(R.string.man_dialog_patch_tip_adjust_ok));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(context.getResources().getColor(R.color.black));
        // With CENTER gravity inside a fixed-height block, top padding shifts the text down by
        // half its amount. For example, a 300-pixel block with 20 pixels of padding centers the
        // text at 160 instead of 150.
        textView.setPadding(0, DisplayUtils.scalePixelsInt(20), 0, 0);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(308)));

        // 完成按钮
        TextView confirmTextView = new TextView(context);
        confirmTextView.setId(R.id.tv_confirm);
        confirmTextView.setGravity(Gravity.CENTER);
        confirmTextView.setText(context.getString(R.string.man_dialog_patch_close));
        confirmTextView.setTextColor(context.getResources().getColor(R.color.white));
        confirmTextView.setBackgroundResource(R.drawable.dialog_round_confirm_btn_gradient);
        // The button has a fixed scaled size of 628 by 118 ratio units. It is centered in the
        // card, and its bottom margin leaves space under it inside the card.
        LinearLayout.LayoutParams layoutBtnParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1920Ratio(628), DimensionScaler.fitHeight1920Ratio(118));
        layoutBtnParams.bottomMargin = DisplayUtils.scalePixels(85f);
        layoutBtnParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(confirmTextView, layoutBtnParams);
        return linearLayout;
    }

    /**
     * Builds the mode-3 card: a rounded white background, a centered tip, and a filled button
     * stacked above a grey text button. The filled one carries tv_confirm_delete and the text one
     * tv_cancel_delete, which are the ids that create wires.
     */
    protected static View createDeleteView(Context context){
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(context.getResources().getColor(R.color.man_dialog_white_bg));
        bg.setCornerRadius(DisplayUtils.scalePixels(30f));
        linearLayout.setBackground(bg);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(context);
        // create never looks up tv_delete_tip. It gives callers a handle through panelView to
        // change the tip text after the card is built.
        textView.setId(R.id.tv_delete_tip);
        textView.setGravity(Gravity.CENTER);
        textView.setText(context.getString(R.string.camera_patch_tip_front));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(context.getResources().getColor(R.color.black));
        // The tip's background is the same color as the card, so it blends in. Its top margin sets
        // the space below the card's top edge.
        textView.setBackgroundColor(context.getResources().getColor(R.color.man_dialog_white_bg));
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.topMargin = DisplayUtils.scalePixels(68f);
        linearLayout.addView(textView, textViewLayoutParams);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // This top margin separates the tip from the buttons. The buttons sit in their own
        // vertical column, so each one can center itself with its own gravity.
        buttonLayoutParams.topMargin = DimensionScaler.fitHeight1920Ratio(68);
        linearLayout.addView(buttonLayout, buttonLayoutParams);

        TextView cancelTextView = new TextView(context);
        cancelTextView.setId(R.id.tv_confirm_delete);
        cancelTextView.setGravity(Gravity.CENTER);
        cancelTextView.setText(context.getString(R.string.man_dialog_patch_continue));
        cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cancelTextView.setTextColor(context.getResources().getColor(R.color.white));
        cancelTextView.setBackgroundResource(R.drawable.dialog_round_confirm_btn_gradient);
        // Fixed scaled size of 628 by 118, centered by the gravity set on the next line, with the
        // gradient drawable as its background.
        LinearLayout.LayoutParams cancelTextViewLayoutParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1920Ratio(628), DimensionScaler.fitHeight1920Ratio(118));
        cancelTextViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonLayout.addView(cancelTextView, cancelTextViewLayoutParams);

        TextView okTextView = new TextView(context);
        okTextView.setId(R.id.tv_cancel_delete);
        okTextView.setGravity(Gravity.CENTER);
        okTextView.setText(context.getString(R.string.man_dialog_patch_ok));
        okTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        okTextView.setTextColor(0xff999999);
        LinearLayout.LayoutParams okTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Equal top and bottom margins put space above and below the grey text button. The bottom
        // margin also sets the gap between that text and the card's bottom edge.
        okTextViewLayoutParams.topMargin = DimensionScaler.fitHeight1920Ratio(45);
        okTextViewLayoutParams.bottomMargin = DimensionScaler.fitHeight1920Ratio(45);
        okTextViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonLayout.addView(okTextView, okTextViewLayoutParams);
        return linearLayout;
    }

    /**
     * Builds the mode 2/5 preview from two stacked parts: a rounded-top white panel holding the
     * image and two tips, and a square-topped button row directly beneath it. Together they form
     * one card. The parent has no background, so the shade shows around the card.
     */
    protected static View createPicPreviewView(Context context) {
        LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout panel;
        {
            panel = new LinearLayout(context);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setGravity(Gravity.CENTER_HORIZONTAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(context.getResources().getColor(R.color.man_dialog_white_bg));
            // setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. Only the first four values are nonzero, so the top corners are rounded
            // and the bottom ones stay square where the button row meets them.
            bg.setCornerRadii(new float[]{DisplayUtils.scalePixels(30f), DisplayUtils.scalePixels(30f), DisplayUtils.scalePixels(30f), DisplayUtils.scalePixels(30f), 0, 0, 0, 0});
            panel.setBackground(bg);
            // The panel's fixed scaled height of 678 ratio units holds the image, its 50 top
            // margin and both tips. Content taller than this would be clipped rather than grow the
            // card.
            parent.addView(panel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(678)));

            ImageView imageView = new ImageView(context);
            imageView.setId(R.id.iv_patch_pic);
            // Both sides use fitHeight1080(406), so the image area is always square. patchImage
            // points at this view after create runs.
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(406), DimensionScaler.fitHeight1080(406));
            imageLayoutParams.topMargin = DimensionScaler.fitHeight1920Ratio(50);
            panel.addView(imageView, imageLayoutParams);

            TextView textView = new TextView(context);
            textView.setText(context.getString(R.string.man_dialog_patch_tip_adjust_pic));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setTextColor(context.getResources().getColor(R.color.black));
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textLayoutParams.topMargin = DimensionScaler.fitHeight1920Ratio(41);
            panel.addView(textView, textLayoutParams);

            textView = new TextView(context);
            textView.setText(context.getString(R.string.man_dialog_patch_tip_pic_direction));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            textView.setTextColor(context.getResources().getColor(R.color.man_dialog_4c4c4c));
            textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textLayoutParams.topMargin = DimensionScaler.fitHeight1920Ratio(18);
            panel.addView(textView, textLayoutParams);
        }

        LinearLayout buttonLayout;
        {
            buttonLayout = new LinearLayout(context);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The row's fixed scaled height of 165 becomes both buttons' height, the same value
            // the rotate panel uses.
            parent.addView(buttonLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(165)));

            TextView buttonTextView = new TextView(context);
            // The left button carries tv_cancel_delete even though its label is the rotate string.
            // create and onClick depend on this id for modes 2 and 5.
            buttonTextView.setId(R.id.tv_cancel_delete);
            buttonTextView.setGravity(Gravity.CENTER);
            buttonTextView.setText(context.getString(R.string.man_dialog_patch_rotate));
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            buttonTextView.setTextColor(0xff333333);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xffededed);
            // Only the last pair, bottom-left, is nonzero. Only that corner of the grey button is
            // rounded, matching the card's radius on the left.
            bg.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, DisplayUtils.scalePixels(30f), DisplayUtils.scalePixels(30f)});
            buttonTextView.setBackground(bg);
            buttonLayout.addView(buttonTextView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

            buttonTextView = new TextView(context);
            // The right button carries tv_confirm_delete and takes its background from a drawable
            // resource instead of a GradientDrawable.
            buttonTextView.setId(R.id.tv_confirm_delete);
            buttonTextView.setGravity(Gravity.CENTER);
            buttonTextView.setText(context.getString(R.string.man_dialog_patch_direction));
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            buttonTextView.setTextColor(context.getResources().getColor(R.color.white));
            buttonTextView.setBackgroundResource(R.drawable.dialog_rect_roundrigthdown_confirm_btn_gradient);
            // Weight 1 with zero width makes the two buttons split the row evenly, as in the
            // rotate panel.
            buttonLayout.addView(buttonTextView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        return parent;
    }

    /**
     * Builds the mode-0 card: three centered tip lines, then a filled start button above a grey
     * text button. It uses the same tv_confirm_delete and tv_cancel_delete ids as the delete card,
     * so create wires them the same way.
     */
    protected static View createFixToolView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(context.getResources().getColor(R.color.man_dialog_white_bg));
        bg.setCornerRadius(DisplayUtils.scalePixels(30f));
        linearLayout.setBackground(bg);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout tipTextLayout = new LinearLayout(context);
        tipTextLayout.setOrientation(LinearLayout.VERTICAL);
        // Center gravity on this column centers each wrap-content tip. The second tip also sets
        // its own gravity, which centers its wrapped lines within its own width.
        tipTextLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(tipTextLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(context);
        textView.setText(context.getString(R.string.man_dialog_patch_tip_fix_tool));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        textView.setTextColor(context.getResources().getColor(R.color.black));
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.topMargin = DimensionScaler.fitHeight1920Ratio(70);
        tipTextLayout.addView(textView, textLayoutParams);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // setLineSpacing(0, 1.1f) adds nothing and multiplies the line height by 1.1. For example,
        // a 20-pixel line becomes 22 pixels, which spaces out this multi-line guide.
        textView.setLineSpacing(0, 1.1f);
        textView.setText(context.getString(R.string.man_dialog_patch_tip_help_guide));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(context.getResources().getColor(R.color.man_dialog_4c4c4c));
        textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.topMargin = DimensionScaler.fitHeight1920Ratio(43);
        tipTextLayout.addView(textView, textLayoutParams);

        textView = new TextView(context);
        textView.setText(context.getString(R.string.man_dialog_patch_tip_enter_setting));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(context.getResources().getColor(R.color.man_dialog_4c4c4c));
        textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.topMargin = DimensionScaler.fitHeight1920Ratio(30);
        tipTextLayout.addView(textView, textLayoutParams);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Same scaled gap between tips and buttons as the delete card.
        buttonLayoutParams.topMargin = DimensionScaler.fitHeight1920Ratio(68);
        linearLayout.addView(buttonLayout, buttonLayoutParams);

        TextView buttonTextView = new TextView(context);
        // The start button carries tv_confirm_delete. In mode 0, onClick forwards it together with
        // the grey text below it.
        buttonTextView.setId(R.id.tv_confirm_delete);
        buttonTextView.setGravity(Gravity.CENTER);
        buttonTextView.setText(context.getString(R.string.man_dialog_patch_start));
        buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        buttonTextView.setTextColor(context.getResources().getColor(R.color.white));
        buttonTextView.setBackgroundResource(R.drawable.dialog_round_confirm_btn_gradient);
        LinearLayout.LayoutParams cancelTextViewLayoutParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1920Ratio(628), DimensionScaler.fitHeight1920Ratio(118));
        cancelTextViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonLayout.addView(buttonTextView, cancelTextViewLayoutParams);

        buttonTextView = new TextView(context);
        // The grey text carries tv_cancel_delete. Its equal top and bottom margins set the space
        // below the start button and above the card's bottom edge.
        buttonTextView.setId(R.id.tv_cancel_delete);
        buttonTextView.setGravity(Gravity.CENTER);
        buttonTextView.setText(context.getString(R.string.man_dialog_patch_ok));
        buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        buttonTextView.setTextColor(0xff999999);
        LinearLayout.LayoutParams okTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        okTextViewLayoutParams.topMargin = DimensionScaler.fitHeight1920Ratio(45);
        okTextViewLayoutParams.bottomMargin = DimensionScaler.fitHeight1920Ratio(45);
        okTextViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonLayout.addView(buttonTextView, okTextViewLayoutParams);
        return linearLayout;
    }
}
