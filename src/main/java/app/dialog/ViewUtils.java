/*
 * Static Android helpers: screen metrics and pixel scaling, bitmap decoding, rotation, scaling,
 * blurring and saving, keyboard and system-bar probing, display text for times, durations and
 * counts, MD5 hex digests, press-feedback touch listeners, and launchers for settings, market,
 * browser, map and video player screens. initScreenMetrics fills the static screen fields and the
 * stored display; the width and height scaling helpers, the screen getters, isTallScreenNoNavBar
 * and getDisplayHeight all read them, so they return 0 (or throw, for getDisplayHeight) until it
 * has run. Image and video helpers chain together, for example decode a frame, scale it, rotate it
 * by metadata, then write it to the cache folder under a timestamped name. Many methods near the
 * end only forward to an earlier one under another name.
 */
package app.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.FloatRange;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.res.DrawableIds;
import app.api.AppConfig;
import app.geometry.Point2;
import app.media.util.BitmapIo;
import app.media.util.VideoCompressor;
import app.router.ActivityRoutes;

import cn.garmevio.imagecore.ImageProcessJni;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.media.AVUtils;
import com.elnenor.socialitylib.bean.appointmentinfo.MatchOppSexInfo;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.mine.EditPetList;
import com.elnenor.socialitylib.bean.mine.HotChatTopic;
import com.elnenor.socialitylib.bean.mine.JobsInfo;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.bean.mine.MineBaseInfo;
import com.elnenor.socialitylib.bean.mine.MineCatInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.mine.MineTagList;
import com.elnenor.socialitylib.bean.mine.TradeInfo;
import com.elnenor.socialitylib.bean.voicecall.MatchingPoolInfo;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.gaode.GaoDeMap;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;
import com.elnenor.tracker.PocoFaceTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ViewUtils {
    /**
     * Screen density from the real display metrics, set by initScreenMetrics; scaleDensity divides
     * by 2, so a density of 2.0 leaves sizes unchanged.
     */
    public static float density;
    public static float densityDpi;
    /**
     * The smaller of the real width and height, so the value stays the same in portrait and
     * landscape; it stays 0 until initScreenMetrics runs.
     */
    public static int screenShortSide;
    /**
     * Set to the same value as screenShortSide, so in landscape it holds the screen's height, not
     * its current width.
     */
    public static int screenWidth;
    /**
     * The larger of the real width and height; the height-scaling helpers divide it by
     * designHeight.
     */
    public static int screenLongSide;

    /**
     * Together with navBarPresent, a one-time cache for hasNotch: once this is true, later calls
     * return the stored answer whatever context they pass.
     */
    private static volatile boolean navBarChecked; //是否已经检查过
    private static volatile boolean navBarPresent; //检查结果
    /**
     * The default display stored by initScreenMetrics; getDisplayHeight dereferences it, so that
     * method throws before initialisation.
     */
    private static Display display;

    /**
     * Reference layout size in pixels: scaleToScreenWidth maps design widths onto screenShortSide
     * and the height helpers map design heights onto screenLongSide, e.g. 360 design px on a 1080
     * px short side becomes 540.
     */
    public static int designWidth = 720;
    public static int designHeight = 1280;
    /**
     * Lowercase digits used by bytesToHex, indexed by a 4-bit nibble value 0–15.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * readImageOrientation uses this list for media-store rows; it also excludes -1 explicitly, so
     * only 0, 90, 180 and 270 are adopted.
     */
    private static final List<Integer> VALID_ORIENTATIONS = Arrays.asList(0, 90, 180, 270, -1); // 有效的方向值
    /**
     * Takes the text after the last '/', cuts at its last '.', strips ? & = . : and appends
     * url.hashCode(); e.g. ".../img.png?x=1" gives "img" plus the hash, so two URLs with the same
     * file stem still get different keys. The hash can be negative, which puts a '-' in the key.
     */
    public static String buildCacheKey(String url) {
        int lastSlashIndex = url.lastIndexOf('/');
        String result;
        if (lastSlashIndex == -1) {
            result = url;
        } else {
            result = url.substring(lastSlashIndex + 1);
        }
        int dotIndex = result.lastIndexOf('.');
        if (dotIndex != -1) {
            result = result.substring(0, dotIndex);
        }
        return result.replace("?", "")
                     .replace("&", "")
                     .replace("=", "")
                     .replace(".", "")
                     .replace(":", "")
                     + url.hashCode();
    }

    /**
     * Root view height minus the bottom of the visible frame gives the space covered below the
     * app; isSoftInputShown treats any non-zero result as an open keyboard.
     */
    public static int getSoftInputHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int softInputHeight = activity.getWindow().getDecorView().getRootView().getHeight() - rect.bottom;
        // From API 20 the navigation bar also lies below the visible frame, so its height is taken
        // off to leave only the keyboard.
        if (Build.VERSION.SDK_INT >= 20) {
            softInputHeight -= ViewUtils.getNavigationBarHeightApi17(activity);
        }
        // The subtraction can go negative when the bar is measured as taller than the hidden area;
        // the result is clamped so callers never see a negative height.
        if (softInputHeight < 0) {
            AppLog.warn("EmotionKeyboard--Warning: value of softInputHeight is below zero!");
            softInputHeight = 0;
        }
        return softInputHeight;
    }

    /**
     * The same metrics object is filled twice: the usable height is read first, then
     * getRealMetrics (API 17) overwrites it with the full panel size. For example, a real height
     * of 2340 against a usable height of 2214 gives 126.
     */
    @TargetApi(17)
    public static int getNavigationBarHeightApi17(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //获取 Activity 可用显示范围的高度
        int usableHeight = metrics.heightPixels;
        //获取显示范围的实际高度
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // Equal heights, meaning nothing lies outside the usable area, give 0.
        if (realHeight > usableHeight){
            return realHeight - usableHeight;
        }
        return 0;
    }

    /**
     * A fixed 40 ms pulse through vibrate2.
     */
    public static void vibrateShort(Context context) {
        vibrate2(context, 40);
    }

    /**
     * The Vibrator service call needs the VIBRATE permission in the manifest, and this uses the
     * plain millisecond overload.
     */
    public static void vibrate2(Context context, int milliseconds) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

    /**
     * Vibrator semantics: pattern alternates off and on durations in ms; repeat is the index to
     * loop back to, or -1 to play once.
     */
    public static void vibratePattern(Context context, long[] pattern, int repeat) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, repeat);
    }

    /**
     * The context must be an Activity because of the cast. The alpha is applied together with
     * FLAG_DIM_BEHIND, and a call with exactly 1f clears that flag again, so restoring full
     * opacity also removes the dim. A null Float throws when it is unboxed.
     */
    public static void setWindowAlpha(Float alpha, Context context) {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha; // 0.0-1.0
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
        if (alpha == 1f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * The bounds height minus its bottom equals -bounds.top, the distance from the baseline up to
     * the top of the glyphs. The drawing helpers use it as the baseline y, so the tallest glyph
     * starts at row 0.
     */
    private static int getTextDescent(Paint paint, String content) {
        Rect bounds = new Rect();
        int length = content.length();
        paint.getTextBounds(content, 0, length, bounds);
        return bounds.height() - bounds.bottom;
    }

    /**
     * The tight height of these exact glyphs, not the font's line height; empty text or text made
     * only of spaces gives 0.
     */
    private static int getTextHeight(Paint paint, String content) {
        Rect bounds = new Rect();
        int length = content.length();
        paint.getTextBounds(content, 0, length, bounds);
        return bounds.height();
    }

    /**
     * Two-pass decode: the first pass reads only the size, the second decodes with inSampleSize =
     * longest side / maxSize, using integer division. BitmapFactory rounds the sample down to a
     * power of two, so 4000x3000 with maxSize 1024 gives 3, decodes at 2 and returns 2000x1500,
     * which is still larger than maxSize.
     */
    public static Bitmap decodeSampledBitmap(String filePath, int maxSize) {
        if (filePath == null && maxSize == 0) return null;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int maxDim = width > height ? width : height;
        // Images already within maxSize keep the default sample size of 1.
        if (maxDim > maxSize) {
            int inSampleSize = maxDim / maxSize;
            options.inSampleSize = inSampleSize;
        }
        // The bounds-only flag must be cleared, or the second decode also returns no pixels.
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filePath, options);

        String mimeType = options.outMimeType;
        // Only JPEG files, or files whose type the decoder could not report, are checked for an
        // EXIF rotation. The rotated copy replaces the reference, and the unrotated bitmap is not
        // recycled here.
        if (mimeType == null || mimeType.equals("image/jpeg")) {
            int rotation = readExifRotation(filePath);

            if (rotation != 0 && bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);

                bitmap = Bitmap.createBitmap(
                        bitmap,
                        0, 0,
                        bitmap.getWidth(), bitmap.getHeight(),
                        matrix,
                        false
                );
            }
        }
        return bitmap;
    }

    public static int readImageWidth(String imagePath) {
        // Returns element 0 of the array that FileUtils2.getImageSize gives for the path.
        return FileUtils2.getImageSize(imagePath)[0];
    }


    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Mirrored orientations, a missing or
     * non-numeric tag, a null path and any read error all give 0.
     */
    public static int readExifRotation(String filePath) {
        if (filePath == null) return 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            String orientStr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (orientStr != null && orientStr.length() > 0) {
                int orient = Integer.parseInt(orientStr);
                if (orient == ExifInterface.ORIENTATION_ROTATE_180) {
                    return 180;
                } else if (orient == ExifInterface.ORIENTATION_ROTATE_90) {
                    return 90;
                } else if (orient == ExifInterface.ORIENTATION_ROTATE_270) {
                    return 270;
                }
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * A full decode first tries BitmapIo.loadJpeg with the caller's sample size and falls back to
     * BitmapFactory with the same options. With consumeRotation, the pixels are turned upright,
     * the unrotated bitmap is recycled, and options.outWidth/outHeight are swapped for quarter
     * turns, so the caller sees the displayed size.
     */
    public static Bitmap decodeBitmapWithRotation(String filePath, BitmapFactory.Options options, boolean consumeRotation) {
        Bitmap bitmap = null;
        if (!options.inJustDecodeBounds) {
            bitmap = BitmapIo.loadJpeg(filePath, options.inSampleSize);
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        }
        if (consumeRotation) {
            String mimeType = options.outMimeType;
            // outMimeType is filled only by a BitmapFactory pass with these options. After a
            // successful native load it holds whatever an earlier pass left, and null is treated
            // like JPEG, so EXIF is still read.
            if (mimeType == null || mimeType.equals("image/jpeg")) {
                int rotation = readExifRotation(filePath);

                if (rotation != 0) {
                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(rotation);
                        Bitmap rotated = Bitmap.createBitmap(
                                bitmap,
                                0, 0,
                                bitmap.getWidth(), bitmap.getHeight(),
                                matrix,
                                false
                        );
                        bitmap.recycle();
                        bitmap = rotated;
                    }
                    // The swap also runs for a bounds-only call where no bitmap exists, so a
                    // 4000x3000 photo tagged 90 degrees reports 3000x4000.
                    if (rotation % 180 != 0) {
                        int outWidth = options.outWidth;
                        options.outWidth = options.outHeight;
                        options.outHeight = outWidth;
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * The trailing Z becomes " UTC" so that the pattern's zone field can parse it, e.g.
     * "yyyy-MM-ddTHH:mm:ssZ" text becomes "... UTC". Fractional seconds or numeric offsets do not
     * match. A parse failure is printed and 0 is returned, so 0 means unparsed. A null argument
     * throws.
     */
    public static long parseIsoDateTime(String isoUtcString) {
        isoUtcString = isoUtcString.replace("Z", " UTC");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z");
        long ms = 0L;
        try {
            ms = sdf.parse(isoUtcString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ms;
    }

    /**
     * Focus is requested first and then the input method is toggled. toggleSoftInput flips the
     * keyboard's state, so it hides a keyboard that is already open. A null view does nothing.
     */
    public static void showSoftInput(View editText) {
        if (editText != null) {
            editText.requestFocus();
            editText.setFocusable(true);
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                //如果输入法面板没打开，那么打开输入法面板
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    // 递归删除文件或目录
    public static boolean deleteFile(String path) {
        // Depth-first removal that stops at the first entry that cannot be deleted, returning
        // false and leaving the remaining entries in place; a path that does not exist also gives
        // false.
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // Children are removed before their directory because File.delete only removes empty
            // directories.
            for (int i = 0; i < children.length; i++) {
                if (!deleteFile(children[i].getPath())) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    public static RotateAnimation createSpinAnimation(int duration) {
        // A full turn about the view's centre, with a linear interpolator so speed stays constant
        // across repeats; it repeats forever, so the caller must cancel it or clear the view's
        // animation.
        RotateAnimation rotate = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        LinearInterpolator lir = new LinearInterpolator();
        rotate.setInterpolator(lir);
        rotate.setDuration(duration);//设置动画持续周期
        rotate.setRepeatCount(Animation.INFINITE);//设置重复次数
        rotate.setFillAfter(false);//动画执行完后是否停留在执行完的状态
        return rotate;
    }

    public static RotateAnimation createDefaultSpinAnimation() {
        // One full turn per second.
        return createSpinAnimation(1000);
    }

    public static AlphaAnimation createAlphaAnimation(float fromAlpha, float toAlpha, int duration) {
        // Because fillAfter is false, the view returns to its own alpha when the animation ends,
        // instead of keeping toAlpha.
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(duration);
        animation.setFillAfter(false);
        return animation;
    }

    public static Point2 getVideoSize(String videoPath) {
        // The video is probed twice, once for each dimension. On any failure the exception is
        // printed and the object comes back with only the fields set before the failure.
        Point2 size = new Point2();
        try {
            size.x = VideoCompressor.probeInfo(videoPath, false).width;
            size.y = VideoCompressor.probeInfo(videoPath, false).height;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static Bitmap copyViewDrawingCache(View view) {
        // The cache is destroyed and rebuilt so it reflects the view's current look, then copied
        // to ARGB_4444 (4 bits per channel, half the memory of ARGB_8888). The cache bitmap is
        // recycled once copied. The copy is null when the view produced no cache.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap source = view.getDrawingCache();
        Bitmap result = null;
        if (source != null) {
            result = source.copy(Bitmap.Config.ARGB_4444, false);
            source.recycle();
        }
        return result;
    }

    /** The view drawn into a bitmap of the caller's own, which it may show and recycle. */
    public static Bitmap captureView(View view) {
        // Needs a laid-out view: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap captureViewBitmap(View view) {
        // Returns the view's own drawing-cache bitmap rather than a copy, so the next
        // destroyDrawingCache on that view invalidates it; it can be null.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }


    public static Bitmap captureBlurredScreen(Context context, int blurRadius) {
        // The context must be an Activity. The decor view is invalidated, its drawing cache
        // captured, and ImageProcessJni.fakeGlass blurs that bitmap in place, so the returned
        // bitmap is the decor view's cache itself, blurred.
        Activity activity = (Activity) context;
        View decorView = activity.getWindow().getDecorView();
        decorView.invalidate();
        Bitmap bitmap = captureViewBitmap(decorView);
        if (bitmap != null) {
            ImageProcessJni.fakeGlass(bitmap, blurRadius);
        }
        return bitmap;
    }

    public static Bitmap blurBitmapCopy(Bitmap source, int radius) {
        // The source is left untouched: blurring runs on a mutable ARGB_8888 copy, and null comes
        // back when the copy cannot be made.
        Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, true);
        if (copy != null) {
            ImageProcessJni.fakeGlass(copy, radius);
        }
        return copy;
    }

    public static Bitmap blurBitmap(Context context, Bitmap overlay, float radius) {
        // RenderScript blur: input and output allocations wrap the two bitmaps, the intrinsic
        // writes into the output, and copyTo brings the pixels back into the returned bitmap.
        // Element.U8_4 expects 32-bit RGBA pixels, and the intrinsic accepts radii above 0 up to
        // 25.
        int width = overlay.getWidth();
        int height = overlay.getHeight();

        overlay = Bitmap.createScaledBitmap(overlay, width, height, false);

        Bitmap bitmap = Bitmap.createBitmap(overlay);

        RenderScript rs = RenderScript.create(context);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, overlay);
        Allocation tmpOut = Allocation.createFromBitmap(rs, bitmap);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(bitmap);

        return bitmap;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // Wrapping and then mutating gives the tint its own state, so other drawables loaded from
        // the same resource keep their colour. Callers must use the returned drawable, not the
        // argument.
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        wrapDrawable.mutate();
        DrawableCompat.setTint(wrapDrawable, color);
        return wrapDrawable;
    }

    public static void tintImageFilter(ImageView imageView, int color) {
        // SRC_IN keeps the drawable's alpha shape and replaces its colour. The filter goes
        // straight onto the current drawable, with no mutate call; null views or drawables are
        // ignored.
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static void setImageColorFilter(Context context, ImageView imgView, int color) {
        // The filter is set on the ImageView, so it also applies to drawables set on the view
        // later. The context is not read.
        if (imgView != null) {
            imgView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void tintImage(ImageView imageView, int color) {
        // The drawable is mutated before wrapping and given a single-colour tint list, so every
        // state shows the same colour; a view without a drawable throws NullPointerException.
        Drawable drawable = imageView.getDrawable();
        drawable.mutate();
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(color));
        imageView.setImageDrawable(wrapDrawable);
    }

    public static void tintBackground(View view, int color) {
        // Same steps as tintImage, applied to the view's background; a view with no background
        // throws.
        Drawable wrapDrawable;
        Drawable drawable = view.getBackground();
        drawable.mutate();
        wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(color));
        view.setBackground(wrapDrawable);
    }

    public static void setGradientColor(View view, int color) {
        // The background must be a GradientDrawable, or the cast throws ClassCastException;
        // setColor replaces its fill with a single colour.
        if (view != null) {
            GradientDrawable background = (GradientDrawable) view.getBackground();
            if (background != null) {
                background.setColor(color);
            }
        }
    }

    public static int blendColors(int color0, int color1, float ratio) {
        // Each colour becomes '#' plus its hex form for interpolateColor, which reads 8 digits, so
        // the colour needs an alpha of at least 0x10. For example, 0xFF000000 and 0xFFFFFFFF at
        // 0.5 give "#ff7f7f7f".
        return Color.parseColor(interpolateColor('#' + Integer.toHexString(color0), '#' + Integer.toHexString(color1), ratio));
    }

    protected static synchronized Uri insertImageToMediaStore(Context context, String imagePath) {
        // Builds a MediaStore row with seven columns. DATE_TAKEN is in milliseconds, while
        // DATE_MODIFIED and DATE_ADDED are in seconds, as MediaStore expects. ORIENTATION comes
        // from readExifRotation. Returns null when the file is missing or the insert throws. It is
        // synchronized on the class, so it never runs at the same time as scanMediaFile on another
        // thread.
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            return null;
        }
        ContentResolver crClone = context.getContentResolver();
        int rotation = readExifRotation(imagePath);
        long dateTaken = System.currentTimeMillis();
        long fileSize = imageFile.length();
        String fileName = imageFile.getName();

        ContentValues media = new ContentValues(7);
        media.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        media.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken / 1000);
        media.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken / 1000);
        media.put(MediaStore.Images.ImageColumns.DATA, imagePath);
        media.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        media.put(MediaStore.Images.ImageColumns.ORIENTATION, rotation);
        media.put(MediaStore.Images.ImageColumns.SIZE, fileSize);

        Uri result = null;
        try {
            if (crClone != null) {
                result = crClone.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static synchronized void scanMediaFile(Context context, String imagePath) {
        // Empty or null paths and missing files are ignored, and the Uri from the insert is
        // discarded.
        if(TextUtils.isEmpty(imagePath)) return;
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            insertImageToMediaStore(context, imagePath);
        }
    }

    public static int getDisplayHeight() {
        // Reads the display stored by initScreenMetrics. getMetrics, unlike getRealMetrics,
        // reports the area available to the app, so system decorations can be left out.
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static boolean isBlank(String value) {
        // Whitespace-only strings also count as blank.
        return value == null || value.trim().isEmpty();
    }

    public static boolean isExpired(int expiry, long timeMilli) {
        // Zero means "never stored" and counts as expired. Otherwise timeMilli is subtracted from
        // the current epoch seconds, so it must be in seconds: a value stored 1000 s ago with
        // expiry 600 gives true.
        if (timeMilli == 0) return true;
        long currentSeconds = System.currentTimeMillis() / 1000;
        int ago = (int) (currentSeconds - timeMilli);
        return ago > expiry;
    }


    private static String getNavigationGestureKey() {
        // Chooses the Settings key by Build.BRAND, ignoring case; brands not listed get the same
        // key as the first branch.
        String brand = Build.BRAND;

        String NAVIGATION_OLD = "navigationbar_is_min";
        String NAVIGATION_XIAOMI = "force_fsg_nav_bar";
        String NAVIGATION_GESTURE = "navigation_gesture_on";

        if (brand.equalsIgnoreCase("HUAWEI")) {
            return NAVIGATION_OLD;
        } else if (brand.equalsIgnoreCase("XIAOMI")) {
            return NAVIGATION_XIAOMI;
        } else if (brand.equalsIgnoreCase("VIVO") || brand.equalsIgnoreCase("OPPO")) {
            return NAVIGATION_GESTURE;
        }
        return NAVIGATION_OLD;
    }

    public static boolean isNavBarHidden(Context context) {
        // The setting is read from System below API 21, from Secure for the two brands matched in
        // getNavigationGestureKey's third branch, and from Global otherwise. Any value other than
        // 1, including a missing setting that defaults to 0, returns true.
        String rom_navbar_key = getNavigationGestureKey();
        int value;
        if (Build.VERSION.SDK_INT < 21) {
            value = Settings.System.getInt(context.getContentResolver(), rom_navbar_key, 0);
        } else {
            if (Build.BRAND.equalsIgnoreCase("VIVO") || Build.BRAND.equalsIgnoreCase("OPPO")) {
                value = Settings.Secure.getInt(context.getContentResolver(), rom_navbar_key, 0);
            } else {
                value = Settings.Global.getInt(context.getContentResolver(), rom_navbar_key, 0);
            }
        }
        return (value != 1);
    }

    public static void copyAssetToFile(Context context, String targetFilePath, String assetFileName) {
        // Overwrites the target with the asset in 1 KB chunks. The parent directory must already
        // exist. I/O errors are printed, not thrown, so a failed copy can leave a partial or empty
        // file.
        File targetFile = new File(targetFilePath);
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getAssets().open(assetFileName);
            fileOutputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public static boolean isChineseChar(char c) {
        // True for the CJK Unified, Compatibility and Extension A blocks and also for General
        // Punctuation, such as curly quotes and dashes. Supplementary ideographs reach this method
        // as surrogate halves and give false.
        boolean flag = false;
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);

        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
            flag = true;
        }

        return flag;

    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context){
        int statusHeight;
            // Reads the status_bar_height resource id from the framework's internal dimension
            // class by reflection, then resolves it to pixels for this context; any failure prints
            // the error and returns 0.
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
                statusHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
                statusHeight = 0;
            }
        return statusHeight;
    }


    public static boolean isMultiByteChar(char s) {
        // Encodes the single char in the platform charset and checks the byte count: 'a' gives 1
        // byte (false) and 'é' gives 2 bytes in UTF-8 (true).
        return (s + "").getBytes().length != 1;
    }

    //字符串 MD5
    public static String md5HexUtf8(String string) {
        MessageDigest messageDigest;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        byte[] hash = messageDigest.digest(string.getBytes(StandardCharsets.UTF_8));

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Integer.toHexString drops leading zeros, so 0x0a would become "a"; padding keeps
            // every byte at two digits.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    public static String md5HexLenient(String string) {
        // Uses the platform default charset. Any exception, including the one from a null string,
        // gives "".
        byte[] hash;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.update(string.getBytes());
            hash = messageDigest.digest();

            return bytesToHex(hash);
        } catch (Exception e) {
            return "";
        }
    }

    public static String bytesToHex(byte[] bytes) {
        // The high nibble comes first, so byte 0xAF becomes "af"; an empty array gives "".
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String md5HexOrEmpty(String string) {
        // Null or empty input gives "" without hashing. The bytes come from the default charset,
        // so the result matches md5HexUtf8 when that charset is UTF-8.
        if (TextUtils.isEmpty(string)) {
            return "";
        } else {
            try {
                byte[] md5Bytes = MessageDigest.getInstance("MD5").digest(string.getBytes());
                StringBuilder hexValue = new StringBuilder();
                int i = 0;
                int len = md5Bytes.length;
                while (i < len) {
                    byte val = md5Bytes[i];
                    int val2;
                    val2 = val & 0xFF;
                    String str = Integer.toHexString(val2);
                    if (str.length() == 1) {
                        str = "0" + str;
                    }
                    hexValue.append(str);
                    ++i;
                }
                return hexValue.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    public static String md5OfJoined(ArrayList<String> parts) {
        // The parts are joined with no separator, so ["ab","c"] and ["a","bc"] hash alike; an
        // empty list yields "" through md5HexOrEmpty.
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            temp.append(parts.get(i));
        }
        return md5HexOrEmpty(temp.toString());
    }

    //打开应用市场详情页
    public static void openMarketDetail(Context context, String packageName)
            throws Exception {
        // The market: URI needs an installed store app; when none handles it, startActivity's
        // ActivityNotFoundException reaches the caller through the throws clause. NEW_TASK lets a
        // non-Activity context start it.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(goToMarket);
    }

    // 数量超过一万时以“W”为单位显示
    public static String formatCount(int count) {
        // Counts from 10000 are divided by 10000 and shown with one decimal plus "W" (15000 gives
        // "1.5W", 99999 gives "10.0W"); smaller counts are shown as-is. String.format uses the
        // default locale, so the decimal separator can be a comma.
        return count >= 10000 ? String.format("%.1f", count / 10000.0F) + "W" : "" + count;
    }

    public static long parseClockSeconds(String time) {
        // Needs text with two colons: "01:02:03" gives 3600 + 120 + 3 = 3723. With fewer colons,
        // substring or parseInt throws.
        int firstIndex = time.indexOf(":");
        int secondIndex = time.indexOf(":", firstIndex + 1);
        return Integer.parseInt(time.substring(0, firstIndex)) * 60 * 60 +
                Integer.parseInt(time.substring(firstIndex + 1, secondIndex)) * 60 +
                Integer.parseInt(time.substring(secondIndex + 1));
    }

    public static Bitmap drawCenteredTextBitmap(float textSize, String text, int width, int height) {
        // The bitmap is width pixels wide and as tall as the text's tight bounds. Text is
        // ellipsized to the width, centred when it is narrower and left-aligned otherwise, with
        // the baseline at getTextDescent so glyph tops touch row 0. Text with zero-height bounds
        // makes createBitmap throw.
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.WHITE);
        textPaint.setFilterBitmap(true);
        textPaint.getFontMetricsInt();
        int textWidth = (int) textPaint.measureText(text);
        int textHeight = getTextHeight(textPaint, text);
        int descent = getTextDescent(textPaint, text);
        Bitmap target = Bitmap.createBitmap(width, textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        String processedText = TextUtils.ellipsize(text, textPaint, width, TextUtils.TruncateAt.END).toString();
        if (textWidth >= width) {
            canvas.drawText(processedText, 0.0F, descent, textPaint);
        } else {
            canvas.drawText(processedText, (width - textWidth) / 2.0F, descent, textPaint);
        }
        canvas.save();
        return target;
    }

    public static boolean isBindingRequired(Context context) {
        // Unless the user chose to skip binding, binding is required when no phone is bound or the
        // binding has expired.
        return !UserPrefs.isBindSkipped(context) && (TextUtils.isEmpty(UserPrefs.getBoundPhone(context)) || UserPrefs.isBindExpired(context));
    }

    public static String formatActiveTime(String secondsText) {
        // Empty text gives a fixed string and non-numeric text throws NumberFormatException.
        // Otherwise the largest whole unit wins: 7300 seconds has 0 days and 2 hours, so it shows
        // "2" plus the hour suffix. A positive value under a minute gives the fixed one-minute
        // text, and zero or negative gives another fixed text.
        if (TextUtils.isEmpty(secondsText)) {
            return "\u672a\u77e5\u65f6\u95f4";
        }
        int seconds = Integer.valueOf(secondsText);
        int minutes = seconds / 60;
        int hours = seconds / 3600;
        int days = seconds / 86400;
        if (seconds <= 0) {
            return "\u597d\u5de7\uff0c\u90fd\u5728\u7ebf";
        }
        if (days > 0) {
            return days + "\u5929\u524d\u6d3b\u8dc3";
        }
        if (hours > 0) {
            return hours + "\u5c0f\u65f6\u524d\u6d3b\u8dc3";
        }
        if (minutes > 0) {
            return minutes + "\u5206\u949f\u524d\u6d3b\u8dc3";
        }
        return "1\u5206\u949f\u524d\u6d3b\u8dc3";
    }

    public static void initScreenMetrics(Activity activity) {
        // Uses getRealMetrics, so system bars are included, and stores short and long sides
        // instead of width and height so the values do not swap on rotation. The display is kept
        // for getDisplayHeight.
        display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        screenShortSide = widthPixels < heightPixels ? widthPixels : heightPixels;
        screenWidth = screenShortSide;
        screenLongSide = widthPixels >= heightPixels ? widthPixels : heightPixels;
        density = metrics.density;
        densityDpi = metrics.densityDpi;
    }

    public static boolean isStandardFlavor() {
        // True unless AppConfig.appName is one of the three names listed.
        if (!AppConfig.appName.equals("jianpin_app_android") && !AppConfig.appName.equals("interphoto_android") && !AppConfig.appName.equals("art_camera_android")) {
            return true;
        }
        return false;
    }

    public static boolean isTwentyOneOrCamhomme() {
        // Same test as isTwentyOneOrCamhommeApp: true only for the two names listed.
        if (AppConfig.appName.equals("twenty_one_android") || AppConfig.appName.equals("camhomme_android")) {
            return true;
        }
        return false;
    }

    public static boolean isTwentyOneOrCamhommeApp() {
        return AppConfig.appName.equals("twenty_one_android") || AppConfig.appName.equals("camhomme_android");
    }

    public static boolean isGifPath(String filePath) {

        if(!TextUtils.isEmpty(filePath)){
            if(filePath.contains(".gif")||filePath.contains(".GIF")){
                return true;
            }
        }

        return false;
    }


    public static int maxAbs(byte[] buffer) {
        // Compares signed byte magnitudes, starting from element 0, so -128 becomes 128; an empty
        // array throws ArrayIndexOutOfBoundsException.
        int maxAbs = buffer[0];
        if (maxAbs < 0) {
            maxAbs = -maxAbs;
        }
        for (int i = 1; i < buffer.length; i++) {
            int abs = buffer[i];
            if (abs < 0) {
                abs = -abs;
            }
            maxAbs = (maxAbs < abs) ? abs : maxAbs;
        }
        return maxAbs;
    }


    public static int minAbs(byte[] buffer) {
        // Same scan as maxAbs but keeps the smallest magnitude; an empty array throws.
        int minAbs = buffer[0];
        if (minAbs < 0) {
            minAbs = -minAbs;
        }
        for (int i = 1; i < buffer.length; i++) {
            int abs = buffer[i];
            if (abs < 0) {
                abs = -abs;
            }
            minAbs = (minAbs > abs) ? abs : minAbs;
        }
        return minAbs;
    }

    // 根据16位PCM数据计算音量分贝值
    public static double calculateVolumeDb(byte[] buffer) {
        // Reads 16-bit little-endian samples as unsigned values and maps those at or above 32768
        // to 65535 - value, so -1 becomes 0. The sum is divided by twice the byte count, which is
        // a quarter of the mean: samples all of magnitude 400 give 10·log10(101) ≈ 20.0. An odd
        // byte count throws on the last pair.
        double sum = 0.0;
        for (int i = 0; i < buffer.length; i += 2) {
            int value = (buffer[i] & 0xff) + ((buffer[i + 1] & 0xff) << 8);
            if (value >= 32768) {
                value = 65535 - value;
            }
            sum += Math.abs(value);
        }
        return Math.log10(sum / buffer.length / 2.0 + 1.0) * 10.0;
    }

    //给tab_item添加触控效果(无透明处理)
    public static View.OnTouchListener createPressListener(@FloatRange(from = 0.0, to = 1.0) final float scale) {
        // On press, scales from 1 to scale over 100 ms. On release, cancel or outside, returns
        // from the current scale to 1 over 200 ms. Returning false leaves the event to the view,
        // so clicks still fire.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        AnimatorSet set = new AnimatorSet();
                        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, scale);
                        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, scale);
                        set.play(animatorScaleX).with(animatorScaleY);
                        set.setDuration(100);
                        set.start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        AnimatorSet set2 = new AnimatorSet();
                        ObjectAnimator animatorScaleX2 = ObjectAnimator.ofFloat(v, "scaleX", v.getScaleX(), 1.0f);
                        ObjectAnimator animatorScaleY2 = ObjectAnimator.ofFloat(v, "scaleY", v.getScaleY(), 1.0f);
                        set2.play(animatorScaleX2).with(animatorScaleY2);
                        set2.setDuration(200);
                        set2.start();
                        break;
                }
                return false;
            }
        };

    }

    public static View.OnTouchListener createDefaultPressListener() {
        return createPressListener(0.9f);
    }

    //给tab_item添加触控效果
    public static View.OnTouchListener createPressScaleListener(@FloatRange(from = 0.0, to = 1.0) final float scale) {
        // As createPressListener, but the alpha also falls to two thirds of scale: with 0.9 the
        // view fades to 0.6 while shrinking.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        AnimatorSet set = new AnimatorSet();
                        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, scale);
                        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, scale);
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 1.0f, scale * 2 / 3);
                        set.play(animatorScaleX).with(animatorScaleY).with(alpha);
                        set.setDuration(100);
                        set.start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        AnimatorSet set2 = new AnimatorSet();
                        ObjectAnimator animatorScaleX2 = ObjectAnimator.ofFloat(v, "scaleX", v.getScaleX(), 1.0f);
                        ObjectAnimator animatorScaleY2 = ObjectAnimator.ofFloat(v, "scaleY", v.getScaleY(), 1.0f);
                        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(), 1.0f);
                        set2.play(animatorScaleX2).with(animatorScaleY2).with(alpha2);
                        set2.setDuration(200);
                        set2.start();
                        break;
                }
                return false;
            }
        };
    }

    // 按下时半透明
    public static View.OnTouchListener createAlphaPressListener() {
        // Sets the alpha at once, with no animation: 0.5 while pressed and 1 on release; returns
        // false so click handling continues.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        v.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        };
    }

    public static ArrayList<String> getStoragePaths() {
        // The same four folders, in the same order, that ensureDirectories creates.
        ArrayList arrayList = new ArrayList();
        arrayList.add(getStorageRoot() + PathConfig.imageCachePath);
        arrayList.add(getStorageRoot() + PathConfig.localPath);
        arrayList.add(getStorageRoot() + PathConfig.videoDirPath);
        arrayList.add(getStorageRoot() + PathConfig.cachePath);
        return arrayList;
    }

    public static boolean isAppForeground(Context context) {
        // Only a process whose name equals the package name, meaning the app's main process, is
        // compared, and it must be at IMPORTANCE_FOREGROUND; a null process list gives false.
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static int readImageOrientation(Context context, String imagePath) {
        int rotation = 0;
        if (!imagePath.contains("://")) {
            // 普通文件路径转换为 file:/// 形式
            // Handle both cases: /storage/xxx and storage/xxx (without leading slash)
            String absolutePath = imagePath.startsWith("/") ? imagePath.substring(1) : imagePath;
            imagePath = "file:///" + absolutePath;
        }
        // content URIs read the media store's orientation column; a failed query, including one
        // with a null context, is logged and gives 0.
        if (imagePath.startsWith("content")) {
            Cursor cursor = null;
            try {
                String[] columns = { "orientation" };
                cursor = context.getContentResolver().query(Uri.parse(imagePath), columns, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int orientation = cursor.getInt(0);
                        // -1 is in VALID_ORIENTATIONS but excluded here, so it and any value
                        // outside 0/90/180/270 are logged and leave 0.
                        if (VALID_ORIENTATIONS.contains(orientation) && orientation != -1) {
                            rotation = orientation;
                        } else {
                            Log.w("ContentValues", "Unsupported orientation: " + orientation);
                        }
                    }
                }
            } catch (Exception e) {
                Log.w("ContentValues", "Could not get orientation of image from media store");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (imagePath.startsWith("file:///") && !imagePath.startsWith("file:///android_asset/")) {
            try {
                ExifInterface exifInterface = new ExifInterface(imagePath.substring(7));
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int exifToDegrees = 0;
                // Mirrored and transposed orientations are logged and give 0, like
                // ORIENTATION_NORMAL.
                if (orientation != ExifInterface.ORIENTATION_NORMAL && orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        exifToDegrees = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        exifToDegrees = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        exifToDegrees = 270;
                    } else {
                        Log.w("ContentValues", "Unsupported EXIF orientation: " + orientation);
                    }
                }
                rotation = exifToDegrees;
            } catch (Exception oe) {
                Log.w("ContentValues", "Could not get EXIF orientation of image");
            }
        }
        return rotation;
    }

    public static void openNotificationSettings(Activity activity) {
        // Chooses the intent by API level. O and later use the documented package extra. M to
        // N_MR1 use the "app_package" and "app_uid" extras. KitKat and everything else opens the
        // app-details screen, including API 21 and 22, which fall to the last branch. Any failure
        // shows a toast.
        NotificationManagerCompat manager = NotificationManagerCompat.from(activity.getApplication());
        manager.areNotificationsEnabled();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                activity.startActivity(intent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                //直接跳转到应用通知设置的代码：
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
                activity.startActivity(intent);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= 9) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= 8) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
                }
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            ToastUtils.show(activity, "请进入手机设置页面开启通知", Toast.LENGTH_LONG);
        }
    }

    /**
     * dip/dp转像素
     */
    public static int dipToPx(Context context, float dip) {
        if (context == null) {
            // Without a context, dip is cut to an int before doubling, so 1.5 gives 2. With a
            // context, the result rounds half up: 10 dp at density 2.75 gives 27.5 + 0.5, which is
            // 28.
            return (int) dip * 2;
        }
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        // Rounds half up: 45 px at density 3 gives 15.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dpValue) {
        // Uses the system resources' density, not a context's, so it works before any Activity
        // exists; 10.2 dp at density 3 gives 31.
        final float scale = android.content.res.Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean isWifiConnected(Context context) {
        // Only the active network's type is checked, not whether it is connected.
        if (context == null) {
            return false;
        }

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        return(activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isNetworkAvailable(Context context) {
        // isAvailable reports that the network could be used, which is weaker than being
        // connected.
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    public static int getNavigationBarHeight(Context context) {
        // getRealMetrics is called by reflection and the deprecated Display.getHeight of the app
        // area is subtracted. With a side bar in landscape, the heights match and the result is 0;
        // a failure prints the error and returns 0.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        int navigationBarHeight = 0;
        try {
            Method mGetRealMetrics = Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class);
            mGetRealMetrics.invoke(d, realDisplayMetrics);
            navigationBarHeight = realDisplayMetrics.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return navigationBarHeight;
    }
    public static boolean isStringNullOrEmpty(String string) {
        // Also treats the four-letter text "null", as produced when a null is converted to a
        // string, as empty.
        return TextUtils.isEmpty(string) || string.equals("null");
    }

    public static String getFileProviderAuthority(Context context) {
        // Must match the authority declared for the FileProvider in the manifest, or URIs built
        // with it fail to resolve.
        return context.getPackageName() + ".sociality.fileprovider";
    }


    public static void hideKeyboard(Activity context) {
        // peekDecorView returns null instead of creating the decor view, so nothing happens before
        // the window has content.
        if (context != null) {
            View view = context.getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


    public static void hideKeyboard(Context context) {
        // The context is cast to Activity, so any other context throws ClassCastException;
        // Activity references with a static type of Context come here rather than to the Activity
        // overload.
        if (context != null) {
            Activity activity = (Activity) context;
            View view = activity.getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static boolean isSoftInputShown(Activity activity) {
        // True whenever getSoftInputHeight is non-zero, so a navigation bar that is measured
        // wrongly also counts.
        return ViewUtils.getSoftInputHeight(activity) != 0;
    }

    /**
     * 将图片存入缓存文件
     *
     * @param bitmap 要存储图片的bitmap对象
     * @return 存储文件的路径
     */
    public static String saveBitmapToCacheFile(Bitmap bitmap) {
        // The name is a second-resolution timestamp plus a random number from 0 to 9999, with a
        // .jpg extension; the image is written with BitmapIo.savePng at 90. Two saves in the same
        // second can collide if they draw the same number. Returns the path when the writer
        // returns 0, otherwise null.
        String rootPath = getStorageRoot();
        String cachePath = rootPath + PathConfig.cachePath;
        File saveDir = new File(cachePath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        Date date = new Date();
        String photoName = sdf.format(date) + String.format("%d", (int) (Math.random() * 10000.0));
        photoName += ".jpg";
        String savePath = cachePath + "/" + photoName;
        int i = BitmapIo.savePng(bitmap, 90, savePath);
        if (i == 0) {
            return savePath;
        } else {
            return null;
        }
    }


    public static Bitmap drawUserBadgeBitmap(Context context, MatchingPoolInfo.MatchUserInfo userInfo, float textSize, int width, int height) {
        // Draws the nickname followed by square icons, each textHeight wide with 4 px gaps: a
        // gender icon always, a verified icon when authenticate_status is 1, and a VIP icon when
        // is_vip is 1, which also turns the text gold. Null context or user gives null.
        if (context == null || userInfo == null) {
            return null;
        }
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.WHITE);
        textPaint.setFilterBitmap(true);
        String nickName = userInfo.user_nickname;
        int textWidth = (int) textPaint.measureText(nickName);
        int textHeight = getTextHeight(textPaint, nickName);
        int descent = getTextDescent(textPaint, nickName);
        // Extra width is one icon plus its gap, plus an icon and gap for each flag. With
        // textHeight 20 and both flags this is 24 + 24 + 24 = 72.
        int extraWidth = textHeight + 4;
        if (1 == userInfo.authenticate_status) {
            extraWidth += 4;
            extraWidth += textHeight;
        }

        if (1 == userInfo.is_vip) {
            extraWidth += 4;
            extraWidth += textHeight;
            textPaint.setColor(Color.parseColor("#f7b500"));
        }
        int maxTextWidth = width - extraWidth;
        int totalWidth = textWidth + extraWidth;

        // Empty names have zero-height bounds; the bitmap and icons then use 10 px, while the
        // widths above were already computed with 0.
        if (textHeight == 0) textHeight = 10;

        Bitmap target = Bitmap.createBitmap(width, textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        int bitmapPosX;//图片起始x
        TextUtils.TruncateAt where = TextUtils.TruncateAt.END;
        // The name is ellipsized to the width left after the icons, so the badges always fit.
        String processedText = TextUtils.ellipsize(nickName, textPaint, (float) maxTextWidth, where).toString();
        int ellWidth = (int) textPaint.measureText(processedText);

        // Worked case: width 300, text 150, extra 72 gives 222, so the text is centred at offset
        // 39 and the icons start at 39 + 150 + 4 = 193, 217 and 241, ending at 261.
        if (totalWidth >= width) {
            // 超出宽度，左对齐
            canvas.drawText(processedText, 0.0F, descent, textPaint);
            bitmapPosX = ellWidth;
        } else {
            // 居中对齐
            float offset = (width - totalWidth) / 2.0F;
            canvas.drawText(processedText, offset, descent, textPaint);
            bitmapPosX = (int) (offset + ellWidth);
        }
        //整个间隔区域
        bitmapPosX += 4;

        if (1 == userInfo.user_gender) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.genderOneIcon);
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), new RectF(bitmapPosX, 0, bitmapPosX + textHeight, textHeight), textPaint);

        } else {

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.genderOtherIcon);
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), new RectF(bitmapPosX, 0, bitmapPosX + textHeight, textHeight), textPaint);
        }
        int iconStep = textHeight + 4;
        bitmapPosX += iconStep;

        if (1 == userInfo.authenticate_status) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.authenticatedIcon);
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), new RectF(bitmapPosX, 0, bitmapPosX + textHeight, textHeight), textPaint);
            bitmapPosX += iconStep;
        }
        if (1 == userInfo.is_vip) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.vipIcon);
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), new RectF(bitmapPosX, 0, bitmapPosX + textHeight, textHeight), textPaint);
        }
        canvas.save();
        return target;
    }

    /**
     * 判断字符串是否全为数字
     **/
    public static boolean isAllDigits(String text) {
        // Java's \d matches only ASCII 0–9, so full-width or other digits fail; null and "" give
        // false.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String pattern = "^\\d+$";
        Pattern p = Pattern.compile(pattern);
        Matcher properties_m = p.matcher(text);
        return properties_m.matches();

    }

    public static boolean isTallScreenNoNavBar(Context context) {
        float height, width, rate;
        // Reads the static screen sides; before initScreenMetrics both are 0, the ratio is NaN,
        // and the test is false. A 2340x1080 screen gives 2.17, above 1.7.
        height = (float) getScreenLongSide();
        width = (float) getScreenShortSide();
        rate = height / width;
        Log.i("ScreenRatio", "height->" + height);
        Log.i("ScreenRatio", "wid->" + width);
        Log.i("ScreenRatio", "rate->" + rate);
        if (rate > 1.7 && getNavigationBarHeight(context) <= 0) {
            return true;
        } else {
            return false;

        }
    }

    public static boolean hasNotch(Context context) {
        // Despite the name, the test is the aspect ratio of the real screen size, at least 1.97 in
        // either orientation: 2160x1080 (2.0) is true and 1920x1080 (1.78) is false. The result,
        // including the false below Lollipop, is cached in the two static flags.
        if (navBarChecked){
            return navBarPresent;
        }
        navBarChecked = true;
        navBarPresent = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false; // 不支持的设备
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);

            int screenWidth = point.x;
            int screenHeight = point.y;
            // 通过长宽比例来判断是否有刘海屏
            if (screenWidth < screenHeight ? screenHeight / (float) screenWidth >= 1.97F : screenWidth / (float) screenHeight >= 1.97F) {
                navBarPresent = true;
            }
        }
        return navBarPresent;
    }

    public static int applyAlpha(int color, float alpha)
    {
        if (color == 0){
            return 0;
        }
        if (alpha < 0){
            alpha = 0;
        }
        if (alpha > 1){
            alpha = 1;
        }
        return Color.argb((int)(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }


    public static int scaleDensity(int size){
        // Treats design values as 2x pixels: 10 at density 3 gives 15, and at 1.5 gives 7. Size 1
        // never drops to 0, so hairlines survive; before initialisation, density is 0 and other
        // sizes give 0.
        int scaled = (int) (size * density / 2.0);
        if(size == 1 && scaled == 0) {
            scaled = 1;
        }
        return scaled;
    }
    /**
     * 以设计图像宽作为适配，适用有固定宽的view
     */
    public static int scaleToScreenWidth(int size){
        // Integer scaling by screenShortSide / 720: 100 on a 1080 px short side gives 150; size 1
        // is kept at 1 at least.
        int scaled = ((size * screenShortSide) / (designWidth));
        if(size==1 && scaled == 0) {
            scaled = 1;
        }
        return scaled;
    }


    /**
     * Expects "#AARRGGBB": four two-digit channels at offsets 1, 3, 5 and 7. Each channel moves
     * linearly by fraction, truncating toward zero; #ff000000 to #ff0000ff at 0.25 gives blue 63,
     * which is "#ff00003f". Fractions outside 0–1 can push channels outside 0–255.
     */
    public static String interpolateColor(String colorA, String colorB, float fraction) {
        // 提取ARGB分量
        int colorA_RGB =  Integer.parseInt(colorA.substring(1, 3), 16);
        int colorA_RRGB = Integer.parseInt(colorA.substring(3, 5), 16);
        int colorA_RRRGB = Integer.parseInt(colorA.substring(5, 7), 16);
        int colorA_RRRRGB = Integer.parseInt(colorA.substring(7), 16);

        int colorB_RGB =  Integer.parseInt(colorB.substring(1, 3), 16);
        int colorB_RRGB = Integer.parseInt(colorB.substring(3, 5), 16);
        int colorB_RRRGB = Integer.parseInt(colorB.substring(5, 7), 16);
        int colorB_RRRRGB = Integer.parseInt(colorB.substring(7), 16);

        // 计算差值并插值
        int difference_ARGB1 = colorB_RGB - colorA_RGB;
        int difference_ARGB2 = colorB_RRGB - colorA_RRGB;
        int difference_ARGB3 = colorB_RRRGB - colorA_RRRGB;
        int difference_ARGB4 = colorB_RRRRGB - colorA_RRRRGB;

        int interpolatedColor_AR = (int) (colorA_RGB + (difference_ARGB1 * fraction));
        int interpolatedColor_RGB = (int) (colorA_RRGB + (difference_ARGB2 * fraction));
        int interpolatedColor_RRGB = (int) (colorA_RRRGB + (difference_ARGB3 * fraction));
        int interpolatedColor_RRRGB = (int) (colorA_RRRRGB + (difference_ARGB4 * fraction));

        // 构建插值后的颜色字符串
        String interpolatedColor = "#" + toHex(interpolatedColor_AR) + toHex(interpolatedColor_RGB)
                + toHex(interpolatedColor_RRGB) + toHex(interpolatedColor_RRRGB);
        return interpolatedColor;
    }

    public static String toHex(int value) {
        // Pads single digits to two ("f" becomes "0f"); negative values come out as eight hex
        // digits from two's complement.
        String hex = Integer.toHexString(value);
        if (hex.length() == 1) {
            hex = "0" + hex;  // 如果十六进制值只有一位，则在前面补0
        }
        return hex;
    }

    public static boolean handleAuthError(int code) {
        // Only 401 and 403 are handled: an EventMessage with code 8005 and no payload goes to the
        // SocialCenterManager singleton, and true tells the caller the code was taken.
        if (code == 401 || code == 403) {
            SocialCenterManager.getInstance().handleEvent(new EventMessage<>(null, 8005));
            return true;
        }
        return false;
    }

    public static int getScreenLongSide() {
        // Zero until initScreenMetrics runs.
        return screenLongSide;
    }
    public static int getScreenShortSide() {
        return screenShortSide;
    }

    public static String getStorageRoot(){
        // Every storage path in this class is built as this value followed by a PathConfig path.
        return "";
    }

    public static void ensureDirectories()
    {
        // Creates the four folders listed by getStoragePaths through FileUtils2.makeDirs.
        String rootPath = getStorageRoot();
        String imagePath = rootPath + PathConfig.imageCachePath;
        FileUtils2.makeDirs(imagePath);
        String localPath = rootPath + PathConfig.localPath;
        FileUtils2.makeDirs(localPath);
        String videoPath = rootPath + PathConfig.videoDirPath;
        FileUtils2.makeDirs(videoPath);
        String cachePath = rootPath + PathConfig.cachePath;
        FileUtils2.makeDirs(cachePath);
    }


    public static void ensureStorageDir()
    {
        // mkdirs also creates any missing parent folders of PathConfig.appDataPath.
        File storageDir = new File(PathConfig.appDataPath);
        if (!storageDir.exists())
            storageDir.mkdirs();
    }

    public static ArrayList<String> readContactPhones(Context context) {
        // For each raw contact id, queries that contact's data rows and keeps the last phone-type
        // value, so a contact with several numbers contributes one, and a contact with none adds
        // null. Without the contacts permission, or on any other failure, the error is printed and
        // the numbers gathered so far are returned.
        ContentResolver resolver = context.getContentResolver();
        ArrayList<String> contactList = new ArrayList<>();
        try {
            Cursor rawContactsCursor = resolver.query(Uri.parse("content://com.android.contacts/raw_contacts"), new String[]{"contact_id"}, null, null, null);
            if (rawContactsCursor != null) {
                while (rawContactsCursor.moveToNext()) {
                    String id = rawContactsCursor.getString(0);
                    if (!TextUtils.isEmpty(id)) {
                        Cursor dataCursor = resolver.query(Uri.parse("content://com.android.contacts/raw_contacts/" + id + "/data"), new String[]{"data1", "mimetype"}, "raw_contact_id=?", new String[]{id}, null);
                        if (dataCursor != null) {
                            String phoneNumber = null;
                            while (dataCursor.moveToNext()) {
                                String data = dataCursor.getString(0);
                                String mimetype = dataCursor.getString(1);
                                if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {
                                    phoneNumber = data;
                                }
                            }
                            contactList.add(phoneNumber);
                            dataCursor.close();
                        }
                    }
                }
                rawContactsCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactList;
    }

    public static String copyFile(String sourcePath, String outPath) throws Exception {
        // Null paths or a missing source give null. The parent of outPath (everything before the
        // last '/', char 47) is created when needed, and null is returned if that fails. Existing
        // targets are overwritten in 10 KB chunks; read and write errors reach the caller.
        if (sourcePath == null || outPath == null) {
            return null;
        } else {
            File from = new File(sourcePath);
            if (!from.exists()) {
                return null;
            } else {
                int slashPos = outPath.lastIndexOf(47);
                if (slashPos != -1) {
                    File to = new File(outPath.substring(0, slashPos));
                    if (!to.exists() && !to.mkdirs()) {
                        return null;
                    }
                }
                FileInputStream inputStream = new FileInputStream(from);
                FileOutputStream outputStream = new FileOutputStream(outPath);
                byte[] buf = new byte[10240];
                while (true) {
                    int read = inputStream.read(buf, 0, 10240);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buf, 0, read);
                }
                outputStream.close();
                inputStream.close();
                return outPath;
            }
        }
    }

    public static boolean hasFace(Context context, String path) {
        // The whole file is decoded at full size and passed to the face tracker singleton; the
        // bitmap is recycled afterwards. A file that fails to decode gives a null bitmap, which
        // leads to an exception.
        Bitmap bit = BitmapFactory.decodeFile(path);
        boolean isFace = PocoFaceTracker.getInstance().trackFacesForSocial(bit);
        bit.recycle();
        return isFace;
    }

    public static String saveVideoFirstFrame(String path){
        // Decodes frame 0, shrinks it so the long side is 2048 only when it is larger, turns it by
        // the video's rotation metadata, and saves it as JPEG in the cache folder. rotateBitmap
        // recycles its input when it makes a new bitmap; the explicit recycles cover the rest.
        // null is returned when any step throws.
        Bitmap bitmap;
        Bitmap rotated;
        String imgPath = null;
        try {
            long start = System.currentTimeMillis();
            bitmap = AVUtils.avDecodeOneFrame(path, 0);
            int computedRotation = VideoCompressor.probeInfo(path, false).videoRotation;
            rotated = rotateBitmap(scaleBitmapToFitDefault(bitmap, 2048, true), computedRotation);
            imgPath = saveBitmapWithTimestamp(rotated);
            bitmap.recycle();
            rotated.recycle();
            Log.i("getFirstFramePath", "time:" + (System.currentTimeMillis() - start));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imgPath;
    }

    public static String saveVideoFrame(String path)
    {
        Bitmap bitmap,rotated;
        String imgPath = null;
        try {
            long start = System.currentTimeMillis();
            bitmap = AVUtils.avDecodeOneFrame(path, 0);

            int computedRotation = VideoCompressor.probeInfo(path,false).videoRotation;
            rotated = rotateBitmap(bitmap, computedRotation);
            imgPath = saveBitmapWithTimestamp(rotated);
            bitmap.recycle();
            rotated.recycle();

            Log.i("time", "time:" + (System.currentTimeMillis() - start));
            return imgPath;
        } catch (Exception ex) {
            ex.printStackTrace();
            return imgPath;
        }
    }


    public static String createTimestampString() {
        // A second-resolution timestamp followed by an unpadded random number from 0 to 9999, e.g.
        // the timestamp plus "42"; the same naming as the cache savers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        return sdf.format(new Date()) + String.format("%d", (int) (Math.random() * 10000.0));
    }

    public static String saveBitmapWithTimestamp(Bitmap bitmap) {
        // The same naming and folder as saveBitmapToCacheFile, but written with BitmapIo.saveJpeg
        // at quality 90; null when the writer reports a non-zero result.
        String rootPath = getStorageRoot();
        String cachePath = rootPath + PathConfig.cachePath;
        File saveDir = new File(cachePath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String photoName = sdf.format(new Date()) + String.format("%d", (int) (Math.random() * 10000.0));
        photoName += ".jpg";
        String savePath = cachePath + "/" + photoName;
        int i = BitmapIo.saveJpeg(bitmap, 90, savePath);
        if (i == 0) {
            return savePath;
        } else {
            return null;
        }
    }

    public static String saveJpegToAlbumDir(Bitmap bitmap) {
        // Names the file by the current millisecond and writes it with ImageUtils.WriteJpg at
        // quality 95 under PathConfig.avatarCachePath; null when the writer does not return 0.
        String rootPath = getStorageRoot();
        String avatarPath = rootPath + PathConfig.avatarCachePath;
        File photoDir = new File(avatarPath);
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        String sdf = System.currentTimeMillis() + "";
        String path = avatarPath + "/" + sdf + ".jpg";
        return ImageUtils.WriteJpg(bitmap, 95, path) == 0 ? path : null;
    }

    public static byte[] toJpegBytes(Bitmap bitmap) {
        // Compresses the whole bitmap to JPEG at quality 100 in memory; the bitmap is left as it
        // was.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public static boolean isActivityAlive(Context context) {
        // Only Activity contexts can be alive; a finishing Activity that is not yet destroyed
        // still counts.
        return context != null && context instanceof Activity && !((Activity) context).isDestroyed();
    }

    public static Point2 getMediaSize(Context context, String path, int type) {
        // Type 1 reads the image bounds without decoding pixels and swaps them when
        // readImageOrientation reports 90 or 270. Type 2 probes the video twice. Other types and a
        // null path return the object untouched. A null context still works for plain file paths,
        // because they take the EXIF branch.
        Point2 size = new Point2();
        if (path == null) {
            return size;
        }
        try {
            if (type == 1) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                size.x = options.outWidth;
                size.y = options.outHeight;
                if (readImageOrientation(context, path) % 180 != 0) {
                    int width = size.x;
                    size.x = size.y;
                    size.y = width;
                }
            } else if (type == 2) {
                size.x = VideoCompressor.probeInfo(path, false).width;
                size.y = VideoCompressor.probeInfo(path, false).height;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    // 图片尺寸限制在约 2500x2500 像素总量以内
    public static Point2 getLimitedImageSize(Context context, String imagePath) {
        // Aims for an area of 6.25e6, which is 2500 squared. Near-square images (ratio 0.8–1.3)
        // get 2500x2500. Otherwise the short side is capped at 2500 and the long side is the area
        // divided by it: 4000x2000 keeps height 2000 and gets width 3125.
        Point2 size = getMediaSize(context, imagePath, 1);
        int width = size.x;
        int height = size.y;
        float ratio = width * 1.0F / height;
        if (ratio > 0.8F && ratio < 1.3F) {
            size.y = 2500;
            size.x = 2500;
        } else if (width > height) {
            if (height > 2500) {
                size.y = 2500;
            }
            size.x = (int) (6.25E06F / size.y);
        } else {
            if (width > 2500) {
                size.x = 2500;
            }
            size.y = (int) (6.25E06F / size.x);
        }
        return size;
    }

    public static void openMap(Context context, OpusDetailInfo.LocationBean bean) {
        // Starts the map activity with latitude and longitude converted by Double.valueOf plus two
        // text extras; a null bean does nothing.
        if (bean == null) {
            return;
        }
        Intent intent = new Intent(context, GaoDeMap.class);
        intent.putExtra("getLatitude", Double.valueOf(bean.latitude));
        intent.putExtra("getLongitude", Double.valueOf(bean.longitude));
        intent.putExtra("getBuildingName", bean.loca_summary);
        intent.putExtra("getAddress", bean.loca_description);
        context.startActivity(intent);
    }

    public static String formatTimeAgo(long seconds) {
        // Both times are formatted to second precision and parsed back, which drops milliseconds.
        // One day or more shows a month-and-day date; otherwise hours, then minutes, with 0
        // minutes shown as 1. For example, 5400 s ago gives "1" plus the hour suffix; parse errors
        // give "".
        Date now = new Date();
        String nowText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
        long timeMillis = seconds * 1000L;
        String timeText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeMillis));
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diff;
        long days;
        try {
            Date nowDate = format.parse(nowText);
            Date timeDate = format.parse(timeText);
            diff = nowDate.getTime() - timeDate.getTime();
            days = diff / 86400000L;
        } catch (Exception e) {
            return "";
        }
        long rest = diff - 86400000L * days;
        try {
            long hours = rest / 3600000L;
            long minutes = (rest - 3600000L * hours) / 60000L;
            if (days >= 1L) {
                return new SimpleDateFormat("MM\u6708dd\u65e5").format(new Date(timeMillis));
            }
            if (hours > 0L) {
                return hours + "\u5c0f\u65f6\u524d";
            }
            return (minutes == 0L ? 1L : minutes) + "\u5206\u949f\u524d";
        } catch (Exception e) {
        }
        return "";
    }

    public static String getMimeType(String url) {
        if (!isBlank(url)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension == null) {
                return "file/*";
            }
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType != null && !mimeType.isEmpty()) {
                return mimeType;
            }
        }
        return "file/*";
    }

    public static void openBrowser(Context context, String url) {
        // resolveActivity checks for a handler first, so a chooser is shown only when one exists;
        // otherwise a toast is shown instead of letting startActivity throw.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, "\u8bf7\u9009\u62e9\u6d4f\u89c8\u5668"));
        } else {
            ToastUtils.show(context, "\u8bf7\u5148\u4e0b\u8f7d\u6d4f\u89c8\u5668", Toast.LENGTH_SHORT);
        }
    }

    public static JSONObject appendAuthParams(JSONObject params, Context context) {
        // Adds user_id and access_token only when both are non-empty. The same object is changed
        // and returned, and JSON errors are printed.
        try {
            String userId = UserPrefs.getUserId(context);
            String accessToken = UserPrefs.getToken(context);
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken)) {
                params.put("user_id", userId);
                params.put("access_token", accessToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public static String formatPublishTime(int seconds) {
        // Seconds elapsed since publishing. 86400–172799 gives the fixed one-day word,
        // 172800–259199 the fixed two-day word, and longer gives a count plus the day suffix.
        // Below a day it gives hours, minutes or, under 60, seconds; 0 or less gives the fixed
        // just-published text.
        int minutes = seconds / 60;
        int hours = seconds / 3600;
        int days = seconds / 86400;
        if (seconds <= 0) {
            return "\u521a\u521a\u53d1\u5e03";
        }
        if (days > 0) {
            if (days == 1) {
                return "\u6628\u5929";
            }
            if (days == 2) {
                return "\u524d\u5929";
            }
            return days + "\u5929\u524d";
        }
        if (hours > 0) {
            return hours + "\u5c0f\u65f6\u524d";
        }
        if (minutes > 0) {
            return minutes + "\u5206\u949f\u524d";
        }
        return seconds + "\u79d2\u524d";
    }

    public static String formatPublishTimeIn24h(int seconds) {
        // Same ladder as formatPublishTime, but any span of a day or more gives the single 24-hour
        // text.
        int minutes = seconds / 60;
        int hours = seconds / 3600;
        int days = seconds / 86400;
        if (seconds <= 0) {
            return "\u521a\u521a\u53d1\u5e03";
        }
        if (days > 0) {
            return "24\u5c0f\u65f6\u524d";
        }
        if (hours > 0) {
            return hours + "\u5c0f\u65f6\u524d";
        }
        if (minutes > 0) {
            return minutes + "\u5206\u949f\u524d";
        }
        return seconds + "\u79d2\u524d";
    }

    public static String formatMessageTime(int seconds) {
        // Elapsed time is checked first: under an hour gives minutes (30 s gives "0" plus the
        // suffix), and under 24 hours gives hours, even across midnight. Only then does the
        // calendar-day difference choose the one- or two-day prefix with HH:mm, or a full date
        // with the year when the years differ. The first "dd" pattern is always replaced before
        // use.
        SimpleDateFormat format = new SimpleDateFormat("dd");
        long time = seconds * 1000L;
        long now = System.currentTimeMillis();
        long elapsedSeconds = (now - time) / 1000L;
        long elapsedMinutes = elapsedSeconds / 60L;
        long elapsedHours = elapsedMinutes / 60L;
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(time);
        timeCalendar.set(Calendar.HOUR_OF_DAY, 0);
        timeCalendar.set(Calendar.MINUTE, 0);
        timeCalendar.set(Calendar.SECOND, 0);
        long timeDayStart = timeCalendar.getTimeInMillis();
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(now);
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nowCalendar.set(Calendar.MINUTE, 0);
        nowCalendar.set(Calendar.SECOND, 0);
        int dayDiff = Integer.parseInt(String.valueOf((nowCalendar.getTimeInMillis() - timeDayStart) / 86400000L));
        format.applyPattern("yyyy\u5e74");
        String timeYear = format.format(new Date(time));
        String nowYear = format.format(new Date(now));
        String result;
        if (elapsedSeconds < 3600L) {
            result = elapsedMinutes + "\u5206\u949f\u524d";
        } else if (elapsedSeconds < 86400L) {
            result = elapsedHours + "\u5c0f\u65f6\u524d";
        } else if (dayDiff == 1) {
            format.applyPattern("HH:mm");
            result = "\u6628\u5929 " + format.format(new Date(time));
        } else if (dayDiff == 2) {
            format.applyPattern("HH:mm");
            result = "\u524d\u5929 " + format.format(new Date(time));
        } else {
            if (!timeYear.equals(nowYear)) {
                format.applyPattern("yyyy\u5e74MM\u6708dd\u65e5");
            } else {
                format.applyPattern("MM\u6708dd\u65e5");
            }
            result = format.format(new Date(time));
        }
        return result;
    }

    public static int parseHexColor(String colorText) {
        // Strips '#' and "0x", parses the rest as hex and ORs in full alpha, so "#80112233" comes
        // out opaque; empty text gives 0 and non-hex text throws NumberFormatException.
        return !TextUtils.isEmpty(colorText)
                ? (int) Long.parseLong(colorText.replace("#", "").replace("0x", "").trim(), 16) | 0xff000000 : 0;
    }

    // 计算资料完善度，满分 100
    public static float getProfileCompleteness(MineInfo info) {
        // A null displayConfig or infoPerfectDisplay set gives 100. Otherwise images give 10 when
        // the first is an icon and more follow, or 5 when any exist. Each of 18 further checks
        // adds 5 (16 profile fields, tags and topics), so the total tops out at 100. user_info
        // must be non-null.
        MineInfo.DisplayConfig displayConfig = info.displayConfig;
        float score;
        if (displayConfig != null && !displayConfig.infoPerfectDisplay) {
            ArrayList<MediaData> mediaImages = info.media_images;
            if (mediaImages != null && mediaImages.size() > 0) {
                if (info.media_images.get(0).is_icon == 1 && info.media_images.size() > 1) {
                    score = 10.0F;
                } else {
                    score = 5.0F;
                }
            } else {
                score = 0.0F;
            }
            MineBaseInfo userInfo = info.user_info;
            if (!TextUtils.isEmpty(userInfo.nickname)) {
                score += 5.0F;
            }
            if (!TextUtils.isEmpty(userInfo.birthday_year) && !TextUtils.isEmpty(userInfo.birthday_month)) {
                score += 5.0F;
            }
            if (!TextUtils.isEmpty(userInfo.location_name)) {
                score += 5.0F;
            }
            TradeInfo trade = userInfo.trade;
            if (trade != null && !TextUtils.isEmpty(trade.trade_name)) {
                score += 5.0F;
            }
            JobsInfo jobs = userInfo.jobs;
            if (jobs != null && !TextUtils.isEmpty(jobs.jobs_name)) {
                score += 5.0F;
            }
            if (!TextUtils.isEmpty(userInfo.company)) {
                score += 5.0F;
            }
            if (!TextUtils.isEmpty(userInfo.edu_level)) {
                score += 5.0F;
            }
            if (!TextUtils.isEmpty(userInfo.school)) {
                score += 5.0F;
            }
            if (!TextUtils.isEmpty(userInfo.stature)) {
                score += 5.0F;
            }
            if (!TextUtils.isEmpty(userInfo.body_stamp_name)) {
                score += 5.0F;
            }
            if (!TextUtils.isEmpty(userInfo.monthly_grade_name)) {
                score += 5.0F;
            }
            if (!TextUtils.isEmpty(userInfo.emotion_name)) {
                score += 5.0F;
            }
            ArrayList<EditPetList> pet = userInfo.pet;
            if (pet != null && pet.size() > 0) {
                score += 5.0F;
            }
            if (!TextUtils.isEmpty(userInfo.signature)) {
                score += 5.0F;
            }
            if (!TextUtils.isEmpty(userInfo.intended_use)) {
                score += 5.0F;
            }
            if (userInfo.favorite_object != 0) {
                score += 5.0F;
            }
            MineTagList userTags = info.user_tags;
            if (userTags != null) {
                boolean hasMyTag = false;
                ArrayList<MineCatInfo> myTags = userTags.my;
                if (myTags != null && myTags.size() > 0) {
                    for (int i = 0; i < info.user_tags.my.size(); i++) {
                        // Every tag entry must have a non-null sub_tag_list, or size() throws.
                        if (info.user_tags.my.get(i).sub_tag_list.size() > 0) {
                            hasMyTag = true;
                            break;
                        }
                    }
                }
                boolean hasInterestTag = false;
                ArrayList<MineCatInfo> myInterests = info.user_tags.my_interests;
                if (myInterests != null && myInterests.size() > 0) {
                    for (MineCatInfo interest : info.user_tags.my_interests) {
                        if (interest.sub_tag_list.size() > 0) {
                            hasInterestTag = true;
                            break;
                        }
                    }
                }
                if (hasInterestTag || hasMyTag) {
                    score += 5.0F;
                }
            }
            List<HotChatTopic> topic = info.topic;
            if (topic != null && topic.size() > 0) {
                score += 5.0F;
            }
        } else {
            score = 100.0F;
        }
        return Math.min(100.0F, score);
    }

    public static String formatDurationText(int totalSeconds) {
        // Only the largest non-zero unit is shown: 3725 gives "1" plus the hour unit, with the
        // minutes dropped; 125 gives 2 minutes; 45 gives 45 seconds; 0 gives "".
        int seconds = totalSeconds % 3600;
        int hours = 0;
        int minutes;
        if (totalSeconds >= 3600) {
            hours = totalSeconds / 3600;
            if (seconds != 0) {
                if (seconds > 60) {
                    minutes = seconds / 60;
                    seconds %= 60;
                } else {
                    minutes = 0;
                }
            } else {
                seconds = 0;
                minutes = 0;
            }
        } else {
            minutes = totalSeconds / 60;
            seconds = totalSeconds % 60;
        }
        return hours > 0 ? hours + "\u5c0f\u65f6" : minutes > 0 ? minutes + "\u5206\u949f" : seconds > 0 ? seconds + "\u79d2" : "";
    }

    public static String formatDurationClock(int totalSeconds) {
        // Zero-padded H:M:S: 3725 gives "01:02:05" and 59 gives "00:00:59"; 100 hours or more
        // gives three hour digits.
        int seconds = totalSeconds % 3600;
        int hours = 0;
        int minutes;
        if (totalSeconds >= 3600) {
            hours = totalSeconds / 3600;
            if (seconds != 0) {
                if (seconds >= 60) {
                    minutes = seconds / 60;
                    seconds %= 60;
                } else {
                    minutes = 0;
                }
            } else {
                seconds = 0;
                minutes = 0;
            }
        } else {
            minutes = totalSeconds / 60;
            seconds = totalSeconds % 60;
        }
        String hourText = "" + hours;
        String minuteText = "" + minutes;
        String secondText = "" + seconds;
        return (hours < 10 ? "0" + hourText : hourText) + ":" + (minutes < 10 ? "0" + minuteText : minuteText)
                + ":" + (seconds < 10 ? "0" + secondText : secondText);
    }

    public static String formatRecommendTime(OpusDetailInfo info) {
        // Online within the last 60 s gives a fixed text. Otherwise, for time since
        // recommend_time: 1–59 s gives seconds, a minute or more gives minutes capped at the
        // 59-minute text (7200 s gives the cap), exactly 0 gives the one-second text, and a
        // negative value gives "".
        if (info == null) {
            return null;
        }
        int now = (int) (System.currentTimeMillis() / 1000L);
        String text;
        if (now - info.last_online_time < 60) {
            text = "\u597d\u5de7\uff0c\u90fd\u5728\u7ebf";
        } else {
            int elapsed = now - info.recommend_time;
            int minutes = elapsed / 60;
            String recommendText = elapsed < 60 && elapsed > 0 ? elapsed + "\u79d2\u524d\u63a8\u8350"
                    : minutes > 0 ? minutes + "\u5206\u949f\u524d\u63a8\u8350" : "";
            text = minutes >= 59 ? "59\u5206\u949f\u524d\u63a8\u8350" : recommendText;
            if (elapsed == 0) {
                text = "1\u79d2\u524d\u63a8\u8350";
            }
        }
        return text;
    }

    // 移除 userId 重复的用户
    public static void removeDuplicateUsers(ArrayList<MatchOppSexInfo.MatchUserInfo> list) {
        // Keeps the first occurrence of each userId, in place. The inner loop walks down from the
        // end, so a removal never shifts an index not yet visited: [a,b,a,c,b] becomes [a,b,c,b]
        // after i=0 and [a,b,c] after i=1. A null userId at index j throws.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).userId.equals(list.get(i).userId)) {
                    list.remove(j);
                }
            }
        }
    }

    public static boolean hasNavigationBar(Context context) {
        // Starts from the framework's config_showNavigationBar flag. The qemu.hw.mainkeys system
        // property, read through hidden reflection, then wins: "1" means no bar and "0" means a
        // bar. If the reflection fails, the resource value stands.
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavBar;
        if (identifier > 0) {
            hasNavBar = resources.getBoolean(identifier);
        } else {
            hasNavBar = false;
        }
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            String mainKeys = (String) systemProperties.getMethod("get", String.class).invoke(systemProperties, "qemu.hw.mainkeys");
            if ("1".equals(mainKeys)) {
                hasNavBar = false;
            } else if ("0".equals(mainKeys)) {
                hasNavBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavBar;
    }

    public static SpannableString colorText(String text, int color) {
        // One foreground span across the whole text.
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static String formatPlayTime(StringBuilder builder, Formatter formatter, long timeMs) {
        // Rounds to the nearest second (3723400 ms gives "1:02:03", 65600 ms gives "01:06"). The
        // builder is cleared because the Formatter appends to it, so it must be that Formatter's
        // backing builder.
        long totalSeconds = (timeMs + 500L) / 1000L;
        long seconds = totalSeconds % 60L;
        long minutes = totalSeconds / 60L % 60L;
        long hours = totalSeconds / 3600L;
        builder.setLength(0);
        return hours > 0L
                ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    // 将 text 中出现在 chars 里的字符着色，可选加粗
    public static SpannableString highlightChars(String text, String chars, int color, boolean bold) {
        // Builds a character class from chars with backslashes removed. chars must be non-empty,
        // since "[]" does not compile, and must not start with '^' or contain ']', which would
        // change the class. Each match is one character and gets the colour and, optionally, bold.
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = Pattern.compile("[" + chars.replace("\\", "") + "]").matcher(text);
        while (matcher.find()) {
            if (!"".equals(matcher.group())) {
                int start = matcher.start();
                int end = matcher.end();
                spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (bold) {
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }

    // 截断到指定小数位数
    public static float truncateDecimal(float value, int digits) {
        // Truncates toward zero through an int cast: 3.14159 with 2 digits gives 314 / 100 = 3.14,
        // and -1.239 with 1 digit gives -1.2. Float rounding can leave values like 3.1399999.
        float scale = 1.0F;
        for (; digits > 0; digits--) {
            scale *= 10.0F;
        }
        return (int) (value * scale) / scale;
    }

    public static boolean isInvalidXmlChar(char c) {
        return c != '\0' && c != '\t' && c != '\n' && c != '\r' && (c < ' ' || c > '\ud7ff')
                && (c < '\ue000' || c > '\ufffd') && (c < 65536 || c > 1114111);
    }

    public static Bitmap createScaledBitmap(Bitmap srcRegion, int w, int h, Bitmap.Config config) {
        // Draws the source stretched into w x h with bitmap filtering. On OutOfMemoryError it
        // halves both sizes and retries, up to full, half and quarter size; after the third
        // failure the source itself is returned, so callers can get a smaller bitmap than
        // requested or the same instance.
        if (w < 1) {
            w = 1;
        }
        if (h < 1) {
            h = 1;
        }

        Bitmap bitmap = null;
        int i = 1;
        boolean isOk = false;
        while (!isOk) {
            try {
                bitmap = Bitmap.createBitmap(w, h, config);
                isOk = true;
            } catch(OutOfMemoryError e) {
                e.printStackTrace();
                i++;
                if (i > 3) {
                    return srcRegion;
                }
                w /= 2;
                h /= 2;
                if (w < 1) {
                    w = 1;
                }
                if (h < 1) {
                    h = 1;
                }
                isOk = false;
            }
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Rect newRct = new Rect(0, 0, w, h);
        canvas.drawBitmap(srcRegion, null, newRct, null);
        return bitmap;
    }

    public static Bitmap scaleBitmapToFit
            (
                    Bitmap srcRegion
                    , int unitW
                    , Bitmap.Config config
                    , boolean noScale
            )
    {
        // The long side becomes unitW and the other side keeps the aspect ratio: 4000x3000 at 2048
        // gives 2048x1536. With noScale, images smaller than unitW on both sides are returned as
        // they are. Otherwise a new bitmap is always made and the source is not recycled.
        Bitmap dstBmp = srcRegion;
        int srcW = srcRegion.getWidth();
        int srcH = srcRegion.getHeight();
        if(!(noScale && srcW < unitW && srcH < unitW))
        {
            float ratio = srcW / (float)(srcH);
            int w;
            int h;
            if (ratio < 1.0f) {
                h = unitW;
                w = (int)(unitW * ratio);
            } else {
                w = unitW;
                h = (int)(unitW / ratio);
            }
            dstBmp = createScaledBitmap(srcRegion, w, h, config);
        }
        return dstBmp;
    }

    public static Bitmap scaleBitmapToFitDefault
            (
                    Bitmap srcRegion
                    , int unitW
                    , boolean noScale
            )
    {
        // getConfig can return null for some pixel formats; ARGB_8888 is used then.
        Bitmap.Config cfg = srcRegion.getConfig();
        if(cfg == null)
        {
            cfg = Bitmap.Config.ARGB_8888;
        }
        return scaleBitmapToFit(srcRegion, unitW, cfg, noScale);
    }
    public static Bitmap scaleBitmapKeepConfig
            (
                    Bitmap srcRegion
                    , int unitW
            )
    {
        // Same as scaleBitmapToFitDefault with noScale false, so small images are enlarged too.
        Bitmap.Config cfg = srcRegion.getConfig();
        if(cfg == null)
        {
            cfg = Bitmap.Config.ARGB_8888;
        }
        return scaleBitmapToFit(srcRegion, unitW, cfg, false);
    }
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        // When createBitmap hands back the same instance, as for 0 degrees, nothing is recycled.
        // Otherwise the input is recycled, so callers must use only the returned bitmap. 90 or 270
        // swaps width and height.
        if (bitmap == null)
            return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);//用Matrix来实现旋转
        long start = System.currentTimeMillis(); //计时测试
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);//创建一个新的Bitmap，matrix旋转方向
        Log.i("createBitmap", "time:" + (System.currentTimeMillis() - start));
        if (rotated.equals(bitmap)) {
            return rotated;
        }
        bitmap.recycle();
        return rotated;
    }

    public static Bitmap decodeVideoFrame(String videoPath){
        // -1 sends decodeVideoFrame to its 10 px default.
        return decodeVideoFrame(videoPath, -1);
    }

    public static Bitmap decodeVideoFrameDefault(String videoPath){
        // Same call as decodeVideoFrame(videoPath).
        return decodeVideoFrame(videoPath, -1);
    }
    public static Bitmap decodeVideoFrame(String videoPath,int orgSize){
        // A positive orgSize is the target long side; otherwise 10 px is used, so a 1920x1080
        // frame becomes 10x5. Frames already smaller are kept, then rotated by the video's
        // metadata. null is returned on failure.
        Bitmap srcBmp=null;
        Bitmap dstBmp=null;
        try {
            srcBmp = AVUtils.avDecodeOneFrame(videoPath, 0);
            int computedRotation = VideoCompressor.probeInfo(videoPath,false).videoRotation;
            dstBmp = rotateBitmap(scaleBitmapToFitDefault(srcBmp,(orgSize > 0 ? orgSize :10),true), computedRotation);
            srcBmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dstBmp;

    }

    public static String getLabelForId(int id) {
        // typeIds and moodNames are read as parallel arrays: the label at the index of the first
        // matching id, or "" when there is none.
        for (int i = 0; i < EmotionConstants.typeIds.length; i++) {
            if (id == EmotionConstants.typeIds[i]) {
                return EmotionConstants.moodNames[i];
            }
        }
        return "";
    }

    public static void openVideoPlayer(Context context, VideoPlayInfo info, int requestCode, boolean isSmallWindow, boolean slideSeek) {
        // The VideoPlayInfo and the slide-seek flag travel in a Bundle under the key "bundle"; the
        // last route argument is 1 for a small window and -1 otherwise.
        HashMap<String, Bundle> extra = new HashMap<>();
        Bundle financialGive = new Bundle();
        financialGive.putSerializable("VIDEOINFO", info);
        financialGive.putBoolean("SLIDE_SEEK", slideSeek);
        extra.put("bundle", financialGive);
        ActivityRouter.route(context, ActivityRoutes.videoPlay, extra, requestCode, isSmallWindow ? 1 : -1);
    }

    /**
     * 播放视频
     */
    public static void playVideo(Context context, VideoPlayInfo info) {
        // No request code (-1).
        playVideoWithRequest(context, info, -1);
    }

    /**
     * 播放视频
     */
    public static void playVideoWithRequest(Context context, VideoPlayInfo info, int requestCode) {
        // Always opens in the small-window mode with slide seeking off.
        openVideoPlayer(context, info, requestCode, true, false);
    }

    /**
     * 播放视频
     */
    public static void playVideoSeek(Context context, VideoPlayInfo info, boolean isSmallWindow) {
        // Request code -1 and slide seeking off; only the window mode is chosen by the caller.
        openVideoPlayer(context, info, -1, isSmallWindow, false);
    }

    // ---- Other names callers use for the helpers above (one line each). ----
    public static View.OnTouchListener createAlphaPressListener(final float alpha) {
        // Like the no-argument version, but the pressed alpha comes from the caller; returns false
        // so clicks still fire.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(alpha);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        v.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        };
    }
    public static int toPixel(int size) {
        // Width-based design scaling through scaleToScreenWidth.
        return scaleToScreenWidth(size);
    }
    public static int getRealPixelHeight(int size) {
        // Integer scaling by screenLongSide / 1280: 100 on a 2340 px long side gives 182. Size 1
        // stays at 1 at least.
        int scaled = size * screenLongSide / designHeight;
        return size == 1 && scaled == 0 ? 1 : scaled;
    }
    public static int scaleHeight(int size) {
        // Same formula as getRealPixelHeight.
        int scaled = size * screenLongSide / designHeight;
        return size == 1 && scaled == 0 ? 1 : scaled;
    }
    public static int scaleHeightPx(int size) {
        // Same formula as getRealPixelHeight.
        int scaled = size * screenLongSide / designHeight;
        return size == 1 && scaled == 0 ? 1 : scaled;
    }
    public static int scaledHeightPx(int size) {
        // Same formula as getRealPixelHeight.
        int scaled = size * screenLongSide / designHeight;
        return size == 1 && scaled == 0 ? 1 : scaled;
    }
    public static int dpToPxHeight(int size) {
        // Despite the name, this is design-height scaling, not a density conversion.
        int scaled = size * screenLongSide / designHeight;
        return size == 1 && scaled == 0 ? 1 : scaled;
    }
    public static float toPixelF(int size) {
        // The scaling is integer arithmetic; only the return type is float.
        return scaleToScreenWidth(size);
    }
    public static int dpToPxInt(int dp) {
        // Uses the system density.
        return dpToPx(dp);
    }
    public static int dp2px(int dp) {
        return dpToPx(dp);
    }
    public static float dpf(int size) {
        // Width-based design scaling, returned as a float.
        return scaleToScreenWidth(size);
    }
    public static int dp2px(Context context, float dp) {
        // Density conversion for the context's display, rounded half up.
        return dpToPx(context, dp);
    }
    public static int dip2px(Context context, int dp) {
        return dpToPx(context, dp);
    }
    public static int toPixel(Context context, float dp) {
        return dpToPx(context, dp);
    }
    public static float dpToPxF(Context context, float dp) {
        // The result is rounded to an int before widening to float.
        return dpToPx(context, dp);
    }
    public static int screenWidth() {
        // Returns the short side, whatever the current orientation.
        return screenShortSide;
    }
    public static int getScreenWidth() {
        return screenShortSide;
    }
    public static int getScreenHeight() {
        // Returns the long side, whatever the current orientation.
        return screenLongSide;
    }
    public static View.OnTouchListener getPressTouchListener() {
        // Default press feedback: shrinks to 0.9.
        return createDefaultPressListener();
    }
    public static View.OnTouchListener pressTouchListener() {
        return createDefaultPressListener();
    }
    public static View.OnTouchListener getPressedTouchListener() {
        return createDefaultPressListener();
    }
    public static View.OnTouchListener getScaleTouchListener() {
        return createDefaultPressListener();
    }
    public static View.OnTouchListener getPressTouchListener(float scale) {
        // Each of the following one-line methods forwards the scale to createPressListener
        // unchanged.
        return createPressListener(scale);
    }
    public static View.OnTouchListener pressTouchListener(float scale) {
        return createPressListener(scale);
    }
    public static View.OnTouchListener createPressTouchListener(float scale) {
        return createPressListener(scale);
    }
    public static View.OnTouchListener createPressedTouchListener(float scale) {
        return createPressListener(scale);
    }
    public static View.OnTouchListener getPressedTouchListener(float scale) {
        return createPressListener(scale);
    }
    public static View.OnTouchListener createPressEffectListener(float scale) {
        return createPressListener(scale);
    }
    public static View.OnTouchListener pressListener(float scale) {
        return createPressListener(scale);
    }
    public static View.OnTouchListener pressFeedbackListener(float scale) {
        return createPressListener(scale);
    }
    public static View.OnTouchListener getTouchEffectListener(float scale) {
        return createPressListener(scale);
    }
    public static View.OnTouchListener scaleOnTouch(float scale) {
        return createPressListener(scale);
    }
    public static View.OnTouchListener scaleTouchListener(float scale) {
        return createPressListener(scale);
    }
    public static View.OnTouchListener getScaleTouchListener(float scale) {
        return createPressListener(scale);
    }
    public static View.OnTouchListener createTouchListenerWithScale(float scale) {
        return createPressListener(scale);
    }
    public static View.OnTouchListener pressScaleTouchListener(float scale) {
        return createPressListener(scale);
    }
    public static View.OnTouchListener scalePressFeedback(float scale) {
        return createPressListener(scale);
    }
    public static void hideKeyboardFromContext(Context context) {
        // The context must be an Activity, as in hideKeyboard(Context).
        hideKeyboard(context);
    }
    public static void hideSoftInput(Context context) {
        hideKeyboard(context);
    }
    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }
    public static void hideInput(View view) {
        // Uses the view's own window token, so the view does not need focus, only to be attached
        // to a window.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public static void initScreenInfo(Context context) {
        // Non-Activity contexts are ignored, leaving the static metrics as they were.
        if (context instanceof Activity) initScreenMetrics((Activity) context);
    }
    public static boolean isNavigationBarShowing(Context context) {
        // True only when the device has a bar and the brand setting read by isNavBarHidden equals
        // 1.
        return hasNavigationBar(context) && !isNavBarHidden(context);
    }
    /** The name callers give isInvalidXmlChar: true for a surrogate half (an emoji) and the like, which count 2 in a name. */
    public static boolean isValidXmlChar(char c) {
        return isInvalidXmlChar(c);
    }
    public static String formatOfflineTime(int seconds) {
        // The number goes through its text form so formatActiveTime's parsing and unit ladder
        // apply.
        return formatActiveTime(String.valueOf(seconds));
    }
    public static String formatDuration(int totalSeconds) {
        return formatDurationText(totalSeconds);
    }
    public static String formatDuration(StringBuilder builder, Formatter formatter, long timeMs) {
        return formatPlayTime(builder, formatter, timeMs);
    }
    public static long parseTime(String time) {
        // an upload token's expiration (STS, yyyy-MM-ddTHH:mm:ssZ), compared with the clock in ms
        return parseIsoDateTime(time);
    }
    public static void scanFile(Context context, String path) {
        // Passes the path to scanMediaFile.
        scanMediaFile(context, path);
    }
    public static Point2 readImageSize(String path) {
        // With no context, plain paths still get EXIF orientation, while content URIs fall back to
        // orientation 0.
        return getMediaSize(null, path, 1);
    }
    public static Point2 getImageSize(String path) {
        return getMediaSize(null, path, 1);
    }
    public static Point2 getImageSize(Context context, String path) {
        return getMediaSize(context, path, 1);
    }
    public static Point2 getBitmapSize(Context context, String path) {
        return getMediaSize(context, path, 1);
    }

    /**
     * Chat videos are compressed before upload where the platform encoder takes surface input
     * (API 18+).
     */
    public static boolean isVideoCompEnabled(Context context) {
        return android.os.Build.VERSION.SDK_INT >= 18;
    }
    public static void openVideoPlayer(Context context, VideoPlayInfo info, int requestCode) {
        playVideoWithRequest(context, info, requestCode);
    }
    public static void openVideoPlayer(Context context, VideoPlayInfo info) {
        playVideo(context, info);
    }
    public static void playVideo(Context context, VideoPlayInfo info, boolean isSmallWindow) {
        playVideoSeek(context, info, isSmallWindow);
    }
    /** Face recognition of avatars runs only while the face SDK's licence is valid. */
    public static boolean isRecognitionEnabled() {
        return PocoFaceTracker.getInstance().checkSdkIsValid();
    }
    /** True when the screen is at least as long, relative to its width, as a 9:19 phone. */
    public static boolean isLargeScreen(Context context) {
        // 2340x1080 gives 2340·9 = 21060 ≥ 1080·19 = 20520, which is true; 2160x1080 gives 19440,
        // which is false. Before initialisation the short side is 0 and the answer is false.
        return getScreenShortSide() > 0 && getScreenLongSide() * 9 >= getScreenShortSide() * 19;
    }
    public static boolean hasCameraPermission() {
        // Opens the default camera and releases it at once. A thrown RuntimeException (no
        // permission, camera busy, failed open) or a null result from a device without a back
        // camera gives false.
        android.hardware.Camera camera = null;
        try {
            camera = android.hardware.Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) camera.release();
        }
    }

    /**
     * Whether c is (part of) an emoji: a surrogate half, a symbol/dingbat of the emoji blocks,
     * the variation selector or the zero-width joiner.
     */
    public static boolean isEmojiChar(char c) {
        // The ranges are Unicode's Miscellaneous Symbols and Dingbats, Miscellaneous Symbols and
        // Arrows, and Arrows blocks, plus U+FE0F, U+200D and the combining keycap U+20E3.
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || (c >= 0x2190 && c <= 0x21FF)
                || c == 0xFE0F || c == 0x200D || c == 0x20E3;
    }

    /** Empties the folder where images for dialogs and shares are cached (saveBitmapToCacheFile). */
    public static void clearDialogCache() {
        // deleteFile removes the folder itself as well as its files; saveBitmapToCacheFile
        // recreates it on the next save.
        deleteFile(getStorageRoot() + PathConfig.cachePath);
    }

    /** The folders where images for dialogs and shares are cached. */
    public static String[] getDialogCachePaths() {
        // A single entry: the same folder that clearDialogCache deletes.
        return new String[]{getStorageRoot() + PathConfig.cachePath};
    }

    /** A mutable copy of the bitmap with the (translucent) color drawn over it. */
    public static Bitmap maskBitmap(Bitmap source, int color) {
        // drawColor uses source-over blending, so an opaque colour hides the image and a
        // translucent one tints it; the source bitmap is unchanged.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawColor(color);
        return result;
    }
}
