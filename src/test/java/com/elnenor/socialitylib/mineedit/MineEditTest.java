package com.elnenor.socialitylib.mineedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.socialitylib.bean.mine.MineBaseInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.dialog.ActivityRouter;
import app.dialog.UserPrefs;
import app.res.IdRes2;
import app.router.ActivityRoutes;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** Job 40: EDIT_MINE_INFO (the "me" tab's edit button) opens MineEditNewActivity; the nickname row opens EditNickNameActivity, its result shows on the page, and save sends it to user/user/save-user-datum. */
@RunWith(RobolectricTestRunner.class)
public class MineEditTest {
    @Test
    @SuppressWarnings("unchecked")
    public void editNicknameIsSavedAndShown() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AppTestSupport.installSigned();
        AccountEndpoints.User u = new AccountEndpoints.User();
        u.userId = 900040;
        u.accessToken = "tok-40";
        u.nickname = "Mia";
        ((Map<String, AccountEndpoints.User>) server.state().computeIfAbsent("account.users",
                k -> new ConcurrentHashMap<String, AccountEndpoints.User>())).put("86:13900000040", u);
        UserPrefs.setUserId(RuntimeEnvironment.getApplication(), "900040");
        UserPrefs.setToken(RuntimeEnvironment.getApplication(), "tok-40");

        MineInfo mine = new MineInfo();
        mine.user_info = new MineBaseInfo();
        mine.user_info.user_id = "900040";
        mine.user_info.nickname = "Mia";
        mine.intercalate = new MineInfo.Intercalate();
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("MINEINFO", mine);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityRouter.startForResult(from, ActivityRoutes.EDIT_MINE_INFO, extras, 0);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MineEditNewActivity.class.getName(), next.getComponent().getClassName());
        MineEditNewActivity edit = AppTestSupport.launch(MineEditNewActivity.class, next);
        TextView nickname = edit.findViewById(IdRes2.nicknameText);
        assertEquals("Mia", nickname.getText().toString());

        edit.findViewById(IdRes2.nicknameRow).performClick();
        Intent nickIntent = shadowOf(edit).getNextStartedActivity();
        assertEquals(EditNickNameActivity.class.getName(), nickIntent.getComponent().getClassName());
        EditNickNameActivity nick = AppTestSupport.launch(EditNickNameActivity.class, nickIntent);
        ((EditText) nick.findViewById(IdRes2.nameInput)).setText("Neo");
        nick.findViewById(IdRes2.confirmButton).performClick();
        assertTrue(nick.isFinishing());
        shadowOf(edit).receiveResult(nickIntent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        AppTestSupport.idle(200);
        assertEquals("Neo", nickname.getText().toString());

        edit.findViewById(IdRes2.save).performClick();
        for (int i = 0; i < 300 && !edit.isFinishing(); i++) {
            Thread.sleep(20);
            AppTestSupport.idle(100);
        }
        assertTrue("saved and closed", edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Neo", ((MineInfo) shadowOf(edit).getResultIntent().getSerializableExtra("MINEINFO")).user_info.nickname);
        JSONObject saved = ((Map<String, JSONObject>) server.state().get("social.profiles")).get("900040");
        assertEquals("Neo", saved.getString("nickname"));
    }
}
