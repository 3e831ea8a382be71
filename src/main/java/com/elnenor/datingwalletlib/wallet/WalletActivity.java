/*
 * Hosts the wallet homepage fragment and keeps the user id, app name and app version across
 * launches. onCreate first restores those values from preferences, then lets intent extras
 * override them, then sets the layout and adds the homepage fragment into its container. The
 * values are written back as JSON under the same preference key when state is saved and when the
 * activity is destroyed. It shares WalletManager's singleton listeners: it registers itself for
 * page-exit touches on each resume, hands back presses to a registered listener, and clears both
 * on destroy. A result for request 100 updates the user id and the phone-binding state.
 */
package com.elnenor.datingwalletlib.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import app.resources.generated.LayoutIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.activity.BaseWalletAppCompatActivity;
import com.elnenor.datingwalletlib.frame.util.PrefsUtils;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.statusbar.StatusBarHelper;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;
import com.elnenor.datingwalletlib.wallet.constant.SwitchConfig;
import com.elnenor.datingwalletlib.wallet.data.home.WalletEnterBindView;
import com.elnenor.datingwalletlib.wallet.data.home.WalletPictureBinder;
import com.elnenor.datingwalletlib.wallet.fragments.AccountEditCreateFragment;
import com.elnenor.datingwalletlib.wallet.fragments.WalletHomepageFragment;
import com.elnenor.datingwalletlib.wallet.javebeans.MissionStoreSPParams;
import com.alibaba.fastjson.JSON;

public class WalletActivity extends BaseWalletAppCompatActivity implements WalletManager.PageExitTouchListener {

  private static final String TAG = WalletActivity.class.getSimpleName();
  /**
   * Current user id; public, and also replaced by the activity result for request 100.
   */
  public String userId;
  private FrameLayout container;


  private String appName;
  private String appVersion;
  private WalletHomepageFragment homepageFragment;
  private AccountEditCreateFragment accountFragment;
  /**
   * Which page asked for phone binding (0, 1 or 2); a result without bind_phone_page keeps the
   * previous value.
   */
  private int bindPhonePage;


  private void parseIntentParams(Intent intent) {

    if (intent.hasExtra("data")) {
      // Precondition: the data extra is a Bundle, since getBundleExtra gives null for other types
      // and bundle.getString would then throw.
      Bundle bundle = intent.getBundleExtra("data");
      String userId = bundle.getString("userId");


      String appName = bundle.getString("appName");
      // Any launch with a data bundle resets the version to 1.0.0, replacing a version restored
      // from preferences.
      appVersion = "1.0.0";

      // SwitchConfig changes only for non-empty values, so an empty extra keeps its earlier global
      // value.
      if (!TextUtils.isEmpty(appName)) {
        SwitchConfig.appName = appName;
      }

      if (!TextUtils.isEmpty(userId)) {
        SwitchConfig.userId = userId;

      }


      // The locals shadow the fields, and these setters run even when the extras are null, so a
      // missing value clears what restoreParams loaded.
      setUserId(userId);
      setAppName(appName);

      Logger2.e(TAG, "getIntentParams-----: appName = " + appName + " : userId = " + userId);
    }
  }

  private void restoreParams() {
    // Reads the JSON that saveParams wrote under the same key; each field overrides only when
    // non-null, and a null parse result leaves all fields untouched.
    String strParams = (String) PrefsUtils.get(this, "mission_wallet_activity", "");
    MissionStoreSPParams params = JSON.parseObject(strParams, MissionStoreSPParams.class);
    if (params != null) {
      if (params.getAppName() != null) {
        setAppName(params.getAppName());
      }
      if (params.getReceiverId() != null) {
        setUserId(params.getReceiverId());
      }
      if (params.getAppVersion() != null) {
        appVersion = params.getAppVersion();
      }
    }
  }

  /**
   * Reuses the fragment object if one exists and adds it to the container by tag; the container
   * comes from the layout, so setupView must run first.
   */
  private void addHomepageFragment() {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    if (homepageFragment == null) {
      homepageFragment = new WalletHomepageFragment();
    }
    transaction.add(ViewIds.fragmentContainer, homepageFragment, "WalletHomepageActivity").commit();
  }

  private void setupView() {
    setContentView(LayoutIds.walletActivity);
    // 设置状态栏颜色
    if (ThemeApplier.isCamhommeTheme()) {
      StatusBarHelper.setStatusBarColor(this, Color.BLACK);
    } else {
      StatusBarHelper.setStatusBarColor(this, Color.WHITE);
    }

    // Kept in a field; the fragment transactions address the container by id instead.
    container = (FrameLayout) findViewById(ViewIds.fragmentContainer);
  }

