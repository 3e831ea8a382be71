/*
 * Declares the Java side of a native GL library. A static initialiser loads the library, and every
 * method is a static native call with no Java body; the class has no fields. The argument-free
 * load methods each return an int from native code. The filter groups each pair an Init method
 * returning a long with update, render and release methods whose first parameter is a long. Those
 * methods also take CRenderHelper framebuffer and texture wrappers, float arrays of face data and
 * scalar strengths. The only state carried between calls is whatever values callers keep.
 */
package cn.garmevio.pgles;

import android.graphics.Bitmap;

/**
 * All members are static, so the class is used without instances.
 */
public class PGLNativeIpl2
{
	/**
	 * Runs once when the class is first initialised, before any native method here can be called.
	 * If the library cannot be loaded, System.loadLibrary throws UnsatisfiedLinkError, the class
	 * fails to initialise, and none of its methods can be used.
	 */
	static
	{
		System.loadLibrary("PocoGLES");
	}

	/**
	 * The argument-free load methods each return an int from native code. The Java side neither
	 * stores nor checks it, so each call reaches the native layer again.
	 */
	public static native int loadLookUp64Program();
	public static native int loadScaleBlurFilterProgram();
	/**
	 * The unsuffixed, 1 and 2 variants are separate native entry points with the same empty
	 * signature.
	 */
	public static native int loadScaleBlurFilterProgram1();
	public static native int loadScaleBlurFilterProgram2();

	public static native int loadFilterDownloadProgram();
	/**
	 * Here and below, a V2 method is a separate native entry point whose Java signature matches
	 * its unsuffixed partner.
	 */
	public static native int loadFilterDownloadProgramV2();

	//--------------------------------------------------------------- beauty
	public static native int loadBeautyProgram();
	public static native int loadBeautyProgramByTexture();
	/**
	 * The only beauty loader with an argument: it hands a byte array to native code and returns an
	 * int.
	 */
	public static native int loadBeautyColorByteId(byte[] id);
	public static native int loadBeautyGrayId();
	public static native int loadSkinAdjustProgram();
	public static native int loadCircleBlurProgram();
    public static native int loadBlurProgram();
	public static native int loadVarianceProgram();

	public static native int loadBeautyProgramV1();

	//--------------------------------------------------------------- man beauty
	public static native int loadManBeautyProgram();
	/**
	 * The man beauty loaders follow the same argument-free, int-returning pattern as the beauty
	 * loaders.
	 */
	public static native int loadManBlurProgram();
	public static native int loadManSmoothProgram();

	//--------------------------------------------------------------- face
	public static native int loadFaceMaskProgram();
	public static native int loadSmoothProgram();

	public static native int loadWhitenTeethProgram();
	//--------------------------------------------------------------- blend program
	public static native int loadNormalProgram();
	/**
	 * The blend loaders run from loadNormalProgram to loadExclusionProgram. The V2 block below
	 * repeats the same fifteen names in the same order.
	 */
	public static native int loadVividLightProgram();
	public static native int loadMultiplyProgram();
	public static native int loadScreenProgram();
	public static native int loadOverlayProgram();
	public static native int loadSoftLightProgram();
	public static native int loadHardlightProgram();
	public static native int loadColorDodgeProgram();
	public static native int loadColorBurnProgram();
	public static native int loadLinearDodgeProgram();
	public static native int loadLinearLightProgram();
	public static native int loadDarkenProgram();
	public static native int loadLightenProgram();
	public static native int loadDifferenceProgram();
	public static native int loadExclusionProgram();

	public static native int loadColorProgram();

	public static native int loadCompositeProgram();

