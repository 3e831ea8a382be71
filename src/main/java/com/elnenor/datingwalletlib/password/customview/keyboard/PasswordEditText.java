/*
 * Draws a password field as a row of maxLength boxes, with one dot for each character typed. The
 * constructor loads default colors and sizes from resources, then overrides them with XML
 * attributes. onDraw works out the cell width, then draws the border, the dividers and the dots,
 * in that order. Text changes only through appendText, deleteLast and clearText, which keep the
 * trimmed text within maxLength.
 */
package com.elnenor.datingwalletlib.password.customview.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.resources.ColorIds;
import app.resources.DimensionIds;
import app.resources.StyleableIds;

/**
 *  输入的密码的控件
 */
public class PasswordEditText extends AppCompatEditText {
	private  OnPasswordFullListener listener;
	private int borderColor;
	private int cornerRadius;
	private float borderWidth;
	private int normalLineColor;
	private float spacing;  //小方块之间的间隔
	private int dotColor;	//圆点颜色
	private int dotRadius;
	private int maxLength;  //密码位数
	private int mode;
	private int fillColor;
	private Paint paint;
	private int cellWidth;

	public PasswordEditText(Context context) {
		this(context, null);
	}

	public PasswordEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The defaults must be assigned before readAttributes, because it uses them as fallbacks when
	 * an attribute is absent.
	 */
	public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		borderColor = getResources().getColor(ColorIds.colorBorder);
		borderWidth = getResources().getDimensionPixelOffset(DimensionIds.dimenDefaultSpacing);
		cornerRadius = 0;

		normalLineColor = getResources().getColor(ColorIds.colorBorder);
		spacing = getResources().getDimensionPixelOffset(DimensionIds.dimenDefaultSpacing);
		dotColor = borderColor;
		dotRadius = getResources().getDimensionPixelSize(DimensionIds.dimenDotRadius);
		maxLength = 6;

		fillColor = getResources().getColor(ColorIds.colorFill);

		initPaint();
		readAttributes(context, attrs);
		// Phone input type with the cursor hidden, since only the dots show what has been typed.
		setInputType(InputType.TYPE_CLASS_PHONE);
		setCursorVisible(false);
	}

	private void drawDots(Canvas canvas)
	{
		int inputLength = getText().length();

		paint.setColor(dotColor);
		paint.setStyle(Paint.Style.FILL);

		for (int i = 0; i < inputLength; i++) {
			// Worked example with a 600 px width, spacing 10, maxLength 6 and borderWidth 0.5:
			// cellWidth is 91. The first dot's centre is 0.5 + 0 + 45 + 5 = 50.5, where 91/2 gives
			// 45 because both are ints.
			float cx = borderWidth + cellWidth * i + cellWidth / 2 + spacing / 2 + spacing * i;
			canvas.drawCircle(cx, getHeight() / 2, dotRadius, paint);
		}
	}

	private void drawBorder(Canvas canvas)
	{

		// This resets borderWidth on every draw. Because drawBorder runs first in onDraw, the
		// dividers and dots also use 0.5 instead of the value set by the constructor or
		// attributes.
		borderWidth = 0.5f;
		paint.setStrokeWidth(borderWidth);

		RectF rectF = new RectF(borderWidth, borderWidth, getWidth() - borderWidth,
					getHeight() - borderWidth);

		// A zero corner radius draws only a stroked rectangle. Any other radius draws a filled
		// rounded rectangle in fillColor with a surface-colored outline on top.
		if (cornerRadius == 0) {
			//直角矩形
			paint.setColor(borderColor);
			paint.setStyle(Paint.Style.STROKE);

			canvas.drawRect(rectF, paint);
		} else {
			paint.setColor(fillColor);
			paint.setStyle(Paint.Style.FILL);

			canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

			paint.setColor(getResources().getColor(ColorIds.colorSurface));
			paint.setAntiAlias(true);
			paint.setStrokeWidth(borderWidth);
			paint.setStyle(Paint.Style.STROKE);

			canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);


		}

	}



	private void readAttributes(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.styleablePasswordEditText);

		borderColor = ta.getColor(StyleableIds.attrBorderColor, borderColor);
		cornerRadius = ta.getDimensionPixelSize(StyleableIds.attrCornerRadius, cornerRadius);
		borderWidth = ta.getFloat(StyleableIds.attrBorderWidth, borderWidth);
		// normalLineColor and dotColor fall back to borderColor, which has already been resolved
		// from the attributes, not to their own resource defaults.
		normalLineColor = ta.getColor(StyleableIds.attrNormalLineColor, borderColor);
		spacing = ta.getFloat(StyleableIds.attrSpacing, spacing);
		dotColor = ta.getColor(StyleableIds.attrDotColor, borderColor);
		dotRadius = ta.getDimensionPixelOffset(StyleableIds.attrDotRadius, dotRadius);
		maxLength = ta.getInteger(StyleableIds.attrMaxLength, maxLength);

		mode = ta.getInteger(StyleableIds.attrMode, 0);
		fillColor = ta.getColor(StyleableIds.attrFillColor, fillColor);

		ta.recycle();
	}


	private void initPaint()
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
	}

	public void appendText(String text)
	{
		String newText = getText().toString().trim();
		newText += text;
		// If the text is already full, the new character is dropped. For example, with 6
		// characters and maxLength 6 the result would be 7 long, so the text is left as it was.
		if (newText.length() > maxLength) return;
		setText(newText);
	}

	public void clearText()
	{
		if (TextUtils.isEmpty(getText().toString().trim())) return;
		setText("");
	}

	public void deleteLast()
	{
		String deleteText = getText().toString().trim();
		if (TextUtils.isEmpty(deleteText)) return;
		int startIndex = 0;
		int endIndex = deleteText.length() - 1;
		// Keeps the characters from 0 up to but excluding the last. For example, "1234" becomes
		// "123".
		String deleted = deleteText.substring(startIndex, endIndex);
		setText(deleted);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		// The cast applies to the width left after subtracting the gaps, so the division by
		// maxLength is an integer division. Worked example: (600 - 5 * 10) / 6 = 550 / 6 = 91.
		cellWidth = (int) (this.getWidth() - (maxLength - 1) * spacing) / maxLength;

		drawBorder(canvas);
		drawDividers(canvas);
		drawDots(canvas);

		// The listener is called on every draw with the current trimmed text, whatever its length.
		// A listener that acts only on a full password has to check the length itself.
		if (listener != null) {
			String password = getText().toString().trim();
			listener.onPasswordFull(password);
		}
	}

	private void drawDividers(Canvas canvas)
	{
		paint.setColor(getResources().getColor(ColorIds.colorSurface)
		);
		paint.setStrokeWidth(0.5f);
		for (int i = 0; i < maxLength - 1; i++) {
			// Each divider sits at the right edge of cell i plus the gaps so far. With the values
			// above, the first divider is at 0.5 + 91 + 10 = 101.5.
			float cx = borderWidth + cellWidth * (i + 1) + spacing * (i + 1);
			canvas.drawLine(cx, borderWidth, cx, this.getHeight() - borderWidth, paint);
		}
	}


	public void setOnPasswordFullListener(OnPasswordFullListener listener)
	{
		this.listener = listener;
	}



	public interface OnPasswordFullListener{
		void onPasswordFull(String psw);
	}

}
