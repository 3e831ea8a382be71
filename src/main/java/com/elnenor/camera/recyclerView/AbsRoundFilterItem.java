/*
 * Base item view for the filter list that clips itself and its children to a rounded rectangle.
 * The corner radius is 9 units scaled by DimensionScaler.fitHeight1080, as for
 * AbsRoundFilterGroup. Both constructors install the outline provider after BaseItem's
 * constructor. dispatchDraw and onLayout only delegate to the superclass.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.LayoutConfig;

import com.elnenor.utils.DimensionScaler;

public abstract class AbsRoundFilterItem extends BaseItem {
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public AbsRoundFilterItem(@NonNull Context context) {
		super(context);
		setupRoundClip();
	}

	public AbsRoundFilterItem(@NonNull Context context, LayoutConfig config) {
		super(context, config);
		setupRoundClip();
	}


	private void setupRoundClip() {
		// If outline clipping is already enabled, the existing provider is left in place rather
		// than replaced.
		if (!getClipToOutline()) { // 避免重复设置
			setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					// The rectangle is built from the view's current width and height each time
					// the outline is requested.
					outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DimensionScaler.fitHeight1080(9));
				}
			});
			setClipToOutline(true);
		}
	}
}