	/**
	 * V2 counterparts of the fifteen blend loaders above, matched one for one.
	 */
	public static native int loadNormalProgramV2();
	public static native int loadVividLightProgramV2();
	public static native int loadMultiplyProgramV2();
	public static native int loadScreenProgramV2();
	public static native int loadOverlayProgramV2();
	public static native int loadSoftLightProgramV2();
	public static native int loadHardlightProgramV2();
	public static native int loadColorDodgeProgramV2();
	public static native int loadColorBurnProgramV2();
	public static native int loadLinearDodgeProgramV2();
	public static native int loadLinearLightProgramV2();
	public static native int loadDarkenProgramV2();
	public static native int loadLightenProgramV2();
	public static native int loadDifferenceProgramV2();
	public static native int loadExclusionProgramV2();

	public static native int loadStikerCompositeProgram();
	/**
	 * The sticker composite loader and its V2 counterpart differ only in name.
	 */
	public static native int loadStikerCompositeProgramV2();

	public static native int loadMakeUpMouthProgram();
	public static native int loadMakeUpLipsHighLightProgram();
	public static native int loadMakeUpBlushProgram();
	public static native int loadMakeUpEyefilterProgram();

	//--------------------------------------------------------------- eye program
	public static native int loadEyeSmileShapeProgramV2();

	//--------------------------------------------------------------- Face program
	public static native int loadSmallFaceProgram();
	public static native int loadSmallFaceBigEyeProgram();
	//--------------------------------------------------------------- basic program
	public static native int loadBasicProgram();
	public static native int loadArmaniProgram();
	//--------------------------------------------------------------- normal program
	public static native int loadStiker3dProgram();
	//--------------------------------------------------------------- shape program
    public static native int loadShapeBigeyeProgram();
    public static native int loadShapeFatfaceProgram();
    public static native int loadShapeBigeyeFatFaceProgram();
    public static native int loadShapeMosaicProgram();
    public static native int loadShapeSnakefaceProgram();
    public static native int loadShapeBigeyeSlightFaceProgram();
    public static native int loadShapeUpdownstrechProgram();
    public static native int loadShapeBigmouthProgram();
	public static native int loadShapeNaturalProgram();
	public static native int loadShapeSadnessfaceProgram();
	public static native int loadShapePalmFaceProgram();
	public static native int loadShapeFaceExtrusionProgram();
	public static native int loadCrazyShapeProgram();
	public static native int loadSuperCrazyShapeProgram();
	public static native int loadSuperCrazyShapeProgramV2();
	public static native int loadShapeGourdfaceProgram();
    public static native int loadShrinkNoseProgram();
    /**
     * The sticker beauty loaders exist as three separate entry points: unsuffixed, V2 and V3.
     */
    public static native int loadStikerBeautyProgram();
    public static native int loadStikerBeautyProgramV2();
    public static native int loadStikerBeautyProgramV3();
    public static native int loadStikerRoseProgram();
    public static native int loadStikerLilacProgram();
    public static native int loadStikerCloverProgram();
    public static native int loadStikerCamelliaProgram();
    public static native int loadStikerJasmineProgram();
    public static native int loadStikerLavenderProgram();

    public static native int loadStikerDandelionProgram();
    public static native int loadStikerSunflowerProgram();
    public static native int loadStikerTulipProgram();
    public static native int loadStikerPeachProgram();
    /**
     * The chin mask, shape and combine loaders are separate entry points with no arguments.
     */
    public static native int loadChinMaskProgram();
    public static native int loadChinShapeProgram();
    public static native int loadChinCombineProgram();
	//--------------------------------------------------------------- pgles program
	public static native int loadProgrambyname( String vertexShader, String fragmentShader );

	/**
	 * Takes an Android Bitmap and returns an int from native code. Nothing on the Java side
	 * recycles the bitmap or keeps the result.
	 */
	public static native int genNbindTexture(Bitmap bitmap);

	/**
	 * Takes an int texture id and a size and returns nothing, so the Java side gets no result from
	 * this call.
	 */
	public static native void nativeBindBeautyTexture(int textureId, int size);

