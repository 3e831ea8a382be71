/*
 * Gives string resource ids field names for other code to use: per-letter ids for upper and lower
 * case, each with one or two alternates, and ids of strings holding shader source. Every field is
 * a plain int taken from the generated R class, so it identifies a resource but holds no text. The
 * text comes from resolving the id against the app's resources, for example with
 * Context.getString.
 */
package app.res.ids;

import app.R;

/**
 * Holds only static final ints and no methods. Each field points at a differently named string
 * resource, so no two fields share an id.
 */
public final class ResStringIds {
	//region Upper Letter
	public static final int stringIdUpperA = R.string.m_8;
	/**
	 * A, B, C and D each have a base id, an Alt and an AltTwo; from E on, capitals have only a
	 * base and an Alt, so code that reaches for AltTwo across all capitals finds no field after D.
	 */
	public static final int stringIdUpperAAlt = R.string.m_77;
	/**
	 * The AltTwo ids use m_body names, unlike the plain numbered names of the base and Alt fields.
	 */
	public static final int stringIdUpperAAltTwo = R.string.m_body31;
	public static final int stringIdUpperB = R.string.m_9;
	public static final int stringIdUpperBAlt = R.string.m_79;
	public static final int stringIdUpperBAltTwo = R.string.m_body34;
	public static final int stringIdUpperC = R.string.m_10;
	public static final int stringIdUpperCAlt = R.string.m_80;
	public static final int stringIdUpperCAltTwo = R.string.m_body36;
	public static final int stringIdUpperD = R.string.m_11;
	public static final int stringIdUpperDAlt = R.string.m_81;
	public static final int stringIdUpperDAltTwo = R.string.m_body37;
	/**
	 * E, F and G use m_05, m_06 and m_07, out of step with the m_8 to m_11 used for A to D. A
	 * letter's id therefore can't be worked out from its neighbours and must be read from its own
	 * field.
	 */
	public static final int stringIdUpperE = R.string.m_05;
	public static final int stringIdUpperEAlt = R.string.m_82;
	public static final int stringIdUpperF = R.string.m_06;
	public static final int stringIdUpperFAlt = R.string.m_83;
	public static final int stringIdUpperG = R.string.m_07;
	public static final int stringIdUpperGAlt = R.string.m_84;
	public static final int stringIdUpperH = R.string.m_13;
	public static final int stringIdUpperHAlt = R.string.m_85;
	public static final int stringIdUpperI = R.string.m_14;
	public static final int stringIdUpperIAlt = R.string.m_86;
	public static final int stringIdUpperJ = R.string.m_15;
	public static final int stringIdUpperJAlt = R.string.m_87;
	public static final int stringIdUpperK = R.string.m_16;
	public static final int stringIdUpperKAlt = R.string.m_88;
	public static final int stringIdUpperL = R.string.m_17;
	public static final int stringIdUpperLAlt = R.string.m_89;
	public static final int stringIdUpperM = R.string.m_18;
	public static final int stringIdUpperMAlt = R.string.m_90;
	public static final int stringIdUpperN = R.string.m_19;
	public static final int stringIdUpperNAlt = R.string.m_91;
	public static final int stringIdUpperO = R.string.m_21;
	public static final int stringIdUpperOAlt = R.string.m_92;
	public static final int stringIdUpperP = R.string.m_22;
	public static final int stringIdUpperPAlt = R.string.m_93;
	public static final int stringIdUpperQ = R.string.m_23;
	/**
	 * Alt names rise with the letter but skip some numbers, for instance from P's m_93 to Q's
	 * m_95. Counting up from A's m_77 gives wrong names.
	 */
	public static final int stringIdUpperQAlt = R.string.m_95;
	public static final int stringIdUpperR = R.string.m_24;
	public static final int stringIdUpperRAlt = R.string.m_96;
	public static final int stringIdUpperS = R.string.m_25;
	public static final int stringIdUpperSAlt = R.string.m_97;
	public static final int stringIdUpperT = R.string.m_26;
	public static final int stringIdUpperTAlt = R.string.m_98;
	public static final int stringIdUpperU = R.string.m_27;
	public static final int stringIdUpperUAlt = R.string.m_101;
	public static final int stringIdUpperV = R.string.m_28;
	public static final int stringIdUpperVAlt = R.string.m_102;
	public static final int stringIdUpperW = R.string.m_29;
	public static final int stringIdUpperWAlt = R.string.m_103;
	public static final int stringIdUpperX = R.string.m_30;
	public static final int stringIdUpperXAlt = R.string.m_105;
	/**
	 * Y and Z jump to m_33 and m_34 after X's m_30, another place where base names skip numbers.
	 */
	public static final int stringIdUpperY = R.string.m_33;
	public static final int stringIdUpperYAlt = R.string.m_106;
	public static final int stringIdUpperZ = R.string.m_34;
	public static final int stringIdUpperZAlt = R.string.m_107;
	//endregion

