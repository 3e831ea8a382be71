/*
 * Shows a SearchNearPage as the whole screen, preselecting the place described by the launching
 * intent. It finishes with RESULT_OK once the page reports a choice.
 */
package com.elnenor.socialitylib.publish.addr;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.maplib.LocationBean;
import com.elnenor.maplib.LocationClient;
import com.elnenor.socialitylib.base.BaseActivity;

/**
 * Hosts SearchNearPage for publish: the place given in LATITUDE/LONGITUDE/ADDRESS_NAME/
 * ADDRESS_DETAIL is shown selected; the chosen one comes back as "stateCode" and "location"
 * (stateCode -100 = no location).
 */
public class SearchNearActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        SearchNearPage page = new SearchNearPage(this);
        // Missing coordinates default to 0; the last argument tells the page whether LATITUDE was
        // sent at all, so a 0,0 default arrives flagged as not supplied.
        page.setSelectedPoi(intent.getDoubleExtra("LATITUDE", 0), intent.getDoubleExtra("LONGITUDE", 0),
                intent.getStringExtra("ADDRESS_NAME"), intent.getStringExtra("ADDRESS_DETAIL"),
                intent.hasExtra("LATITUDE"));
        page.setCallBackListener(new LocationClient.OnLocationListener() {
            @Override
            public boolean isPrivacyAgree() {
                // The page learns from the app's stored privacy choice whether it may locate.
                return FileUtils2.isPrivacyAgree();
            }

            @Override
            public void onComplete(LocationBean bean, int code) {
                Intent data = new Intent();
                data.putExtra("stateCode", code);
                data.putExtra("location", bean);
                // RESULT_OK is set for every completion, so callers must read stateCode, not the
                // result code, to tell a real place from none.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(page);
    }
}
