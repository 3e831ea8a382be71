/*
 * Screen that hosts a MatchListFragment. It sets the layout and a light status bar, places the
 * fragment in the fragment_container, and forwards activity results to it.
 */
package com.elnenor.socialitylib.engagementlist;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.R;
import app.dialog.StatusBarUtil;

import com.elnenor.socialitylib.base.BaseActivity;

public class MatchListActivity extends BaseActivity {
	MatchListFragment fragment;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment is created in onCreate, so results are forwarded to the instance that
		// onCreate placed.
		fragment.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity_match_list);
		StatusBarUtil.fitStatusBarLight(this);
		fragment = new MatchListFragment();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.replace(R.id.fragment_container, fragment);
		ft.commit();
	}
}
