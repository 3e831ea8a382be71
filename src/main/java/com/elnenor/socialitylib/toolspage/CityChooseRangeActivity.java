/*
 * Shows a fixed two-item list of location-range choices and marks the one that matches the
 * incoming location extra. The tapped choice is handed back as the activity result under the same
 * location key. Tapping sets the result without finishing, so it is delivered when the user leaves
 * with the back button, and repeated taps overwrite it.
 */
package com.elnenor.socialitylib.toolspage;

import android.content.Context;
import android.content.Intent;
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

/**
 * 城市范围选择
 */

public class CityChooseRangeActivity extends BaseActivity
{
	// 布局
	Context context;
	RelativeLayout rootLayout; // 根布局
	TextView titleView; // 标题
	ImageView backButton; // 返回按钮

	RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	EditCheckAdapter adapter;
	/**
	 * Both keys are -1; only the text is used, both for matching and for the result.
	 */
	ArrayList<Pair<Integer, String>> options = new ArrayList<>(); // 选项

	String location; // 用于展示当前已选中的范围

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.activity_city_choose_range);
		StatusBarUtil.setStatusBar(this);
		init();
	}

	private void init()
	{
		context = this;
		initOptions();
		readLocation(getIntent());
		// 主布局
		rootLayout = (RelativeLayout) findViewById(IdRes2.layout_root);
		rootLayout.setBackgroundColor(0xffffffff);
		// 返回按钮
		backButton = (ImageView) findViewById(IdRes2.iv_back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
		// 标题文字
		titleView = (TextView) findViewById(IdRes2.tv_title);
		titleView.setText("位置范围");
		adapter = new EditCheckAdapter(context, options);
		adapter.setCheckable(false);
		// 设置初始选项
		int i;
		// Matching is by exact text, and break leaves i below size. A null or unknown location
		// never matches, so i ends at options.size() and the first option is preselected; for
		// example, location "只展示我所在城市" stops the loop at i = 1.
		for (i = 0; i < options.size(); i++)
		{
			if (options.get(i).second.equals(location))
			{
				adapter.setSelectedText(options.get(i).second);
				break;
			}
		}
		if (i == options.size())
		{
			adapter.setSelectedText(options.get(0).second);
		}
		adapter.setOnItemClickListener(new EditCheckAdapter.OnItemCheckListener()
		{
			@Override
			public void onItemChecked(View itemView, int position, boolean checked)
			{
				Intent intent = new Intent();
				// The key is "location", the same as the incoming extra, so a caller can pass the
				// value straight back next time.
				intent.putExtra("location", options.get(position).second);
				setResult(RESULT_OK, intent);
			}
		});
		// 列表
		recyclerView = (RecyclerView) findViewById(IdRes2.recycler_view);
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	private void initOptions()
	{
		// Order matters: index 0 is the default when the incoming location matches nothing.
		options.add(new Pair<Integer, String>(-1, "不限，但优先展示我所在城市"));
		options.add(new Pair<Integer, String>(-1, "只展示我所在城市"));
	}

	private void readLocation(Intent intent)
	{
		if (intent != null)
		{
			location = intent.getStringExtra("location");
		}
	}
}
