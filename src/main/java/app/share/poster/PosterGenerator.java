/*
 * Draws share posters onto ARGB canvases and saves them as image files, returning the saved path,
 * or null when the required background image or link is missing. savePoster lays a photo over a
 * fixed 1080x2172 canvas with a white 252 px footer holding a QR code, logo and titles.
 * createShareImage builds a 750 px wide poster whose height grows with the photo and a fixed text
 * block, over a blurred copy of the photo. Both rely on scaleToCover to size images and on
 * createQrCodeBitmap, which returns null instead of throwing, so a failed QR code only leaves the
 * QR area empty.
 */
package app.share.poster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;

import cn.garmevio.framework.TempFileCache;
import cn.garmevio.imagecore.Utils;

import com.elnenor.camera21.R;
import com.elnenor.home.share.HomeConfig;
import com.elnenor.image.ImageBlur;
import com.elnenor.utils.ColorCompat;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.NetworkUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PosterGenerator {

    public static String savePoster(Context ctx, String bgPath, String linkUrl) {
        // Decodes the background with 1080x1920 passed as the size bounds; a null result ends the
        // method before anything is drawn.
        Bitmap bgBmp = Utils.DecodeImage(ctx, bgPath, 0, -1f, 1080, 1920);

        if (bgBmp == null || TextUtils.isEmpty(linkUrl)) {
            return null;
        }

        Bitmap qrCodeBmp = createQrCodeBitmap(linkUrl, 200);

        // The canvas is 1920 px of picture plus a 252 px footer: 1920 + 252 = 2172.
        Bitmap posterBmp = Bitmap.createBitmap(1080, 2172, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(posterBmp);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, posterBmp.getWidth(), posterBmp.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        // A zero corner radius makes this a plain white fill of the whole poster.
        canvas.drawRoundRect(rectF, 0, 0, paint);

        // scaleToCover can return a bitmap larger than 1080x1920; drawing at (0,0) lets the canvas
        // clip the right side, and the footer painted next covers anything below y = 1920.
        Bitmap uploadBmp = scaleToCover(bgBmp, 1080, 1920);
        canvas.drawBitmap(uploadBmp, 0, 0, null);


        int x = canvas.getWidth();
        int y = canvas.getHeight();
        int margin_Right = 25;

        // The footer has to be painted after the background so that it hides any overflow of the
        // scaled photo below 1920.
        rect = new Rect(0, posterBmp.getHeight() - 252, posterBmp.getWidth(), posterBmp.getHeight());
        rectF = new RectF(rect);
        paint.reset();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(rectF, 0, 0, paint);

        paint.reset();
        paint.setColor(0x33000000);
        paint.setStrokeWidth(1);

        // A thin translucent black line at y = 1920 separates the photo from the footer.
        canvas.drawLine(0, posterBmp.getHeight() - 252, posterBmp.getWidth(), posterBmp.getHeight() - 252, paint);


        /*
        !--------------画二维码--------------
         */
        if (qrCodeBmp != null) {
            // Right-aligns the QR code 25 px from the edge and centres it vertically in the
            // footer; for a 200 px code, x = 1080 - 200 - 25 = 855 and y = 2172 - (252 - 200) / 2
            // - 200 = 1946.
            canvas.drawBitmap(qrCodeBmp, x - qrCodeBmp.getWidth() - margin_Right, y - (252 - qrCodeBmp.getHeight()) / 2 - qrCodeBmp.getHeight(), null);
        }


        /*
        !--------------画logo和大标题-----------------
         */
        Bitmap logoSmall = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_captrue_logo);
        if (logoSmall != null) {
            // The logo is centred vertically in the footer the same way as the QR code, 36 px from
            // the left.
            canvas.drawBitmap(logoSmall, 36, y - (252 - logoSmall.getHeight()) / 2 - logoSmall.getHeight(), null);

            //大标题
            String topTitle = HomeConfig.appTitle;
            Paint topPaint = new Paint();
            topPaint.setColor(Color.parseColor("#1f1f1f"));
            topPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, ctx.getResources().getDisplayMetrics()));
            topPaint.setAntiAlias(true);
            // The title baselines (2036 and 2090) are absolute, so they assume the fixed 2172 px
            // height; both titles start 62 px to the right of the logo's width.
            canvas.drawText(topTitle, logoSmall.getWidth() + 62, 2036, topPaint);


            //小标题
            String smallTitle = "长按识别二维码下载";
            Paint smallPaint = new Paint();
            smallPaint.setColor(Color.parseColor("#1f1f1f"));
            smallPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, ctx.getResources().getDisplayMetrics()));
            smallPaint.setAntiAlias(true);
            canvas.drawText(smallTitle, logoSmall.getWidth() + 62, 2090, smallPaint);
        }


        // If the QR code failed, the poster is still saved, only without a code.
        return NetworkUtils.saveImage(ctx, posterBmp, TempFileCache.obtainActivityPath(ctx), 100, false);
    }

    /**
     * 生成二维码
     */
    public static Bitmap createQrCodeBitmap(String content, int size) {
        Bitmap mBitmap = null;
        try {
            // Any exception from encoding, not only WriterException, is swallowed and turns into a
            // null result.
            mBitmap = encodeQrCode(content, size, Color.BLACK, Color.WHITE);
        } catch (Exception e) {
            // 生成失败时返回 null
        }
        return mBitmap;
    }

    public static Bitmap encodeQrCode(String pString, int pDesiredWidth, int foregroundColor, int backgroundColor) throws WriterException {
        final Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();

        // 设置默认容错率
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, "0");

        MultiFormatWriter writer = new MultiFormatWriter();

        BitMatrix matrix = writer.encode(pString, BarcodeFormat.QR_CODE, pDesiredWidth, pDesiredWidth, hints);

        //matrix.getRowSize()是二维码的占位边长
        int rownSize = matrix.getRowSize();
        //getBottomRightOnBit()返回包含整个图形的右下角
        int[] bottomRight = matrix.getBottomRightOnBit();
        //getTopLeftOnBit()返回包括整个图形的左上角
        int[] topLeft = matrix.getTopLeftOnBit();

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];

        // Fills an ARGB pixel array row by row, taking the foreground colour for set modules and
        // the background colour for the rest.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = foregroundColor;
                } else {
                    pixels[y * width + x] = backgroundColor;
                }
            }
        }


        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, height, 0, 0, height, height);

        int bottomRightX = bottomRight[0];
        int topLeftX = topLeft[0];
        int bottomRightY = bottomRight[1];
        int topLeftY = topLeft[1];
        boolean isBoder = false;
        int padding = 5;
        // If the first set module lies within 5 px of both the top and left edges, the code is
        // treated as touching the border.
        if ((padding >= topLeftX) && (padding >= topLeftY)) {
            isBoder = true;
        }

        // A border-touching code is redrawn on a white square of the requested size, scaled to
        // leave 5 px on every side; for size 200 and a 200 px matrix, scale = (200 - 10) / 200 =
        // 0.95 and the code spans 5 to 195.
        if (isBoder) {
            Bitmap top = Bitmap.createBitmap(pDesiredWidth, pDesiredWidth, Bitmap.Config.ARGB_8888);
            float scale = ((pDesiredWidth - (2 * padding)) * 1.0f) / bitmap.getWidth();
            Canvas canvas = new Canvas(top);
            Matrix matrix2 = new Matrix();
            matrix2.postScale(scale, scale);
            matrix2.postTranslate(padding, padding);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, matrix2, new Paint(Paint.FILTER_BITMAP_FLAG));
            return top;
        }

        return bitmap;
    }

    public static String createShareImage(Context ctx, Bitmap uploadedBmp) {
        String shareUrl = HomeConfig.shareUrl;

        // Returns null without drawing when there is no photo or no configured share URL.
        if (uploadedBmp == null || TextUtils.isEmpty(shareUrl)) {
            return null;
        }


        int uploadedBmpWidth = 750;
        // Keeps the photo's aspect ratio at 750 px wide; a 1500x2000 photo gives 2000 / (1500 /
        // 750) = 1000.
        int uploadedBmpHeight = (int)(uploadedBmp.getHeight() / (uploadedBmp.getWidth() / (uploadedBmpWidth * 1.0f)));
        uploadedBmp = scaleToCover(uploadedBmp, uploadedBmpWidth, uploadedBmpHeight);

        int bottomMargin = 48;

        //标题
        String topTitle = "教你如何拍出大片的「构图线」";
        Paint topTitlePaint = new Paint();
        topTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 36, ctx.getResources().getDisplayMetrics()));

        //小标题
        List<String> smallTitles = new ArrayList<>();
        smallTitles.add("使用此构线图，即可简单方便拍出“如图”大片。");
        smallTitles.add("更有“自拍、情侣、聚会、拍男友”等更多模版可用。");
        Paint smallTitlesPaint = new Paint();
        smallTitlesPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 24, ctx.getResources().getDisplayMetrics()));

        //标题高度
        int lineHeight = 264;
        lineHeight = (int) (lineHeight + topTitlePaint.getTextSize());
        lineHeight += 26;

        if (smallTitles.size() > 0) {
            for (int i = 0; i < smallTitles.size(); i++) {
                lineHeight = (int) (lineHeight + smallTitlesPaint.getTextSize());
                lineHeight += 16;
            }
        }

        lineHeight += bottomMargin;
        int photoAndTitleHeight = uploadedBmpHeight + lineHeight;

        int height = photoAndTitleHeight;
        int width = 750;

        // Scales the blurred background up so it covers the full poster height; with 1454 / 1000 =
        // 1.454 it becomes 1090.5 wide, and xOffset = (750 - 1090.5) / 2 = -170.25 centres it,
        // cropping both sides.
        float scale = photoAndTitleHeight / (uploadedBmpHeight * 1.0f);
        float bottomBgImageWidth = uploadedBmpWidth * scale;

        float xOffset = (width - bottomBgImageWidth) / 2.0f;

        Bitmap posterBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(posterBmp);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, posterBmp.getWidth(), posterBmp.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff0f0f0f);
        canvas.drawRoundRect(rectF, 0, 0, paint);

        Bitmap blurBmp = Bitmap.createBitmap(uploadedBmp); //复制生成新图片
        blurBmp = ImageBlur.blur(blurBmp, ColorCompat.getCompatColor(ctx, R.color.white_90));
        // 最底层背景图
        blurBmp = scaleToCover(blurBmp, (int) bottomBgImageWidth, photoAndTitleHeight);

        canvas.drawBitmap(blurBmp, xOffset, 0, null);

        // The sharp photo is drawn after the blur so that it covers the top of the blurred layer,
        // leaving the blur visible only behind the text block.
        canvas.drawBitmap(uploadedBmp, 0, 0, null);

        if (!TextUtils.isEmpty(topTitle)) {
            topTitlePaint = new Paint();
            topTitlePaint.setColor(Color.parseColor("#ff000000"));
            topTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 36, ctx.getResources().getDisplayMetrics()));
            topTitlePaint.setFakeBoldText(true);
            topTitlePaint.setAntiAlias(true);
            // Title and subtitle baselines are measured from the photo's bottom edge: +88 for the
            // title, then +148 and +188 for the two subtitles, since each step is 24 + 16.
            canvas.drawText(topTitle, 40, (uploadedBmp.getHeight()) + 88, topTitlePaint);
        }


        if (smallTitles.size() > 0) {
            smallTitlesPaint = new Paint();
            smallTitlesPaint.setColor(Color.parseColor("#cc000000"));
            smallTitlesPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 24, ctx.getResources().getDisplayMetrics()));
            smallTitlesPaint.setAntiAlias(true);
            for (int i = 0; i < smallTitles.size(); i++) {
                canvas.drawText(smallTitles.get(i), 40, (uploadedBmp.getHeight()) + 148 + i * (smallTitlesPaint.getTextSize() + 16), smallTitlesPaint);
            }
        }


        Paint xianPaint = new Paint();
        xianPaint.setColor(Color.parseColor("#19000000"));
        canvas.drawLine(30, height - 218, width - 30, height - 218, xianPaint);


        Bitmap qrCode = createQrCodeBitmap(shareUrl, 160);
        int startX = 40;

        if (qrCode != null) {
            // Centres the QR code vertically in the bottom 216 px; for a 160 px code, startY =
            // height - 28 - 160 = height - 188.
            int startY = height - (216 - (qrCode.getHeight())) / 2 - qrCode.getHeight();
            canvas.drawBitmap(qrCode, startX, startY, null);

            Paint image_framePaint = new Paint();
            image_framePaint.setColor(Color.LTGRAY);
            image_framePaint.setStrokeWidth(2F);
            image_framePaint.setStyle(Paint.Style.STROKE);

            RectF rectf = new RectF(startX, startY, startX + qrCode.getWidth(), startY + qrCode.getHeight());
            canvas.drawRect(rectf, image_framePaint);

            Bitmap zitidi = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_activity_qr_code);
            if (zitidi != null) {
                int w = zitidi.getWidth();
                int h = zitidi.getHeight();
                // Keeps the badge image's aspect ratio, giving it the height from
                // DimensionScaler.fitHeight1920Ratio(38) and a width in proportion.
                int newWidth = (int) ((DimensionScaler.fitHeight1920Ratio(38) * 1.0f) * w / h);
                zitidi = scaleToCover(zitidi, newWidth, DimensionScaler.fitHeight1920Ratio(38));
            }

            // The badge and caption start 28 px to the right of the QR code, so they are drawn
            // only when a QR code exists.
            startX = startX + qrCode.getWidth() + 28;
            if (zitidi != null) {
                canvas.drawBitmap(zitidi, startX, height - 94 - 48, null);
            }

            Paint gray_simplePaint = new Paint();
            gray_simplePaint.setColor(Color.parseColor("#7f000000"));
            gray_simplePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 22, ctx.getResources().getDisplayMetrics()));
            gray_simplePaint.setAntiAlias(true);
            canvas.drawText("长按识别二维码 看更多有趣好玩的作品", startX, height - 75, gray_simplePaint);
        }


        canvas.save();
        canvas.restore();

        // Saves the poster under a temp-cache path with a .png suffix and returns what
        // saveImageNamed returns.
        return NetworkUtils.saveImageNamed(ctx, posterBmp, TempFileCache.obtainPath() + ".png", 100, false);
    }

    public static Bitmap scaleToCover(Bitmap bitmap, int width, int height) {
        if (bitmap != null) {
            int cropWidth = bitmap.getWidth();
            int cropHeight = bitmap.getHeight();

            // 根据src的Bitmap以及小的View设置scaleX和scaleY  缩放比
            float scaleX = (float) width / cropWidth;
            float scaleY = (float) height / cropHeight;

            Matrix m = new Matrix();

            float scale;
            // Takes the larger of the two factors so that both sides reach at least the target
            // size; a 1000x500 source for 1080x1920 uses 3.84 and becomes 3840x1920.
            if (scaleX < scaleY) {
                scale = scaleY;
            } else {
                scale = scaleX;
            }
            m.postScale(scale, scale);

            // The whole source is scaled with filtering and nothing is cropped, so callers depend
            // on canvas clipping to drop any excess.
            return Bitmap.createBitmap(bitmap, 0, 0, cropWidth, cropHeight, m, true);
        }
        return null;
    }
}
