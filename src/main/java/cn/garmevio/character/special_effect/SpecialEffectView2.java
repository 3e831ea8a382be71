/*
 * Lays out, scales and draws a grouped effect as a shape whose width, height and center live in
 * the BitmapShape base. The group is made of SVGA, text and static bitmap children plus an
 * optional decoration. updateBounds lays out each child for the current view size and unions their
 * boxes. scaleToFit, scaleToMatrix and renderBitmap then multiply that size by a factor derived
 * from the view size, and renderBitmap paints the group into a new bitmap through draw. seekTo
 * moves the effect data to a time and rescales it. Text children are addressed by a zero-based
 * index that counts only TextEffectInfo entries.
 */
package cn.garmevio.character.special_effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import cn.garmevio.character.special_effect.render.EffectRenderer;
import cn.garmevio.character.special_effect.render.TextDrawer;
import cn.garmevio.character.special_effect.info.GroupEffectInfo;
import cn.garmevio.character.special_effect.info.StaticEffectInfo;
import cn.garmevio.character.special_effect.info.StyledEffectInfo;
import cn.garmevio.character.special_effect.info.SvgaEffectInfo;
import cn.garmevio.character.special_effect.info.TextEffectInfo;
import cn.garmevio.graphics.BitmapShape;
import cn.garmevio.tianutils.DisplayUtils;

public class SpecialEffectView2 extends BitmapShape {

    public GroupEffectInfo info;

    protected int viewHeight, trackIndex;

    protected Paint paint;
    protected Matrix renderMatrix;

    /**
     * Used as the view width in every layout and scale computation; the constructor's infoTime and
     * setSize's vw both land here.
     */
    protected int setInfoTime;
    /**
     * Union of the children's boxes and the decoration box; rendering shifts by its left and top
     * so the union's corner lands at the bitmap origin.
     */
    public RectF bounds;

    /**
     * Scratch x,y pairs for the four box corners, reused with path by every drawSelectionBox call.
     */
    protected final float[] corners = new float[8];

    private final Path path = new Path();

    protected boolean needsUpdate = false;

    protected boolean drawBorder = false;
    protected Context context;
    protected boolean drawOutline = false;
    // ratioX/ratioY: the pivot as a fraction of the canvas, kept so a resize can put the item back.
    public float ratioX, ratioY, borderWidth;
    protected int layerOrder, playbackMode;

    public boolean flipped, mirrored;

    protected boolean loaded = false;
    // False after the last seek when the rescaled size rounded to zero.
    public boolean valid;

    protected float savedCenterX, savedCenterY;

    private int selectedIndex = -1;

    private long currentTime;

    private boolean useCenterTime = false;

    protected int progressIndex;
    /**
     * Zero-based text index whose selection box gets the highlight color; -1 matches no item
     * because text indices start at 0.
     */
    private int selectedIndexValue = -1;

    public TextDrawer painter = new TextDrawer();
    public EffectRenderer renderer = new EffectRenderer();

    public SpecialEffectView2(Context context, GroupEffectInfo info, int infoTime, int height) {
        currentTime = 0;
        this.context = context;
        this.viewHeight = height;
        this.setInfoTime = infoTime;
        this.info = info;
        bounds = new RectF();
        paint = new Paint();
        renderMatrix = new Matrix();
    }

    public void setSelectedIndexValue(int index) {
        selectedIndexValue = index;
    }

    public void setCurrentTime(long seekTime) {
        // With useCenterTime set, the time is pinned to the range midpoint: start 1000 and end
        // 3000 give 2000, and an odd sum truncates.
        currentTime = useCenterTime ? (info.getStartTime() + info.getEndTime()) / 2 : seekTime;
    }

    public void setProgressIndex(int progressIndex) {
        this.progressIndex = progressIndex;
    }

    public void setEffectStartTime(long startTime) {
        if (info != null) {
            info.setStartTime(startTime);
        }
    }

    public void setLayerOrder(int layerOrder) {
        this.layerOrder = layerOrder;
    }

