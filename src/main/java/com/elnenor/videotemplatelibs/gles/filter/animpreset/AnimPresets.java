/*
 * Builds ready-made entrance animations as AnimGroups holding alpha, blur, scale or translate
 * tracks. Each preset first tries AnimGroup.parse on an inline JSON description. It falls back to
 * hand-built Keyframe chains only when parse returns null. Keyframes link through setNext, and
 * only the head of each chain is marked relative. In the fallbacks, end times are fractions of the
 * whole animation, and translate offsets are fractions of the reference frame size.
 */
package com.elnenor.videotemplatelibs.gles.filter.animpreset;

import com.elnenor.videotemplatelibs.gles.filter.anim.AlphaAnim;
import com.elnenor.videotemplatelibs.gles.filter.anim.AnimGroup;
import com.elnenor.videotemplatelibs.gles.filter.anim.AnimTrack;
import com.elnenor.videotemplatelibs.gles.filter.anim.BezierCurve;
import com.elnenor.videotemplatelibs.gles.filter.anim.BlurAnim;
import com.elnenor.videotemplatelibs.gles.filter.anim.Keyframe;
import com.elnenor.videotemplatelibs.gles.filter.anim.ScaleAnim;
import com.elnenor.videotemplatelibs.gles.filter.anim.TranslateAnim;

public class AnimPresets
{

    public static AnimGroup blurScaleIn()
    {
        // Each track holds two segments. The first segment's "duration" of 0.75 and the second's
        // of 1.62 are turned into fallback end times.
        String json = "{\"blur\":[{\"from\":0.21,\"to\":0.376,\"duration\":0.75,\"bezierPoints\":[]},{\"from\":0.376,\"to\":0,\"duration\":1.62,\"bezierPoints\":[]}],\"scale\":[{\"from\":1,\"to\":1.09,\"duration\":0.75,\"bezierPoints\":[0.52,0,0.5,1]},{\"from\":1.09,\"to\":1,\"duration\":1.62,\"bezierPoints\":[0.52,0,0.67,1]}]}";
        AnimGroup ag = AnimGroup.parse(json);
        // A non-null parse result is returned as is, so the hand-built chain below runs only when
        // parsing yields null.
        if (ag != null) return ag;

        ag = new AnimGroup();

        // Both curves are shared by the blur and scale chains, so each track's first segment uses
        // c1 and its second uses c2.
        BezierCurve c1 = BezierCurve.createCurve(new float[]{0.52f, 0, 0.5f, 1});
        BezierCurve c2 = BezierCurve.createCurve(new float[]{0.52f, 0, 0.67f, 1});

        // The end time 0.46296296 equals 0.75 / 1.62, the first JSON "duration" divided by the
        // last. The last segment ends at 1, the end of the animation.
        Keyframe blurKf = new Keyframe().setRelative(true)
                .setFrom(0.21f).setTo(0.376f)
                .setCurve(c1)
                .setEndTime(0.46296296f)
                .setNext(new Keyframe()
                        .setFrom(0.376f)
                        .setTo(0f)
                        .setCurve(c2)
                        .setEndTime(1f));
        AnimTrack blurTrack = new BlurAnim();
        blurTrack.setKeyframes(blurKf);
        ag.addTrack(blurTrack);

        // Uses the same 0.75 / 1.62 split as the blur chain, with scale rising to 1.09 and
        // returning to 1.
        Keyframe scaleKf = new Keyframe().setRelative(true)
                .setFrom(1f).setTo(1.09f)
                .setCurve(c1)
                .setEndTime(0.46296296f)
                .setNext(new Keyframe()
                        .setFrom(1.09f)
                        .setTo(1f)
                        .setCurve(c2)
                        .setEndTime(1f));
        AnimTrack scaleTrack = new ScaleAnim();
        scaleTrack.setKeyframes(scaleKf);
        ag.addTrack(scaleTrack);

        return ag;
    }

    public static AnimGroup scaleIn()
    {
        // A single scale segment from 0.85 to 1.0.
        String json = "{\"scale\":[{\"from\":0.85,\"to\":1.0,\"duration\":1,\"bezierPoints\":[0.52,0,0.5,1]}]}";
        AnimGroup ag = AnimGroup.parse(json);
        if (ag != null) return ag;

        ag = new AnimGroup();
        // With no end time or next keyframe set, this one keyframe carries the whole 0.85 to 1
        // ramp.
        Keyframe kf = new Keyframe().setRelative(true)
                .setFrom(0.85f).setTo(1f)
                .setBezierPoints(new float[]{0.52f, 0, 0.5f, 1});
        AnimTrack track = new ScaleAnim();
        track.setKeyframes(kf);
        ag.addTrack(track);
        return ag;
    }

