package com.elnenor.edit.customView;

import android.content.Context;
import android.util.TypedValue;

import app.theme.ThemeColors;

/**
 * Tab button of the clip page: the icon and label of {@link com.elnenor.content.widget.MyButtons}
 * with an unselected ("out") and a selected ("over") icon.
 */
public class MyButtons extends com.elnenor.content.widget.MyButtons
{
	private final int outRes;
	private final int overRes;
	private boolean selectedState;

	public MyButtons(Context context, int outRes, int overRes, int mode)
	{
		super(context, outRes, mode);
		this.outRes = outRes;
		this.overRes = overRes;
	}

	public void setLabelSize(int sizeDp)
	{
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
	}

	public void setSelectedState(boolean selected)
	{
		selectedState = selected;
		icon.setImageResource(selected ? overRes : outRes);
		label.setTextColor(selected ? ThemeColors.getHintColor() : ThemeColors.getBorderColor());
	}

	public boolean isSelectedState()
	{
		return selectedState;
	}
}
