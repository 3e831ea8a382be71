/*
 * Turns an enum constant into a newly built GPU filter object: one static method maps effect types
 * to BaseFilter subclasses, the other maps transition types to TransitionFilter subclasses. Each
 * call runs a single switch and builds one new filter with the caller's Context. Some branches
 * then configure the filter through chained setters or constructor arguments, and the filter is
 * returned. Where several constants share one class, the variants are told apart either by passing
 * the matched constant itself or by a small fixed set of numeric or boolean arguments. The class
 * holds no fields, so what a call returns depends only on its arguments and on the constructors it
 * reaches.
 */
package com.elnenor.videotemplatelibs.gles.filter;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;
import com.elnenor.videotemplatelibs.gles.filter.effect.builtin.GaussianBlurFilter;
import com.elnenor.videotemplatelibs.gles.filter.effect.builtin.MosaicFilter;
import com.elnenor.videotemplatelibs.gles.filter.effect.builtin.ObliquePlusFilter;
import com.elnenor.videotemplatelibs.gles.filter.effect.builtin.SplitScreenAnimationFilter;
import com.elnenor.videotemplatelibs.gles.filter.effect.builtin.VignetteFilter;
import com.elnenor.videotemplatelibs.gles.filter.adjust.AdjustFilterGroup;
import com.elnenor.videotemplatelibs.gles.filter.adjust.BrightnessFilter;
import com.elnenor.videotemplatelibs.gles.filter.adjust.ContrastFilter;
import com.elnenor.videotemplatelibs.gles.filter.adjust.ExposureFilter;
import com.elnenor.videotemplatelibs.gles.filter.adjust.HueFilter;
import com.elnenor.videotemplatelibs.gles.filter.adjust.InkwellFilter;
import com.elnenor.videotemplatelibs.gles.filter.adjust.SaturationFilter;
import com.elnenor.videotemplatelibs.gles.filter.adjust.SharpenFilter;
import com.elnenor.videotemplatelibs.gles.filter.animpreset.AnimPresets;
import com.elnenor.videotemplatelibs.gles.filter.animpreset.FadeAnimFilter;
import com.elnenor.videotemplatelibs.gles.filter.animated.AlphaFadeFilter;
import com.elnenor.videotemplatelibs.gles.filter.effect.builtin.animated.BurrFilter;
import com.elnenor.videotemplatelibs.gles.filter.animated.GhostBlendFilter;
import com.elnenor.videotemplatelibs.gles.filter.animated.LutTrailFilter;
import com.elnenor.videotemplatelibs.gles.filter.animated.RotatingFilter;
import com.elnenor.videotemplatelibs.gles.filter.animated.ScaleOffsetFilter;
import com.elnenor.videotemplatelibs.gles.filter.animated.ScalePulseFilter;
import com.elnenor.videotemplatelibs.gles.filter.animated.TimedImageFilter;
import com.elnenor.videotemplatelibs.gles.filter.animated.TimedShaderFilter;
import com.elnenor.videotemplatelibs.gles.filter.animated.TimedShaderVariantFilter;
import com.elnenor.videotemplatelibs.gles.filter.animated.ZoomStepFilter;
import com.elnenor.videotemplatelibs.gles.filter.blend.AspectMultipleFilter;
import com.elnenor.videotemplatelibs.gles.filter.blend.FilmJitterFilter;
import com.elnenor.videotemplatelibs.gles.filter.blend.MaskMultipleFilter;
import com.elnenor.videotemplatelibs.gles.filter.blend.MirrorFilter;
import com.elnenor.videotemplatelibs.gles.filter.blend.MultipleProgressFilter;
import com.elnenor.videotemplatelibs.gles.filter.h.b.denoise.DenoiseChainFilter;
import com.elnenor.videotemplatelibs.gles.filter.distortion.BounceProgressFilter;
import com.elnenor.videotemplatelibs.gles.filter.distortion.CompositeFilter2;
import com.elnenor.videotemplatelibs.gles.filter.distortion.DecayProgressFilter;
import com.elnenor.videotemplatelibs.gles.filter.distortion.DislocationFilter;
import com.elnenor.videotemplatelibs.gles.filter.distortion.FilmMarkFilter;
import com.elnenor.videotemplatelibs.gles.filter.distortion.GrayTableFilter;
import com.elnenor.videotemplatelibs.gles.filter.distortion.MultipleScreenFilter;
import com.elnenor.videotemplatelibs.gles.filter.distortion.ProgressFilter;
import com.elnenor.videotemplatelibs.gles.filter.distortion.ScaleProgressFilter;
import com.elnenor.videotemplatelibs.gles.filter.distortion.ScreenDistanceFilter;
import com.elnenor.videotemplatelibs.gles.filter.distortion.SmoothTranslationFilter;
import com.elnenor.videotemplatelibs.gles.filter.effects.GameBoyFilter;
import com.elnenor.videotemplatelibs.gles.filter.effects.GameFilter;
import com.elnenor.videotemplatelibs.gles.filter.effects.GrainVignetteFilter;
import com.elnenor.videotemplatelibs.gles.filter.effect.builtin.effects.NostalgiaFilter;
import com.elnenor.videotemplatelibs.gles.filter.effects.PulseFilter;
import com.elnenor.videotemplatelibs.gles.filter.effects.RippleFilter;
import com.elnenor.videotemplatelibs.gles.filter.effects.ScanLineFilter;
import com.elnenor.videotemplatelibs.gles.filter.effects.SplitGrayFilter;
import com.elnenor.videotemplatelibs.gles.filter.glitch.AltTimeFilter;
import com.elnenor.videotemplatelibs.gles.filter.glitch.AnalogGlitchFilter;
import com.elnenor.videotemplatelibs.gles.filter.glitch.BasicTimeFilter;
import com.elnenor.videotemplatelibs.gles.filter.glitch.CompositeGlitchFilter;
import com.elnenor.videotemplatelibs.gles.filter.glitch.GatedRgbGlitchFilter;
import com.elnenor.videotemplatelibs.gles.filter.glitch.HorizontalWaveAltFilter;
import com.elnenor.videotemplatelibs.gles.filter.glitch.HorizontalWaveFilter;
import com.elnenor.videotemplatelibs.gles.filter.effect.builtin.glitch.LinearGlitchFilter;
import com.elnenor.videotemplatelibs.gles.filter.glitch.PixelShiftFilter;
import com.elnenor.videotemplatelibs.gles.filter.glitch.RgbGlitchFilter;
import com.elnenor.videotemplatelibs.gles.filter.glitch.ResolutionTimeFilter;
import com.elnenor.videotemplatelibs.gles.filter.glitch.SimpleTimeFilter;
import com.elnenor.videotemplatelibs.gles.filter.glitch.TapeWaveFilter;
import com.elnenor.videotemplatelibs.gles.filter.glitch.TimedAnalogGlitchFilter;
import com.elnenor.videotemplatelibs.gles.filter.glitch.TimedHorizontalWaveFilter;
import com.elnenor.videotemplatelibs.gles.filter.glitch.TimedVignetteFilter;
import com.elnenor.videotemplatelibs.gles.filter.glitch.WarmGlitchFilter;
import com.elnenor.videotemplatelibs.gles.filter.effects.layer.ComplexEffectFilter;
import com.elnenor.videotemplatelibs.gles.filter.effects.lookup.FoodieLookupFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize.DrosteFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize.FlickerMirrorFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize.MirrorXFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize.MultiPassGroupFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize.TiltFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize.TimeDriverAltFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize.TimeDriverFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize.TimeGammaFilter;
import com.elnenor.videotemplatelibs.gles.filter.effects.overlay.CompositeOverlayFilter;
import com.elnenor.videotemplatelibs.gles.filter.effect.builtin.overlay.MicroRippleFilter;
import com.elnenor.videotemplatelibs.gles.filter.effects.overlay.PassThroughOverlayFilter;
import com.elnenor.videotemplatelibs.gles.filter.effects.overlay.SplitWipeFilter;
import com.elnenor.videotemplatelibs.gles.filter.effects.overlay.TimeWaveFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.FlangeFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.GhostFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.HeartbeatFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.InOutRateFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.InvertBlinkFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.RgbBeatFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.RgbSplitFilter;
import com.elnenor.videotemplatelibs.gles.filter.effect.builtin.shader.ShadowingFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.SlowTimeFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.StepSkipFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.TimeBasicFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.TimeFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.TimeOffsetFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.TimeSecondsFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.TimeSpeedFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.TimedFadeFilter;
import com.elnenor.videotemplatelibs.gles.filter.shader.WeirdFilter;
import com.elnenor.videotemplatelibs.gles.filter.framebuffer.FramebufferFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.AspectBackgroundFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.AspectRatioFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.BasicFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.BoolComboFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.BufferSizeFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.BurrTransitionFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.CenterPulseFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.ChannelOffsetFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.CombinedFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.CompositeTransitionFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.ComboBlurMoveFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.DefaultTransitionFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.EmptyFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.FadeWipeFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.GridSizeFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.InterpolatedBlurFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.LinearGlitchTransitionFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.MaskBlendFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.MaskFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.NoOpFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.OrderFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.PassthroughTransitionFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.PlainFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.PlainTransitionFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.PowerFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.RightToLeftBlurFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.RotateZoomFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.RotationScaleFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.ScaleSmoothFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.SimpleTransitionFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.SlideRatioFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.SrcTextureFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.TopToBottomBlurFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.TopToBottomFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.TransitionMaskFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.VhsShakeFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.WaveFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.WipeFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.WipeRatioFilter;
import com.elnenor.videotemplatelibs.gles.filter.transition.ZoomFilter;