	//region Lower Letter
	public static final int stringIdLowerA = R.string.m_not_apply;
	/**
	 * Every lowercase letter has all three fields, 78 in all, unlike the capitals. Lowercase a
	 * takes its base id from m_not_apply, while b to z use m_a_ names.
	 */
	public static final int stringIdLowerAAlt = R.string.m_109;
	public static final int stringIdLowerAAltTwo = R.string.m_body47;
	/**
	 * Base ids for b to z run through m_a_ names with gaps, for example m_a_19 for b and then
	 * m_a_23 for c, so each must be looked up by its own field.
	 */
	public static final int stringIdLowerB = R.string.m_a_19;
	public static final int stringIdLowerBAlt = R.string.m_110;
	/**
	 * Lowercase AltTwo ids move from m_body47 for a to m_body50 for b, then rise by one per letter
	 * up to z.
	 */
	public static final int stringIdLowerBAltTwo = R.string.m_body50;
	public static final int stringIdLowerC = R.string.m_a_23;
	public static final int stringIdLowerCAlt = R.string.m_111;
	public static final int stringIdLowerCAltTwo = R.string.m_body52;
	public static final int stringIdLowerD = R.string.m_a_25;
	public static final int stringIdLowerDAlt = R.string.m_112;
	public static final int stringIdLowerDAltTwo = R.string.m_body53;
	public static final int stringIdLowerE = R.string.m_a_26;
	public static final int stringIdLowerEAlt = R.string.m_113;
	public static final int stringIdLowerEAltTwo = R.string.m_body54;
	public static final int stringIdLowerF = R.string.m_a_27;
	public static final int stringIdLowerFAlt = R.string.m_114;
	public static final int stringIdLowerFAltTwo = R.string.m_body55;
	public static final int stringIdLowerG = R.string.m_a_28;
	public static final int stringIdLowerGAlt = R.string.m_115;
	public static final int stringIdLowerGAltTwo = R.string.m_body56;
	public static final int stringIdLowerH = R.string.m_a_29;
	public static final int stringIdLowerHAlt = R.string.m_116;
	public static final int stringIdLowerHAltTwo = R.string.m_body57;
	public static final int stringIdLowerI = R.string.m_a_30;
	public static final int stringIdLowerIAlt = R.string.m_117;
	public static final int stringIdLowerIAltTwo = R.string.m_body58;
	public static final int stringIdLowerJ = R.string.m_a_31;
	public static final int stringIdLowerJAlt = R.string.m_118;
	public static final int stringIdLowerJAltTwo = R.string.m_body59;
	public static final int stringIdLowerK = R.string.m_a_32;
	public static final int stringIdLowerKAlt = R.string.m_119;
	public static final int stringIdLowerKAltTwo = R.string.m_body60;
	public static final int stringIdLowerL = R.string.m_a_33;
	public static final int stringIdLowerLAlt = R.string.m_120;
	public static final int stringIdLowerLAltTwo = R.string.m_body61;
	public static final int stringIdLowerM = R.string.m_a_34;
	public static final int stringIdLowerMAlt = R.string.m_121;
	public static final int stringIdLowerMAltTwo = R.string.m_body62;
	public static final int stringIdLowerN = R.string.m_a_35;
	public static final int stringIdLowerNAlt = R.string.m_122;
	public static final int stringIdLowerNAltTwo = R.string.m_body63;
	/**
	 * At o the base jumps to m_a_37 and the Alt to m_124, after n's m_a_35 and m_122.
	 */
	public static final int stringIdLowerO = R.string.m_a_37;
	public static final int stringIdLowerOAlt = R.string.m_124;
	public static final int stringIdLowerOAltTwo = R.string.m_body64;
	public static final int stringIdLowerP = R.string.m_a_38;
	public static final int stringIdLowerPAlt = R.string.m_125;
	public static final int stringIdLowerPAltTwo = R.string.m_body65;
	public static final int stringIdLowerQ = R.string.m_a_39;
	public static final int stringIdLowerQAlt = R.string.m_126;
	public static final int stringIdLowerQAltTwo = R.string.m_body66;
	public static final int stringIdLowerR = R.string.m_a_40;
	public static final int stringIdLowerRAlt = R.string.m_127;
	public static final int stringIdLowerRAltTwo = R.string.m_body67;
	public static final int stringIdLowerS = R.string.m_a_41;
	public static final int stringIdLowerSAlt = R.string.m_128;
	public static final int stringIdLowerSAltTwo = R.string.m_body68;
	public static final int stringIdLowerT = R.string.m_a_42;
	public static final int stringIdLowerTAlt = R.string.m_129;
	public static final int stringIdLowerTAltTwo = R.string.m_body69;
	public static final int stringIdLowerU = R.string.m_a_43;
	public static final int stringIdLowerUAlt = R.string.m_130;
	public static final int stringIdLowerUAltTwo = R.string.m_body70;
	public static final int stringIdLowerV = R.string.m_a_44;
	public static final int stringIdLowerVAlt = R.string.m_131;
	public static final int stringIdLowerVAltTwo = R.string.m_body71;
	public static final int stringIdLowerW = R.string.m_a_45;
	public static final int stringIdLowerWAlt = R.string.m_132;
	public static final int stringIdLowerWAltTwo = R.string.m_body72;
	public static final int stringIdLowerX = R.string.m_a_46;
	public static final int stringIdLowerXAlt = R.string.m_133;
	public static final int stringIdLowerXAltTwo = R.string.m_body73;
	/**
	 * At y the base jumps to m_a_50 after x's m_a_46, while its m_134 and m_body74 go on one step
	 * from x.
	 */
	public static final int stringIdLowerY = R.string.m_a_50;
	public static final int stringIdLowerYAlt = R.string.m_134;
	public static final int stringIdLowerYAltTwo = R.string.m_body74;
	public static final int stringIdLowerZ = R.string.m_a_51;
	public static final int stringIdLowerZAlt = R.string.m_135;
	public static final int stringIdLowerZAltTwo = R.string.m_body75;
	//endregion