	/************************* sharp 清晰滤镜 *****************************/
	public static native long sharpFilterInit();
	/**
	 * Takes the long returned by sharpFilterInit, the same kind of value the other sharp methods
	 * take first.
	 */
	public static native void releaseSharpFilter(long sharpFilter);
	/**
	 * Takes no width or height, only three framebuffer wrappers labelled low, medium and high.
	 */
	public static native void sharpFilterSizeChanged(long sharpFilter, CRenderHelper.PORSCGLFramebuffer blurredFramebufferLow, CRenderHelper.PORSCGLFramebuffer blurredFramebufferMedium, CRenderHelper.PORSCGLFramebuffer blurredFramebufferHigh);
	/**
	 * Takes the output framebuffer before the input texture. Every render method in this class
	 * takes its output framebuffer right after the leading long.
	 */
	public static native void RenderSharp(long sharpFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture inputTexture);
	/**
	 * Alpha is a plain float; the Java side checks no range.
	 */
	public static native void UpdateSharpClarityAlpha(long sharpFilter, float alpha);

	/************************* shape_feature 轮廓调节 *****************************/
	public static native long shapeFeatureInit();
    /**
     * A second init for the shape feature group. Both inits return a bare long, so nothing here
     * ties a long to one render variant.
     */
    public static native long shapeFeatureInit2();
	/**
	 * releaseShapeFilter and releaseShapeFeature2 both take a shape feature long.
	 */
	public static native void releaseShapeFilter(long shapeFeatureFilter);
	public static native void RenderFacialFeatureShape(long shapeFeatureFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture inputTexture);
	/**
	 * Second render variant, with the same parameters as RenderFacialFeatureShape.
	 */
	public static native void RenderFacialFeatureShape2(long shapeFeatureFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture inputTexture);

	/************************* shape 瘦脸大眼、五官处理滤镜 *****************************/
	public static native void updateFeatureFaceData(long shapeFeatureFilter, float[] data);
    /**
     * Face data arrives as a float array with no separate length, unlike
     * MakeUpMouthUpdateFaceData, which also takes a length.
     */
    public static native void updateFeatureFaceData2(long shapeFeatureFilter, float[] data);
	/**
	 * Each update...Param method here takes the shape feature long followed by two floats, except
	 * updateBigEyeParam, which takes three.
	 */
	public static native void updateSmileParam(long shapeFeatureFilter,float smileRate,float cornerLift);
	public static native void updateThinFaceParam(long shapeFeatureFilter,float thinFaceRate,float cheekWidth);
	public static native void updateMouthParam(long shapeFeatureFilter,float mouthRate,float lowerLipsRate);
	public static native void updateMouthWidthParam(long shapeFeatureFilter,float mouthWidthRate,float mouthWidth);
	public static native void updateMouthThicknessParam(long shapeFeatureFilter,float mouthThicknessRate,float mouthThickness);
	public static native void updateMouthLengthParam(long shapeFeatureFilter,float mouthLengthRate,float mouthLength);
	public static native void updateNoseTipParam(long shapeFeatureFilter,float noseTipRate,float noseWingRate);
	/**
	 * Takes the same two floats, in the same order, as updateNoseTipParam.
	 */
	public static native void updateNoseWingParam(long shapeFeatureFilter,float noseTipRate,float noseWingRate);
	public static native void updateNoseLengthParam(long shapeFeatureFilter,float noseLengthRate,float noseLength);
	public static native void updateNoseRidgeParam(long shapeFeatureFilter,float noseRidgeRate,float noseRight);
	public static native void updateShaveFaceParam(long shapeFeatureFilter,float shaveFaceRate,float cheekBone);
	/**
	 * The only shape update with three floats: eyeShapeRate, eyeLength and eyeRate.
	 */
	public static native void updateBigEyeParam(long shapeFeatureFilter,float eyeShapeRate,float eyeLength,float eyeRate);
	public static native void updateCheekboneParam(long shapeFeatureFilter,float cheekboneRate,float cheekbone);
	public static native void updateChinParam(long shapeFeatureFilter,float chinRate,float chin);
	public static native void updateEyeZigzagParam(long shapeFeatureFilter,float eyeZigzagRate,float eyeLevel);
	public static native void updateEyedistanceParam(long shapeFeatureFilter,float eyedistanceRate,float eyedistance);
	public static native void updateForeheadParam(long shapeFeatureFilter,float foreheadRate,float forehead);
	public static native void updateShinkNoseParam(long shapeFeatureFilter,float shinkNoseRate,float shinkNose);
	public static native void updateLittleFaceParam(long shapeFeatureFilter,float littleFaceRate,float littleFace);

