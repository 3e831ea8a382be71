/*
 * A serializable set of face-reshape parameters: each public strength float has a matching radius
 * float, and IShapeData getters read them directly. The static helpers remap a number from one
 * range to another. They work either in one linear segment or in two segments split at a midpoint
 * that maps exactly. The same formulas serve both directions, so converting back is done by
 * swapping the range arguments.
 */
package com.elnenor.gl.filter.data.shape;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding or
 * renaming fields changes it, and instances stored earlier then fail to deserialize.
 */
public class ShapeData
  implements IShapeData, Serializable
{
  public float bigEye;
  public float bigEyeRadius;
  /**
   * Fields given 50 start there; the other floats start at 0 and the booleans at false, and no
   * code here clamps any of them.
   */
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
   * Linear map of value from range [inMin, inMax] onto [outMin, outMax]. With outMin=0, outMax=100,
   * inMin=-1, inMax=1 and value=0 the result is 0 + (1/2)*100 = 50. Equal inMin and inMax divide by
   * zero and give NaN or infinity, not an exception.
   */
  public static float native2UIValue(float outMin, float outMax, float inMin, float inMax, float value)
  {
    // Values outside [inMin, inMax] are not clamped: with the example ranges, value=2 gives 0 +
    // (3/2)*100 = 150.
    return outMin + (value - inMin) / (inMax - inMin) * (outMax - outMin);
  }
  
  /**
   * Two-segment map of value from [inMin, inMid, inMax] onto [outMin, outMid, outMax], with inMid
   * landing exactly on outMid. With outMin=0, outMid=50, outMax=100, inMin=-1, inMid=0, inMax=1:
   * value=0.5 gives 75 and value=-0.5 gives 25.
   */
  public static float native2UIValue(float outMin, float outMid, float outMax, float inMin, float inMid, float inMax, float value)
  {
    // The early return also keeps value == inMid out of the upper branch, which would compute 0/0
    // = NaN when inMid equals inMax.
    if (value == inMid) {
      return outMid;
    }
    // Below inMin the lower segment extrapolates: with the example ranges, value=-2 gives 0 +
    // (-1/1)*50 = -50.
    if (value < inMid) {
      return outMin + (value - inMin) / (inMid - inMin) * (outMid - outMin);
    }
    return outMid + (value - inMid) / (inMax - inMid) * (outMax - outMid);
  }
  
  /**
   * Same formula as the five-argument native2UIValue, with the ranges swapped to convert back.
   * Example: ui2NativeValue(-1, 1, 0, 100, 50) gives -1 + (50/100)*2 = 0, undoing
   * native2UIValue(0, 100, -1, 1, 0) = 50.
   */
  public static float ui2NativeValue(float outMin, float outMax, float inMin, float inMax, float value)
  {
    return outMin + (value - inMin) / (inMax - inMin) * (outMax - outMin);
  }
  
  /**
   * Same arithmetic as the seven-argument native2UIValue, including the exact return of outMid when
   * value equals inMid.
   */
  public static float ui2NativeValue(float outMin, float outMid, float outMax, float inMin, float inMid, float inMax, float value)
  {
    if (value == inMid) {
      return outMid;
    }
    if (value < inMid) {
      return outMin + (value - inMin) / (inMid - inMin) * (outMid - outMin);
    }
    return outMid + (value - inMid) / (inMax - inMid) * (outMax - outMid);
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
  
  @Override
  public float getForeheadOffset()
  {
    // A constant 1 whatever forehead or foreheadRadius hold; no field backs it.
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
  
  @Override
  public float getShaveFace()
  {
    // Backed by the shavedFace field.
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