  private void setAppName(String appName) {
    this.appName = appName;
  }

  private void setUserId(String userId) {
    this.userId = userId;
  }

  /**
   * Persists only user id, app name and version; the other constructor slots are null or 0. The
   * key matches restoreParams, so the next onCreate reads these back.
   */
  private void saveParams() {
    MissionStoreSPParams params = new MissionStoreSPParams(getWalletUserId(), getAppName(), null, null, null, 0, appVersion);
    String jsonStr = JSON.toJSONString(params);
    PrefsUtils.put(this, "mission_wallet_activity", jsonStr);
  }

  /**
   * 开启页面退出手势监听回调
   *
   * @param disable true 禁用了手势事件
   */
  @Override
  public void onPageExitTouch(boolean disable) {
    // Closing goes through onBackPressed, so a registered manager back listener gets the press;
    // clicks on the two home binders are switched off here and back on in the other branch.
    if (disable) {//禁用了手势事件
      onBackPressed();
      WalletEnterBindView.setClickable(false);
      WalletPictureBinder.setClickEnabled(false);
    } else {
      WalletEnterBindView.setClickable(true);
      WalletPictureBinder.setClickEnabled(true);
    }
  }

  public String getAppName() {
    return appName;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public String getWalletUserId() {
    return userId;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 100 is handled. A result without a userId extra is ignored entirely,
    // including any phone-binding data it carries.
    if (requestCode == 100) {
      if (data != null && data.hasExtra("userId")) {
        if (data.hasExtra("userId")) {
          userId = data.getStringExtra("userId");
          SwitchConfig.userId = userId;
        }
        if (data.hasExtra("bind_phone")) {
          if (data.hasExtra("bind_phone_page")) {
            bindPhonePage = data.getIntExtra("bind_phone_page", 0);
          }
          // Stored globally in SwitchConfig.enabled, with false when the extra is not a boolean; a
          // registered listener is told the same true or false.
          SwitchConfig.enabled = data.getBooleanExtra("bind_phone", false);
          if (SwitchConfig.enabled) {
            // 绑定成功回调
            if (WalletManager.getInstance().getNotificationIsHasBindPhoneListener() != null) {
              WalletManager.getInstance().getNotificationIsHasBindPhoneListener().onBindPhoneStatus(true);
            }

            // Pages 0 and 1 open the account edit fragment with a previous-fragment name, for
            // example page 1 gives AccountFragment; page 2 and any other value add nothing.
            switch (bindPhonePage) {
              case 0:
              case 1:
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The fragment object is created once and reused by later results.
                if (accountFragment == null) {
                  accountFragment = new AccountEditCreateFragment();
                }
                if (bindPhonePage == 0) {
                  accountFragment.setPreviousFragmentName("RemainingFragment");
                } else if (bindPhonePage == 1) {
                  accountFragment.setPreviousFragmentName("AccountFragment");
                }

                transaction.add(ViewIds.fragmentContainer, accountFragment, "AccountEditCreateFragment").commit();
                break;
              case 2:
                break;
            }
          } else {
            // 未绑定
            if (WalletManager.getInstance().getNotificationIsHasBindPhoneListener() != null) {
              WalletManager.getInstance().getNotificationIsHasBindPhoneListener().onBindPhoneStatus(false);
            }
          }
        }
      }
    }
  }


  @Override
  public void onBackPressed() {

    // With a back listener registered in WalletManager the press goes to it and the activity stays
    // open; without one the activity finishes.
    if (WalletManager.getInstance().backPressedListener != null) {
      WalletManager.getInstance().backPressedListener.onBackPressed();
    } else {
      finish();
      WalletManager.getInstance().backPressedListener = null;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Restore runs before the intent is parsed, so intent values win over saved ones.
    restoreParams();
    parseIntentParams(getIntent());
    setupView();
    addHomepageFragment();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Clears the manager's listeners so the singleton stops pointing at this destroyed activity,
    // then saves the values.
    WalletManager.getInstance().backPressedListener = null;
    WalletManager.getInstance().pageExitTouchListener = null;
    saveParams();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registered on every resume, since onDestroy clears it.
    WalletManager.getInstance().setOnPageExitTouchListener(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saving here as well lets restoreParams recover the values if the activity is recreated.
    saveParams();
  }


}