	/************************* make_up_mouth 嘴部美妆滤镜 *****************************/
	public static native long MakeUpMouthInit();
	/**
	 * Takes the long returned by MakeUpMouthInit.
	 */
	public static native void releaseMakeUpMouthFilter(long makeupMouthFilter);
	/**
	 * Unlike the other face-data updates, this one passes the element count separately from the
	 * array.
	 */
	public static native void MakeUpMouthUpdateFaceData(long makeupMouthFilter, float[] data, int length);
	/**
	 * method and color are ints, while alpha and shiny are floats; the whole color travels as a
	 * single int.
	 */
	public static native void MakeUpLipUpdateParam(long makeupMouthFilter, int method,  float alpha, float shiny, int color);
	public static native void MakeUpTeethUpdateParam(long makeupMouthFilter, float alpha);
	/**
	 * The Single variant takes four mask textures, including an overlay mask that the Multi
	 * variant does not take.
	 */
	public static native void RenderMakeUpMouthSingle(long makeupMouthFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture inputTexture, CRenderHelper.PORSCGLTexture colorMaskTexture, CRenderHelper.PORSCGLTexture shinyMaskTexture, CRenderHelper.PORSCGLTexture overlayMaskTexture, CRenderHelper.PORSCGLTexture teethWhitenMaskTexture);
	/**
	 * The Multi variant takes the same arguments as Single, minus the overlay mask.
	 */
	public static native void RenderMakeUpMouthMulti(long makeupMouthFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture inputTexture, CRenderHelper.PORSCGLTexture colorMaskTexture, CRenderHelper.PORSCGLTexture shinyMaskTexture, CRenderHelper.PORSCGLTexture teethWhitenMaskTexture);
	/**
	 * Takes color and shiny masks and an output framebuffer, but no input texture.
	 */
	public static native void RenderMakeUpMouthEffectMask(long makeupMouthFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture colorMask, CRenderHelper.PORSCGLTexture shinyMask);

	/**
	 * The eyebrow init, update, render and release methods all take one long.
	 */
	public static native long eyebrowFilterInit();
	/**
	 * The side is an int here (is_left), while RenderEyebrow takes a boolean isRight. The mask
	 * texture comes with the parameters rather than at render time, alongside separate left and
	 * right data arrays and an int position.
	 */
	public static native void updateEyeBrowParams(long eyebrowFilter, CRenderHelper.PORSCGLTexture mask_tex, float intensity, int is_left, float[] leftdata, float[] rightdata, int position);
	public static native void releaseEyebrowFilter(long eyebrowFilter);
	public static native void RenderEyebrow(long eyebrowFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture inputTexture, boolean isRight);

	/**
	 * The blusher group has the same four steps as the eyebrow group, but its mask texture is
	 * passed at render time instead.
	 */
	public static native long blusherFilterInit();
	/**
	 * is_left is an int here, while RenderMakeupBlusher takes a boolean named Left.
	 */
	public static native void updateMakeupBlusherParams(long blusherFilter, float[] data, float intensity, int is_left);
	public static native void releaseBlusherFilter(long blusherFilter);
	public static native void RenderMakeupBlusher(long blusherFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture inputTexture, CRenderHelper.PORSCGLTexture mask_tex, boolean Left);

