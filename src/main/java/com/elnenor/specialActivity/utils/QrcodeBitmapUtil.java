/*
 * Builds QR code bitmaps with ZXing and composes them into share posters. CreateQRCode turns a
 * string into a square two-colour bitmap. When the code starts within 5 pixels of the top-left
 * corner, it shrinks the code onto a 5-pixel white inset. The two poster methods call it, stretch
 * a background image, draw a logo, icons and text at fixed pixel positions on a fresh ARGB canvas,
 * and return the saved temp-cache path, or null when input is missing. resizeImage and
 * getRoundedCornerBitmap are the shared stretching and circular-crop helpers.
 */
package com.elnenor.specialActivity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;

import cn.garmevio.framework.TempFileCache;
import cn.garmevio.imagecore.Utils;

import com.elnenor.camera21.R;
import com.elnenor.image.filter;
import com.elnenor.utils.PercentUtil;
import com.elnenor.utils.ResCompat;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class QrcodeBitmapUtil
{
	/**
	 * @Description 创建没有边缘白色边框的二维码
	 */
	public static Bitmap CreateQRCode(String content, int width)
	{
		// Any exception thrown while encoding is swallowed, so callers get null instead of a
		// throw; both poster methods null-check the result before drawing it.
		Bitmap bmp = null;
		try
		{
			bmp = CreateQRCode(content, width, Color.BLACK, Color.WHITE);
		}
		catch (Exception e)
		{
			bmp = null;
		}
		return bmp;
	}

	/**
	 * @Description 用指定的前景色和背景色生成二维码，码区贴近边缘时补5像素白边
	 */
	public static Bitmap CreateQRCode(String content, int width, int black, int white)
			throws WriterException
	{
		// Medium error correction, UTF-8 so non-ASCII content encodes, and margin 0 so the writer
		// adds no quiet zone of its own.
		Hashtable<EncodeHintType, Object> hints = new Hashtable();
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.MARGIN, "0");
		// The writer scales modules by a whole factor to fit width×width; the leftover pixels
		// become a white border around the code, which getTopLeftOnBit then measures.
		BitMatrix matrix = new MultiFormatWriter().encode(content,
				BarcodeFormat.QR_CODE, width, width, hints);
		int pixelSize = matrix.getRowSize();
		//这里是取得二维码实际大小的方法
		int[] enclosing = matrix.getBottomRightOnBit();
		// start holds the x,y of the first dark pixel: for width 200 and a 21-module code, 9
		// pixels per module fill 189, the leftover 11 halves to 5, so start is (5,5).
		int[] start = matrix.getTopLeftOnBit();
		int _width = matrix.getWidth();
		int _height = matrix.getHeight();
		int[] pixels = new int[_width * _height];
		for (int y = 0; y < _height; y++)
		{
			for (int x = 0; x < _width; x++)
			{
				// Dark modules take the caller's black colour and light ones the white colour, so
				// any two colours work.
				if (matrix.get(x, y))
				{
					pixels[y * _width + x] = black;
				}
				else
				{
					pixels[y * _width + x] = white;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
		// Stride and copy size use _height, which equals _width here because the matrix was
		// requested square.
		bitmap.setPixels(pixels, 0, _height, 0, 0, _height, _height);
		//二维码实际大小
		int w_width = enclosing[0] - start[0];
		int w_height = enclosing[1] - start[1];
		// Only when the code starts within 5 pixels of both the left and top edges is it redrawn
		// smaller with a 5-pixel white inset; otherwise the writer's own border is kept.
		if (start[0] <= 5 && start[1] <= 5)
		{
			//修改白边
			//初始化白底
			Bitmap bit = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
			// For width 200 the inner area is 190, so scale is 190/200 = 0.95 and the code lands
			// from (5,5) to (195,195).
			float temp_width = width - 5 * 2;
			//缩放比例
			float scale = temp_width * 1f / bitmap.getWidth();
			//先铺白色底
			Canvas cas = new Canvas(bit);
			Matrix mx = new Matrix();
			mx.postScale(scale, scale);
			// Scaling comes before the translate, so the 5-pixel offset is in output pixels and is
			// not itself scaled.
			mx.postTranslate(5, 5);
			cas.drawColor(Color.WHITE);
			cas.drawBitmap(bitmap, mx, new Paint(Paint.FILTER_BITMAP_FLAG));
			return bit;
		}
		return bitmap;
	}

	///二维码下载添加logo
	public static String CreateCaptrueQRCode(Context context, String img, String url)
	{
		// Returns null when the background can't be decoded or url is empty; otherwise the path of
		// the saved PNG.
		String out = null;
		//背景
		Bitmap bitmap_bg = null;
		//二维码
		Bitmap bitmap_qrcode = null;
		//背景宽高
		final int w = 1080;
		final int h = 1920;
		//合成分享图下载宽高
		final int outW = 1080;
		// outH is 2172, so a 252-pixel strip remains below the 1920-high background; that strip is
		// the qr_bg_h band where the code, logo and text are placed.
		final int outH = 2004 + 168;
		bitmap_bg = Utils.DecodeImage(context, img, 0, -1, 1080, 1920);
		if (bitmap_bg != null && !TextUtils.isEmpty(url))
		{
			//生成二维码
			bitmap_qrcode = CreateQRCode(url, 200);
		}
		else
		{
			return out;
		}
		//背景板
		Bitmap bitmap = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// The canvas is cleared and then filled near-black; a zero corner radius makes the round
		// rect a full plain fill, which shows in the bottom strip.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff0f0f0f);
		canvas.drawRoundRect(rectF, 0, 0, paint);
		// resizeImage stretches the background to exactly 1080×1920, so its aspect ratio is not
		// kept.
		canvas.drawBitmap(resizeImage(bitmap_bg, w, h), 0, 0, null);
		//二维码背景高度
		final int qr_bg_h = 252;
		//二维码右边距
		final int widthOffset = 25;
		int bitmap_bg_w = canvas.getWidth();
		int bitmap_bg_h = canvas.getHeight();
		if (bitmap_qrcode != null)    //二维码
		{
			// A 200-pixel code sits 25 pixels from the right edge and is centred in the bottom
			// band: x = 1080-200-25 = 855, y = 2172-(252-200)/2-200 = 1946.
			canvas.drawBitmap(bitmap_qrcode, bitmap_bg_w - bitmap_qrcode.getWidth() - widthOffset,
					bitmap_bg_h - (qr_bg_h - bitmap_qrcode.getHeight()) / 2 - bitmap_qrcode.getHeight(), null);
		}
		//LOGO
		Bitmap bitmap_logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_captrue_logo);

		if (bitmap_logo != null)
		{
			// The logo starts at x = 36 and is centred in the same band with the same formula as
			// the QR code.
			canvas.drawBitmap(bitmap_logo, 36,
					bitmap_bg_h - (qr_bg_h - bitmap_logo.getHeight()) / 2 - bitmap_logo.getHeight(), null);
			//二维码标识
			Bitmap bitmap_qrCode = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_activity_qr_code);
			if (bitmap_qrCode != null)
			{
				int w1 = bitmap_qrCode.getWidth();
				int h1 = bitmap_qrCode.getHeight();
				// The icon is scaled to the height HeightPxxToPercent(38) returns, with its width
				// chosen to keep the w1:h1 ratio.
				bitmap_qrCode = resizeImage(bitmap_qrCode, (int) (PercentUtil.HeightPxxToPercent(38) * 1.0f * w1 / h1), PercentUtil.HeightPxxToPercent(38));
			}
			if (bitmap_qrCode != null)
			{
				// Icon and both text lines start 26 pixels right of the logo's right edge (36 +
				// logo width) and sit at fixed y values inside the bottom band.
				canvas.drawBitmap(bitmap_qrCode, bitmap_logo.getWidth() + (36 + 26), 1994, null);
				Paint paintTips = new Paint();
				paintTips.setColor(Color.parseColor("#e5e5e5"));
				// Text size is in dip, so it grows with screen density while the canvas positions
				// stay in fixed pixels.
				paintTips.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics()));
				paintTips.setAntiAlias(true);
				canvas.drawText(" - 女朋友构图线相机来啦", bitmap_logo.getWidth() + ((36 + 26) + bitmap_qrCode.getWidth() + 10), 2036, paintTips);
			}
			//字体颜色
			Paint paint_txt = new Paint();
			paint_txt.setColor(Color.parseColor("#808080"));
			paint_txt.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, context.getResources().getDisplayMetrics()));
			paint_txt.setAntiAlias(true);
			canvas.drawText("长按识别二维码下载", bitmap_logo.getWidth() + 26 + 36, 2090, paint_txt);
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		out = com.elnenor.utils.Utils.SaveImgPng(context, bitmap, TempFileCache.obtainPath(), 100, false);
		return out;
	}

	/**
	 * 画图分享
	 *
	 * @param userIcon        头像
	 * @param nickName        昵称
	 * @param activityTitle   活动标题
	 * @param rawPicImg       原图
	 * @param YYRTopic        话题文字
	 * @param qrCodeUrl       二维码内容
	 */
	public static String CreateActivityQRCode(Context context, Bitmap userIcon, String nickName, String activityTitle, Bitmap rawPicImg, String YYRTopic, String qrCodeUrl)
	{
		// Returns null when rawPicImg is null or qrCodeUrl is empty; otherwise the saved path of a
		// 750-wide poster made of the photo plus a text and QR area beneath it.
		String out = null;
		//宽度缩放到750的原图
		Bitmap rawPicImg750 = null;
		//缩放后原图的高度
		int rawPicImg750_h = 0;
		//二维码
		Bitmap bitmap_qrcode = null;
		if (rawPicImg != null && !TextUtils.isEmpty(qrCodeUrl))
		{
			// rate maps the photo to 750 wide and keeps its aspect ratio: a 1500×2000 photo gives
			// rate 2 and a height of 1000.
			float rate = rawPicImg.getWidth() / 750f;
			rawPicImg750_h = (int) (rawPicImg.getHeight() / rate);
			rawPicImg750 = resizeImage(rawPicImg, 750, rawPicImg750_h);
			//生成二维码
			bitmap_qrcode = CreateQRCode(qrCodeUrl, 160);
		}
		else
		{
			return out;
		}
		//文字区域高度
		int rect_h = 0;

		final int rectHeight = 264;
		Paint paintYYRTopic = null;
		final int rectTopMargin = 26;
		//单行间隔
		final int singleHeightMargin = 16;
		List<String> annotationList = null;
		if (!TextUtils.isEmpty(YYRTopic))
		{
			paintYYRTopic = new Paint();
			paintYYRTopic.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 36, context.getResources().getDisplayMetrics()));
			// COMPLEX_UNIT_PX returns the value unchanged, so line starts at 264+36+26 = 326. The
			// paint then drops to 24 px for measuring topic lines.
			int line = (int) (rectHeight + paintYYRTopic.getTextSize()) + rectTopMargin;
			paintYYRTopic.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 24, context.getResources().getDisplayMetrics()));

			annotationList = new ArrayList<>();

			boolean isCutString = true;

			// Topic lines are built only when nickName is non-null; otherwise annotationList stays
			// empty and rect_h gets no extra lines.
			if (nickName != null)
			{
				//昵称要占用的宽度px
				float nickNameWidth = paintYYRTopic.measureText(nickName);
				//话题首行可用宽度
				float widthYYRTopic = 610 - nickNameWidth;
				//话题后续行可用宽度
				float widthYYRTopicLast = 670;
				if (paintYYRTopic.measureText(YYRTopic) > widthYYRTopic)
				{
					// Each pass finds the first prefix whose width reaches the limit and cuts just
					// before that character, so every stored line is narrower than its limit. The
					// remainder becomes YYRTopic, and passes repeat until it fits and is added as
					// the last line.
					while (isCutString)
					{
						for (int index = 0; index < YYRTopic.length(); index++)
						{
							if (paintYYRTopic.measureText(YYRTopic.subSequence(0, index + 1).toString()) >= widthYYRTopic)
							{
								annotationList.add(YYRTopic.substring(0, index));
								YYRTopic = YYRTopic.substring(index);
								widthYYRTopic = widthYYRTopicLast;
								if (paintYYRTopic.measureText(YYRTopic) > widthYYRTopic)
								{
									isCutString = true;
									break;
								}
								else
								{
									annotationList.add(YYRTopic);
									isCutString = false;
									break;
								}
							}
						}
					}
				}
				else
				{
					annotationList.add(YYRTopic);
				}
			}
			if (annotationList != null && annotationList.size() > 0)
			{
				for (int index = 0; index < annotationList.size(); index++)
				{
					// Each topic line adds 24+16 = 40 pixels, so two lines give rect_h = 326+80+48
					// = 454.
					line += (int) paintYYRTopic.getTextSize() + singleHeightMargin;
				}
			}
			final int bottomMargin = 48;
			// With an empty topic, rect_h takes the same area without any topic lines.
			rect_h = line + bottomMargin;
		}
		else
		{
			// Without a topic rect_h is 264+36+26+48 = 374.
			rect_h = rectHeight + 36 + rectTopMargin + 48;
		}
		float bitmap750_w = 750;
		float bitmap750_h = rawPicImg750_h;
		//最终高度 原图高度+文字区域高度
		int out_h = (int) (bitmap750_h + rect_h);
		//最终宽度
		final int out_w = 750;
		//背景板
		Bitmap bitmap = Bitmap.createBitmap(out_w, out_h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff0f0f0f);
		canvas.drawRoundRect(rectF, 0, 0, paint);
		//毛玻璃背景
		Bitmap temp = filter.fakeGlass(Bitmap.createBitmap(rawPicImg750), ResCompat.getColor(context, R.color.black_70));
		// The fakeGlass copy is stretched to out_h tall at the 750:height ratio. For a 1000-high
		// photo with a 454 text area, scale is 1.454, w_temp is 1090.5 and the x offset is
		// -170.25, which centres it. The sharp photo is then drawn over its top.
		float scale = (out_h / bitmap750_h);
		float w_temp = bitmap750_w * scale;
		//缩放到对应的宽高
		temp = resizeImage(temp, (int) (w_temp), out_h);
		//用宽度来适配
		canvas.drawBitmap(temp, (bitmap750_w - w_temp) / 2, 0, null);
		canvas.drawBitmap(rawPicImg750, 0, 0, null);    //原图
		//draw.....文案
		if (!TextUtils.isEmpty(activityTitle))
		{
			Paint paint_activityTitle = new Paint();
			paint_activityTitle.setColor(Color.parseColor("#ffffffff"));
			paint_activityTitle.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 36, context.getResources().getDisplayMetrics()));
			paint_activityTitle.setFakeBoldText(true);
			paint_activityTitle.setAntiAlias(true);
			// The title baseline is 88 pixels below the photo; the avatar top follows at +120 and
			// the nickname baseline at +148.
			canvas.drawText(activityTitle, 40, rawPicImg750.getHeight() + 88, paint_activityTitle);
		}
		//头像
		Bitmap bitmap_userIcon = null;
		// A caller's icon is used only if it is not recycled. Otherwise the default drawable is
		// used, copied to a mutable ARGB_8888 bitmap when it is immutable.
		if (userIcon != null && !userIcon.isRecycled())
		{
			bitmap_userIcon = userIcon;
		}
		else
		{
			bitmap_userIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_create_qr_def_usericon);
			if (bitmap_userIcon != null && !bitmap_userIcon.isMutable())
			{
				bitmap_userIcon = bitmap_userIcon.copy(Bitmap.Config.ARGB_8888, true);
			}
		}
		if (bitmap_userIcon != null)
		{
			//头像
			final int width = 38;
			final int height = 38;
			// Scaled to 38×38, then clipped with a 19-pixel radius, half the side, which makes it
			// a circle.
			bitmap_userIcon = resizeImage(bitmap_userIcon, width, height);
			//圆角半径
			final int round = (height / 2);
			bitmap_userIcon = getRoundedCornerBitmap(bitmap_userIcon, round);
			canvas.drawBitmap(bitmap_userIcon, 40, rawPicImg750.getHeight() + 120, null);
		}
		// Topic lines are drawn only inside this block, so they appear only with a non-empty
		// nickname.
		if (!TextUtils.isEmpty(nickName))
		{
			//字体颜色
			Paint paintNick = new Paint();
			paintNick.setColor(Color.parseColor("#ffffffff"));
			paintNick.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 24, context.getResources().getDisplayMetrics()));
			paintNick.setFakeBoldText(true);
			paintNick.setAntiAlias(true);
			//昵称基线相对原图底部的偏移
			final int nickOffset = 148;
			int textYInYY = rawPicImg750.getHeight() + nickOffset;
			canvas.drawText(nickName, 88, textYInYY, paintNick);
			if (annotationList != null && annotationList.size() > 0)
			{
				//字体颜色
				Paint paintSignature = new Paint();
				paintSignature.setColor(Color.parseColor("#ccffffff"));
				paintSignature.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 24, context.getResources().getDisplayMetrics()));
				paintSignature.setAntiAlias(true);
				//是否要偏移名字的基值
				//字体开始起点
				final int startX = 40;

				boolean isNeedOffsetValue = true;
				for (int index = 0; index < annotationList.size(); index++)
				{
					if (isNeedOffsetValue && index == 0)
					{
						// The first topic line shares the nickname's baseline, starting at the
						// nickname's width plus 100.
						canvas.drawText(annotationList.get(index), paintSignature.measureText(nickName) + 40 + 60, textYInYY, paintSignature);
					}
					else
					{
						//后续行左对齐，逐行下移
						float drawTextY = index * (paintSignature.getTextSize() + singleHeightMargin) + textYInYY;
						// Line i sits i×40 pixels below the nickname baseline, at x = 40.
						canvas.drawText(annotationList.get(index), startX, drawTextY, paintSignature);
					}
				}
			}
		}
		Paint paintRect = new Paint();
		paintRect.setColor(Color.parseColor("#19ffffff"));

		// The faint divider 216 pixels above the bottom marks the top of the QR band.
		canvas.drawLine(30, out_h - 216, 720, out_h - 216, paintRect);
		if (!TextUtils.isEmpty(qrCodeUrl))
		{
			if (bitmap_qrcode != null)
			{
				final int offsetX = 40;
				//二维码区域高度
				final int alphaOffset = 216;
				// A 160-pixel code gives top_y = 28, so it is drawn at x = 40, y = out_h-188,
				// centred in the bottom 216 pixels.
				int top_y = (alphaOffset - bitmap_qrcode.getHeight()) / 2;
				canvas.drawBitmap(bitmap_qrcode, offsetX, out_h - (top_y + bitmap_qrcode.getHeight()), null);
				//二维码标识
				Bitmap bitmap_qrCode = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_activity_qr_code);
				if (bitmap_qrCode != null)
				{
					int w1 = bitmap_qrCode.getWidth();
					int h1 = bitmap_qrCode.getHeight();
					bitmap_qrCode = resizeImage(bitmap_qrCode, (int) (PercentUtil.HeightPxxToPercent(32) * 1.0f * w1 / h1), PercentUtil.HeightPxxToPercent(32));
				}
				if (bitmap_qrCode != null)
				{
					// Next to a 160-pixel code the icon sits at x = 230, y = out_h-146; the tip
					// text follows at x = 228 with its baseline at out_h-75.
					canvas.drawBitmap(bitmap_qrCode, bitmap_qrcode.getWidth() + offsetX + (30 + 0), out_h - (alphaOffset - 70), null);
				}
				Paint paintTips = new Paint();
				paintTips.setColor(Color.parseColor("#7fffffff"));
				paintTips.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 22, context.getResources().getDisplayMetrics()));
				paintTips.setAntiAlias(true);
				canvas.drawText("长按识别二维码 看更多有趣好玩的作品", bitmap_qrcode.getWidth() + (offsetX + 28), out_h - (alphaOffset - 141), paintTips);
			}
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		// temp and the poster bitmap are recycled after saving, so neither may be used once this
		// returns.
		out = com.elnenor.utils.Utils.SaveImg(context, bitmap, TempFileCache.obtainPath() + ".png", 100, false);
		if (temp != null)
		{
			temp.recycle();
		}
		if (bitmap != null)
		{
			bitmap.recycle();
		}
		return out;
	}

	// 生成圆角图片
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx)
	{
		// An opaque round rect is drawn as a mask; SRC_IN then keeps source pixels only inside it,
		// leaving the corners transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	//缩放
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h)
	{
		// Stretches to exactly w×h with separate x and y scales, so the aspect ratio is not kept:
		// 100×50 to 50×50 uses scales 0.5 and 1. Null in gives null out.
		if (bitmap != null)
		{
			Bitmap BitmapOrg = bitmap;
			int width = BitmapOrg.getWidth();
			int height = BitmapOrg.getHeight();
			int newWidth = w;
			int newHeight = h;
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			return Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);
		}
		return bitmap;
	}
}
