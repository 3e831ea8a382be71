/*
 * Blends every pixel toward one colour with a RenderScript colour-matrix intrinsic; process
 * applies the matrix and offset that setColor set last, and destroy frees the script.
 */
package app.renderscript;

import android.renderscript.Allocation;
import android.renderscript.Matrix4f;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicColorMatrix;
import android.renderscript.Short4;

/**
 * 颜色叠加：out = in * (1 - a) + color * a，color 为 0~255 的 RGBA(w 为不透明度)
 */
public class ColorOverlayScript {

    private final ScriptIntrinsicColorMatrix script;

    public ColorOverlayScript(RenderScript rs) {
        script = ScriptIntrinsicColorMatrix.create(rs);
    }

    public void setColor(Short4 color) {
        // Channels are handled as 0..1, so the colour is divided by 255. For example, with w 128,
        // a is about 0.5 and keep about 0.5; the matrix scales only red, green and blue, so alpha
        // passes through unchanged.
        float a = color.w / 255f;
        float keep = 1f - a;
        Matrix4f m = new Matrix4f();
        m.loadScale(keep, keep, keep);
        script.setColorMatrix(m);
        script.setAdd(color.x / 255f * a, color.y / 255f * a, color.z / 255f * a, 0f);
    }

    public void process(Allocation in, Allocation out) {
        script.forEach(in, out);
    }

    public void destroy() {
        script.destroy();
    }
}
