/*
 * Builds, in code, a centered vertical column holding an image area and a text label. The image
 * area is a FrameLayout with the ImageView centered in it, and an optional tips view can be
 * overlaid on top. The label sits below the image, or above it when textOnTop is set. buildViews
 * runs once from the public constructor and reads every size, style and placement from
 * ViewOptions. The public setters later change the image, text, click listener and tips view on
 * the views it created.
 */
package com.elnenor.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.camera21.R;
import com.elnenor.utils.NetworkUtils;
import com.bumptech.glide.Glide;

public class ComplexVView
  extends FrameLayout
{
  private final int defaultTextColor = -1;
  private final int defaultTextSize = 10;
  private FrameLayout imageContainer;
  private ImageView imageView;
  private View imageTipsView;
  private TextView textView;
  
  private ComplexVView(Context context)
  {
    // Private, so every instance is built by the public constructor, which calls buildViews.
    super(context);
  }
  
  /**
   * Null options are accepted; every setting then takes its default: wrap-content sizes, no text
   * background, regular 10 dip text in color -1 below the image, and a non-clickable container.
   */
  public ComplexVView(Context context, @Nullable ViewOptions options)
  {
    this(context);
    buildViews(context, options);
  }
  
  private void buildViews(Context context, ViewOptions options)
  {
    boolean hasOptions = options != null;
    LinearLayout column = new LinearLayout(context);
    column.setOrientation(LinearLayout.VERTICAL);
    // sizes that are neither positive nor MATCH_PARENT fall back to WRAP_CONTENT
    int width = (hasOptions) && ((options.rootWidth > 0) || (options.rootWidth == -1)) ? options.rootWidth : -2;
    int height = (hasOptions) && ((options.rootHeight > 0) || (options.rootHeight == -1)) ? options.rootHeight : -2;
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
    // The column is centered inside this frame, so a root size smaller than the frame leaves it in
    // the middle.
    params.gravity = Gravity.CENTER;
    addView(column, params);
    this.imageContainer = new FrameLayout(context);
    this.imageContainer.setClickable((hasOptions) && (options.imageContainerClickable));
    width = (hasOptions) && ((options.imageContainerWidth > 0) || (options.imageContainerWidth == -1)) ? options.imageContainerWidth : -2;
    height = (hasOptions) && ((options.imageContainerHeight > 0) || (options.imageContainerHeight == -1)) ? options.imageContainerHeight : -2;
    LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(width, height);
    containerParams.gravity = Gravity.CENTER_HORIZONTAL;
    column.addView(this.imageContainer, containerParams);
    this.imageView = new ImageView(context);
    width = (hasOptions) && ((options.imageWidth > 0) || (options.imageWidth == -1)) ? options.imageWidth : -2;
    height = (hasOptions) && ((options.imageHeight > 0) || (options.imageHeight == -1)) ? options.imageHeight : -2;
    FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(width, height);
    imageParams.gravity = Gravity.CENTER;
    // The image is the container's first child, so a tips view added later is drawn on top of it.
    this.imageContainer.addView(this.imageView, imageParams);
    this.textView = new TextView(context);
    this.textView.setId(R.id.home_jump_man_camera_text_view);
    // A Drawable takes precedence over textBackgroundRes; with neither set, the text view keeps
    // its default background.
    if ((hasOptions) && (options.textBackground != null)) {
      this.textView.setBackground(options.textBackground);
    } else if ((hasOptions) && (options.textBackgroundRes != 0)) {
      this.textView.setBackgroundResource(options.textBackgroundRes);
    }
    Typeface typeface = (hasOptions) && (options.textBold) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    this.textView.setTypeface(typeface);
    // A non-positive size falls back to 10.
    int k = (hasOptions) && (options.textSize > 0) ? options.textSize : 10;
    this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, k);
    // Without options the color is -1, the same value ViewOptions.textColor starts with, so null
    // options and an untouched ViewOptions give the same color.
    k = hasOptions ? options.textColor : -1;
    this.textView.setTextColor(k);
    this.textView.setGravity(Gravity.CENTER);
    width = (hasOptions) && ((options.textWidth > 0) || (options.textWidth == -1)) ? options.textWidth : -2;
    height = (hasOptions) && ((options.textHeight > 0) || (options.textHeight == -1)) ? options.textHeight : -2;
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(width, height);
    textParams.gravity = Gravity.CENTER_HORIZONTAL;
    if (hasOptions)
    {
      if (options.textOnTop)
      {
        textParams.bottomMargin = options.textMargin;
        this.textView.setLayoutParams(textParams);
        // addView with only an index uses the layout params set on the view just before, so the
        // margin applies; index 0 places the text above the image container.
        column.addView(this.textView, 0);
      }
      else
      {
        // The margin always sits on the side facing the image: the bottom when the text is on top,
        // the top when it is below.
        textParams.topMargin = options.textMargin;
        column.addView(this.textView, textParams);
      }
    }
    else
    {
      column.addView(this.textView, textParams);
    }
  }
  
  public View getImageTipsView()
  {
    return this.imageTipsView;
  }
  
  /**
   * Picks how to load from the runtime type: an Integer is a resource id, a Bitmap is set
   * directly, and a String is loaded through Glide scaled to fit. Null and any other type are
   * ignored, and a String is skipped when NetworkUtils reports the context invalid.
   */
  public void setImage(Object image)
  {
    if ((image == null) || (this.imageView == null)) {
      return;
    }
    if ((image instanceof Integer))
    {
      this.imageView.setImageResource(((Integer)image).intValue());
      return;
    }
    if ((image instanceof Bitmap))
    {
      this.imageView.setImageBitmap((Bitmap)image);
      return;
    }
    if ((image instanceof String))
    {
      Context context = getContext();
      if (!NetworkUtils.isContextInvalid(context)) {
        Glide.with(context).asBitmap().load(image).fitCenter().into(this.imageView);
      }
    }
  }
  
  /**
   * A different view (or null) first removes the current tips view from the container. Passing the
   * same view again re-applies the options, and there options must not be null.
   */
  public void setImageTipsView(View tipsView, ViewOptions options)
  {
    if (this.imageTipsView != null)
    {
      // Replacement path: the old tips view is removed first, and a null tipsView just clears it.
      if (this.imageTipsView != tipsView)
      {
        if (this.imageContainer != null)
        {
          this.imageContainer.removeView(this.imageTipsView);
          this.imageTipsView = null;
          if (tipsView != null)
          {
            this.imageTipsView = tipsView;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Options replace the WRAP_CONTENT defaults for size too, so a ViewOptions whose
            // tipsWidth and tipsHeight stay 0 lays the tips view out at 0 by 0.
            if (options != null)
            {
              params.width = options.tipsWidth;
              params.height = options.tipsHeight;
              params.gravity = options.tipsGravity;
              params.setMargins(options.tipsMarginLeft, options.tipsMarginTop, options.tipsMarginRight, options.tipsMarginBottom);
            }
            this.imageContainer.addView(this.imageTipsView, params);
          }
        }
      }
      else
      {
        ViewGroup.LayoutParams currentParams = this.imageTipsView.getLayoutParams();
        // Same view again: its existing FrameLayout params are edited in place and a relayout is
        // requested; params of any other type leave the view unchanged.
        if ((currentParams != null) && ((currentParams instanceof FrameLayout.LayoutParams)))
        {
          FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)currentParams;
          params.width = options.tipsWidth;
          params.height = options.tipsHeight;
          params.gravity = options.tipsGravity;
          params.setMargins(options.tipsMarginLeft, options.tipsMarginTop, options.tipsMarginRight, options.tipsMarginBottom);
          this.imageTipsView.requestLayout();
        }
      }
    }
    else if (tipsView != null)
    {
      this.imageTipsView = tipsView;
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      if (options != null)
      {
        params.width = options.tipsWidth;
        params.height = options.tipsHeight;
        params.gravity = options.tipsGravity;
        params.setMargins(options.tipsMarginLeft, options.tipsMarginTop, options.tipsMarginRight, options.tipsMarginBottom);
      }
      if (this.imageContainer != null) {
        this.imageContainer.addView(this.imageTipsView, params);
      }
    }
  }
  
  public void setText(String text)
  {
    // Null or empty text is ignored, so this cannot clear the label.
    if ((!TextUtils.isEmpty(text)) && (this.textView != null)) {
      this.textView.setText(text);
    }
  }
  
  public void setTextViewOnClickListener(View.OnClickListener listener)
  {
    if (this.textView != null) {
      this.textView.setOnClickListener(listener);
    }
  }
  
  /**
   * Every width and height field except the tips ones takes a positive pixel size or -1 for
   * MATCH_PARENT. Any other value, including the default 0, means WRAP_CONTENT. The tips fields
   * are copied as they are, with no such fallback.
   */
  public static class ViewOptions
  {
    public int rootWidth;
    public int rootHeight;
    public int imageContainerWidth;
    public int imageContainerHeight;
    public int imageWidth;
    public int imageHeight;
    public int tipsWidth;
    public int tipsHeight;
    public int tipsGravity;
    public int tipsMarginLeft;
    public int tipsMarginTop;
    public int tipsMarginRight;
    public int tipsMarginBottom;
    public boolean imageContainerClickable;
    public int textWidth;
    public int textHeight;
    public Drawable textBackground;
    public int textBackgroundRes;
    /**
     * Applied in dip units.
     */
    public int textSize;
    public int textColor = -1;
    public boolean textBold;
    public boolean textOnTop;
    public int textMargin;
  }
}
