package com.elnenor.vlog.previewedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.elnenor.beautymusiclibs.widget.ContentView;
import com.elnenor.camera21.AppTestSupport;
import com.elnenor.camera21.CameraSteps;
import com.elnenor.camera21.EditToolsTest;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.resource.ResourceManager;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;
import com.elnenor.vlog.previewedit.data.PreviewEditState;
import com.elnenor.vlog.previewedit.view.EndEditTextLayout;
import com.elnenor.vlog.previewedit.view.HeaderEditLayout;
import com.elnenor.vlog.previewedit.view.HeaderEditTextLayout2;
import com.elnenor.vlog.previewedit.view.MusicLayout;
import com.elnenor.vlog.previewedit.view.PreviewEditBaseLayout;
import com.elnenor.vlog.previewedit.view.PreviewEditToolbar;
import com.elnenor.vlog.previewedit.view.VLogEditText;
import com.elnenor.vlog.previewedit.view.VolumeAdjustSeekBar;
import com.elnenor.vlog.previewedit.view.VolumeAdjustmentLayout;
import com.elnenor.vlog.previewedit.view.dragplayer.DragPlayer;
import com.elnenor.vlog.previewedit.view.videoselecteditview.VideoSelectRecyclerView;
import com.elnenor.vlog.previewedit.view.videoselectview.DragView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.function.Predicate;

import app.media.RecordController;
import app.media.RecordListener;

import cn.garmevio.character.special_effect.SpecialEffectView;
import cn.garmevio.character.special_effect.info.StyledEffectInfo;
import cn.garmevio.character.special_effect.info.TextEffectInfo;
import cn.garmevio.character.special_effect.render.TextDrawer;

