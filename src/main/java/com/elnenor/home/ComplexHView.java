/*
 * Builds, in code, a horizontal row holding an icon and a text label, centred inside a
 * FrameLayout. The row is sized and styled from an optional Spec. The constructor runs buildLayout
 * once, which creates both child views and stores them in fields. Afterwards setImage, setText and
 * setTextColor update those views, and each does nothing when its view is null. With a null Spec,
 * every size wraps its content and the label is 10dip plain white text placed after the icon.
 */
package com.elnenor.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

public class ComplexHView extends FrameLayout {

    /**
     * Text size in dip, used when there is no Spec or when spec.textSize is zero or negative.
     */
    private final int defaultSize = 10;

    /**
     * -1 has the same value as LayoutParams.MATCH_PARENT, so a dimension of -1 passes straight
     * through as match-parent.
     */
    private final int unset = -1;

    public ComplexHView(Context context, @Nullable Spec spec) {
        // Runs the plain super constructor first, so the child views can be built and added right
        // after.
        this(context);
        buildLayout(context, spec);
    }

    private ComplexHView(Context context) {
        super(context);
    }

    private void buildLayout(Context context, Spec spec) {
        final boolean spec_set = (spec != null);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Each dimension follows the same rule. A positive value is used as pixels and -1 passes
        // through; 0 or any other negative value becomes WRAP_CONTENT. For example, width 0 gives
        // WRAP_CONTENT, -1 gives MATCH_PARENT, and 120 gives 120 px.
        FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(
                spec_set ? ((spec.width > 0 || spec.width == unset) ? spec.width : LayoutParams.WRAP_CONTENT) : LayoutParams.WRAP_CONTENT,
                spec_set ? ((spec.height > 0 || spec.height == unset) ? spec.height : LayoutParams.WRAP_CONTENT) : LayoutParams.WRAP_CONTENT
        );
        // Centres the row inside this frame whenever the row is smaller than the frame.
        linearLayoutParams.gravity = Gravity.CENTER;

        addView(linearLayout, linearLayoutParams);

        // The field is set here, so the getters and setters see null only if building never ran.
        imageView = new ImageView(context);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                spec_set ? ((spec.iconWidth > 0 || spec.iconWidth == unset) ? spec.iconWidth : LayoutParams.WRAP_CONTENT) : LayoutParams.WRAP_CONTENT,
                spec_set ? ((spec.iconHeight > 0 || spec.iconHeight == unset) ? spec.iconHeight : LayoutParams.WRAP_CONTENT) : LayoutParams.WRAP_CONTENT
        );
        imageParams.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.addView(imageView, imageParams);

        textView = new TextView(context);
        textView.setTypeface(spec_set ? (spec.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT) : Typeface.DEFAULT);
        // A textSize of 0 or less falls back to defaultSize, so the label is never sized to zero.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, spec_set ? (spec.textSize > 0 ? spec.textSize : defaultSize) : defaultSize);
        // Uses the Spec's colour as given; it defaults to white in Spec, matching the no-Spec
        // case.
        textView.setTextColor(spec_set ? spec.textColor : android.graphics.Color.WHITE);
        textView.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                spec_set ? ((spec.textWidth > 0 || spec.textWidth == unset) ? spec.textWidth : LayoutParams.WRAP_CONTENT) : LayoutParams.WRAP_CONTENT,
                spec_set ? ((spec.textHeight > 0 || spec.textHeight == unset) ? spec.textHeight : LayoutParams.WRAP_CONTENT) : LayoutParams.WRAP_CONTENT
        );
        textParams.gravity = Gravity.CENTER_VERTICAL;

        // With textRight true, the label is inserted at index 0, ahead of the icon, and its margin
        // goes on its right side, between text and icon. Otherwise the label follows the icon and
        // the margin sits on its left.
        if (spec_set) {
            if (spec.textRight) {
                textParams.rightMargin = spec.textMargin;
                // The params are set on the view first because addView(view, index) has no params
                // argument and uses the view's own params.
                textView.setLayoutParams(textParams);
                linearLayout.addView(textView, 0);
            } else {
                textParams.leftMargin = spec.textMargin;
                linearLayout.addView(textView, textParams);
            }
        } else {
            linearLayout.addView(textView, textParams);
        }
    }

    //--------------------------- view ---------------------------
    private ImageView imageView;
    private TextView textView;

    //--------------------------- 图标 ---------------------------

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Accepts an Integer resource id, a Bitmap, or a String. A String is loaded as a bitmap
     * through Glide and scaled with fitCenter. Null and any other type are ignored without error.
     */
    public void setImage(Object o) {
        if (o == null || imageView == null) return;
        if (o instanceof Integer) {
            imageView.setImageResource((Integer) o);
        } else if (o instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) o);
        } else if (o instanceof String) {
            Glide.with(getContext()).asBitmap().load(o).fitCenter().into(imageView);
        }
    }

    //--------------------------- 文字 ---------------------------

    public void setText(String text) {
        // Null or empty text is ignored, so this method cannot clear a label that has already been
        // shown.
        if (TextUtils.isEmpty(text)) return;
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setTextColor(int color) {
        if (textView == null) return;
        textView.setTextColor(color);
    }

    //--------------------------- Spec ---------------------------

    public static class Spec {
        // view宽
        public int width;
        // view高
        public int height;

        // 图标宽高
        public int iconWidth, iconHeight;

        // 文字
        public int textSize;
        /**
         * Default text colour, so a Spec that never sets textColor still draws white text.
         */
        public int textColor = android.graphics.Color.WHITE;
        public int textWidth, textHeight;
        public boolean bold;
        /**
         * When true, the text is placed before the icon; see buildLayout.
         */
        public boolean textRight;
        /**
         * Margin in pixels between the text and the icon, applied on whichever side faces the
         * icon.
         */
        public int textMargin;
    }

}
