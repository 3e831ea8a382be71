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

/**
 * A centered vertical column holding an image container (image plus an optional tips overlay) and
 * a text label, each sized from ViewOptions.
 */
public class ComplexVView
  extends FrameLayout
{
  private final int defaultTextColor = -1;
  private final int defaultTextSize = 10;
  private FrameLayout imageContainer;
  private ImageView imageView;
  private View imageTipsView;
  private TextView textView;
  
  private ComplexVView(Context paramContext)
  {
    super(paramContext);
  }
  
  public ComplexVView(Context paramContext, @Nullable ViewOptions paramViewOptions)
  {
    this(paramContext);
    buildViews(paramContext, paramViewOptions);
  }
  
  private void buildViews(Context paramContext, ViewOptions paramViewOptions)
  {
    // Null options means every default: wrap-content sizes, no background, regular typeface, size
    // 10 and color -1.
    boolean bool = paramViewOptions != null;
    LinearLayout localLinearLayout = new LinearLayout(paramContext);
    localLinearLayout.setOrientation(LinearLayout.VERTICAL);
    // sizes that are neither positive nor MATCH_PARENT fall back to WRAP_CONTENT
    int i = (bool) && ((paramViewOptions.rootWidth > 0) || (paramViewOptions.rootWidth == -1)) ? paramViewOptions.rootWidth : -2;
    int j = (bool) && ((paramViewOptions.rootHeight > 0) || (paramViewOptions.rootHeight == -1)) ? paramViewOptions.rootHeight : -2;
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(i, j);
    localLayoutParams.gravity = Gravity.CENTER;
    addView(localLinearLayout, localLayoutParams);
    this.imageContainer = new FrameLayout(paramContext);
    this.imageContainer.setClickable((bool) && (paramViewOptions.imageContainerClickable));
    i = (bool) && ((paramViewOptions.imageContainerWidth > 0) || (paramViewOptions.imageContainerWidth == -1)) ? paramViewOptions.imageContainerWidth : -2;
    j = (bool) && ((paramViewOptions.imageContainerHeight > 0) || (paramViewOptions.imageContainerHeight == -1)) ? paramViewOptions.imageContainerHeight : -2;
    LinearLayout.LayoutParams localContainerParams = new LinearLayout.LayoutParams(i, j);
    localContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
    localLinearLayout.addView(this.imageContainer, localContainerParams);
    this.imageView = new ImageView(paramContext);
    i = (bool) && ((paramViewOptions.imageWidth > 0) || (paramViewOptions.imageWidth == -1)) ? paramViewOptions.imageWidth : -2;
    j = (bool) && ((paramViewOptions.imageHeight > 0) || (paramViewOptions.imageHeight == -1)) ? paramViewOptions.imageHeight : -2;
    FrameLayout.LayoutParams localImageParams = new FrameLayout.LayoutParams(i, j);
    localImageParams.gravity = Gravity.CENTER;
    this.imageContainer.addView(this.imageView, localImageParams);
    this.textView = new TextView(paramContext);
    this.textView.setId(R.id.home_jump_man_camera_text_view);
    // A background drawable wins over a resource id, and resource id 0 means no background.
    if ((bool) && (paramViewOptions.textBackground != null)) {
      this.textView.setBackground(paramViewOptions.textBackground);
    } else if ((bool) && (paramViewOptions.textBackgroundRes != 0)) {
      this.textView.setBackgroundResource(paramViewOptions.textBackgroundRes);
    }
    Typeface localTypeface = (bool) && (paramViewOptions.textBold) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    this.textView.setTypeface(localTypeface);
    // A non-positive size falls back to 10.
    int k = (bool) && (paramViewOptions.textSize > 0) ? paramViewOptions.textSize : 10;
    this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, k);
    // With options present, textColor is used as given, so an explicit 0 gives transparent text.
    k = bool ? paramViewOptions.textColor : -1;
    this.textView.setTextColor(k);
    this.textView.setGravity(Gravity.CENTER);
    i = (bool) && ((paramViewOptions.textWidth > 0) || (paramViewOptions.textWidth == -1)) ? paramViewOptions.textWidth : -2;
    j = (bool) && ((paramViewOptions.textHeight > 0) || (paramViewOptions.textHeight == -1)) ? paramViewOptions.textHeight : -2;
    LinearLayout.LayoutParams localTextParams = new LinearLayout.LayoutParams(i, j);
    localTextParams.gravity = Gravity.CENTER_HORIZONTAL;
    if (bool)
    {
      // Text on top is inserted at index 0 above the image container, with its margin below.
      // Otherwise it is appended after the container with its margin above.
      if (paramViewOptions.textOnTop)
      {
        localTextParams.bottomMargin = paramViewOptions.textMargin;
        // addView(view, index) takes the view's own layout params, so they must be set first or
        // the size, gravity and margin are lost.
        this.textView.setLayoutParams(localTextParams);
        localLinearLayout.addView(this.textView, 0);
      }
      else
      {
        localTextParams.topMargin = paramViewOptions.textMargin;
        localLinearLayout.addView(this.textView, localTextParams);
      }
    }
    else
    {
      localLinearLayout.addView(this.textView, localTextParams);
    }
  }
  
  public View getImageTipsView()
  {
    return this.imageTipsView;
  }
  
  /**
   * Accepts an Integer resource id, a Bitmap, or a String loaded through Glide. Null and any other
   * type are ignored, and a String is skipped when the context is invalid.
   */
  public void setImage(Object paramObject)
  {
    if ((paramObject == null) || (this.imageView == null)) {
      return;
    }
    if ((paramObject instanceof Integer))
    {
      this.imageView.setImageResource(((Integer)paramObject).intValue());
      return;
    }
    if ((paramObject instanceof Bitmap))
    {
      this.imageView.setImageBitmap((Bitmap)paramObject);
      return;
    }
    if ((paramObject instanceof String))
    {
      Context localContext = getContext();
      if (!NetworkUtils.isContextInvalid(localContext)) {
        Glide.with(localContext).asBitmap().load(paramObject).fitCenter().into(this.imageView);
      }
    }
  }
  
  /**
   * A different view (or null) first removes the current tips view from the container. Passing the
   * same view again re-applies the options, and there paramViewOptions must not be null.
   */
  public void setImageTipsView(View paramView, ViewOptions paramViewOptions)
  {
    if (this.imageTipsView != null)
    {
      if (this.imageTipsView != paramView)
      {
        if (this.imageContainer != null)
        {
          this.imageContainer.removeView(this.imageTipsView);
          this.imageTipsView = null;
          if (paramView != null)
          {
            this.imageTipsView = paramView;
            // Without options the tips view wraps its content with no gravity or margins.
            FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            if (paramViewOptions != null)
            {
              // Options are applied as given, so unset tips sizes mean 0 rather than wrap-content.
              localLayoutParams.width = paramViewOptions.tipsWidth;
              localLayoutParams.height = paramViewOptions.tipsHeight;
              localLayoutParams.gravity = paramViewOptions.tipsGravity;
              localLayoutParams.setMargins(paramViewOptions.tipsMarginLeft, paramViewOptions.tipsMarginTop, paramViewOptions.tipsMarginRight, paramViewOptions.tipsMarginBottom);
            }
            this.imageContainer.addView(this.imageTipsView, localLayoutParams);
          }
        }
      }
      else
      {
        ViewGroup.LayoutParams localParams = this.imageTipsView.getLayoutParams();
        if ((localParams != null) && ((localParams instanceof FrameLayout.LayoutParams)))
        {
          FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)localParams;
          localLayoutParams.width = paramViewOptions.tipsWidth;
          localLayoutParams.height = paramViewOptions.tipsHeight;
          localLayoutParams.gravity = paramViewOptions.tipsGravity;
          localLayoutParams.setMargins(paramViewOptions.tipsMarginLeft, paramViewOptions.tipsMarginTop, paramViewOptions.tipsMarginRight, paramViewOptions.tipsMarginBottom);
          this.imageTipsView.requestLayout();
        }
      }
    }
    else if (paramView != null)
    {
      this.imageTipsView = paramView;
      FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      if (paramViewOptions != null)
      {
        localLayoutParams.width = paramViewOptions.tipsWidth;
        localLayoutParams.height = paramViewOptions.tipsHeight;
        localLayoutParams.gravity = paramViewOptions.tipsGravity;
        localLayoutParams.setMargins(paramViewOptions.tipsMarginLeft, paramViewOptions.tipsMarginTop, paramViewOptions.tipsMarginRight, paramViewOptions.tipsMarginBottom);
      }
      // With no container, the view is kept in the field but never attached.
      if (this.imageContainer != null) {
        this.imageContainer.addView(this.imageTipsView, localLayoutParams);
      }
    }
  }
  
  public void setText(String paramString)
  {
    // Null or empty text leaves the previous text in place.
    if ((!TextUtils.isEmpty(paramString)) && (this.textView != null)) {
      this.textView.setText(paramString);
    }
  }
  
  public void setTextViewOnClickListener(View.OnClickListener paramOnClickListener)
  {
    if (this.textView != null) {
      this.textView.setOnClickListener(paramOnClickListener);
    }
  }
  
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
    public int textSize;
    public int textColor = -1;
    public boolean textBold;
    public boolean textOnTop;
    public int textMargin;
  }
}
