package com.elnenor.socialitylib.realavatarupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.R;
import com.elnenor.certify.Certification;
import com.elnenor.sociality.activity.LoginScreen;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.mine.MeTab;
import com.elnenor.socialitylib.toolspage.ImageClipAvtivity;
import com.elnenor.socialitylib.ui.widget.DialogIdentifyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import app.res.IdRes2;
import stubs.server.AccountEndpoints;
import stubs.server.BackendServer;

/** Job 41: a member not yet certified sees the certification row on the me tab; it asks to certify, and the real avatar picked then goes to the OSS bucket and the member's profile; the avatar page that follows offers 拍照, back to the real-avatar page, which she closes by its close. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.NumericHosts.class)
public class RealAvatarTest {
    @Test
    @SuppressWarnings("unchecked")
    public void certificationRowUploadsARealAvatar() throws Exception {
        BackendServer server = AppTestSupport.backend();
        AccountEndpoints.User me = LoginScreen.member(server, "13900000041", "secret123", "Mia", "女");
        String uid = String.valueOf(me.userId);
        AppointmentActivity home = MeTab.open("13900000041", "secret123", "Mia");

        // the first tap on the row's "认证" has the gate load my info; the user taps again and is asked to certify
        PopupWindow[] dialog = new PopupWindow[1];
        java.util.function.BooleanSupplier asked = () -> (dialog[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && dialog[0].isShowing() && dialog[0].getContentView() instanceof DialogIdentifyView;
        for (int attempt = 0; attempt < 3 && !asked.getAsBoolean(); attempt++) {
            Certification.clickText(home.getWindow().getDecorView(), "认证");
            LoginScreen.waitFor(asked);
        }
        assertTrue("asked to certify", asked.getAsBoolean());
        Certification.clickText(dialog[0].getContentView(), home.getString(R.string.identify_positive));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RealAvatarNewActivity.class.getName(), next.getComponent().getClassName());
        RealAvatarNewActivity page = AppTestSupport.launch(RealAvatarNewActivity.class, next);

        AppTestSupport.tap(page.findViewById(IdRes2.upload_button));
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertNotNull("the photo picker opens", picker);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        Bitmap bmp = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(200, 160, 140));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the user picks the photo: the picker opens the crop page on it, and its confirm crops
        ImageClipAvtivity clip = AppTestSupport.launch(ImageClipAvtivity.class, new Intent(page, ImageClipAvtivity.class)
                .putExtra(ImageClipAvtivity.clipPathKey, photo.getAbsolutePath()));
        LoginScreen.waitFor(() -> !clip.findViewById(IdRes2.iv_loading).isShown());
        AppTestSupport.tap(clip.findViewById(IdRes2.tv_confirm));
        assertTrue("cropped", clip.isFinishing());
        File cropped = new File(shadowOf(clip).getResultIntent().getStringExtra(ImageClipAvtivity.outPathKey));
        Bitmap cut = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(239, cut.getWidth()); // the 3:4 crop frame of the square photo
        assertEquals(319, cut.getHeight());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        LoginScreen.waitFor(page::isFinishing);
        assertTrue("closed after the upload", page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        JSONObject profile = ((Map<String, JSONObject>) server.state().get("social.profiles")).get(uid);
        String key = profile.getString("user_icon");
        assertNotNull("the photo record reached the backend", key);
        Map<String, byte[]> objects = (Map<String, byte[]>) server.state().get("oss.objects");
        String stored = objects.keySet().stream().filter(key::endsWith).findFirst().orElse(null);
        assertNotNull("the photo " + key + " is in the OSS bucket", stored);
        assertEquals(cropped.length(), objects.get(stored).length);

        // the avatar page that opens next shows her photo over its 拍照 row; her photo shows no face (this
        // host's face detection finds none), so 拍照 leads her back to the real-avatar page
        Intent toReload = shadowOf(page).getNextStartedActivity();
        assertEquals(ReloadAvatarActivity.class.getName(), toReload.getComponent().getClassName());
        ReloadAvatarActivity reload = AppTestSupport.launch(ReloadAvatarActivity.class, toReload);
        ImageView avatar = reload.findViewById(IdRes2.avatarImage);
        LoginScreen.waitFor(() -> avatar.getDrawable() != null);
        AppTestSupport.idle(300);
        assertEquals(reload.getString(R.string.album), AppTestSupport.read((TextView) ((ViewGroup) reload.findViewById(IdRes2.albumLayout)).getChildAt(0)));
        AppTestSupport.tap(reload.findViewById(IdRes2.takePhotoLayout));
        Intent back = shadowOf(reload).getNextStartedActivity();
        assertEquals(RealAvatarNewActivity.class.getName(), back.getComponent().getClassName());
        // there she leaves it by its close (关闭): the page slides away with no new photo
        RealAvatarNewActivity again = AppTestSupport.launch(RealAvatarNewActivity.class, back);
        AppTestSupport.tap(again.findViewById(IdRes2.camera_button));
        LoginScreen.waitFor(again::isFinishing);
        assertTrue("closed by its close", again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
