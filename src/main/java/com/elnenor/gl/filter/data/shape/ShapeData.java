package com.elnenor.gl.filter.data.shape;

import java.io.Serializable;

/**
 * Serializable holder of face-shape slider values. Fields set to 50 start at that value; every
 * other float starts at 0.
 */
public class ShapeData
  implements IShapeData, Serializable
{
  public float bigEye;
  public float bigEyeRadius;
  public float canthus = 50.0F;
  public float canthusRadius;
  public float chin = 50.0F;
  public float chinRadius;
  public float cheekBones;
  public float cheekBonesRadius;
  public float eyeSpan = 50.0F;
  public float eyeSpanRadius;
  public float forehead = 50.0F;
  public float foreheadRadius;
  public boolean isOvalEye;
  public float littleFace;
  public float littleFaceRadius;
  public float lowJaw;
  public float lowJawRadius;
  public float mouth = 50.0F;
  public float mouthHeight = 50.0F;
  public float mouthHeightRadius;
  public float mouthRadius;
  
  public float mouthThickness = 50.0F;
  public float mouthThicknessRadius;
  public float mouthWidth = 50.0F;
  public float mouthWidthRadius;
  public float noseHeight = 50.0F;
  public float noseHeightRadius;
  public float noseRidge = 50.0F;
  public float noseRidgeRadius;
  public float noseTip = 50.0F;
  public float noseTipRadius;
  public float noseWing;
  public float noseWingRadius;
  public float shavedFace;
  public float shavedFaceRadius;
  public float shrinkNose;
  public float shrinkNoseRadius;
  public boolean shrinkNoseTwoWay;
  public float smile;
  public float smileRadius;
  public float thinFace;
  public float thinFaceRadius;
  public float wholeFace;
  public float wholeFaceRadius;
  
  /**
   * Linear map of value p5 from range [p3, p4] onto [p1, p2]. With p1=0, p2=100, p3=-1, p4=1 and
   * p5=0 the result is 0 + (1/2)*100 = 50. Equal p3 and p4 divide by zero and give NaN or
   * infinity, not an exception.
   */
  public static float native2UIValue(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5)
  {
    return paramFloat1 + (paramFloat5 - paramFloat3) / (paramFloat4 - paramFloat3) * (paramFloat2 - paramFloat1);
  }
  
  /**
   * Two-segment map of p7 from [p4, p5, p6] onto [p1, p2, p3], with p5 landing exactly on p2. With
   * p1=0, p2=50, p3=100, p4=-1, p5=0, p6=1: p7=0.5 gives 75 and p7=-0.5 gives 25.
   */
  public static float native2UIValue(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, float paramFloat7)
  {
    if (paramFloat7 == paramFloat5) {
      return paramFloat2;
    }
    if (paramFloat7 < paramFloat5) {
      return paramFloat1 + (paramFloat7 - paramFloat4) / (paramFloat5 - paramFloat4) * (paramFloat2 - paramFloat1);
    }
    return paramFloat2 + (paramFloat7 - paramFloat5) / (paramFloat6 - paramFloat5) * (paramFloat3 - paramFloat2);
  }
  
  /**
   * Same formula as native2UIValue; which direction it converts depends only on the order of the
   * arguments.
   */
  public static float ui2NativeValue(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5)
  {
    return paramFloat1 + (paramFloat5 - paramFloat3) / (paramFloat4 - paramFloat3) * (paramFloat2 - paramFloat1);
  }
  
  /**
   * Same arithmetic as the seven-argument native2UIValue, including the exact return of p2 when p7
   * equals p5.
   */
  public static float ui2NativeValue(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, float paramFloat7)
  {
    if (paramFloat7 == paramFloat5) {
      return paramFloat2;
    }
    if (paramFloat7 < paramFloat5) {
      return paramFloat1 + (paramFloat7 - paramFloat4) / (paramFloat5 - paramFloat4) * (paramFloat2 - paramFloat1);
    }
    return paramFloat2 + (paramFloat7 - paramFloat5) / (paramFloat6 - paramFloat5) * (paramFloat3 - paramFloat2);
  }
  
  @Override
  public float getBigEye()
  {
    return this.bigEye;
  }
  //大眼半径
  @Override
  public float getBigEyeRadius()
  {
    return this.bigEyeRadius;
  }
  
  @Override
  public float getCanthus()
  {
    return this.canthus;
  }
  
  @Override
  public float getCanthusRadius()
  {
    return this.canthusRadius;
  }
  
  @Override
  public float getCheekBones()
  {
    return this.cheekBones;
  }
  
  @Override
  public float getCheekBonesRadius()
  {
    return this.cheekBonesRadius;
  }
  
  @Override
  public float getChin()
  {
    return this.chin;
  }
  //下巴半径
  @Override
  public float getChinRadius()
  {
    return this.chinRadius;
  }
  
  @Override
  public float getEyeSpan()
  {
    return this.eyeSpan;
  }
  //眼距半径
  @Override
  public float getEyeSpanRadius()
  {
    return this.eyeSpanRadius;
  }
  
  @Override
  public float getForehead()
  {
    return this.forehead;
  }
  
  /**
   * Constant 1.0, independent of every field.
   */
  @Override
  public float getForeheadOffset()
  {
    return 1.0F;
  }
  
  @Override
  public float getForeheadRadius()
  {
    return this.foreheadRadius;
  }
  
  @Override
  public float getLittleFace()
  {
    return this.littleFace;
  }
  
  @Override
  public float getLittleFaceRadius()
  {
    return this.littleFaceRadius;
  }
  
  @Override
  public float getLowJaw()
  {
    return this.lowJaw;
  }
  
  @Override
  public float getLowJawRadius()
  {
    return this.lowJawRadius;
  }
  
  @Override
  public float getMouth()
  {
    return this.mouth;
  }
  
  @Override
  public float getMouthHeight()
  {
    return this.mouthHeight;
  }
  
  @Override
  public float getMouthHeightRadius()
  {
    return this.mouthHeightRadius;
  }
  
  @Override
  public float getMouthRadius()
  {
    return this.mouthRadius;
  }
  
  @Override
  public float getMouthThickness()
  {
    return this.mouthThickness;
  }
  
  @Override
  public float getMouthThicknessRadius()
  {
    return this.mouthThicknessRadius;
  }
  
  @Override
  public float getMouthWidth()
  {
    return this.mouthWidth;
  }
  
  @Override
  public float getMouthWidthRadius()
  {
    return this.mouthWidthRadius;
  }
  
  @Override
  public float getNoseHeight()
  {
    return this.noseHeight;
  }
  
  @Override
  public float getNoseHeightRadius()
  {
    return this.noseHeightRadius;
  }
  
  @Override
  public float getNoseRidge()
  {
    return this.noseRidge;
  }
  
  @Override
  public float getNoseRidgeRadius()
  {
    return this.noseRidgeRadius;
  }
  
  @Override
  public float getNoseTip()
  {
    return this.noseTip;
  }
  
  @Override
  public float getNoseTipRadius()
  {
    return this.noseTipRadius;
  }
  
  @Override
  public float getNoseWing()
  {
    return this.noseWing;
  }
  
  @Override
  public float getNoseWingRadius()
  {
    return this.noseWingRadius;
  }
  
  /**
   * Backed by the shavedFace field.
   */
  @Override
  public float getShaveFace()
  {
    return this.shavedFace;
  }
  
  @Override
  public float getShaveFaceRadius()
  {
    return this.shavedFaceRadius;
  }
  
  @Override
  public float getShrinkNose()
  {
    return this.shrinkNose;
  }
  
  @Override
  public float getShrinkNoseRadius()
  {
    return this.shrinkNoseRadius;
  }
  
  @Override
  public float getSmile()
  {
    return this.smile;
  }
  
  @Override
  public float getSmileRadius()
  {
    return this.smileRadius;
  }
  
  @Override
  public float getThinFace()
  {
    return this.thinFace;
  }
  
  @Override
  public float getThinFaceRadius()
  {
    return this.thinFaceRadius;
  }
  
  @Override
  public float getWholeFace()
  {
    return this.wholeFace;
  }
  
  @Override
  public float getWholeFaceRadius()
  {
    return this.wholeFaceRadius;
  }
  
  @Override
  public boolean isOvalEye()
  {
    return this.isOvalEye;
  }
  
  @Override
  public boolean isShrinkNoseTwoWay()
  {
    return this.shrinkNoseTwoWay;
  }
}
