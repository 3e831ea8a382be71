/*
 * Builds a lookup table that maps time to eased progress from a Bézier curve pinned at (0, 0) and
 * (1, 1). Callers add the inner control points through addPoints or createCurve and then call
 * build, which appends the end point, samples the curve into curvePoints and drops the control
 * points. lookupY then binary-searches the samples by x and returns the y of the point it lands
 * on, or x itself when there are no samples. reset returns the curve to its empty state so new
 * points can be added.
 */
package com.elnenor.videotemplatelibs.gles.filter.anim;

import android.graphics.PointF;

import java.util.ArrayList;

public class BezierCurve {
    private ArrayList<PointF> controlPoints;
    private ArrayList<PointF> curvePoints;
    private int pointCount;
    /**
     * Number of samples taken by build; together with the two end points this sets how finely
     * lookupY resolves x.
     */
    private int sampleCount = 500;
    private final int tableSize = 500;

    public BezierCurve() {
        this(1);
    }

    public BezierCurve(int size) {
        if (size < 1) {
            size = 1;
        }
        this.controlPoints = new ArrayList<>(size + 2);
    }

    /**
     * pointCount also decides whether addPoints prepends (0, 0); build clears controlPoints but
     * not this counter, so only reset zeroes it.
     */
    private void addControlPoint(float x, float y) {
        this.controlPoints.add(new PointF(x, y));
        this.pointCount++;
    }

    /**
     * Returns null for null or odd-length data; an empty array leaves only (0, 0) as a control
     * point, so build throws.
     */
    public static BezierCurve createCurve(float[] data) {
        if (data == null || data.length % 2 != 0) {
            return null;
        }
        BezierCurve curve = new BezierCurve(data.length / 2);
        curve.addPoints(data);
        curve.build();
        return curve;
    }

    private ArrayList<PointF> sampleBezier(ArrayList<PointF> controlPoints, int sampleCount) {
        int pointCount = controlPoints.size();
        if (pointCount < 2) {
            return null;
        }
        int i;
        int j;
        // Binomial coefficients built row by row as in Pascal's triangle
        int[] coeffs = new int[pointCount];
        // Starts at row [1, 1]; each pass copies the previous row and forms the next, so 3 points
        // give [1, 2, 1] and 4 points give [1, 3, 3, 1].
        coeffs[1] = 1;
        coeffs[0] = 1;
        for (i = 3; i <= pointCount; i++) {
            int[] tmp = new int[(i - 1)];
            for (j = 0; j < i - 1; j++) {
                tmp[j] = coeffs[j];
            }
            coeffs[i - 1] = 1;
            coeffs[0] = 1;
            for (j = 0; j < i - 2; j++) {
                coeffs[j + 1] = tmp[j] + tmp[j + 1];
            }
        }
        ArrayList<PointF> results = new ArrayList<>(sampleCount);
        for (i = 0; i < sampleCount; i++) {
            // t runs from 0 up to but not including 1, in steps of 1/sampleCount.
            float t = ((float) i) / ((float) sampleCount);
            PointF pt = new PointF(0.0f, 0.0f);
            for (j = 0; j < pointCount; j++) {
                // Bernstein weight C(n-1, j)·(1-t)^(n-1-j)·t^j with n control points; the weights
                // for one t sum to 1.
                float coeff = (float) (Math.pow((double) (1.0f - t), (double) ((pointCount - j) - 1)) * Math.pow((double) t, (double) j) * coeffs[j]);
                pt.x += controlPoints.get(j).x * coeff;
                pt.y += controlPoints.get(j).y * coeff;
            }
            results.add(pt);
        }
        // The first sample sits on the first control point, which is (0, 0) after addPoints, so
        // this insert only happens if the first control point is moved off x = 0.
        PointF pt = results.get(0);
        if (pt != null && pt.x != 0.0f) {
            results.add(0, new PointF(0.0f, 0.0f));
        }
        pt = results.get(results.size() - 1);
        // Since t never reaches 1, the last sample normally falls short of x = 1 and (1, 1) is
        // appended here.
        if (pt != null && pt.x != 1.0f) {
            results.add(new PointF(1.0f, 1.0f));
        }
        return results;
    }

    public BezierCurve addPoints(float[] data) {
        if (data != null && data.length % 2 == 0) {
            // The start point (0, 0) is added only on an empty curve, so later calls before build
            // extend the same point list.
            if (this.pointCount == 0) {
                addControlPoint(0.0f, 0.0f);
            }
            int count = data.length / 2;
            for (int i = 0; i < count; i++) {
                int index = i * 2;
                addControlPoint(data[index], data[index + 1]);
            }
        }
        return this;
    }

    /**
     * Needs at least the start point and one added point; build then appends (1, 1), so the
     * smallest curve has three control points.
     */
    public void build() {
        if (this.pointCount < 2) {
            throw new RuntimeException("control point number must be > 1");
        }
        addControlPoint(1.0f, 1.0f);
        this.curvePoints = sampleBezier(this.controlPoints, this.sampleCount);
        if (this.curvePoints != null) {
            // Control points are kept only if sampling failed.
            this.controlPoints.clear();
        }
    }

    public void reset() {
        if (this.controlPoints != null) {
            this.controlPoints.clear();
        }
        if (this.curvePoints != null) {
            this.curvePoints.clear();
        }
        this.pointCount = 0;
    }

    // Binary search over sampled points; returns the exact match or the last point probed
    public PointF findPoint(float x) {
        PointF pOut = null;
        // Fewer than two samples give null, which lookupY turns into an identity mapping.
        if (!(this.curvePoints == null || this.curvePoints.size() <= 1)) {
            int start = 0;
            int end = this.curvePoints.size() - 1;
            // The search relies on x values rising along the list; when x is not matched exactly,
            // the point returned may lie on either side of it.
            while (start <= end) {
                int index = (start + end) / 2;
                pOut = this.curvePoints.get(index);
                if (pOut.x == x) {
                    return pOut;
                }
                if (pOut.x < x) {
                    start = index + 1;
                } else {
                    end = index - 1;
                }
            }
        }
        return pOut;
    }

    public float lookupY(float x) {
        PointF p = findPoint(x);
        if (p != null) {
            return p.y;
        }
        return x;
    }
}
