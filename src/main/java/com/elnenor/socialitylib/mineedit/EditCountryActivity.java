/*
 * Shows the user's current city from the device location service and matches it against a
 * province, city and district tree loaded locally. The matched entry goes back to the caller under
 * LOCATIONINFO. onCreate binds the views, starts a spinning indicator, loads the tree and requests
 * location permission. The permission and location callbacks either show the city or put the page
 * into a failed state. In that state, tapping the locate row retries, and back returns RESULT_OK
 * only when a match was found.
 */
package com.elnenor.socialitylib.mineedit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.StatusBarUtil;
import app.dialog.ViewUtils;
import app.permission.PermissionHelper;
import app.permission.Permissions;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.maplib.LocationBean;
import com.elnenor.maplib.LocationClient;
import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.mine.LocationInfo;
import com.elnenor.socialitylib.mineedit.mvp.LocationLoader;

import java.util.ArrayList;

/**
 * @Description 选择城市地点页
 */
public class EditCountryActivity extends BaseActivityV2 implements View.OnClickListener {


    private RelativeLayout locateButton;
    private ImageView backButton;
    private TextView titleView;
    private TextView locationText;
    private ImageView locatingIcon;
    private ArrayList<LocationInfo> locations;
    /**
     * True after a denied permission or an empty location result; only then does tapping the
     * locate row retry.
     */
    private boolean locationFailed;
    /**
     * Node of the location tree whose name equals the located city; it stays null when nothing
     * matches.
     */
    private LocationInfo selectedLocation;

    public void findViews() {
        locateButton = findViewById(IdRes2.locate_layout);
        backButton = findViewById(IdRes2.back_button);
        titleView = findViewById(IdRes2.title_text);
        locationText = findViewById(IdRes2.location_text);
        locatingIcon = findViewById(IdRes2.locate_icon);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_edit_country);
        StatusBarUtil.fitStatusBarLight(this);
        findViews();
        // Must run before loadLocations, which clears and fills the list created here.
        resetUi();
        loadLocations();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void resetUi() {
        // 设置定位中动画
        locatingIcon.startAnimation(ViewUtils.createDefaultSpinAnimation());
        locations = new ArrayList<>();
        titleView.setText(StringRes2.edit_country_title);
    }

    /**
     * 获取城市信息
     */
    public void loadLocations() {
        // Loaded before the location request starts, so the lookup in onComplete searches the
        // loaded tree.
        ArrayList<LocationInfo> locations = new LocationLoader(getLocationContext()).loadCities();
        this.locations.clear();
        this.locations.addAll(locations);
        startLocating();
    }

    /**
     * 通过maplib获取定位信息
     */
    private void startLocating() {
        PermissionHelper.request(Permissions.LOCATION_PERMISSIONS, getLocationContext(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                // 通过maplib获取定位信息
                LocationClient locationClient = new LocationClient();
                // isPrivacyAgree reports the stored privacy consent to the location client.
                locationClient.location(getLocationContext(), new LocationClient.OnLocationListener() {
                    @Override
                    public boolean isPrivacyAgree() {
                        return FileUtils2.isPrivacyAgreed();
                    }

                    @Override
                    public void onComplete(LocationBean location, int errorCode) {
                        // 取消动画
                        if (locatingIcon.getAnimation() != null) {
                            locatingIcon.getAnimation().cancel();
                        }
                        if (location != null) {
                            locationFailed = false;
                            // 城市
                            locationText.setText(location.getCity());
                            locatingIcon.setImageResource(DrawableIds.hh_map);
                            // Depth-first search over three levels: each province's own name is
                            // tested, then each of its cities, and each city is followed by its
                            // districts. The first exact match wins and returns, so a match in an
                            // earlier province beats any later one. With no match,
                            // selectedLocation stays unchanged while the city name is still shown.
                            for (LocationInfo provinceLocation : locations) {
                                if (location.getCity().equals(provinceLocation.location_name)) {
                                    selectedLocation = provinceLocation;
                                    return;
                                }
                                for (LocationInfo cityLocation : provinceLocation.child) {
                                    if (location.getCity().equals(cityLocation.location_name)) {
                                        selectedLocation = cityLocation;
                                        return;
                                    }
                                    for (LocationInfo districtLocation : cityLocation.child) {
                                        if (location.getCity().equals(districtLocation.location_name)) {
                                            selectedLocation = districtLocation;
                                            return;
                                        }
                                    }
                                }
                            }
                        } else {
                            // 定位失败
                            locationFailed = true;
                            // Shows the failure text in the failure color; onDenied sets the same
                            // state.
                            locationText.setText("定位失败");
                            locationText.setTextColor(Color.parseColor("#FF5353"));
                            locatingIcon.setImageResource(DrawableIds.hh_map_bad);
                        }
                    }
                });
            }

            @Override
            public void onDenied() {
                // 定位失败
                locationFailed = true;
                locationText.setText("定位失败");
                locationText.setTextColor(Color.parseColor("#FF5353"));
                locatingIcon.setImageResource(DrawableIds.hh_map_bad);
            }
        });
    }

    public void bindClickListeners() {
        backButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        backButton.setOnClickListener(this);
        locateButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if (selectedLocation != null) {
            // Puts the match into the launching intent and returns it. Without a match no result
            // is set, so the caller gets the default RESULT_CANCELED.
            setResult(RESULT_OK, getIntent().putExtra("LOCATIONINFO", selectedLocation));
        }
        // Finishes directly instead of calling the default back handling.
        finish();
    }

    @Override
    public void onClick(View v) {
        // The back button is matched by id and the locate row by reference.
        if (v.getId() == IdRes2.back_button) {
            onBackPressed();
        } else if (v == locateButton) {
            // 点击重新定位
            if (locationFailed) {
                locatingIcon.setImageResource(DrawableIds.hh_map_ing);
                locatingIcon.startAnimation(ViewUtils.createDefaultSpinAnimation());
                locationText.setTextColor(Color.parseColor("#343434"));
                locationText.setText("定位中...");
                startLocating();
            }
        }
    }


    /**
     * 获取定位权限的 context
     */
    public Context getLocationContext() {
        // The activity itself serves as the context for the loader, the permission request and the
        // location client.
        return this;
    }
}
