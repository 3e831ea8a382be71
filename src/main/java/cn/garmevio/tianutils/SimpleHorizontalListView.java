package cn.garmevio.tianutils;

public class SimpleHorizontalListView {

    /** The measure spec with its size changed by delta (never below 0), mode kept. */
    public static int adjustMeasureSpec(int delta, int measureSpec) {
        int size = android.view.View.MeasureSpec.getSize(measureSpec);
        int mode = android.view.View.MeasureSpec.getMode(measureSpec);
        return android.view.View.MeasureSpec.makeMeasureSpec(Math.max(0, size + delta), mode);
    }
}
