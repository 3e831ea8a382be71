/*
 * Shows a map centred on a place passed in the launching intent's extras, with its building name
 * and address, and can re-centre on the device's current position. onCreate finds the views, sets
 * up the map wrapper, registers this activity as its location listener and then moves to the
 * intent coordinates. activate(), from the MapViewWrapper.OnLocationListener interface, ignores
 * its first call; later calls start at most one location request at a time. A result overwrites
 * the shared latitude and longitude fields and moves camera and marker there. Lifecycle callbacks
 * are forwarded to the map view.
 */
package com.elnenor.socialitylib.gaode;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.R;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.maplib.LocationBean;
import com.elnenor.maplib.LocationClient;
import com.elnenor.maplib.MapViewWrapper;
import com.elnenor.socialitylib.base.BaseActivity;


public class GaoDeMap extends BaseActivity implements MapViewWrapper.OnLocationListener {


    private MapViewWrapper mapView;
    private RelativeLayout mapLayout;

    private ImageView backButton;
    private TextView titleView;
    private TextView buildingNameView;
    private TextView addressView;

    private ProgressDialog progressDialog;

    /**
     * Current map centre: set from the intent extras in moveToIntentLocation and overwritten by
     * each location result that carries a bean.
     */
    private double longitude = 0;
    private double latitude = 0;
    /**
     * Applied once in onCreate, before initMapView.
     */
    private int zoomLevel = 20;
    /**
     * True from the moment activate() starts a request until onComplete runs; while it is true,
     * further activations start nothing.
     */
    private boolean isLocating = false;
    private boolean firstActivate = true;


    /**
     * The progress dialog is not cancellable and only the callback dismisses it, so it stays up
     * until onComplete arrives.
     */
    private void startLocating() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_data));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new LocationClient().location(this, new LocationClient.OnLocationListener() {
            // Answers the client's privacy check from the stored consent flag in FileUtils2.
            @Override
            public boolean isPrivacyAgree() {
                return FileUtils2.isPrivacyAgreed();
            }

            @Override
            public void onComplete(LocationBean bean, int errorCode) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (bean != null) {
                    // If a getter throws, latitude and longitude keep their previous values
                    // (intent coordinates or last fix), and the camera still moves to them.
                    try {
                        longitude = bean.getLongitude();
                        latitude = bean.getLatitude();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mapView.animateCamera(latitude, longitude);
                    mapView.setPosition(latitude, longitude);
                } else {
                    ToastUtils.show(GaoDeMap.this, getString(R.string.location_failed), Toast.LENGTH_SHORT, 0);
                }
                // Cleared on both success and failure so the next activate() can locate again.
                isLocating = false;
            }
        });
    }

    /**
     * With no extras nothing changes: latitude and longitude stay 0 and the camera is not moved.
     */
    private void moveToIntentLocation() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String buildingName = bundle.getString("getBuildingName");
            String address = bundle.getString("getAddress");
            if (buildingName != null) {
                buildingNameView.setText(buildingName);
            }
            // Falls back to the building name when the address is missing or the literal string
            // "null"; e.g. address "null" with building "Tower A" shows "Tower A" in both text
            // views.
            if (address != null && !"null".equals(address)) {
                addressView.setText(address);
            } else {
                if (buildingName != null) {
                    addressView.setText(buildingName);
                }
            }
            // Bundle.getDouble returns 0.0 for a missing key, so absent coordinates move the
            // camera to 0,0.
            latitude = bundle.getDouble("getLatitude");
            longitude = bundle.getDouble("getLongitude");
            mapView.animateCamera(latitude, longitude);
            mapView.setPosition(latitude, longitude);
        }
    }

    @Override
    public void activate() {
        // Skip the first activation; afterwards run one location request at a time.
        if (firstActivate) {
            firstActivate = false;
            return;
        }

        if (!isLocating) {
            isLocating = true;
            startLocating();
        }
    }

    @Override
    public void deactivate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaode_map);
        mapLayout = (RelativeLayout) findViewById(R.id.root_layout);
        backButton = (ImageView) findViewById(R.id.map_back);
        backButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.map_title);
        buildingNameView = (TextView) findViewById(R.id.building_name);
        addressView = (TextView) findViewById(R.id.building_address);
        mapView = (MapViewWrapper) findViewById(R.id.map_view);
        // Saved state reaches the map view first; zoom, listener and initMapView follow, and
        // moveToIntentLocation runs only after initMapView.
        mapView.onCreate(savedInstanceState);

        mapView.setZoom(zoomLevel);
        mapView.setOnLocationListener(this);
        mapView.initMapView();
        moveToIntentLocation();
        StatusBarUtil.applyStatusBar(this);
    }

    @Override
    protected void onDestroy() {
        // The map view is torn down before the superclass; pause and resume are forwarded after
        // and before super respectively.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