/**
 * Job 9: a clip recorded in the camera opens in the vlog editor with its text effect, and Save
 * starts the export. The export renders on the player's GL surface, which this host never gives
 * (README), so the test ends where the editor shows it is saving.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VLogEditTest.Recorder.class)
public class VLogEditTest {
    /**
     * The camera (action normal_camera): the user switches to the vlog tab and records a clip, then
     * taps the done tip; the camera analyses the clips and opens them in the editor. This host has
     * no camera device, so the shutter starts no recording: the recorder's reports of the take
     * (stopped, then saved) reach the camera as the recorder makes them.
     */
    public static VLogPreviewEditActivity openEditorFromCamera(File clip) throws Exception {
        AppTestSupport.backend();
        AppTestSupport.installSigned();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        SocialGoMainActivity camera = AppTestSupport.launch(SocialGoMainActivity.class,
                new Intent("com.elnenor.camera21.sociality.action.normal_camera").setClass(app, SocialGoMainActivity.class));
        AppTestSupport.idle(2000);
        CameraSteps.photoMode(camera);
        CameraSteps.tap(camera.findViewById(R.id.tab_video).findViewById(R.id.tab_textview)); // 拍Vlog, by its word
        CameraSteps.tap(camera.findViewById(R.id.iv_shutter)); // starts the take
        CameraSteps.tap(camera.findViewById(R.id.iv_shutter)); // stops it
        RecordListener recorder = Recorder.listener;
        MediaMetadataRetriever take = new MediaMetadataRetriever();
        take.setDataSource(clip.getPath());
        int length = Integer.parseInt(take.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        recorder.onRecordFinished(true, length, clip.getPath());
        recorder.onRecordSaved(length, clip.getPath());
        AppTestSupport.idle(1000);
        CameraSteps.tap(find(camera.getWindow().getDecorView(), TextView.class,
                t -> camera.getString(R.string.camera_take_vlog_ok).equals(t.getText().toString())));
        Intent[] next = {null};
        AppTestSupport.waitFor(() -> (next[0] = shadowOf(camera).getNextStartedActivity()) != null);
        assertNotNull("the camera opens the editor", next[0]);
        VLogPreviewEditActivity edit = AppTestSupport.launch(VLogPreviewEditActivity.class, next[0]);
        AppTestSupport.idle(2000);
        played(edit);
        return edit;
    }

    /** The camera's recorder on a host with no camera device: it keeps the listener that the camera gives it, to which the test hands the take's reports. */
    @Implements(RecordController.class)
    public static class Recorder {
        public static RecordListener listener;

        @Implementation
        protected void setOnRecordListener(RecordListener l) {
            listener = l;
        }
    }

    /** A clip as the camera's recording leaves it, with the size and length the phone's media framework reads from it. */
    public static File recordedClip() throws Exception {
        return recordedClip(3000);
    }

    static File recordedClip(int length) throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rec_1.mp4");
        // its bytes are the picture of its first frame, which the clip rows show (this host decodes no video)
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(36, 64, android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff335566);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(clip)) {
            frame.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "576");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1024");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(length));
        return clip;
    }

    /**
     * The preview plays: on a device its first frame hides the loading spinner that covers the editor while the
     * player prepares; this host's player gets no surface and never plays (README), so the test gives its view the
     * surface a device's window gives it and hides the spinner as that first frame does.
     */
    static void played(VLogPreviewEditActivity edit) {
        TextureView screen = find(edit.getWindow().getDecorView(), TextureView.class, v -> v.getParent() instanceof com.elnenor.videotemplatelibs.player.AVPluginPlayer);
        if (!screen.isAvailable()) screen.setSurfaceTexture(new SurfaceTexture(0)); // the surface its window gives it, whose frame shows while the player resizes
        edit.editLayout.hideLoading();
        AppTestSupport.idle(500);
    }

    public static <T extends View> T find(View v, Class<T> cls, Predicate<T> p) {
        if (cls.isInstance(v) && p.test(cls.cast(v))) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls, p);
            if (t != null) return t;
        }
        return null;
    }

    /** The editor's control labelled with the string (the label's nearest parent that takes touches). */
    static View control(VLogPreviewEditActivity edit, int label) {
        View v = find(edit.getWindow().getDecorView(), TextView.class, t -> edit.getString(label).equals(t.getText().toString()));
        while (shadowOf(v).getOnTouchListener() == null) v = (View) v.getParent();
        return v;
    }

    /** Taps the shown panel's toolbar button (0 Cancel, 2 Done) until the panel has gone. */
    static void toolbar(VLogPreviewEditActivity edit, int button) {
        View bar = find(edit.getWindow().getDecorView(), PreviewEditToolbar.class, View::isShown);
        for (int i = 0; i < 20 && bar.isShown(); i++) tap(((ViewGroup) bar).getChildAt(button));
    }

    /** Waits until a shown text reads the given words. */
    static TextView waitFor(VLogPreviewEditActivity edit, String text) throws InterruptedException {
        TextView[] v = {null};
        AppTestSupport.waitFor(() -> (v[0] = find(edit.getWindow().getDecorView(), TextView.class, t -> t.isShown() && text.equals(t.getText().toString()))) != null);
        return v[0];
    }

    /**
     * A frame of the music panel's slide (or another panel's, such as the title's lines): the panel
     * slides in and out as a view animation, which steps only as the screen draws, and this host
     * draws no frame (README); the test steps the slide at the clock's time, as a drawn frame does.
     */
    static void frame(VLogPreviewEditActivity edit) {
        frame(find(edit.getWindow().getDecorView(), MusicLayout.class, v -> true));
    }

    static void frame(View panel) {
        Animation slide = panel.getAnimation();
        if (slide != null) slide.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        AppTestSupport.idle(500);
    }

    /** The text of the title that the player shows over the clip (its first text effect). */
    static TextEffectInfo title(VLogPreviewEditActivity edit) {
        SpecialEffectView effects = find(edit.getWindow().getDecorView(), SpecialEffectView.class, v -> v.isShown() && !v.getAllText().isEmpty());
        assertNotNull("text effect shown", effects);
        TextEffectInfo text = null;
        for (StyledEffectInfo child : effects.getAllText().get(0).info.children) {
            if (child instanceof TextEffectInfo) text = (TextEffectInfo) child;
        }
        return text;
    }

    /** The Edit panel's clip opened in Trim; its player gets the surface this host never gives (README). */
    /** The Edit panel; at its first opening she taps away its tip ("Tap a clip to trim it"). */
    static void editPanel(VLogPreviewEditActivity edit) throws InterruptedException {
        tap(control(edit, R.string.preview_edit_main_crop));
        TextView tip = find(edit.getWindow().getDecorView(), TextView.class, t -> t.isShown() && edit.getString(R.string.preview_edit_tip_can_crop).contentEquals(t.getText()));
        if (tip != null) tap(tip);
    }

    static void trim(VLogPreviewEditActivity edit) {
        tap(find(edit.getWindow().getDecorView(), VideoSelectRecyclerView.class, View::isShown).findViewHolderForAdapterPosition(2).itemView);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        find(edit.getWindow().getDecorView(), TextureView.class, v -> v.getParent() instanceof DragPlayer && v.isShown())
                .getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        AppTestSupport.idle(1000);
    }

    /** A tap on the editor, once what it is on has come to rest; then the preview plays on (see played). */
    static void tap(View v) {
        View window = v.getRootView();
        EditToolsTest.frames();
        AppTestSupport.tap(v);
        EditToolsTest.frames();
        PreviewEditBaseLayout editor = find(window, PreviewEditBaseLayout.class, View::isShown);
        if (editor != null) editor.hideLoading();
    }

    @Test
    public void recordedClipShowsTextEffectAndSaves() throws Exception {
        File clip = recordedClip(6000);
        VLogPreviewEditActivity edit = openEditorFromCamera(clip);

        // the editor holds the recorded clip, its length as analysed
        MusicRhythmData vlog = (MusicRhythmData) edit.getIntent().getSerializableExtra("preview_edit_video_data");
        assertEquals(1, vlog.images.size());
        assertEquals(clip.getPath(), vlog.images.get(0).getPath());
        assertEquals(6000, vlog.images.get(0).getDuration());

        // the first text template ("VLOG") lies over the clip
        assertEquals("VLOG", title(edit).lines.get(0));

        // Edit: the clip's end trimmed by a third (its right handle), Done, then Done on the Edit
        // panel. The trim player gets no surface on this host (README): the test hands it one.
        editPanel(edit);
        trim(edit);
        DragView drag = find(edit.getWindow().getDecorView(), DragView.class, View::isShown);
        com.elnenor.camera21.EditToolsTest.swipe(drag, drag.getWidth() - 2, 5, drag.getWidth() * 2 / 3, 5);
        toolbar(edit, 2);
        toolbar(edit, 2);
        // the Edit panel opened again lists the clip at its trimmed length
        editPanel(edit);
        assertEquals("3.6S", find(find(edit.getWindow().getDecorView(), VideoSelectRecyclerView.class, View::isShown),
                TextView.class, t -> t.getText().toString().endsWith("S")).getText().toString());
        // Trim again: its 4S option, picked by its word, keeps 4 s of the clip
        trim(edit);
        tap(waitFor(edit, "4S"));
        toolbar(edit, 2);
        toolbar(edit, 2);
        editPanel(edit);
        assertEquals("4.0S", find(find(edit.getWindow().getDecorView(), VideoSelectRecyclerView.class, View::isShown),
                TextView.class, t -> t.getText().toString().endsWith("S")).getText().toString());
        toolbar(edit, 0);

        // Save: the editor shows it is saving
        tap(control(edit, R.string.preview_edit_main_save));
        assertTrue(find(edit.getWindow().getDecorView(), TextView.class,
                t -> edit.getString(R.string.preview_edit_save_state).equals(t.getText().toString())).isShown());
    }

    /**
     * The opening title: the Edit panel's opening item opens the title panel; the chosen title,
     * tapped again, opens its lines (whose back closes them); the first typed and confirmed, the
     * player's title reads it. The ending's text editor: 清除 clears what she typed, back keeps the
     * stored text; the panels done, the time row reads on the ending card the player shows,
     * and Volume there opens the volume panel with the vlog's volumes.
     */
    @Test
    public void openingTitleTypedShowsOnPlayer() throws Exception {
        VLogPreviewEditActivity edit = openEditorFromCamera(recordedClip());
        editPanel(edit);
        tap(find(edit.getWindow().getDecorView(), VideoSelectRecyclerView.class, View::isShown).findViewHolderForAdapterPosition(1).itemView);
        HeaderEditLayout panel = find(edit.getWindow().getDecorView(), HeaderEditLayout.class, View::isShown);
        assertNotNull("the title panel shows", panel);
        View chosen = find(panel, TextView.class, t -> t.isShown() && edit.getString(R.string.preview_edit_edit_modify).equals(t.getText().toString()));
        tap(chosen);
        HeaderEditTextLayout2 lines = find(edit.getWindow().getDecorView(), HeaderEditTextLayout2.class, v -> true);
        frame(lines);
        frame(lines);
        // its back (返回 on the icon) closes the lines; the chosen title opens them again
        tap(find(lines, TextView.class, t -> t.isShown() && edit.getString(R.string.back).contentEquals(t.getText())));
        AppTestSupport.waitFor(() -> { frame(lines); return !lines.isShown(); });
        assertFalse("the lines closed", lines.isShown());
        tap(chosen);
        frame(lines);
        frame(lines);
        find(lines, VLogEditText.class, View::isShown).setText("Sunday hike");
        tap(find(lines, TextView.class, t -> "确定".equals(t.getText().toString())));
        assertEquals("Sunday hike", TextDrawer.getDisplayText(title(edit)));

        // the ending: the title panel done, the Edit panel's ending item opens the ending panel, its
        // text row the ending text's editor; 清除 clears the typed text, and back (返回) leaves the
        // stored text as it was
        for (int i = 0; i < 20 && panel.isShown(); i++) tap(((ViewGroup) find(panel, PreviewEditToolbar.class, View::isShown)).getChildAt(2));
        VideoSelectRecyclerView clips = find(edit.getWindow().getDecorView(), VideoSelectRecyclerView.class, View::isShown);
        tap(clips.findViewHolderForAdapterPosition(clips.getAdapter().getItemCount() - 2).itemView);
        tap(waitFor(edit, edit.getString(R.string.preview_edit_edit_end_text)));
        EndEditTextLayout ending = find(edit.getWindow().getDecorView(), EndEditTextLayout.class, v -> true);
        frame(ending);
        frame(ending);
        String stored = PreviewEditState.getEndText();
        VLogEditText field = find(ending, VLogEditText.class, View::isShown);
        field.setText("See you soon");
        tap(find(ending, TextView.class, t -> t.isShown() && edit.getString(R.string.clear).contentEquals(t.getText())));
        assertEquals("", field.getText().toString());
        field.setText("See you soon");
        tap(find(ending, TextView.class, t -> t.isShown() && edit.getString(R.string.back).contentEquals(t.getText())));
        AppTestSupport.waitFor(() -> { frame(ending); return !ending.isShown(); });
        assertFalse("the ending text's editor closed", ending.isShown());
        assertEquals(stored, PreviewEditState.getEndText());
        // the ending panel and the Edit panel done, the player shows the ending card: the time row reads on it
        toolbar(edit, 2);
        toolbar(edit, 2);
        assertEquals("/", AppTestSupport.read(find(edit.getWindow().getDecorView(), TextView.class, t -> t.isShown() && "/".contentEquals(t.getText()))));
        // Volume (the word by its icon) opens the volume panel with the vlog's volumes: its original sound at 40 %, the music at 0 % (none chosen)
        tap(find(edit.getWindow().getDecorView(), TextView.class, t -> t.isShown() && edit.getString(R.string.music_adjust_volume).contentEquals(t.getText())));
        VolumeAdjustmentLayout volume = find(edit.getWindow().getDecorView(), VolumeAdjustmentLayout.class, v -> true);
        frame(volume);
        frame(volume);
        assertEquals("40%", AppTestSupport.read(percent(volume, R.string.music_adjust_audio)));
        assertEquals("0%", AppTestSupport.read(percent(volume, R.string.music_adjust_music)));
    }

    /** The volume panel's percent beside the slider labelled with the string. */
    static TextView percent(View panel, int label) {
        String word = panel.getContext().getString(label);
        return find(find(panel, VolumeAdjustSeekBar.class, b -> find(b, TextView.class, t -> word.contentEquals(t.getText())) != null),
                TextView.class, t -> t.getText().toString().endsWith("%"));
    }

    /**
     * The music panel: it lists the served tracks; a track tapped is fetched and plays, which shows
     * its "Finish" (use) button. Finish downloads the track, the row opens its wave with the cut
     * button, and the cut gives the vlog the track and its length; 无音乐 takes it off again.
     */
    @Test
    public void musicPanelListsAndPlaysServedTracks() throws Exception {
        VLogPreviewEditActivity edit = openEditorFromCamera(recordedClip());
        tap(control(edit, R.string.preview_edit_main_music));
        View row = waitFor(edit, "Morning walk");
        assertNotNull("the panel lists the served tracks", row);
        frame(edit);
        frame(edit);
        while (!(row instanceof ContentView)) row = (View) row.getParent();
        tap(row.findViewById(R.id.topContainer));
        // the track plays: the row shows its 完成 (use)
        assertEquals("完成", AppTestSupport.read(waitFor(edit, edit.getString(R.string.finish))));

        // "Finish" fetches the track into the music folder, where the phone's media framework
        // reads its length and wave; this host's extractor knows no file (README), so the test
        // hands it the served track's details: 12 s of audio.
        String track = new File(new File(ResourceManager.getInstance().thumbPath, "7101"), "7101.wav").getPath();
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        format.setLong(MediaFormat.KEY_DURATION, 12_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(track), format, new byte[4096]);
        tap(row.findViewById(R.id.finishView));
        // the row shows the track's wave and the cut button, which uses the part shown
        View cut = waitFor(edit, edit.getString(R.string.prompt));
        assertNotNull("the cut button shows", cut);
        tap(cut);
        // the panel slides away, and the editor takes the track as the vlog's music
        frame(edit);
        frame(edit);
        MusicRhythmData vlog = PreviewEditState.getMusicData();
        AppTestSupport.waitFor(() -> vlog.templateData.music != null);
        assertEquals(track, vlog.templateData.music);
        assertEquals(12000, vlog.templateData.duration);
        // the panel again: 无音乐 takes the music off the vlog and reads as chosen
        tap(control(edit, R.string.preview_edit_main_music));
        frame(edit);
        frame(edit);
        TextView none = waitFor(edit, edit.getString(R.string.nullButtonText));
        tap(none);
        AppTestSupport.waitFor(() -> vlog.templateData.music == null);
        assertEquals(null, vlog.templateData.music);
        assertTrue("无音乐 chosen", none.isSelected());
        assertEquals("无音乐", AppTestSupport.read(none));
        // its 返回 (beside the fold icon) slides the panel away
        MusicLayout panel = find(edit.getWindow().getDecorView(), MusicLayout.class, v -> true);
        tap(find(panel, TextView.class, t -> t.isShown() && edit.getString(R.string.back).contentEquals(t.getText())));
        AppTestSupport.waitFor(() -> { frame(edit); return !panel.isShown(); });
        assertFalse("the music panel closed", panel.isShown());
    }
}
