/*
 * Holds beauty strengths as public fields, on top of the makeup data it extends, and exposes them
 * through IBeautyData. getSkinWhitening reads skinType and getSmoothSkin reads skinBeauty, so
 * field and getter names do not line up.
 */
package com.elnenor.gl.filter.data.beauty;

import com.elnenor.gl.filter.data.makeup.BeautyMakeUpsData;

public class BeautyData
  extends BeautyMakeUpsData
  implements IBeautyData
{
  public float clarityAlpha;
  public float skinBeauty;
  public float skinType;
  public float whitenTeeth;
  
  @Override
  public float getClarityAlpha()
  {
    return this.clarityAlpha;
  }
  
  @Override
  public float getSkinWhitening()
  {
    return this.skinType;
  }
  
  @Override
  public float getSmoothSkin()
  {
    return this.skinBeauty;
  }
  
  @Override
  public float getTeethWhitening()
  {
    return this.whitenTeeth;
  }
}
