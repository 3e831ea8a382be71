/*
 * Gates user actions behind account checks: checkPermissions stores the requested PermissionType
 * array, tests each required condition in the fixed order of its code, and on the first unmet one
 * usually starts a page, dialog or system request that addresses it, then returns false. The group
 * builders supply the arrays. Profile checks depend on two static flags filled by loadUserInfo on
 * a background thread, which reports device info once, fetches the user's own profile and posts
 * GET_USERINFO_SUCCESS on the EventBus; reset clears those flags.
 */
package com.elnenor.socialitylib.configure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mineedit.RegisterAvatarActivity;
import com.elnenor.socialitylib.realavatarupload.RealAvatarNewActivity;
import com.elnenor.socialitylib.realavatarupload.ReloadAvatarActivity;

import app.stat.StatHelper;
import app.res.StringRes2;
import app.api.AliyunApi;
import app.permission.PermissionHelper;
import app.permission.Permissions;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.DialogUtils;
import app.dialog.LoginChecker;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import static com.elnenor.socialitylib.configure.PermissionType.*;

public class PermissionChecker2 {

  /**
   * Overwritten by every checkPermissions call and read only through isRequired, so it always
   * reflects the most recent request.
   */
  private static PermissionType[] requiredPermissions;
  /**
   * True once the device report has succeeded or setUserInfoLoaded set it; loadUserInfo then skips
   * the report on later runs.
   */
  private static boolean userInfoLoaded;
  /**
   * Set before a load starts and cleared when the worker ends, so repeated failing checks do not
   * start parallel loads.
   */
  private static boolean refreshing;

  /**
   * Linear scan; a null or empty array makes every type unrequired, so checkPermissions then
   * returns true.
   */
  private static boolean isRequired(PermissionType target) {
    if(requiredPermissions != null && requiredPermissions.length > 0) {
      for(int i = 0; i < requiredPermissions.length; i++) {
        if(target == requiredPermissions[i]) {
          return true;
        }
      }
    }
    return false;
  }
  /**
   * Set only when fetchMineInfo returns non-null; both flags must be true before profile fields
   * are consulted.
   */
  private static boolean userInfoReady;