/**
 * Every member is static and there are no fields, so callers use the two create methods directly;
 * the implicit public constructor still exists but gives an instance with nothing to hold.
 */
public class FilterFactory {

    /**
     * Builds the effect filter for one GPUEffectFilterType and hands it to the caller; nothing is
     * cached, so two calls with the same type give two separate objects. Passing a null type
     * throws NullPointerException at the switch, because Java cannot switch on a null enum
     * reference. A constant with no label below, including any constant added to the enum later,
     * reaches default and gets a plain BaseFilter, so an unlisted effect renders with base
     * behaviour instead of raising an error.
     */
    public static BaseFilter createEffectFilter(Context context, GPUEffectFilterType type) {
        // This null start value is never returned, because every branch, default included, assigns
        // a filter before its break. If a break were removed, control would run into the next case
        // and its assignment would replace the filter built here.
        BaseFilter filter = null;
        // Labels are the bare enum constant names, as Java requires inside a switch on an enum;
        // case order has no effect on the result because every group ends in a break.
        switch (type) {
            // The two FOODIE cases build the same class and differ only in the value handed to
            // setIntensity2, 0.7f here and 0.4f in the next case. What gets stored is the setter's
            // return value, not the constructed object directly, so that return type must be
            // assignable to BaseFilter for this line to compile.
            case FOODIE_FR4_70:
                filter = new FoodieLookupFilter(context).setIntensity2(0.7f);
                break;
            case FOODIE_FR4_40:
                filter = new FoodieLookupFilter(context).setIntensity2(0.4f);
                break;
            // The three smooth-scale constants map to three different classes, each built from the
            // context alone, so changing how one behaves leaves the other two untouched.
            case SMOOTH_SCALE_ENLARGE: // 滤镜 渐渐放大
                filter = new ScaleProgressFilter(context);
                break;
            case SMOOTH_SCALE_NARROW: // 滤镜 渐渐缩小
                filter = new DecayProgressFilter(context);
                break;
            case SMOOTH_SCALE_ENLARGE_NARROW: // 滤镜 渐渐放大再缩小
                filter = new BounceProgressFilter(context);
                break;
            // Four constants fall through to one case, so a single class serves them all, and
            // setDirection receives the exact constant that matched, which is the only way the
            // instance learns which of the four was requested. A fifth direction needs its own
            // label added here; without it the constant would fall to default and get a plain
            // BaseFilter.
            case SMOOTH_TRANSLATION_BTM: // 滤镜 从底部进入
            case SMOOTH_TRANSLATION_LEFT: // 滤镜 从左边进入
            case SMOOTH_TRANSLATION_RIGHT: // 滤镜 从右边进入
            case SMOOTH_TRANSLATION_TOP: // 滤镜 从顶部进入
                filter = new SmoothTranslationFilter(context).setDirection(type);
                break;
            case OPEN_SCENE: // 滤镜 开场扩散
                filter = new ProgressFilter(context);
                break;
            // Same pattern as the translation group: three constants share MultipleScreenFilter
            // and setType is given the matched constant, so the variant is decided inside that
            // class rather than here.
            case MULTIPLE_SCREEN: // 多分屏
            case MULTIPLE_SCREEN_3: // 多分屏3次
            case MULTIPLE_SCREEN_4: // 多分屏4次
                filter = new MultipleScreenFilter(context).setType(type);
                break;
            case SCALE_BG_BLUR: // 缩放+背景模糊
                filter = new CompositeFilter2(context);
                break;
            // From here most cases build one class per constant from the context alone. The
            // exceptions are the grouped cases that pass the matched type, a boolean or fixed
            // numbers, and the FadeAnimFilter cases further down that chain two setters.
            case BEAUTY: // 美颜
                filter = new DenoiseChainFilter(context);
                break;
            case VIGNETTE: // 图片晕影
                filter = new VignetteFilter(context);
                break;
            case MOSAIC: // 马赛克
                filter = new MosaicFilter(context);
                break;
            case GAUSSIAN_BLUR: // 模糊
                filter = new GaussianBlurFilter(context);
                break;
            case ADJUST: // 所有调整
                filter = new AdjustFilterGroup(context);
                break;
            case BRIGHTNESS: // 调整亮度
                filter = new BrightnessFilter(context);
                break;
            case CONTRAST: // 调整对比度
                filter = new ContrastFilter(context);
                break;
            case EXPOSURE: // 调整曝光
                filter = new ExposureFilter(context);
                break;
            case HUE: // 调整色调
                filter = new HueFilter(context);
                break;
            case SATURATION: // 调整饱和度
                filter = new SaturationFilter(context);
                break;
            case SHARPEN: // 锐化
                filter = new SharpenFilter(context);
                break;
            case DOUBLE_BLACK_WHITE: // 黑白
                filter = new SplitGrayFilter(context);
                break;
            case GAME: // 游戏
                filter = new GameFilter(context);
                break;
            case MONEY: // 钞票
                filter = new PulseFilter(context);
                break;
            case MONITOR: // 监控
                filter = new GrainVignetteFilter(context);
                break;
            case NOSTALGIA: // 老照片
                filter = new NostalgiaFilter(context);
                break;
            case PIXEL_GAME: // 像素游戏
                filter = new GameBoyFilter(context);
                break;
            case RIPPLE: // 水波纹
                filter = new RippleFilter(context);
                break;
            case DAZZLING: // 星空闪耀
                filter = new TimeFilter(context);
                break;
            // DIZZY and DIZZY_V2 map to two unrelated classes rather than one class with a version
            // argument. The same holds for the HEARTBEAT and SHADOWING pairs below, so editing one
            // variant of a pair never changes the other.
            case DIZZY: // 晕眩版--v1
                filter = new TimeOffsetFilter(context);
                break;
            case DIZZY_V2: // 晕眩版
                filter = new TimedFadeFilter(context);
                break;

            case HEARTBEAT: // 心跳版--v1
                filter = new HeartbeatFilter(context);
                break;
            case HEARTBEAT_V2: // 心跳版
                filter = new InOutRateFilter(context);
                break;
            case LIGHTING: // 霓虹
                filter = new TimeBasicFilter(context);
                break;
            case NOTE_COLOR: // 音符版--v1
                filter = new RgbSplitFilter(context);
                break;
            case SHADOWING: // 残影
                filter = new ShadowingFilter(context);
                break;
            case SHADOWING_V2: // 残影版
                filter = new StepSkipFilter(context);
                break;
            case SOUL_STUFF: // 灵魂版--v1
                filter = new SlowTimeFilter(context);
                break;
            case SPOOKY: // 灵异
                filter = new GhostFilter(context);
                break;
            case WEIRD: // 怪异
                filter = new WeirdFilter(context);
                break;
            case X_RAY: // X射线
                filter = new InvertBlinkFilter(context);
                break;
            case ZOOM: // 缩放版--v1
                filter = new FlangeFilter(context);
                break;
            case DROSTE: // 无限画中画
                filter = new DrosteFilter(context);
                break;
            case FLASH: // 闪现
                filter = new FlickerMirrorFilter(context);
                break;
            case MIRROR2: // 2面 左右镜像
            case MIRROR2_Y: // 2面 上下镜像
                // MIRROR2 and MIRROR2_Y share MirrorXFilter. setMirror receives true when the
                // matched constant is MIRROR2 and false when it is MIRROR2_Y. Because the test
                // compares only against MIRROR2, any further constant added to this group would
                // also receive false.
                filter = new MirrorXFilter(context).setMirror(type == GPUEffectFilterType.MIRROR2 ? true : false);
                break;
            // MIRROR4 and MIRROR9 do not go through MirrorXFilter; each gets its own class with no
            // mirror flag, so the setMirror choice above does not apply to them.
            case MIRROR4: // 四面
                filter = new TimeDriverFilter(context);
                break;
            case MIRROR9: // 九面
                filter = new TimeDriverAltFilter(context);
                break;
            case MIRROR_TILT: // 倾斜镜像
                filter = new TiltFilter(context);
                break;
            case TOP_BOTTOM_BLUR: // 上下模糊
                filter = new MultiPassGroupFilter(context);
                break;
            case TRIPLE_FLASH: // 三闪现
                filter = new TimeGammaFilter(context);
                break;
            case BLUSHING: // 脸红--v1
                filter = new ResolutionTimeFilter(context);
                break;
            // The two DISTORTED_TV constants, like the two GLITCH_BURR constants below, map to
            // separate classes with no shared argument, so their output can differ in any way
            // those classes choose.
            case DISTORTED_TV:
                filter = new AnalogGlitchFilter(context);
                break;
            case DISTORTED_TV2: // 失真TV
                filter = new TimedAnalogGlitchFilter(context);
                break;
            case GLITCH_BURR2: // 故障毛边2
                filter = new GatedRgbGlitchFilter(context);
                break;
            case GLITCH_BURR:  // 故障--v1 故障毛边1
                filter = new RgbGlitchFilter(context);
                break;
            case GLITCH:
                filter = new WarmGlitchFilter(context);
                break;
            // LINEAR_GLITCH here is a value of GPUEffectFilterType; the transition method has a
            // LINEAR_GLITCH label of its own, which belongs to a different enum and builds a
            // different class, so the two never collide.
            case LINEAR_GLITCH: // 四线故障--v1 线性故障1
                filter = new LinearGlitchFilter(context);
                break;
            case LINEAR_GLITCH2: // 四线故障版 线性故障2
                filter = new TimedVignetteFilter(context);
                break;
            case NOISE_LINE: // 噪线版--v1
                filter = new SimpleTimeFilter(context);
                break;
            case PIXEL_SHIFT: // 像素位移--v1
                filter = new PixelShiftFilter(context);
                break;
            case SCAN_VIBRATE2: // 正弦波3
                filter = new CompositeGlitchFilter(context);
                break;
            case SCAN_VIBRATE: // 正弦波失真
                filter = new TapeWaveFilter(context);
                break;
            case TV_GLITCH: // 电视故障
                filter = new AltTimeFilter(context);
                break;
            case VHS: // VHS故障
                filter = new HorizontalWaveFilter(context);
                break;
            case VHS_V2: // VHS故障2
                filter = new TimedHorizontalWaveFilter(context);
                break;
            case VHS_V3: // VHS故障3
                filter = new HorizontalWaveAltFilter(context);
                break;
            case WAVY_TWIST: // 正弦波扭曲--v1
                filter = new BasicTimeFilter(context);
                break;
            // The DOU_YIN effect constants each build a distinct class from the context alone.
            // DOU_YIN_SHAKE and DOU_YIN_BURR also appear in the transition switch, but there they
            // are GPUTransitionFilterType values and map to transition classes instead.
            case DOU_YIN_ZOOM: // 抖音JOJO版
                filter = new ScalePulseFilter(context);
                break;
            case DOU_YIN_BURR: // 接触不良故障版--v1
                filter = new BurrFilter(context);
                break;
            case DOU_YIN_FLASH_WHITE: // 白闪故障
                filter = new AlphaFadeFilter(context);
                break;
            case DOU_YIN_70S: // 70s
                filter = new TimedShaderFilter(context);
                break;
            case DOU_YIN_70S_V2: // 70s旋转递增
                filter = new RotatingFilter(context);
                break;
            case DOU_YIN_70S_V3: // 70s混色圆
                filter = new TimedShaderVariantFilter(context);
                break;
            case DOU_YIN_X_SIGNAL: // X信号碎
                filter = new TimedImageFilter(context);
                break;

            case DOU_YIN_SHAKE:// 抖动
                filter = new ZoomStepFilter(context);
                break;
            case DOU_YIN_SHAKE_V2: // 抖动v2
                filter = new ScaleOffsetFilter(context);
                break;
            case DOU_YIN_ILLUSION: // 抖音幻影
                filter = new LutTrailFilter(context);
                break;
            // The MICRO constants each map to one class with no extra arguments, so none of these
            // cases distinguishes grid sizes or strengths here; any such choice happens inside the
            // constructed class.
            case MICRO_RIPPLE:
                filter = new MicroRippleFilter(context);
                break;
            case MICRO_4_9_GRID: // 复眼 4宫格 9宫格
                filter = new SplitWipeFilter(context);
                break;
            case MICRO_NOISE: // 微噪声
                filter = new CompositeOverlayFilter(context);
                break;
            case MICRO_DISTORTING_MIRROR: // 微哈哈镜
                filter = new PassThroughOverlayFilter(context);
                break;
            case MICRO_SPREAD: // 微扩散
                filter = new TimeWaveFilter(context);
                break;
            case WEI_SHI_LINE: // 微视线
                filter = new ScanLineFilter(context);
                break;
            case OBLIQUE_PLUS: // 斜方叠加
                filter = new ObliquePlusFilter(context);
                break;
            case INKWELL: // 墨水
                filter = new InkwellFilter(context);
                break;
            case DOU_YIN_BLURRED: // 抖音模糊
                filter = new GhostBlendFilter(context);
                break;
            case LIGHT_SNOW: // 微光雪来了
                filter = new FramebufferFilter(context);
                break;
            // The three colour-beat constants map to three different classes, each built from the
            // context alone.
            case COLOR_R_RGB_BEAT: // 三色减1 剩余的色彩闪
                filter = new RgbBeatFilter(context);
                break;
            case COLOR_R_BEAT: // 三色减1 旋转换色
                filter = new TimeSecondsFilter(context);
                break;
            case COLOR_RGB_BEAT: // 三色旋转换色闪
                filter = new TimeSpeedFilter(context);
                break;
            case PIP: // 画中画
                filter = new GrayTableFilter(context);
                break;
            // DISLOCATION_X and DISLOCATION_Y share DislocationFilter and pass the matched
            // constant to setType, following the same pattern as the multiple-screen group above.
            case DISLOCATION_X: // X轴错位
            case DISLOCATION_Y: // Y轴错位
                filter = new DislocationFilter(context).setType(type);
                break;
            // MULTIPLE_RIGHT and MULTIPLE_TOP share ScreenDistanceFilter, and setType receives
            // whichever of the two matched.
            case MULTIPLE_RIGHT: // 分屏放到右边
            case MULTIPLE_TOP: // 分屏放到顶部
                filter = new ScreenDistanceFilter(context).setType(type);
                break;
            // The four split-screen animation cases build one class and differ only in the two
            // floats passed to its constructor: left (1.0, 0.0), right (-1.0, 0.0), top (0.0,
            // -1.0), bottom (0.0, 1.0). Each pair has exactly one nonzero component of size 1: the
            // first number for the horizontal cases and the second for the vertical ones, with the
            // sign separating opposite sides. The constant itself is not passed, so these numbers
            // are all the instance gets.
            case SPLIT_SCREEN_ANIMATION_LEFT: // 分屏动画进入左
                filter = new SplitScreenAnimationFilter(context, 1.0f, 0.0f);
                break;
            case SPLIT_SCREEN_ANIMATION_RIGHT: // 分屏动画进入右
                filter = new SplitScreenAnimationFilter(context, -1.0f, 0.0f);
                break;
            case SPLIT_SCREEN_ANIMATION_TOP: // 分屏动画进入顶部
                filter = new SplitScreenAnimationFilter(context, 0.0f, -1.0f);
                break;
            case SPLIT_SCREEN_ANIMATION_BOTTOM: // 分屏动画进入底部
                filter = new SplitScreenAnimationFilter(context, 0.0f, 1.0f);
                break;
            case FILM: // 胶卷
                filter = new FilmMarkFilter(context);
                break;

            // The five PIP constants each get their own class with only the context, unlike the
            // PIP constant above, which maps to a separate class of its own.
            case PIP_STATIC: // 贴图上长图
                filter = new MaskMultipleFilter(context);
                break;
            case PIP_DYN_EXPANSION: // 贴图放到左
                filter = new MultipleProgressFilter(context);
                break;
            case PIP_DYN_ZOOM: // 贴图放到文件夹
                filter = new MirrorFilter(context);
                break;
            case PIP_DYN_MULTIPLE: // 贴图放到镂空文字
                filter = new AspectMultipleFilter(context);
                break;
            case PIP_ERROR: // 贴图偏移
                filter = new FilmJitterFilter(context);
                break;
            // The eight FadeAnimFilter cases differ only in which AnimPresets method is called. In
            // each, setFilterType runs first with the matched constant, then setAnimGroup with the
            // preset, and the value stored is whatever setAnimGroup returns. The preset method
            // runs during this call each time such a filter is created.
            case GRADUALLY_ZOOM_OUT: // 视频逐渐缩小
                filter = new FadeAnimFilter(context).setFilterType(type).setAnimGroup(AnimPresets.fadeInShrink());
                break;
            case GRADUALLY_ZOOM_IN: // 视频逐渐放大
                filter = new FadeAnimFilter(context).setFilterType(type).setAnimGroup(AnimPresets.scaleIn());
                break;
            case SLOWLY_MOVE_LEFT: // 视频缓慢移入左
                filter = new FadeAnimFilter(context).setFilterType(type).setAnimGroup(AnimPresets.slideInFromRight());
                break;
            case SLOWLY_MOVE_RIGHT: // 视频缓慢移入右
                filter = new FadeAnimFilter(context).setFilterType(type).setAnimGroup(AnimPresets.slideInFromLeft());
                break;
            case SLOWLY_MOVE_TOP: // 视频缓慢移入顶部
                filter = new FadeAnimFilter(context).setFilterType(type).setAnimGroup(AnimPresets.slideUpFromBottom());
                break;
            case SLOWLY_MOVE_BOTTOM: // 视频缓慢移入底部
                filter = new FadeAnimFilter(context).setFilterType(type).setAnimGroup(AnimPresets.fadeInSlideDown());
                break;
            case BECOME_CLEAR: // 视频逐渐清晰
                filter = new FadeAnimFilter(context).setFilterType(type).setAnimGroup(AnimPresets.blurScaleIn());
                break;
            case LENS_ZOOM: // 镜头缩放回弹
                filter = new FadeAnimFilter(context).setFilterType(type).setAnimGroup(AnimPresets.pulseScale());
                break;
            // COMPLEX_EFFECT, like most cases, passes only the context; any layering is configured
            // inside the constructed class, not by this factory.
            case COMPLEX_EFFECT: // 复杂特效
                filter = new ComplexEffectFilter(context);
                break;
            // BaseFilter is built directly here, so it must be a concrete class. This is the
            // object returned for any effect type the switch does not list.
            default:
                filter = new BaseFilter(context);
                break;
        }
        // For the branches that only call a constructor the result cannot be null, since new never
        // yields null; for the branches that chain setters it is whatever the last setter
        // returned.
        return filter;
    }

