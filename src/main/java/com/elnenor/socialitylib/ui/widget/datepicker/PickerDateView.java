/*
 * Shows a birth-date picker as a full-size layer: a bottom panel holds a cancel/confirm bar and
 * wheels for year, month and day. Each constructor builds the views, then initToday records
 * today's date and caps the year range at the current year. The caller must then call setDate,
 * which creates the wheel adapters and adds listeners that rebuild the day wheel whenever the year
 * or month changes, so February follows the leap-year rule. getTime formats the selection and
 * pulls dates later than today back to today. Confirm parses that text and rejects birth years
 * outside the allowed age range with a toast, leaving the panel open. Otherwise it reports year,
 * 1-based month and day, then dismisses.
 */
package com.elnenor.socialitylib.ui.widget.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.res.ColorRes2;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.ui.widget.datepicker.pickerview.lib.WheelView;
import com.elnenor.socialitylib.ui.widget.datepicker.wheel.adapter.NumericRangeAdapter;
import com.elnenor.socialitylib.ui.widget.datepicker.wheel.listener.WheelSelectListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PickerDateView extends RelativeLayout implements
        DismissableView {
	private final Context context;
	LinearLayout panelLayout;
	TextView cancelButton;
	TextView confirmButton;


	/**
	 * Years 1900 to maxYear map to wheel indexes starting at 0, with index = year − 1900.
	 */
	private final int minYear = 1900;
	/**
	 * Replaced by the current year in initToday, which every constructor calls before setDate can
	 * build the year adapter.
	 */
	private int maxYear = 2018;
	private int currentYear;
	/**
	 * currentMonth is 0-based as Calendar returns it, matching the month wheel's index; currentDay
	 * is the 1-based day of the month.
	 */
	private int currentMonth;
	private int currentDay;

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	DismissListener actionCallback;
	

	/**
	 * Set on the root, so taps no child consumes, such as on the backdrop, ask the owner to
	 * dismiss.
	 */
	View.OnClickListener outsideClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v != wheelFrame) {
				if (actionCallback != null) {
					actionCallback.onDismiss();
				}
			}
		}
	};
	private FrameLayout wheelFrame;
	private DateSelectListener dateListener;

	/**
	 * A shared static parser for getTime's text; parse(String) reads numbers without zero padding
	 * and ignores the trailing space.
	 */
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Touches no wheel, so running it after initViews does not change the wheels; setDate later
	 * reads maxYear.
	 */
	private void initToday() {
		//当前时间
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		 currentYear = calendar.get(Calendar.YEAR);
		 currentMonth = calendar.get(Calendar.MONTH);
		 currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		maxYear = currentYear;
	}

	public PickerDateView(Context context) {
		super(context);
		this.context = context;
		initViews();
		initToday();
	}

	public PickerDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		initToday();
	}

	public PickerDateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
		initToday();
	}

	private void initViews() {
		setOnClickListener(outsideClickListener);

		panelLayout = new LinearLayout(context);
		panelLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams rootParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Full-width panel pinned to the bottom; the area above it is the clickable backdrop.
		rootParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(panelLayout, rootParams);
		panelLayout.setBackgroundColor(0xFFFFFFFF);
		
		RelativeLayout menuLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams menuLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(88));
		menuLayout.setGravity(Gravity.CENTER_VERTICAL);
		panelLayout.addView(menuLayout, menuLayoutParams);

		cancelButton = new TextView(context);
		LayoutParams cancelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		cancelParams.addRule(ALIGN_PARENT_LEFT);
		cancelParams.leftMargin = ViewUtils.scaleToScreenWidth(30);
		menuLayout.addView(cancelButton, cancelParams);
		cancelButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		cancelButton.setText("取消");
		cancelButton.setTextColor(0xff898989);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		cancelButton.setOnClickListener(
			new OnClickListener() {
				public void onClick(View v) {
					// After a cancel, a later confirm reports nothing until setDateListener is
					// called again.
					dateListener = null;
					if (actionCallback != null) {
						actionCallback.onDismiss();
					}
				}
			}
		);
		
		confirmButton = new TextView(context);
		// An 80-unit-wide button kept 30 units from the right edge, both scaled to the screen
		// width.
		LayoutParams confirmParams = new LayoutParams(ViewUtils.scaleToScreenWidth(80), LayoutParams.MATCH_PARENT);
		confirmParams.addRule(ALIGN_PARENT_RIGHT);
		confirmParams.rightMargin = ViewUtils.scaleToScreenWidth(30);
		menuLayout.addView(confirmButton, confirmParams);
		confirmButton.setText("完成");
		confirmButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		confirmButton.setTextColor(getResources().getColor(ColorRes2.confirmTextColor));
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		confirmButton.setOnClickListener(
			new OnClickListener() {
				public void onClick(View v) {
					if (dateListener != null) {
                        try {
                            // Date.getYear counts from 1900, so adding 1900 restores the calendar
                            // year chosen on the wheel.
                            Date date = dateFormat.parse(getTime());
                            // Only the year is checked: with currentYear Y, years from Y−100 to
                            // Y−16 pass. Any other year shows the toast and returns before the
                            // dismiss call, so the panel stays open.
                            if (date.getYear() + 1900 < currentYear - 100 || date.getYear() + 1900 > currentYear - 16) {
                                ToastUtils.showToast(context, "你的年龄必须在16~100周岁之间", Toast.LENGTH_SHORT);
                                return;
                            }
                            // Date.getMonth is 0-based, hence + 1; getDate is already the day of
                            // the month.
                            dateListener.onDateSelected(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
                        } catch (ParseException e) {
                            // On a parse failure nothing is reported, but the dismiss below still
                            // runs.
                            e.printStackTrace();
                        }
                    }
					// Reached after a report, after a parse failure or with no listener, but never
					// after the age toast.
					if (actionCallback != null) {
						actionCallback.onDismiss();
					}
				}
			}
		);
		
		LinearLayout.LayoutParams pickerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wheelFrame = new FrameLayout(context);
		panelLayout.addView(wheelFrame, pickerLayoutParams);
		
		// The BOTTOM gravity from the constructor is replaced on the next line, so the wheel row
		// is only centred horizontally.
		FrameLayout.LayoutParams pickerParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		pickerParams.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout pickerLayout = new LinearLayout(context);
		wheelFrame.addView(pickerLayout, pickerParams);
		pickerLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams layoutParams;
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The three wheels each get weight 1 and share the row; year aligns right and day aligns
		// left, so the values sit next to each other.
		layoutParams.weight = 1;
		yearWheel = new WheelView(context);
		pickerLayout.addView(yearWheel, layoutParams);
		yearWheel.setGravity(Gravity.RIGHT);

		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		monthWheel = new WheelView(context);
		pickerLayout.addView(monthWheel, layoutParams);

		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		dayWheel = new WheelView(context);
		pickerLayout.addView(dayWheel, layoutParams);
		dayWheel.setGravity(Gravity.LEFT);

	}
	
	/**
	 * Builds "year-month-day " with no zero padding and a trailing space. Only in the current
	 * year, a later month or day is pulled back to today. With currentMonth 4 and currentDay 10,
	 * either month index 5, or month index 4 with day 11, yields currentYear-5-10.
	 */
	public String getTime() {
		StringBuffer sb = new StringBuffer();
        if (yearWheel.getCurrentItem() + 1900 == currentYear) {
            // 选中日期晚于今天时取今天
            if (monthWheel.getCurrentItem() > currentMonth
                    || monthWheel.getCurrentItem() == currentMonth && dayWheel.getCurrentItem() + 1 > currentDay) {
                sb.append(currentYear).append("-")
                        .append(currentMonth + 1).append("-")
                        .append(currentDay).append(" ");
                return sb.toString();
            }
        }
		// Wheel indexes become calendar values: year index + 1900, month index + 1, day index + 1.
		sb.append((yearWheel.getCurrentItem() + 1900)).append("-")
			.append((monthWheel.getCurrentItem() + 1)).append("-")
			.append((dayWheel.getCurrentItem() + 1)).append(" ");
		return sb.toString();
	}

	/**
	 * Applies the same wrap-around setting to all three wheels and returns this for chaining.
	 */
	public PickerDateView setCyclic(boolean cyclic) {
		yearWheel.setCyclic(cyclic);
		monthWheel.setCyclic(cyclic);
		dayWheel.setCyclic(cyclic);
		return this;
	}

	public PickerDateView setDateListener(DateSelectListener dateListener) {
		this.dateListener = dateListener;
		return this;
	}

	/**
	 * Only lower bounds are clamped here: a year below 1900 becomes 1900, and a month or day of 0
	 * or less becomes 1. The initial day count comes from the month: 31, 30, or February's 28 or
	 * 29.
	 */
	public PickerDateView setDate(int initialYear, int initialMonth, int initialDay) {
		
		// Month numbers kept as strings and matched through String.valueOf of the month.
		final List<String> list_big = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
		final List<String> list_little = Arrays.asList("4", "6", "9", "11");
		if (initialYear < minYear) {
			initialYear = minYear;
		}
		if (initialMonth <= 0) {
			initialMonth = 1;
		}
		if (initialDay <= 0) {
			initialDay = 1;
		}
		yearWheel.setAdapter(new NumericRangeAdapter(minYear, maxYear, "年"));
		yearWheel.setCurrentItem(initialYear - minYear);
		monthWheel.setAdapter(new NumericRangeAdapter(1, 12, "月"));
		monthWheel.setCurrentItem(initialMonth - 1);
		if(list_big.contains(String.valueOf(initialMonth))){
			dayWheel.setAdapter(new NumericRangeAdapter(1, 31, "日"));
		}else if(list_little.contains(String.valueOf(initialMonth))){
			dayWheel.setAdapter(new NumericRangeAdapter(1, 30, "日"));
		}else{
			// 闰年
			if((((initialYear % 4) == 0) && ((initialYear % 100) != 0)) || ((initialYear % 400) == 00)){
				dayWheel.setAdapter(new NumericRangeAdapter(1, 29, "日"));
			}else{
				dayWheel.setAdapter(new NumericRangeAdapter(1, 28, "日"));
			}
		}
		dayWheel.setCurrentItem(initialDay - 1);
		// Installed on the year wheel: year = 1900 + index, and the day adapter is rebuilt for the
		// month currently shown. If day 29 of a leap February is selected and the year moves to a
		// non-leap one, index 28 exceeds 27 and is pulled back to day 28.
		WheelSelectListener minYearListener = new WheelSelectListener() {
			@Override
			public void onItemSelected(int index) {
				int year = minYear + index;
				// Stays 28 only on the non-leap February branch, where no branch assigns it.
				int dayCount = 28;
				if (list_big.contains(String.valueOf(monthWheel
						.getCurrentItem() + 1))) {
					dayWheel.setAdapter(new NumericRangeAdapter(1, 31, "日"));
					dayCount = 31;
				} else if (list_little.contains(String.valueOf(monthWheel
						.getCurrentItem() + 1))) {
					dayWheel.setAdapter(new NumericRangeAdapter(1, 30, "日"));
					dayCount = 30;
				} else {
					// 闰年
					if ((((year % 4) == 0) && ((year % 100) != 0))
							|| ((year % 400) == 00)) {
						dayWheel.setAdapter(new NumericRangeAdapter(1, 29, "日"));
						dayCount = 29;
					} else {
						dayWheel.setAdapter(new NumericRangeAdapter(1, 28, "日"));
					}
				}
				if (dayWheel.getCurrentItem() > dayCount - 1) {
					dayWheel.setCurrentItem(dayCount - 1);
				}
			}
		};
		// Installed on the month wheel: month = index + 1, with the year read from the year wheel.
		// Moving from day 31 to a 30-day month clamps index 30 to 29.
		WheelSelectListener maxYearListener = new WheelSelectListener() {
			@Override
			public void onItemSelected(int index) {
				int month = index + 1;
				int dayCount = 28;
				if (list_big.contains(String.valueOf(month))) {
					dayWheel.setAdapter(new NumericRangeAdapter(1, 31, "日"));
					dayCount = 31;
				} else if (list_little.contains(String.valueOf(month))) {
					dayWheel.setAdapter(new NumericRangeAdapter(1, 30, "日"));
					dayCount = 30;
				} else {
					// 闰年
					if ((((yearWheel.getCurrentItem() + minYear) % 4) == 0 && ((yearWheel
							.getCurrentItem() + minYear) % 100) != 0)
							|| (((yearWheel.getCurrentItem() + minYear) % 400) == 00)) {
						dayWheel.setAdapter(new NumericRangeAdapter(1, 29, "日"));
						dayCount = 29;
					} else {
						dayWheel.setAdapter(new NumericRangeAdapter(1, 28, "日"));
					}
				}

				if (dayWheel.getCurrentItem() > dayCount - 1) {
					dayWheel.setCurrentItem(dayCount - 1);
				}

			}
		};

		// The year wheel gets the year-based listener and the month wheel the month-based one;
		// both keep the day index within the new day count.
		yearWheel.setOnItemSelectedListener(minYearListener);
		monthWheel.setOnItemSelectedListener(maxYearListener);

		// Custom text size must be enabled for the size-20 setting below to take effect on each
		// wheel.
		dayWheel.setCustomTextSizeEnable(true);
		monthWheel.setCustomTextSizeEnable(true);
		yearWheel.setCustomTextSizeEnable(true);

		
		dayWheel.setTextSize(20);
		monthWheel.setTextSize(20);
		yearWheel.setTextSize(20);
		return this;
	}

	@Override
	public void setOnViewActionCallBack(DismissListener actionCallback) {
		this.actionCallback = actionCallback;
	}

	public interface DateSelectListener {
		void onDateSelected(int year, int month, int day);
	}
}
