/*
 * Lets the user pick a sex filter from three fixed labels shown in a RecyclerView list. The
 * current value arrives as the "sex" string extra and preselects the matching label, falling back
 * to the first one. Each item check stores the chosen label under the same "sex" key as an OK
 * result, which the caller receives when the screen closes.
 */
package com.elnenor.socialitylib.toolspage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.StatusBarUtil;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.mineedit.adapter.EditCheckAdapter;

import java.util.ArrayList;

public class SexChooseRangeActivity extends BaseActivity
{
	RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	RelativeLayout titleBar;
	Context context;
	//adapter list
	EditCheckAdapter adapter;
	/**
	 * Label list shared with the adapter; each position here is the position that onItemChecked
	 * reports.
	 */
	ArrayList<Pair<Integer, String>> options = new ArrayList<>();
	//base content
	ImageView backButton;
	TextView titleView;
	//sex filter
	String sexFilter;

	private void initOptions()
	{
		options.add(Pair.create(0, "男"));
		options.add(Pair.create(0, "女"));
		options.add(Pair.create(0, "全部"));
	}

	private void readSexExtra(Intent intent)
	{
		if (intent != null)
		{
			sexFilter = intent.getStringExtra("sex");
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.sexChooseRangeLayout);
		StatusBarUtil.fitStatusBarLight(this);

		context = this;
		initOptions();
		// The options and the extra must both be ready before the preselection loop below.
		readSexExtra(getIntent());
		titleBar = findViewById(IdRes2.titleBarId);
		titleBar.setBackgroundColor(Color.WHITE);
		backButton = findViewById(IdRes2.backButtonId);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleView = findViewById(IdRes2.titleViewId);
		titleView.setText("性别选择");

		adapter = new EditCheckAdapter(context,options);
		adapter.setCheckable(false);

		// i is declared outside the loop so it can show afterwards whether a match was found. A
		// missing or unknown extra, including null because equals(null) is false, leaves i equal
		// to the size and selects the first label.
		int i;
		for(i=0;i<options.size();i++)
		{
			if (options.get(i).second.equals(sexFilter))
			{
				adapter.setSelectedText(options.get(i).second);
				break;
			}
		}
		if (i==options.size())
		{
			adapter.setSelectedText(options.get(0).second);
		}

		adapter.setOnItemClickListener(new EditCheckAdapter.OnItemCheckListener() {
			@Override
			public void onItemChecked(View view, int position, boolean isChecked) {
				Intent intent = new Intent();
				intent.putExtra("sex",options.get(position).second);
				// Sets the result without finishing the screen; the back button calls
				// onBackPressed to leave.
				setResult(RESULT_OK,intent);
			}
		});
		recyclerView = findViewById(IdRes2.recyclerViewId);
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}
}