	//region Video filter shaders (GLSL in values/strings_vlog.xml)
	public static final int MIRROR_X_FRAGMENT_SHADER = R.string.vlog_shader_MIRROR_X_FRAGMENT_SHADER;
	/**
	 * Each constant name is the resource name with the vlog_shader_ prefix removed, keeping its
	 * casing, whether upper case, camelCase or snake_case. The block is listed in character-code
	 * order of those names, capitals first, so a shader can be found here by its resource name.
	 */
	public static final int RIPPLE_FRAGMENT_SHADER = R.string.vlog_shader_RIPPLE_FRAGMENT_SHADER;
	public static final int TILT_FRAGMENT_SHADER = R.string.vlog_shader_TILT_FRAGMENT_SHADER;
	/**
	 * TIME_DRIVER_ALT and TIME_DRIVER are separate resources; the ALT one sorts first because A
	 * comes before F.
	 */
	public static final int TIME_DRIVER_ALT_FRAGMENT_SHADER = R.string.vlog_shader_TIME_DRIVER_ALT_FRAGMENT_SHADER;
	public static final int TIME_DRIVER_FRAGMENT_SHADER = R.string.vlog_shader_TIME_DRIVER_FRAGMENT_SHADER;
	public static final int TIME_WAVE_FRAGMENT_SHADER = R.string.vlog_shader_TIME_WAVE_FRAGMENT_SHADER;
	public static final int alphaFragmentShader = R.string.vlog_shader_alphaFragmentShader;
	/**
	 * An OpenGL ES program links one vertex and one fragment shader. By name, stems such as alpha,
	 * blurSpan, default, directMove, gaussian_blur, lut and radial_blur appear here in both a
	 * vertex and a fragment form.
	 */
	public static final int alphaVertexShader = R.string.vlog_shader_alphaVertexShader;
	public static final int aspectBackgroundShader = R.string.vlog_shader_aspectBackgroundShader;
	public static final int aspectRatioShader = R.string.vlog_shader_aspectRatioShader;
	public static final int baseVertexShader = R.string.vlog_shader_baseVertexShader;
	public static final int basicShader = R.string.vlog_shader_basicShader;
	public static final int blurSpanFragment = R.string.vlog_shader_blurSpanFragment;
	public static final int blurSpanVertex = R.string.vlog_shader_blurSpanVertex;
	public static final int bufferSizeFragment = R.string.vlog_shader_bufferSizeFragment;
	public static final int channelOffsetShader = R.string.vlog_shader_channelOffsetShader;
	public static final int clear_alpha_fragment = R.string.vlog_shader_clear_alpha_fragment;
	public static final int clear_fragment = R.string.vlog_shader_clear_fragment;
	public static final int defaultFragmentShader = R.string.vlog_shader_defaultFragmentShader;
	public static final int defaultVertexShader = R.string.vlog_shader_defaultVertexShader;
	public static final int directMoveFragment = R.string.vlog_shader_directMoveFragment;
	public static final int directMoveVertex = R.string.vlog_shader_directMoveVertex;
	public static final int emptyFragment = R.string.vlog_shader_emptyFragment;
	public static final int factorFragment = R.string.vlog_shader_factorFragment;
	/**
	 * factorFragment and factorFragmentShader are two different resources despite their
	 * near-identical names, as are timeFragmentShader and timeBasicFragmentShader, so pick by
	 * exact name.
	 */
	public static final int factorFragmentShader = R.string.vlog_shader_factorFragmentShader;
	public static final int fadeFragmentShader = R.string.vlog_shader_fadeFragmentShader;
	public static final int fadeWipeFragment = R.string.vlog_shader_fadeWipeFragment;
	public static final int gaussian_blur_fragment = R.string.vlog_shader_gaussian_blur_fragment;
	public static final int gaussian_blur_vertex = R.string.vlog_shader_gaussian_blur_vertex;
	public static final int gridSizeShader = R.string.vlog_shader_gridSizeShader;
	public static final int inOutRateFragmentShader = R.string.vlog_shader_inOutRateFragmentShader;
	public static final int lookupFragmentShader = R.string.vlog_shader_lookupFragmentShader;
	public static final int lutFragmentShader = R.string.vlog_shader_lutFragmentShader;
	public static final int lutVertexShader = R.string.vlog_shader_lutVertexShader;
	public static final int maskBlendShader = R.string.vlog_shader_maskBlendShader;
	public static final int maskShader = R.string.vlog_shader_maskShader;
	/**
	 * mask_blend_vertex sorts after maskShader because an underscore has a higher character code
	 * than any capital letter.
	 */
	public static final int mask_blend_vertex = R.string.vlog_shader_mask_blend_vertex;
	public static final int noOpShader = R.string.vlog_shader_noOpShader;
	public static final int orderFragment = R.string.vlog_shader_orderFragment;
	public static final int passThroughFragmentShader = R.string.vlog_shader_passThroughFragmentShader;
	public static final int plainShader = R.string.vlog_shader_plainShader;
	public static final int powerShader = R.string.vlog_shader_powerShader;
	/**
	 * radialBlur2Shader and radial_blur_fragment are distinct resources. Only the radial_blur stem
	 * appears here in both a fragment and a vertex form.
	 */
	public static final int radialBlur2Shader = R.string.vlog_shader_radialBlur2Shader;
	public static final int radial_blur_fragment = R.string.vlog_shader_radial_blur_fragment;
	public static final int radial_blur_vertex = R.string.vlog_shader_radial_blur_vertex;
	public static final int rgbBeatFragmentShader = R.string.vlog_shader_rgbBeatFragmentShader;
	public static final int rotationScaleShader = R.string.vlog_shader_rotationScaleShader;
	public static final int scaleSmoothFragment = R.string.vlog_shader_scaleSmoothFragment;
	public static final int shakeFragmentShader = R.string.vlog_shader_shakeFragmentShader;
	public static final int slideCutFragment = R.string.vlog_shader_slideCutFragment;
	public static final int slideRatioFragment = R.string.vlog_shader_slideRatioFragment;
	public static final int slowTimeFragmentShader = R.string.vlog_shader_slowTimeFragmentShader;
	public static final int smoothZoomCutFragment = R.string.vlog_shader_smoothZoomCutFragment;
	public static final int splitWipeFragmentShader = R.string.vlog_shader_splitWipeFragmentShader;
	public static final int srcTextureFragment = R.string.vlog_shader_srcTextureFragment;
	public static final int stripeFragmentShader = R.string.vlog_shader_stripeFragmentShader;
	public static final int timeBasicFragmentShader = R.string.vlog_shader_timeBasicFragmentShader;
	public static final int timeFragmentShader = R.string.vlog_shader_timeFragmentShader;
	public static final int timeOffsetFragmentShader = R.string.vlog_shader_timeOffsetFragmentShader;
	public static final int timeSecondsFragmentShader = R.string.vlog_shader_timeSecondsFragmentShader;
	public static final int timeSpeedFragmentShader = R.string.vlog_shader_timeSpeedFragmentShader;
	public static final int timeVertexShader = R.string.vlog_shader_timeVertexShader;
	/**
	 * timedFadeFragmentShader sorts after timeVertexShader because lowercase d comes after capital
	 * V.
	 */
	public static final int timedFadeFragmentShader = R.string.vlog_shader_timedFadeFragmentShader;
	public static final int timedRadialBlurShader = R.string.vlog_shader_timedRadialBlurShader;
	public static final int transitionFragmentShader = R.string.vlog_shader_transitionFragmentShader;
	public static final int transitionMaskShader = R.string.vlog_shader_transitionMaskShader;
	public static final int transitionVertex = R.string.vlog_shader_transitionVertex;
	public static final int vignetteGlitchShader = R.string.vlog_shader_vignetteGlitchShader;
	public static final int waveFragment = R.string.vlog_shader_waveFragment;
	public static final int wipeFragment = R.string.vlog_shader_wipeFragment;
	public static final int wipeRatioFragment = R.string.vlog_shader_wipeRatioFragment;
	public static final int zoomCutFragment = R.string.vlog_shader_zoomCutFragment;
	/**
	 * zoomFragment ends the list. A new shader id should keep the prefix-free name and its place
	 * in the sort order.
	 */
	public static final int zoomFragment = R.string.vlog_shader_zoomFragment;
	//endregion
}
