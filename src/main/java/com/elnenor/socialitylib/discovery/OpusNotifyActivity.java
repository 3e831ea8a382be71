package com.elnenor.socialitylib.discovery;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.dialog.ActivityRouter;
import app.router.ActivityRoutes;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.discovery.adapter.OpusNotifyPagerAdapter;
import com.elnenor.socialitylib.ui.widget.CustomTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The notification list: likes (page_in 100) and comments (page_in 101), each a NotifyFragment,
 * opened from the mask over the discovery feed with the unread counts of both.
 */
public class OpusNotifyActivity extends BaseActivity {

    public static void start(Context context, int firstNoticeCount, int secondNoticeCount) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("first_count", firstNoticeCount);
        params.put("second_count", secondNoticeCount);
        ActivityRouter.open(context, ActivityRoutes.routeKeyOpusNotify, params);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int first = getIntent().getIntExtra("first_count", 0);
        int second = getIntent().getIntExtra("second_count", 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        CustomTabLayout tabLayout = new CustomTabLayout(this);
        ViewPager viewPager = new ViewPager(this);
        viewPager.setId(android.R.id.tabcontent);
        root.addView(tabLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(newPage(100));
        fragments.add(newPage(101));
        viewPager.setAdapter(new OpusNotifyPagerAdapter(getSupportFragmentManager(), fragments));
        tabLayout.addTextTab("Likes" + (first > 0 ? " " + first : ""));
        tabLayout.addTextTab("Comments" + (second > 0 ? " " + second : ""));
        tabLayout.setupWithViewPager(viewPager);
        if (first == 0 && second > 0) viewPager.setCurrentItem(1);
    }

    private static BaseFragment newPage(int pageIn) {
        NotifyFragment fragment = new NotifyFragment();
        Bundle args = new Bundle();
        args.putInt("page_in", pageIn);
        fragment.setArguments(args);
        return fragment;
    }
}