    public static AnimGroup fadeInShrink()
    {
        // Alpha fades in from 0 to 1 while scale shrinks from 1 to 0.8, each with its own curve.
        String json = "{\"alpha\":[{\"from\":0,\"to\":1,\"duration\":1,\"bezierPoints\":[0.52,0,0.67,1]}],\"scale\":[{\"from\":1,\"to\":0.8,\"duration\":1,\"bezierPoints\":[0.52,0,0.5,1]}]}";
        AnimGroup ag = AnimGroup.parse(json);
        if (ag != null) return ag;

        ag = new AnimGroup();
        AnimTrack track;
        // The alpha and scale chains each get a separate keyframe and track, added to the same
        // group.
        Keyframe kf = new Keyframe().setRelative(true)
                .setFrom(0f).setTo(1f)
                .setBezierPoints(new float[]{0.52f, 0, 0.67f, 1});
        track = new AlphaAnim();
        track.setKeyframes(kf);
        ag.addTrack(track);

        kf = new Keyframe().setRelative(true)
                .setFrom(1f).setTo(0.8f)
                .setBezierPoints(new float[]{0.52f, 0, 0.5f, 1});
        track = new ScaleAnim();
        track.setKeyframes(kf);
        ag.addTrack(track);

        return ag;
    }

    public static AnimGroup pulseScale()
    {
        // The four "duration" values, 1.14, 1.41, 1.56 and 1.68, grow steadily, and the fallback
        // divides each by the last.
        String json = "{\"scale\":[{\"from\":1,\"to\":1.3,\"duration\":1.14,\"bezierPoints\":[0.52,0,0.36,1]},{\"from\":1.3,\"to\":1,\"duration\":1.41,\"bezierPoints\":[0.52,0,0.67,1]},{\"from\":1,\"to\":1.02,\"duration\":1.56,\"bezierPoints\":[0.52,0,0.67,1]},{\"from\":1.02,\"to\":1,\"duration\":1.68,\"bezierPoints\":[0.52,0,0.67,1]}]}";
        AnimGroup ag = AnimGroup.parse(json);
        if (ag != null) return ag;

        ag = new AnimGroup();

        // The end times are 1.14/1.68 = 0.67857146, 1.41/1.68 = 0.83928573, 1.56/1.68 = 0.9285714,
        // and 1. The chain overshoots to 1.3, settles to 1, then makes a small 1.02 bounce.
        Keyframe kf = new Keyframe().setRelative(true)
                .setFrom(1f).setTo(1.3f)
                .setBezierPoints(new float[]{0.52f, 0, 0.36f, 1})
                .setEndTime(0.67857146f)
                .setNext(new Keyframe()
                        .setFrom(1.3f).setTo(1f)
                        .setBezierPoints(new float[]{0.52f, 0, 0.67f, 1})
                        .setEndTime(0.83928573f)
                        .setNext(new Keyframe()
                                .setFrom(1f).setTo(1.02f)
                                .setBezierPoints(new float[]{0.52f, 0, 0.67f, 1})
                                .setEndTime(0.9285714f)
                                .setNext(new Keyframe()
                                        .setFrom(1.02f).setTo(1f)
                                        .setBezierPoints(new float[]{0.52f, 0, 0.67f, 1})
                                        .setEndTime(1f))));
        AnimTrack track = new ScaleAnim();
        track.setKeyframes(kf);
        ag.addTrack(track);
        return ag;
    }

    public static AnimGroup fadeInSlideDown()
    {
        // Y moves from -20 to 540 on a 1080-high reference frame, a distance of 560, while X stays
        // at 960.
        String json = "{\"alpha\":[{\"from\":0,\"to\":1,\"duration\":1,\"bezierPoints\":[0.52,0,0.67,1]}],\"trans\":[{\"from\":960,\"to\":960,\"fromY\":-20,\"toY\":540,\"duration\":1,\"refWidth\":1920,\"refHeight\":1080,\"bezierPoints\":[0.52,0,0.48,1]}]}";
        AnimGroup ag = AnimGroup.parse(json);
        if (ag != null) return ag;

        ag = new AnimGroup();
        AnimTrack track;
        Keyframe kf;

        kf = new Keyframe().setRelative(true)
                .setFrom(0f).setTo(1f)
                .setBezierPoints(new float[]{0.52f, 0, 0.67f, 1});
        track = new AlphaAnim();
        track.setKeyframes(kf);
        ag.addTrack(track);

        // 0.5185185 is (540 - (-20)) / 1080 = 560 / 1080. The Y offset uses toY minus fromY, so
        // its sign is opposite to the X offsets in the side slides.
        kf = new Keyframe().setRelative(true)
                .setFromY(0.5185185f).setToY(0f)
                .setBezierPoints(new float[]{0.52f, 0, 0.48f, 1});
        TranslateAnim transTrack = new TranslateAnim();
        transTrack.setKeyframes(kf);
        ag.addTrack(transTrack);

        return ag;
    }

