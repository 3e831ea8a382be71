package com.elnenor.camera21;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.garmevio.framework2.BaseFrameworkActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program on the JVM: boots Robolectric, which creates the Application from the
 * manifest, starts the backend stand-in, launches MainActivity (or -Dlaunch.activity) with the
 * intent given by -Dlaunch.action, -Dlaunch.data and -Dlaunch.extras=k=v;k2=v2, runs the main
 * looper, then prints the activity, its page stack and view tree and writes a PNG of the screen,
 * with each dialog that is showing over it (its window's tree printed and drawn as the window
 * manager places it).
 * Run: mvn -q test -Dtest=Launcher [-Dlaunch.data=camera21://page?open=0 ...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Launcher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        stubs.server.BackendServer.shared();
        AppTestSupport.installSigned(); // the app as a signed install has it, as in the tests
        String name = System.getProperty("launch.activity", "com.elnenor.camera21.MainActivity");
        Activity a = launch(name, intent(System.getProperty("launch.action"),
                System.getProperty("launch.data"), System.getProperty("launch.extras")));
        if (a == null) return;
        report(a, new File(System.getProperty("launch.png", "target/screen.png")));
    }

    /** Builds the intent a user or another app would send. */
    public static Intent intent(String action, String data, String extras) {
        Intent intent = new Intent();
        if (action != null && !action.isEmpty()) intent.setAction(action);
        if (data != null && !data.isEmpty()) intent.setData(Uri.parse(data));
        if (extras != null && !extras.isEmpty()) {
            for (String kv : extras.split(";")) {
                int eq = kv.indexOf('=');
                if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        return intent;
    }

    /** Launches the named activity with the intent and lets the main looper run; null when it is not in the build yet. */
    @SuppressWarnings("unchecked")
    public static Activity launch(String name, Intent intent) throws Exception {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("Not in the build yet: " + name);
            return null;
        }
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return a;
    }

    /** Prints the activity, its page stack and view tree, and writes a PNG of the screen (the dialogs showing on top). */
    public static void report(Activity a, File png) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("Application: " + a.getApplication().getClass().getName());
        System.out.println("Activity: " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
        System.out.println("Current page: " + currentPage(a));
        dump(root, "");
        Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) drawDialog(d, canvas);
        }
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    /** Lays out a showing dialog's window on the 720x1280 screen, prints its tree and draws it (dimming what is behind). */
    static void drawDialog(Dialog d, Canvas canvas) {
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        View w = d.getWindow().getDecorView();
        w.measure(spec(lp.width, 720), spec(lp.height, 1280));
        Rect frame = new Rect();
        Gravity.apply(lp.gravity, w.getMeasuredWidth(), w.getMeasuredHeight(), new Rect(0, 0, 720, 1280), lp.x, lp.y, frame);
        w.layout(0, 0, frame.width(), frame.height());
        System.out.println("Dialog: " + d.getClass().getName() + " at " + frame.left + "," + frame.top);
        dump(w, "  ");
        if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
            canvas.drawColor(Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
        }
        canvas.save();
        canvas.translate(frame.left, frame.top);
        w.draw(canvas);
        canvas.restore();
    }

    static int spec(int size, int screen) {
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) return View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY);
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) return View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST);
        return View.MeasureSpec.makeMeasureSpec(Math.min(size, screen), View.MeasureSpec.EXACTLY);
    }

    static Object currentPage(Activity a) {
        if (!(a instanceof BaseFrameworkActivity)) return "none (not a page host)";
        try {
            return ((BaseFrameworkActivity<?>) a).getCurrentPage();
        } catch (NullPointerException e) {
            return "none (its pages are not set up)";
        }
    }

    static void dump(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : String.format(" id=0x%08x", v.getId());
        try {
            if (v.getId() != View.NO_ID) id += " @" + v.getResources().getResourceEntryName(v.getId());
        } catch (Exception ignored) {
            // an id made at run time has no name
        }
        String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
        String shown = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " gone" : " invisible";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getWidth() + "x" + v.getHeight() + "]" + shown);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
