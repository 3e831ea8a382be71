/*
 * Reports whether both a user id and a token are stored, and when either is empty it can fire a
 * login event at most once per second.
 */
package app.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;

public class LoginChecker {
    /**
     * new Handler() binds to the Looper of the thread that first loads this class, and the reset
     * runnable runs there, so that thread must have a Looper.
     */
    private static Handler handler = new Handler();
    private static boolean requestingLogin = false;

    public static boolean checkLogin(Context context) {
        return checkLoginAndPrompt(context, true);
    }

    public static boolean checkLoginAndPrompt(final Context context, boolean autoForward) {
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context)) && !TextUtils.isEmpty(UserPrefs.getToken(context))) {
            return true;
        }
        // requestingLogin blocks repeat events until the posted runnable clears it 1000 ms later.
        // Several failed checks in quick succession therefore send only one event.
        if (autoForward && !requestingLogin) {
            requestingLogin = true;
            SocialCenterManager.getInstance().handleEvent(new EventMessage<>(context, 8007));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestingLogin = false;
                }
            }, 1000L);
        }
        return false;
    }
}