    public void setPlaybackMode(int playbackMode) {
        this.playbackMode = playbackMode;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public Bitmap renderBitmap() {
        // Read before updateBounds; when false the size is still rescaled and stored, but no
        // bitmap is made and null is returned.
        boolean dataReady = info.isActive();

        // updateBounds recomputes width and height from the bounds, so the scale below applies to
        // the unscaled size and repeated calls do not compound.
        updateBounds();

        int vw = setInfoTime;
        int vh = viewHeight;

        // For a 1080x1920 view this is min(0.5625, 1.778) = 0.5625; the 0.5625 ratio then triggers
        // the 0.8 factor, giving 0.45, so a 400x200 group becomes 180x90.
        float fitScale = Math.min(vw / 1920f, vh / 1080f);
        float ratio = vw / (float) vh;

        // 处理竖屏特殊比例 (9:16)
        if (Math.abs(0.5625f - ratio) < 0.01f || ratio == 1) {
            fitScale *= 0.8f;
        }

        // effects with repeating children keep their original size
        float scale = 1f;
        if (!info.hasRepeatingChild()) {
            scale = fitScale;
        }

        int targetW = (int) (super.width * scale);
        int targetH = (int) (super.height * scale);
        // A size that truncates to zero returns null before width, height or bitmap change.
        if (targetW == 0 || targetH == 0) return null;

        super.width = targetW;
        super.height = targetH;
        centerY = targetH / 2f;
        centerX = targetW / 2f;

        if (dataReady) {
            Bitmap bmp = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
            Canvas tmpC = new Canvas(bmp);
            tmpC.save();
            renderMatrix.reset();
            // Translating first, in unscaled units, puts the group's top-left at the origin, and
            // the scale then works about the origin, so content fills the bitmap.
            renderMatrix.postTranslate(-bounds.left, -bounds.top);
            renderMatrix.postScale(scale, scale);
            tmpC.setMatrix(renderMatrix);
            draw(tmpC);
            tmpC.restore();
            bitmap = bmp;
            return bmp;
        }
        return null;
    }

    public boolean scaleToFit() {
        return scaleToMatrix(null);
    }

    public boolean scaleToMatrix(Matrix matrix) {
        updateBounds();

        float s;

        // Modes 1 and 2 use renderBitmap's view-fit factor, with mode 2 also multiplied by
        // info.zoom; any other mode takes the 1920-based branch.
        if (info.playMode == 1 || info.playMode == 2) {
            float minScale = Math.min(setInfoTime / 1920f, viewHeight / 1080f);
            float ratio = (float) setInfoTime / (float) viewHeight;

            // 处理竖屏特殊比例 (9:16)
            if (Math.abs(0.5625f - ratio) < 0.01f || ratio == 1) {
                minScale *= 0.8f;
            }

            // effects with repeating children keep their original size
            float fitScale = 1f;
            if (!info.hasRepeatingChild()) {
                fitScale = minScale;
            }

            if (info.playMode == 2) {
                s = fitScale * info.zoom;
            } else s = fitScale;
        } else {

            // Both sides are divided by 1920 here. Above a 0.99 width-to-height ratio, the larger
            // share times 1.21 is used: 1920x1080 gives 1.21, and a square 1080 view gives about
            // 0.68.
            float baseScale = Math.min(setInfoTime / 1920f, viewHeight / 1920f);
            if (setInfoTime / (float) viewHeight > 0.99) s = Math.max(setInfoTime / 1920f, viewHeight / 1920f) * 1.1f * 1.1f;
            else {
                // The smaller share plus half the gap is the mean of the two. For 1080x1920 that
                // is 0.5625 + 0.21875 = 0.78125, and times 1.2 it becomes 0.9375.
                baseScale += 0.5F * Math.abs(setInfoTime / 1920f - viewHeight / 1920f);
                s = baseScale * 1.2f;
            }
        }

        int targetW = (int) (super.width * s);
        int targetH = (int) (super.height * s);
        // On false, width and height keep the unscaled values from updateBounds and the matrix is
        // untouched.
        if (targetW == 0 || targetH == 0) return false;

        super.width = targetW;
        super.height = targetH;
        centerY = targetH / 2f;
        centerX = targetW / 2f;

        // The matrix gets the same translate-then-scale mapping renderBitmap uses, so a caller can
        // draw the group at the scaled size itself.
        if (matrix != null) {
            matrix.reset();
            matrix.postTranslate(-bounds.left, -bounds.top);
            matrix.postScale(s, s);
        }

        return true;
    }

    public boolean setTextAt(String text, int index) {
        // The center is saved before scaleToFit replaces it with the new size's midpoint.
        savedCenterX = centerX;
        savedCenterY = centerY;

        int count = 0;
        // Only text children are counted, so index 0 is the first text child even when other kinds
        // come before it; an index past the last one returns false.
        for (StyledEffectInfo child : info.children) {
            if (child instanceof TextEffectInfo) {
                if (count == index) {
                    TextEffectInfo textItem = (TextEffectInfo) child;
                    // An empty string is stored as a single space.
                    textItem.extraText = text.isEmpty() ? " " : text;
                    return scaleToFit();
                }
                count++;
            }
        }
        return false;
    }

    public void setSize(int vw, int vh) {
        this.viewHeight = vh;
        this.setInfoTime = vw;
    }

    protected boolean isCurrentInRange() {
        // Both ends are inclusive, and a null info counts as out of range.
        return info != null && currentTime >= info.getStartTime() && currentTime <= info.getEndTime();
    }

    protected boolean isInRange(long t) {
        return info != null && t >= info.getStartTime() && t <= info.getEndTime();
    }

    public void draw(Canvas canvas) {
        if (info == null) return;
        // The decoration goes down first and the children follow in list order, so later children
        // cover earlier ones.
        painter.drawDecoration(context, canvas, info, info.mainEffect, null);

        for (StyledEffectInfo child : info.children) {
            if (child instanceof SvgaEffectInfo) {
                renderer.drawEffect(context, canvas, paint, (SvgaEffectInfo) child);
            } else if (child instanceof TextEffectInfo) {
                TextEffectInfo t = (TextEffectInfo) child;
                // Text takes the paint from its own info; SVGA and static children share the paint
                // field.
                Paint paint = t.getPaint(context);
                painter.drawContent(context, canvas, paint, t);
            } else if (child instanceof StaticEffectInfo) {
                renderer.drawBitmapEffect(context, canvas, paint, (StaticEffectInfo) child);
            }
        }
    }

    protected void drawSelectionBox(Canvas canvas, RectF bounds, int index) {
        // Corners run clockwise from top-left.
        corners[0] = bounds.left;
        corners[1] = bounds.top;
        corners[2] = bounds.left + bounds.width();
        corners[3] = bounds.top;
        corners[4] = bounds.left + bounds.width();
        corners[5] = bounds.top + bounds.height();
        corners[6] = bounds.left;
        corners[7] = bounds.top + bounds.height();

        path.reset();
        path.moveTo(corners[0], corners[1]);
        path.lineTo(corners[2], corners[3]);
        path.lineTo(corners[4], corners[5]);
        path.lineTo(corners[6], corners[7]);
        path.close();

        // The shared paint is reset first so settings from earlier drawing do not carry into the
        // dashed stroke.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.toPixels(2));
        if (index == selectedIndexValue) paint.setColor(0xfff5808e);
        else paint.setColor(0xffffffff);
        // Dashes are 8 on and 8 off in canvas units; the 2-unit width goes through
        // DisplayUtils.toPixels.
        paint.setPathEffect(new DashPathEffect(new float[]{8f, 8f}, 0));
        canvas.drawPath(path, paint);
    }

    public void drawRotatedBounds(Canvas canvas) {
        if (info != null) {
            int idx = -1;
            for (StyledEffectInfo t : info.children) {
                if (t instanceof TextEffectInfo) {
                    // The counter rises for every text child, even those without bounds2, so idx
                    // matches getTextItem and setSelectedIndexValue.
                    idx++;
                    TextEffectInfo item = (TextEffectInfo) t;
                    if (item.bounds2 != null) {
                        RectF transformedBounds = new RectF();
                        Matrix matrix = new Matrix();
                        // lineSpacing acts as a rotation in degrees about the box center. mapRect
                        // returns the upright rectangle that encloses the rotated box, so the
                        // outline stays axis-aligned.
                        matrix.setRotate(item.lineSpacing, item.bounds2.centerX(), item.bounds2.centerY());
                        matrix.mapRect(transformedBounds, item.bounds2);
                        drawSelectionBox(canvas, transformedBounds, idx);
                    }
                }
            }
        }
    }

    public TextEffectInfo getTextItem(int index) {
        // Starting at -1 and incrementing before the comparison makes the index zero-based over
        // text children; no match returns null.
        int count = -1;
        for (StyledEffectInfo child : info.children) {
            if (child instanceof TextEffectInfo) {
                count++;
                if (count == index) {
                    return (TextEffectInfo) child;
                }
            }
        }
        return null;
    }

    public long getTimeOffset() {
        return info != null ? info.getCurrentTime() : 0;
    }

    public long getLength(Context context) {
        return info != null ? info.computeTotalTime(context) : 0;
    }

    public long getEndTime() {
        return info != null ? info.getEndTime() : 0;
    }

    public int getSelectedIndex() {
        return selectedIndexValue;
    }

    public int getProgressIndex() {
        return progressIndex;
    }

    public long getStartTime() {
        return info != null ? info.getStartTime() : 0;
    }

    public void updateBounds() {
        // RectF.union replaces an empty rect outright, so starting empty keeps the origin out of
        // the result.
        bounds.set(0, 0, 0, 0);
        // Returning here leaves width, height and center at their previous values.
        if (info == null || info.children == null) return;

        for (StyledEffectInfo child : info.children) {
            if (child instanceof SvgaEffectInfo) {
                SvgaEffectInfo sticker = (SvgaEffectInfo) child;
                int[] size = sticker.getImageSize(context);
                // Each child is laid out before its bounds are read, so the union reflects the
                // current image or view size.
                renderer.applyLayout(sticker, size[0], size[1]);
                if (child.bounds != null) bounds.union(child.bounds);
            } else if (child instanceof TextEffectInfo) {
                TextEffectInfo textEffect = (TextEffectInfo) child;
                painter.updateLayout(context, textEffect, setInfoTime, viewHeight);

                if (child.bounds != null) {
                    RectF transformedBounds = new RectF();
                    Matrix matrix = new Matrix();
                    // Text boxes are rotated by lineSpacing about their center and then enclosed,
                    // as in drawRotatedBounds.
                    matrix.setRotate(textEffect.lineSpacing, child.bounds.centerX(), child.bounds.centerY());
                    matrix.mapRect(transformedBounds, child.bounds);
                    bounds.union(transformedBounds);
                }
            } else if (child instanceof StaticEffectInfo) {
                StaticEffectInfo staticEffect = (StaticEffectInfo) child;
                int[] size = staticEffect.getSize(context);
                renderer.layoutBitmap(staticEffect, size[0], size[1]);
                if (child.bounds != null) bounds.union(child.bounds);
            }
        }

        if (info.mainEffect != null) {
            // The decoration box is derived from the children's union, so it has to follow the
            // loop.
            RectF rect = painter.computeDecorationBounds(bounds, setInfoTime, viewHeight, info.mainEffect);
            bounds.union(rect);
        }

        // Adding 0.5 before the cast rounds to nearest, so a 180.6-wide union gives 181.
        super.width = (int) (bounds.width() + .5f);
        super.height = (int) (bounds.height() + .5f);
        centerY = super.height / 2f;
        centerX = super.width / 2f;
    }

    public void release() {
        if (info != null) {
            info.reset();
        }
        bitmap = null;
    }

    protected void applyTransform(Paint paint, Matrix matrix) {
        if (info == null) return;

        paint.setAlpha(info.alpha);
        matrix.reset();
        // The group's own offset, scale and rotation are appended to a copy of the base shape's
        // matrix.
        matrix.set(super.matrix);

        // The box corners are mapped through the base matrix; the midpoint of the mapped top-left
        // and bottom-right is the pivot.
        float[] in = new float[8], out = new float[8];
        in[0] = 0;
        in[1] = 0;
        in[2] = super.width;
        in[3] = 0;
        in[4] = super.width;
        in[5] = super.height;
        in[6] = 0;
        in[7] = super.height;
        matrix.mapPoints(out, in);
        float cx = (out[0] + out[4]) / 2f;
        float cy = (out[1] + out[5]) / 2f;

        // The pivot is taken before the offset is added. With an identity base, a 200x100 box and
        // offsetX 50, scaling and rotation still turn about (100, 50).
        matrix.postTranslate(info.offsetX, info.offsetY);
        matrix.postScale(info.scaleX, info.scaleY, cx, cy);
        matrix.postRotate(info.rotation, cx, cy);
    }

    public synchronized void seekTo(long newTime) {
        long seekTime = useCenterTime ? (info.getStartTime() + info.getEndTime()) / 2 : newTime;

        if (info != null) {
            // The data is updated first so that scaleToFit lays out the children in their state at
            // this time.
            info.update(context, seekTime, setInfoTime, viewHeight);
        }
        valid = scaleToFit();
    }

    public void setTime(long time) {
        // Only the end time changes; getEndTime reads it back.
        if (info != null) info.setEndTime(time);
    }
}
