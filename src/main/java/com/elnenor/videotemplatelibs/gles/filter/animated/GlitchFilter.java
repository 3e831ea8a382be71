/*
 * Drives a glitch shader from the time value. setIntensity maps the time value to a two-decimal
 * fraction of an 800-unit cycle and scales four random jitter and color-drift amounts by it.
 * onDrawStart uploads those amounts, passes the raw intensity as iTime, and sends zero for the
 * time stamp and horizontal shake. The amounts are drawn anew on each setIntensity call, so the
 * same time value can give a different picture each time.
 */
package com.elnenor.videotemplatelibs.gles.filter.animated;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import java.math.BigDecimal;
import java.util.Random;

public class GlitchFilter extends BaseFilter {
    private int timeLocation;
    private int scanLineJitterXLocation;
    private int scanLineJitterYLocation;
    private int colorDriftXLocation;
    private int colorDriftYLocation;
    private int timeStampLocation;
    private int horizontalShakeLocation;
    private float scanLineJitterX;
    private float scanLineJitterY;
    private float colorDriftX;
    private float colorDriftY;

    public GlitchFilter(Context context) {
        super(context, ResStringIds.stringIdLowerJ, ResStringIds.stringIdLowerZ);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // Example: intensity 1000 with extraValue 0 gives 1.25, and dropping the whole part leaves
        // 0.25. The BigDecimal step keeps two decimals, using half-up rounding (mode 4).
        float t = (this.intensity - this.extraValue) / 800.0F;
        t = (new BigDecimal((double) (t - (float) ((int) t)))).setScale(2, 4).floatValue();
        // Random amounts scaled by the fraction of the current cycle.
        Random r = new Random(System.nanoTime());
        // nextInt(2)+1 gives 1 or 2, and nextInt(6)+1 gives 1 to 6. Example with t 0.25: jitter X
        // is 0.0025 or 0.005, drift X runs from 0.0025 to 0.015, and drift Y, divided by 10
        // instead of 100, runs from 0.025 to 0.15.
        this.scanLineJitterX = (float) (r.nextInt(2) + 1) / 100.0F * t;
        r.setSeed(System.nanoTime());
        this.scanLineJitterY = (float) (r.nextInt(2) + 1) / 100.0F * t;
        r.setSeed(System.nanoTime());
        this.colorDriftX = (float) (r.nextInt(6) + 1) / 100.0F * t;
        r.setSeed(System.nanoTime());
        this.colorDriftY = (float) (r.nextInt(6) + 1) / 10.0F * t;
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // iTime gets the full intensity rather than the cycle fraction, so it keeps growing with
        // time.
        GLES20.glUniform1f(this.timeLocation, this.intensity);
        GLES20.glUniform1f(this.timeStampLocation, 0.0F);
        GLES20.glUniform1f(this.horizontalShakeLocation, 0.0F);
        GLES20.glUniform1f(this.scanLineJitterXLocation, this.scanLineJitterX);
        GLES20.glUniform1f(this.scanLineJitterYLocation, this.scanLineJitterY);
        GLES20.glUniform1f(this.colorDriftXLocation, this.colorDriftX);
        GLES20.glUniform1f(this.colorDriftYLocation, this.colorDriftY);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        this.timeLocation = GLES20.glGetUniformLocation(this.program, "iTime");
        this.scanLineJitterXLocation = GLES20.glGetUniformLocation(this.program, "uScanLineJitter_x");
        this.scanLineJitterYLocation = GLES20.glGetUniformLocation(this.program, "uScanLineJitter_y");
        this.colorDriftXLocation = GLES20.glGetUniformLocation(this.program, "uColorDrift_x");
        this.colorDriftYLocation = GLES20.glGetUniformLocation(this.program, "uColorDrift_y");
        this.timeStampLocation = GLES20.glGetUniformLocation(this.program, "uTimeStamp");
        this.horizontalShakeLocation = GLES20.glGetUniformLocation(this.program, "uHorizontalShake");
    }
}
