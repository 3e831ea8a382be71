/*
 * Presenter base type tied to EngagementListView, passing the context to BasePresenter.
 */
package com.elnenor.socialitylib.engagementlist;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class EngagementPresenter extends BasePresenter<EngagementListView> {
	public EngagementPresenter(Context context) {
		super(context);
	}
}
