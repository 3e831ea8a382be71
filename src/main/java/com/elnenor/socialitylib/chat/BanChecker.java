/*
 * Decides whether the user is currently banned from chatting, using a flag and a JSON record kept
 * in UserPrefs, and toasts the ban period while the ban holds. An expired ban clears the flag as a
 * side effect, so later calls return false at the first check.
 */
package com.elnenor.socialitylib.chat;

import android.content.Context;
import android.widget.Toast;

import app.res.StringRes2;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class BanChecker {
    public static boolean isBanned(Context context) {
        if (!UserPrefs.isBanTalk(context)) {
            return false;
        }

        String banTalkInfo = UserPrefs.getBanTalkInfo(context);
        // A null record skips the toast but still returns true.
        if (banTalkInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject(banTalkInfo);
                // ban_day is read before end_time, so a record missing ban_day throws. That skips
                // the expiry check and the toast and still ends in true.
                int banDay = jsonObject.getInt("ban_day");
                long endTime = jsonObject.getLong("end_time");
                // end_time is in seconds: an end_time of 100 is compared as 100000 ms since the
                // epoch.
                if (System.currentTimeMillis() > endTime * 1000) {
                    UserPrefs.setBanTalk(context, false);
                    return false;
                }

                // ban_day 1, 2 and 3 pick the labels for 24 hours, 3 days and 30 days; any other
                // value keeps this 24-hour default.
                String banPeriod = "24小时";
                switch (banDay) {
                    case 1:
                        banPeriod = "24小时";
                        break;
                    case 2:
                        banPeriod = "3天";
                        break;
                    case 3:
                        banPeriod = "30天";
                        break;
                }

                String toastMessage = String.format(
                        context.getResources().getString(StringRes2.banTalkTip),
                        banPeriod
                );
                ToastUtils.showTextToast(context, toastMessage, Toast.LENGTH_LONG);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