  /**
   * 判断权限
   *
   * @param context
   * @return true: 权限已满足 ,false : 权限未满足
   */
  public static boolean checkPermissions(final Context context, PermissionType[] permissions) {
    // The order of entries in the array has no effect, since the checks below run in code order,
    // and duplicate entries change nothing.
    requiredPermissions = permissions;

    if(isRequired(PermissionType.LOGIN)) {
      if(!LoginChecker.checkLogin(context)) {
        return false;
      }
    }
    if(isRequired(PermissionType.FILL_BASE_INFO)) {
      // Without loaded info this check cannot decide, so it starts a refresh and refuses for now;
      // the caller gets false even if the profile is in fact complete.
      if(userInfoLoaded == false || userInfoReady == false) {  //未获得用户信息
        refreshUserInfo(context);
        return false;
      } else {
        if(!UserPrefs.isFillInfo(context)) {
          DialogUtils.checkSmallWindowAndAvatar(context, null);
          return false;
        }
      }
    }
    // Stricter than FILL_BASE_INFO because it also requires an avatar, though both failures open
    // the same dialog.
    if(isRequired(PermissionType.FILL_INFO)) {
      if(userInfoLoaded == false || userInfoReady == false) {  //未获得用户信息
        refreshUserInfo(context);
        return false;
      } else {
        if(!UserPrefs.isFillInfo(context) || !UserPrefs.hasAvatar(context)) {
          DialogUtils.checkSmallWindowAndAvatar(context, null);
          return false;
        }
      }
    }
    if(isRequired(PermissionType.FILL_FRIENDFIELD)) {
      // Unlike the profile checks, this reads the stored flag directly and does not wait for user
      // info to be loaded.
      if(!UserPrefs.isFillFriendField(context)) {
        ActivityRouter.open(context, ActivityRoutes.fillFriendFieldPage, null, 15);
        return false;
      }
    }
    if (isRequired(PermissionType.CAN_IDENTIFY)) {
      if(TextUtils.isEmpty(UserPrefs.getUserIcon(context)) || UserPrefs.isAvatarIllegal(context)) {//没有头像或头像违规,进入真人头像页面
        startRealAvatar(context);
        return false;
      }
    }

    if(isRequired(PermissionType.LOCATION)) {
      if(!PermissionHelper.checkAndRequest(Permissions.LOCATION_PERMISSIONS, context)) {
        PermissionHelper.request(Permissions.LOCATION_PERMISSIONS, context, null);
        return false;
      }
    }
    if(isRequired(PermissionType.ILLEGAL_AVATAR)) {
      if(UserPrefs.isAvatarIllegal(context) && TextUtils.isEmpty(UserPrefs.getCartoonIcon(context))) {//头像违规且没有卡通头像
        Intent intent = new Intent(context, RegisterAvatarActivity.class);
        intent.putExtra("page", 2);
        context.startActivity(intent);
        return false;
      }
    }
    if (isRequired(PermissionType.NEED_IDENTIFY)) {
      // Identify state 3 is handled the same way as the need-identify flag.
      if(UserPrefs.isNeedIdentify(context) || UserPrefs.getIdentifyState(context) == 3) {//需要头像认证
        showIdentifyDialog(context);
        return false;
      }
    }
    if (isRequired(PermissionType.FILL_CARTOON)) {
      if(TextUtils.isEmpty(UserPrefs.getCartoonIcon(context))) {//卡通头像
        // Casts context to Activity to get the decor view, so this check needs an Activity
        // context; the click opens RegisterAvatarActivity on page 2, as the ILLEGAL_AVATAR branch
        // does.
        DialogUtils.showAddVirtualTipsDialog(context, ((Activity)context).getWindow().getDecorView(), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(context, RegisterAvatarActivity.class);
            intent.putExtra("page", 2);
            context.startActivity(intent);
          }
        });
        return false;
      }
    }

    // Reached only when every required check passed, including when no types were required.
    return true;
  }

  //以下均为权限组构造
    public static PermissionType[] friendFieldPermissions() {
        return new PermissionType[] {LOGIN, FILL_INFO, FILL_FRIENDFIELD};
    }

    //验证权限
    public static PermissionType[] identifyPermissions() {
        return new PermissionType[] {LOGIN, FILL_INFO, FILL_FRIENDFIELD, CAN_IDENTIFY};
    }
    // 登录并完善信息
    public static PermissionType[] infoPermissions() {
        return new PermissionType[] {LOGIN, FILL_INFO};
    }
    // 只允许登陆
    public static PermissionType[] loginPermissions() {
        return new PermissionType[] {LOGIN};
    }
    // 获取定位
    public static PermissionType[] locationPermissions() {
        return new PermissionType[] {LOGIN, FILL_INFO, LOCATION, FILL_FRIENDFIELD, ILLEGAL_AVATAR};
    }
    //验证头像 需要
    public static PermissionType[] identifyAvatarPermissions() {
        return new PermissionType[] {LOGIN, FILL_INFO, FILL_FRIENDFIELD, ILLEGAL_AVATAR, NEED_IDENTIFY};
    }
    // 获取定位及填完朋友域
    public static PermissionType[] locationFriendPermissions() {
        return new PermissionType[] {LOGIN, FILL_INFO, FILL_FRIENDFIELD, LOCATION};
    }
    // 定位及头像认证
    public static PermissionType[] fullPermissions() {
        return new PermissionType[] {LOGIN, FILL_INFO, FILL_FRIENDFIELD, LOCATION, ILLEGAL_AVATAR, NEED_IDENTIFY};
    }
    // 非法头像更换
    public static PermissionType[] avatarPermissions() {
        return new PermissionType[] {LOGIN, FILL_INFO, FILL_FRIENDFIELD, ILLEGAL_AVATAR};
    }
    // 卡通头像
    public static PermissionType[] cartoonPermissions() {
        return new PermissionType[] {LOGIN, FILL_BASE_INFO, FILL_CARTOON};
    }

    public static boolean isUserInfoLoaded() {
        return userInfoLoaded;
    }
  /**
   * While online the toast appears on every call, even when a refresh is already running and
   * nothing new starts.
   */
  private static void refreshUserInfo(final Context context) {
    if (ViewUtils.isNetworkAvailable(context)) {
      ToastUtils.show(context, "正在刷新用户数据", Toast.LENGTH_SHORT);
      if (refreshing) {
        return;
      }
      refreshing = true;
      loadUserInfo(context);
    } else {
      ToastUtils.show(context, "网络不给力，请稍后再试", Toast.LENGTH_SHORT);
    }
  }

  /**
   * Runs on a new thread and never sets refreshing itself but clears it at the end, so a direct
   * call also ends any refresh marked by refreshUserInfo.
   */
  public static void loadUserInfo(final Context context) {
    new Thread(new Runnable() {
      @Override public void run() {

        boolean result = true;
        // If the device report fails, result is false: neither flag changes, no profile fetch
        // happens, and the next profile check tries again.
        if (!userInfoLoaded) {
          result = AliyunApi.reportDeviceInfo(context);
        }
        if (result) {
          // Set before the fetch, so a failed fetch leaves loaded true and ready false, and later
          // loads skip the device report and only retry the fetch.
          userInfoLoaded = true;
          if (AliyunApi.fetchMineInfo(context, UserPrefs.getUserId(context),
              UserPrefs.getToken(context)) != null) {
            userInfoReady = true;
            EventBus.getDefault().post(new EventMessage(EventId.GET_USERINFO_SUCCESS));
          }
          // Runs after a successful report whatever the profile fetch returned.
          VoiceCallManager.getInstance(context).requestVoiceAppId(null);
        }
        refreshing = false;
      }
    }).start();
  }

  /**
   * Clears all three flags, so the next profile check refreshes from the start, device report
   * included.
   */
  public static void reset() {
    userInfoLoaded = false;
    userInfoReady = false;
    refreshing = false;
  }

  public static void setUserInfoLoaded(boolean loaded) {
    userInfoLoaded = loaded;
  }

  /**
   * Shares request code 16 with startRealAvatar and likewise needs an Activity context for the
   * casts; the two differ only in the target activity.
   */
  public static void startReloadAvatar(Context context) {
    Intent intent = new Intent(context, ReloadAvatarActivity.class);
    intent.putExtra("illegalIconUrl", UserPrefs.getIllegalAvatarUrl(context));
    ((Activity) context).startActivityForResult(intent, 16);
    ((Activity) context).overridePendingTransition(0, 0);
  }

  public static void startRealAvatar(Context context) {
    Intent intent = new Intent(context, RealAvatarNewActivity.class);
    intent.putExtra("illegalIconUrl", UserPrefs.getIllegalAvatarUrl(context));
    ((Activity) context).startActivityForResult(intent, 16);
    ((Activity) context).overridePendingTransition(0, 0);
  }

  private static void showIdentifyDialog(final Context context) {
    DialogUtils.showIdentifyDialog(context, ((Activity) context).getWindow().getDecorView(), new View.OnClickListener() {
      @Override public void onClick(View v) {
        StatHelper.onEventRes(context, StringRes2.identifyDialogConfirm);
        startReloadAvatar(context);
      }
    }, null);
  }
}