    public static AnimGroup slideInFromRight()
    {
        // X moves from 2960 to 960, 2000 units on a 1920-wide reference, with Y fixed at 540.
        String json = "{\"alpha\":[{\"from\":0,\"to\":1,\"duration\":1,\"bezierPoints\":[0.52,0,0.67,1]}],\"trans\":[{\"from\":2960,\"to\":960,\"fromY\":540,\"toY\":540,\"duration\":1,\"refWidth\":1920,\"refHeight\":1080,\"bezierPoints\":[0.52,0,0.48,1]}]}";
        AnimGroup ag = AnimGroup.parse(json);
        if (ag != null) return ag;

        ag = new AnimGroup();
        AnimTrack track;
        Keyframe kf;

        kf = new Keyframe().setRelative(true)
                .setFrom(0f).setTo(1f)
                .setBezierPoints(new float[]{0.52f, 0, 0.67f, 1});
        track = new AlphaAnim();
        track.setKeyframes(kf);
        ag.addTrack(track);

        // The start offset is (2960 - 960) / 1920 = 2000 / 1920, about 1.0417, and it eases to 0.
        kf = new Keyframe().setRelative(true)
                .setFrom(2000f / 1920f).setTo(0f)
                .setBezierPoints(new float[]{0.52f, 0, 0.48f, 1});
        TranslateAnim transTrack = new TranslateAnim();
        transTrack.setKeyframes(kf);
        ag.addTrack(transTrack);

        return ag;
    }

    public static AnimGroup slideInFromLeft()
    {
        // The mirror of the right-hand slide: X moves from -1040 to 960, and the curve's third
        // control value is 0.53.
        String json = "{\"alpha\":[{\"from\":0,\"to\":1,\"duration\":1,\"bezierPoints\":[0.52,0,0.67,1]}],\"trans\":[{\"from\":-1040,\"to\":960,\"fromY\":540,\"toY\":540,\"duration\":1,\"refWidth\":1920,\"refHeight\":1080,\"bezierPoints\":[0.52,0,0.53,1]}]}";
        AnimGroup ag = AnimGroup.parse(json);
        if (ag != null) return ag;

        ag = new AnimGroup();
        AnimTrack track;
        Keyframe kf;

        kf = new Keyframe().setRelative(true)
                .setFrom(0f).setTo(1f)
                .setBezierPoints(new float[]{0.52f, 0, 0.67f, 1});
        track = new AlphaAnim();
        track.setKeyframes(kf);
        ag.addTrack(track);

        // The X offset is (-1040 - 960) / 1920 = -2000 / 1920, the negative of the right-hand
        // slide.
        kf = new Keyframe().setRelative(true)
                .setFrom(-2000f / 1920f).setTo(0f)
                .setBezierPoints(new float[]{0.52f, 0, 0.53f, 1});
        TranslateAnim transTrack = new TranslateAnim();
        transTrack.setKeyframes(kf);
        ag.addTrack(transTrack);

        return ag;
    }

    public static AnimGroup slideUpFromBottom()
    {
        // Y moves from 1100 up to 540, again a 560-unit move on the 1080-high reference.
        String json = "{\"alpha\":[{\"from\":0,\"to\":1,\"duration\":1,\"bezierPoints\":[0.52,0,0.67,1]}],\"trans\":[{\"from\":960,\"to\":960,\"fromY\":1100,\"toY\":540,\"duration\":1,\"refWidth\":1920,\"refHeight\":1080,\"bezierPoints\":[0.52,0,0.53,1]}]}";
        AnimGroup ag = AnimGroup.parse(json);
        if (ag != null) return ag;

        ag = new AnimGroup();
        AnimTrack track;
        Keyframe kf;

        kf = new Keyframe().setRelative(true)
                .setFrom(0f).setTo(1f)
                .setBezierPoints(new float[]{0.52f, 0, 0.67f, 1});
        track = new AlphaAnim();
        track.setKeyframes(kf);
        ag.addTrack(track);

        // (540 - 1100) / 1080 = -560 / 1080 gives -0.5185185, the negative of the slide-down
        // offset.
        kf = new Keyframe().setRelative(true)
                .setFromY(-0.5185185f).setToY(0f)
                .setBezierPoints(new float[]{0.52f, 0, 0.53f, 1});
        TranslateAnim transTrack = new TranslateAnim();
        transTrack.setKeyframes(kf);
        ag.addTrack(transTrack);

        return ag;
    }
}
