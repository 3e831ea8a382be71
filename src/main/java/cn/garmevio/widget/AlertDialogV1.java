package cn.garmevio.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A plain dialog with rounded corners whose content is one view (addContentView), and the
 * rounded backgrounds its button bars use (rounded at the bottom, where the buttons sit).
 */
public class AlertDialogV1 extends Dialog {

    protected Context mContext;
    protected int mRadius = 20;
    private final FrameLayout frame;

    public AlertDialogV1(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        frame = new FrameLayout(context);
        frame.setBackground(roundRect(Color.WHITE, mRadius, mRadius, mRadius, mRadius));
        super.setContentView(frame);
        Window w = getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Puts the view into the dialog (in place of an earlier one). */
    public void addContentView(View view) {
        frame.removeAllViews();
        if (view != null) {
            frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Corner radius (px) of the dialog. */
    public void setRadius(int radius) {
        mRadius = radius;
        frame.setBackground(roundRect(Color.WHITE, radius, radius, radius, radius));
    }

    protected static GradientDrawable roundRect(int color, float tl, float tr, float br, float bl) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        return d;
    }

    /** A fill of the colour, its bottom corners rounded when round. */
    protected Drawable getShapeDrawable(boolean round, int color) {
        float r = round ? mRadius : 0;
        return roundRect(color, 0, 0, r, r);
    }

    /** A fill of the colour with all four corners rounded, for a whole content view. */
    public Drawable getShapeDrawable(int color) {
        return roundRect(color, mRadius, mRadius, mRadius, mRadius);
    }

    /** Normal and pressed fills, the bottom corners rounded when round (a single button). */
    protected Drawable getShapePressedDrawable(boolean round, int normal, int pressed) {
        float r = round ? mRadius : 0;
        return states(roundRect(normal, 0, 0, r, r), roundRect(pressed, 0, 0, r, r));
    }

    /** Normal and pressed fills of a button on the left (bottom-left rounded) or in the middle. */
    protected Drawable getPressedDrawable(boolean left, int normal, int pressed) {
        float r = left ? mRadius : 0;
        return states(roundRect(normal, 0, 0, 0, r), roundRect(pressed, 0, 0, 0, r));
    }

    /** Normal and pressed fills of the last button on the right (bottom-right rounded). */
    protected Drawable getPressedDrawable(int normal, int pressed) {
        return states(roundRect(normal, 0, 0, mRadius, 0), roundRect(pressed, 0, 0, mRadius, 0));
    }

    private static Drawable states(Drawable normal, Drawable pressed) {
        StateListDrawable s = new StateListDrawable();
        s.addState(new int[]{android.R.attr.state_pressed}, pressed);
        s.addState(new int[]{}, normal);
        return s;
    }
}