	/************************* eyebags 消除黑眼圈滤镜 *****************************/
	public static native long EyeBagsFilterInit();
	/**
	 * Face data and alpha for the eye bags filter are set through separate calls that take the
	 * same long.
	 */
	public static native void updateEyeBagsFaceData(long eyeBagsFilter, float[] data);
	public static native void updateEyeBagsAlpha(long eyeBagsFilter, float alpha);
	public static native void releaseEyeBagsFilter(long eyeBagsFilter);
	/**
	 * The Through render takes an input texture, while RenderEyeBagsFilter instead takes k5Texture
	 * and maskTexture and has no input texture.
	 */
	public static native void RenderEyeBagsThrough(long eyeBagsFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture inputTexture);
	public static native void RenderEyeBagsFilter(long eyeBagsFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture k5Texture, CRenderHelper.PORSCGLTexture maskTexture);

	/************************* eyebright 亮眼滤镜 *****************************/
	public static native long EyeBrightInit();
	/**
	 * The eye bright methods mirror the eye bags group: face data, alpha, release, a Through
	 * render with an input texture, and a render taking k5Texture and maskTexture.
	 */
	public static native void updateEyeBrightFaceData(long eyeBrightFilter, float[] data);
	public static native void updateEyeBrightAlpha(long eyeBrightFilter, float alpha);
	public static native void releaseEyeBrightFilter(long eyeBrightFilter);
	public static native void RenderEyeBrightThrough(long eyeBrightFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture inputTexture);
	public static native void RenderEyeBright(long eyeBrightFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture k5Texture, CRenderHelper.PORSCGLTexture maskTexture);

	/************************* face_round 脸型调整滤镜 *****************************/
	public static native long shapeInitFaceRound();
	/**
	 * The init for this group is named shapeInitFaceRound. Its only setter takes face data, with
	 * no alpha or parameter call.
	 */
	public static native void updateShapeFaceRoundFaceData(long faceRoundFilter, float[] data);
	public static native void releaseFaceRoundShapeFilter(long faceRoundFilter);
	/**
	 * Takes finalFramebuffer, finalTexture and maskTexture, in that order, after the long.
	 */
	public static native void RenderFaceRoundShape(long faceRoundFilter, CRenderHelper.PORSCGLFramebuffer finalFramebuffer, CRenderHelper.PORSCGLTexture finalTexture, CRenderHelper.PORSCGLTexture maskTexture);

	/************************* multi_face_shape_mask 脸型调整mask滤镜 *****************************/
	public static native void RenderShapeFeature2(long shapeFeatureFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture inputTexture);
	public static native void releaseShapeFeature2(long shapeFeatureFilter);
	/**
	 * Takes only an output framebuffer after its long, with no input texture.
	 */
	public static native void RenderFaceShapeRebuildMask(long faceMaskFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer);
	/**
	 * The texture array comes with an explicit length, which the Java side does not check against
	 * the array's own length.
	 */
	public static native void RenderMultiFaceShapeMaskCombine(long faceMaskFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture[] tex_unit, int length);

	/************************* face_hight_shadow 高光阴影滤镜 *****************************/
	public static native long FaceHightShadowFilterInit();
	/**
	 * The face hight shadow group sets face data and alpha like the eye bags group, but has a
	 * single render taking k5Texture and maskTexture.
	 */
	public static native void updateFaceHightShadowFaceData(long faceHightShadowFilter, float[] data);
	public static native void updateFaceHightShadowtAlpha(long faceHightShadowFilter, float alpha);
	public static native void releaseFaceHightShadowFilter(long faceHightShadowFilter);
	public static native void RenderFaceHightShadowFilter(long faceHightShadowFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture k5Texture, CRenderHelper.PORSCGLTexture maskTexture);

	/************************* multi_face_hight_shadow_mask 高光阴影mask滤镜 *****************************/
	public static native void RenderFaceHightShadowRebuildMask(long faceMaskFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture maskTexture);
	/**
	 * The combine step takes finalTexture and maskTexture after the output framebuffer, whereas
	 * the rebuild step above takes only maskTexture.
	 */
	public static native void RenderMultiFacHightShadowMaskCombine(long faceMaskFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture finalTexture, CRenderHelper.PORSCGLTexture maskTexture);
}
