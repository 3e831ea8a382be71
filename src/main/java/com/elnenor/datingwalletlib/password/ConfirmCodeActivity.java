/*
 * Shows the phone-code confirmation step of the wallet password flow. onCreate reads the caller's
 * values from the Intent, then puts a GetCodeFragment in confirm mode into the fragment container.
 * The fragment can read those values back through the public getters.
 */
package com.elnenor.datingwalletlib.password;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.activity.BaseWalletAppCompatActivity;
import com.elnenor.datingwalletlib.frame.util.statusbar.StatusBarHelper;
import com.elnenor.datingwalletlib.password.fragment.GetCodeFragment;

public class ConfirmCodeActivity extends BaseWalletAppCompatActivity {
	private static final String TAG = ConfirmCodeActivity.class.getSimpleName();

	private boolean hasPassword;
	private String userId;
	private String appName;
	private String phone;

	private GetCodeFragment getCodeFragment;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds2.activityConfirmCode);
		StatusBarHelper.setStatusBar(this, -1);
		Intent intent = getIntent();
		// This must run before showGetCodeFragment so the getters already return the caller's
		// values when the fragment asks for them.
		parseIntent(intent);
		showGetCodeFragment();
	}

	private void parseIntent(Intent intent)
	{
		if (intent != null) {

			// All four values come from one nested Bundle under the "data" extra, not from
			// top-level extras.
			Bundle bundle = intent.getBundleExtra("data");
			hasPassword = bundle.getBoolean("DateWalletPassWord");
			userId = bundle.getString("userId");
			appName = bundle.getString("appName");
			phone = bundle.getString("phone");
		}
	}

	public String getAppName()
	{
		return appName;
	}

	public String getPhone()
	{
		return phone;
	}

	public String getWalletUserId()
	{
		return userId;
	}
	/**
	 * It looks up the fragment by tag first, so a fragment the FragmentManager restored after
	 * recreation is reused instead of a second one being added. Confirm mode is set on both a new
	 * and a reused instance.
	 */
	public void showGetCodeFragment(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		getCodeFragment = (GetCodeFragment) fm.findFragmentByTag("GetCodeFragment");
		if (getCodeFragment == null) {
			getCodeFragment = new GetCodeFragment();
			ft.add(ViewIds.fragmentContainer, getCodeFragment, "GetCodeFragment");
		}
		getCodeFragment.setConfirmMode(true);
		ft.commit();
	}

	public boolean isPasswordSet()
	{
		return hasPassword;
	}
}