    /**
     * Builds the transition filter for one GPUTransitionFilterType, following the same shape as
     * createEffectFilter: one switch, one new instance per call, the context handed to every
     * constructor, and NullPointerException on a null type. Unlike the effect method, no case here
     * chains setters; every variant is chosen through constructor arguments only, so each result
     * comes straight from new.
     */
    public static TransitionFilter createTransitionFilter(Context context, GPUTransitionFilterType type) {
        // As in the effect method, this null is overwritten on every path before the return,
        // default included.
        TransitionFilter filter = null;
        switch (type) {
            case ZOOM:
                filter = new ZoomFilter(context);
                break;
            case PERLIN:
                filter = new ScaleSmoothFilter(context);
                break;
            case CIRCLE_CROP:
                filter = new AspectBackgroundFilter(context);
                break;
            case SQUARE_ANIM:
                filter = new GridSizeFilter(context);
                break;
            // BLACK and WHITE fall through to TransitionMaskFilter, which receives the matched
            // constant in its constructor; this is the only transition case that passes the type
            // itself.
            case BLACK:
            case WHITE:
                filter = new TransitionMaskFilter(context, type);
                break;
            case ALPHA:
                filter = new SimpleTransitionFilter(context);
                break;

            case BLUR:
                filter = new PassthroughTransitionFilter(context);
                break;
            case ZOOM_IN:
                filter = new WipeFilter(context);
                break;
            case ZOOM_OUT:
                filter = new FadeWipeFilter(context);
                break;
            case RADIAL_BLUR:
                filter = new BufferSizeFilter(context);
                break;
            // The four plain directional constants each map to a distinct class built from the
            // context alone. No shared class or argument links TOP_TO_BOTTOM with BOTTOM_TO_TOP,
            // or LEFT_TO_RIGHT with RIGHT_TO_LEFT, so each direction can be changed on its own.
            case TOP_TO_BOTTOM:
                filter = new TopToBottomFilter(context);
                break;
            case BOTTOM_TO_TOP:
                filter = new PlainTransitionFilter(context);
                break;
            case RIGHT_TO_LEFT:
                filter = new EmptyFilter(context);
                break;
            case LEFT_TO_RIGHT:
                filter = new NoOpFilter(context);
                break;

            // The blurred directional constants follow the same rule as the plain ones above: one
            // class each and no direction argument.
            case TOP_TO_BOTTOM_BLUR:
                filter = new TopToBottomBlurFilter(context);
                break;
            case BOTTOM_TO_TOP_BLUR:
                filter = new DefaultTransitionFilter(context);
                break;
            case LEFT_TO_RIGHT_BLUR:
                filter = new BasicFilter(context);
                break;
            case RIGHT_TO_LEFT_BLUR:
                filter = new RightToLeftBlurFilter(context);
                break;
            case ZOOM_OUT_CW:
                filter = new SlideRatioFilter(context);
                break;
            case ZOOM_IN_CW:
                filter = new WipeRatioFilter(context);
                break;
            case SECTOR_BLUR:
                filter = new AspectRatioFilter(context);
                break;
            case ZOOM_ANY:
                filter = new CenterPulseFilter(context);
                break;
            case RIPPLES:
                filter = new WaveFilter(context);
                break;
            case LINEAR_GLITCH:
                filter = new LinearGlitchTransitionFilter(context);
                break;
            case DOU_YIN_SHAKE:
                filter = new ChannelOffsetFilter(context);
                break;
            case DOU_YIN_BURR:
                filter = new BurrTransitionFilter(context);
                break;
            case VHS_SHAKE:
                filter = new VhsShakeFilter(context);
                break;
            case ROTATE_WHITE:
                filter = new RotationScaleFilter(context);
                break;
            case ROTATE_ZOOM:
                filter = new RotateZoomFilter(context);
                break;
            // The four MOVE cases share ComboBlurMoveFilter and pass an integer pair: right (1,
            // 0), left (-1, 0), up (0, 1), down (0, -1). Horizontal moves set the first number and
            // vertical ones the second, with the sign separating opposite directions. These are
            // int arguments, whereas the split-screen effect cases pass floats.
            case MOVE_X_RIGHT:
                filter = new ComboBlurMoveFilter(context, 1, 0);
                break;
            case MOVE_X_LEFT:
                filter = new ComboBlurMoveFilter(context, -1, 0);
                break;
            case MOVE_Y_UP:
                filter = new ComboBlurMoveFilter(context, 0, 1);
                break;
            case MOVE_Y_DOWN:
                filter = new ComboBlurMoveFilter(context, 0, -1);
                break;
            // One class serves both radial-blur zoom constants, told apart by a single int: 1 for
            // ZOOM_OUT and -1 for ZOOM_IN.
            case RADIAL_BLUR_ZOOM_OUT:
                filter = new OrderFilter(context, 1);
                break;
            case RADIAL_BLUR_ZOOM_IN:
                filter = new OrderFilter(context, -1);
                break;
            case COLOR_DISTANCE:
                filter = new PowerFilter(context);
                break;
            case ROTATE_RADIAL_BLUR:
                filter = new InterpolatedBlurFilter(context);
                break;
            // BoolComboFilter receives true for the zoom-in constant and false for the zoom-out
            // one; the two v2 constants below use the same true/false split with CombinedFilter.
            case ROTATE_ZOOM_IN_BLUR:
                filter = new BoolComboFilter(context, true);
                break;
            case ROTATE_ZOOM_OUT_BLUR:
                filter = new BoolComboFilter(context, false);
                break;
            // Same true-for-in and false-for-out mapping as the case above, but with a different
            // class, so the v2 constants share no code path with the unversioned ones here.
            case ROTATE_ZOOM_IN_BLUR_v2:
                filter = new CombinedFilter(context, true);
                break;
            case ROTATE_ZOOM_OUT_BLUR_v2:
                filter = new CombinedFilter(context, false);
                break;
            // Both rotate-blur-centre constants build CompositeTransitionFilter with 0.5f as the
            // first float. The second float is 0.5f for ROTATE_BLUR_CENTER and 0f for the v1
            // constant, which is the only difference between the two.
            case ROTATE_BLUR_CENTER:
                filter = new CompositeTransitionFilter(context, 0.5f, 0.5f);
                break;
            case ROTATE_BLUR_CENTER_v1:
                filter = new CompositeTransitionFilter(context, 0.5f, 0f);
                break;

            // The last four labelled constants each map to their own class with only the context,
            // so none of them shares arguments or setup with another case.
            case CLEAR:
                filter = new PlainFilter(context);
                break;
            case MASK_SRC:
                filter = new MaskBlendFilter(context);
                break;
            case MASK://震动
                filter = new MaskFilter(context);
                break;
            case SRC_BLEND://画中画
                filter = new SrcTextureFilter(context);
                break;
            // Any constant without its own case silently gets a plain TransitionFilter and
            // raises no error. A new transition type therefore renders only this base behaviour
            // until it is given a case above.
            default:
                filter = new TransitionFilter(context);
                break;
        }
        // Every path reaching here carries an object created by new in this call, so the value
        // returned is never null and is not shared with any earlier call.
        return filter;
    }

}
