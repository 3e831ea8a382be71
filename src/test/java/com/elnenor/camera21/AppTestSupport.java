package com.elnenor.camera21;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.InetAddresses;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.ObjectURLPresigner;
import com.alibaba.sdk.android.oss.model.GeneratePresignedUrlRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import stubs.server.BackendServer;

/**
 * What every job test starts from: the backend stand-in running, and the app installed the way a
 * real install is (its package carries a signing certificate), so tests begin behind the app's
 * integrity check.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * As on a device, a host name is not a numeric address (the sandbox answers true for any name),
     * so the OSS client uploads to the stand-in by name.
     */
    @Implements(InetAddresses.class)
    public static class NumericHosts {
        @Implementation
        protected static boolean isNumericAddress(String address) {
            return address.matches("[0-9.]+") || address.contains(":");
        }
    }

    /**
     * As on a device, the player takes the media file it is handed (Robolectric's knows none),
     * unless a test said what the device plays. It lasts a day: Robolectric's player doubles its
     * pending events each time looping media comes round.
     */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        @Override
        public void doSetDataSource(DataSource source) {
            if (getMediaInfo(source) == null) addMediaInfo(source, new MediaInfo(24 * 3600 * 1000, 0));
            super.doSetDataSource(source);
        }
    }

    /**
     * The served OSS client builds a signed link from its endpoint's scheme and host alone, dropping
     * the port (OSS answers on the scheme's own port); the stand-in answers on its test port, which
     * the link keeps here, so the chat fetches a received photo from it.
     */
    @Implements(ObjectURLPresigner.class)
    public static class SignedLinkPort {
        @RealObject
        private ObjectURLPresigner real;
        private URI endpoint;

        @Implementation
        protected void __constructor__(URI endpoint, OSSCredentialProvider provider, ClientConfiguration conf) {
            this.endpoint = endpoint;
            Shadow.invokeConstructor(ObjectURLPresigner.class, real, ClassParameter.from(URI.class, endpoint),
                    ClassParameter.from(OSSCredentialProvider.class, provider), ClassParameter.from(ClientConfiguration.class, conf));
        }

        @Implementation
        protected String presignConstrainedURL(GeneratePresignedUrlRequest request) throws ClientException {
            String url = reflector(Presigner.class, real).presignConstrainedURL(request);
            return endpoint.getPort() == -1 ? url : url.replaceFirst("^(\\w+://[^/:]+)/", "$1:" + endpoint.getPort() + "/");
        }

        @ForType(ObjectURLPresigner.class)
        interface Presigner {
            @Direct
            String presignConstrainedURL(GeneratePresignedUrlRequest request) throws ClientException;
        }
    }

    /**
     * As on a device, the app's servers are up before the app is created: its onCreate sends the
     * first-open stat, so the stand-in starts here, before it, in every run (the Launcher's and the
     * tests'), and the app's base URLs point at it from the start.
     */
    @Implements(com.elnenor.framework.MyApplication.class)
    public static class BackendFirst extends org.robolectric.shadows.ShadowApplication {
        @RealObject
        private com.elnenor.framework.MyApplication real;

        @Implementation
        protected void onCreate() throws Exception {
            BackendServer.shared();
            reflector(Created.class, real).onCreate();
        }

        @ForType(com.elnenor.framework.MyApplication.class)
        interface Created {
            @Direct
            void onCreate();
        }
    }

    public static BackendServer backend() throws Exception {
        return BackendServer.shared();
    }

    /** The app's package as a signed install has it. */
    public static void installSigned() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02, 0x03})};
    }

    /**
     * A user's tap, judged on the screen as it is drawn (every shown window composed as the device
     * composes it: a dialog or popup over the window beneath and its dim). The control is shown on
     * its window with a size (a control in a list or a scrolling page is first scrolled into
     * sight); each word on it stands out from the pixels drawn behind it (WCAG contrast of at
     * least 2) and shows whole, not cut by its parent or the window's edge; a control with no word
     * (but an empty box to type in) draws more than one flat colour (a placeholder is one solid shape, whatever its source). An
     * icon and the word beside it that labels it ({@link com.elnenor.view.IconWord}) are one
     * control: where the icon tells nothing, the tap lands on the word. A fade or slide still on
     * its way is judged once it has ended. The tap is a finger on the screen at the control's
     * centre: the window there hands it to the view under it, which is the control, a view inside
     * it or one that holds it.
     */
    public static void tap(View view) {
        touch(view, 0);
    }

    /** A user's long press, judged as a tap is. */
    public static void longPress(View view) {
        touch(view, ViewConfiguration.getLongPressTimeout() + 200);
    }

    /** A user's finger held on the control for that long, as time passes (a voice take), judged as a tap is. */
    public static void hold(View view, long millis) {
        touch(view, millis);
    }

    private static void touch(View view, long hold) {
        for (int frame = 0; frame < 50 && !sized(view); frame++) idle(100); // a view just shown is laid out by the next frames
        String fault = judged(view, true);
        View word = fault != null && view.getId() != View.NO_ID ? wordOf(view) : null;
        if (word != null) {
            view = word;
            fault = judged(view, true);
        }
        dumpScreen(view);
        verdict(view, fault);
        windowJudged(view);
        listLaidOut(view);
        finger(view, hold);
    }

    /**
     * The finger lands on the rows the screen shows: a list whose rows just changed lays them out
     * at the next frame first (a click on a row still to be laid out is dropped as the list puts its
     * rows back).
     */
    private static void listLaidOut(View view) {
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            for (int frame = 0; frame < 10 && p instanceof androidx.recyclerview.widget.RecyclerView
                    && ((androidx.recyclerview.widget.RecyclerView) p).hasPendingAdapterUpdates(); frame++) idle(100);
        }
    }

    /** A user's tap on a mark drawn inside the view (x, y in its box, no view of its own), judged as a tap on the view is. */
    public static void tapAt(View view, float x, float y) {
        for (int frame = 0; frame < 50 && !sized(view); frame++) idle(100);
        verdict(view, judged(view, true));
        windowJudged(view);
        listLaidOut(view);
        Rect at = onScreen(view);
        finger(view, 0, at.left + x, at.top + y);
    }

    /**
     * A user's tap on the words of a link inside a text: the finger lands on them, where the
     * text's link handling takes it. The text is judged as a read judges it.
     */
    public static void tapLink(TextView text, String words) {
        read(text);
        idle(100); // laid out again after the read
        android.text.Layout layout = text.getLayout();
        int middle = text.getText().toString().indexOf(words) + words.length() / 2;
        org.junit.Assert.assertTrue("\"" + words + "\" in " + text.getText(), middle >= words.length() / 2);
        int line = layout.getLineForOffset(middle);
        Rect at = onScreen(text);
        at.offset(text.getTotalPaddingLeft() - text.getScrollX() + Math.round(layout.getPrimaryHorizontal(middle)) - at.width() / 2,
                text.getTotalPaddingTop() - text.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2 - at.height() / 2);
        long t = SystemClock.uptimeMillis();
        View under = inject(MotionEvent.ACTION_DOWN, t, at.exactCenterX(), at.exactCenterY());
        org.junit.Assert.assertEquals("the finger on \"" + words + "\" lands on its text", text, under);
        inject(MotionEvent.ACTION_UP, t, at.exactCenterX(), at.exactCenterY());
        idle(100);
    }

    /** The word beside the icon that labels it, the nearest one shown. */
    private static View wordOf(View icon) {
        for (ViewParent parent = icon.getParent(); parent instanceof ViewGroup; parent = parent.getParent()) {
            ArrayDeque<View> todo = new ArrayDeque<>(Collections.singleton((View) parent));
            while (!todo.isEmpty()) {
                View v = todo.pop();
                if (v instanceof com.elnenor.view.IconWord && v.getLabelFor() == icon.getId() && v.isShown()) return v;
                if (v instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) todo.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    /** The word a user reads on the view, judged on the screen as a tap judges it. */
    public static String read(TextView view) {
        for (int frame = 0; frame < 50 && !sized(view); frame++) idle(100);
        String fault = judged(view, true);
        dumpScreen(view);
        verdict(view, fault);
        windowJudged(view);
        return view.getText().toString();
    }

    /**
     * A word whose colour and what is drawn behind it are both the first commit's design: read as
     * shown, on the window and whole, without the contrast check.
     */
    public static String readAsDesigned(TextView view) {
        for (int frame = 0; frame < 50 && !sized(view); frame++) idle(100);
        String fault = judged(view, false);
        dumpScreen(view);
        verdict(view, fault);
        windowJudged(view);
        return view.getText().toString();
    }

    private static int dumps;

    /** With -Dtap.png=<folder> (in the tests' JVM: mvn ... "-Dtest.xmx=4g -Dtap.png=/tmp/taps"), each judged screen is written there, the control framed in red. */
    private static void dumpScreen(View view) {
        if (System.getProperty("tap.png") == null) return;
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(System.getProperty("tap.png") + "/" + (++dumps) + ".png")) {
            Bitmap b = screen();
            Rect r = onScreen(view);
            android.graphics.Paint p = new android.graphics.Paint();
            p.setStyle(android.graphics.Paint.Style.STROKE);
            p.setColor(Color.RED);
            new Canvas(b).drawRect(r, p);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("DUMP " + dumps + " " + view);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean sized(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** The screen as judged() drew it last, handed on to the whole-window check of the same tap. */
    private static Bitmap drawn;

    /** What keeps a user from seeing the control as it is drawn, null when nothing does. */
    private static String judged(View view, boolean contrast) {
        drawn = null;
        if (!sized(view)) return "not shown with a size";
        settle(view);
        for (int look = 0; look < 10 && sized(view) && !(onWindow(view) && inSight(view)); look++) { // the user scrolls it into sight, where it lies in a list or a scrolling page (again, where a load moved the page back)
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            idle(300);
            settle(view);
        }
        if (!sized(view)) return "not shown with a size";
        if (!onWindow(view)) return "does not lie on the window";
        List<TextView> words = new ArrayList<>();
        wordsIn(view, words);
        Bitmap shown = drawn = screen();
        if (words.isEmpty()) { // an empty box to type in needs no word: the user taps it to type
            return view instanceof android.widget.EditText ? null : controlFault(view, shown, Collections.emptySet(), true);
        }
        Bitmap bare = bare(words);
        for (TextView word : words) {
            String fault = wordFault(word, shown, bare, contrast);
            if (fault != null) return fault;
        }
        return null;
    }

    /** The same screen without the words: what is drawn behind them. */
    private static Bitmap bare(List<TextView> words) {
        List<Runnable> back = new ArrayList<>();
        try {
            for (TextView word : words) back.add(hide(word));
            return screen();
        } finally {
            for (Runnable r : back) r.run();
        }
    }

    /** Draws the word's text and hint in no colour (a colour span too, where it changes no glyph's size; a password box's dots); answers what puts them back. */
    private static Runnable hide(TextView word) {
        ColorStateList colours = word.getTextColors();
        ColorStateList hints = word.getHintTextColors();
        CharSequence text = word.getText();
        boolean spans = spanned(word) && !keepsSpans(word);
        if (spans) word.setText(text.toString());
        word.setTextColor(Color.TRANSPARENT);
        if (hints != null) word.setHintTextColor(Color.TRANSPARENT);
        boolean dots = word instanceof com.elnenor.datingwalletlib.password.customview.keyboard.PasswordEditText; // it draws its digits as dots, in their own colour
        int dotColor = dots ? ReflectionHelpers.<Integer>getField(word, "dotColor") : 0;
        if (dots) ReflectionHelpers.setField(word, "dotColor", Color.TRANSPARENT);
        return () -> {
            if (spans) word.setText(text);
            word.setTextColor(colours);
            if (hints != null) word.setHintTextColor(hints);
            if (dots) ReflectionHelpers.setField(word, "dotColor", dotColor);
        };
    }

    /** Its text carries spans that draw it in their own colours. */
    private static boolean spanned(TextView word) {
        return word.getText() instanceof Spanned && ((Spanned) word.getText()).getSpans(0, word.length(), android.text.style.CharacterStyle.class).length > 0;
    }

    /** Its spans stay when it is drawn without its words (an editor's, or one that sizes glyphs): where they draw, what is drawn behind it is not known. */
    private static boolean keepsSpans(TextView word) {
        return spanned(word) && (word instanceof android.widget.EditText || ((Spanned) word.getText()).getSpans(0, word.length(), android.text.style.MetricAffectingSpan.class).length > 0);
    }

    private static final String UNSEEN = "does not show (covered, or drawn in the colour behind it)";

    /**
     * What keeps a user from reading the word: cut, covered (over a tenth of its glyphs, drawn alone, don't
     * show on the screen) or too faint against what is drawn behind it (unless it is one of the
     * first commit's designs); null when it reads.
     */
    private static String wordFault(TextView word, Bitmap shown, Bitmap bare, boolean contrast) {
        String says = "its word \"" + (word.getText().length() > 0 ? word.getText() : word.getHint()) + "\" ";
        String cut = cut(word);
        if (cut != null) return says + "is cut by " + cut;
        int[] at = new int[2];
        word.getLocationOnScreen(at);
        List<Double> ratios = new ArrayList<>();
        for (int x = Math.max(0, at[0]); x < Math.min(shown.getWidth(), at[0] + word.getWidth()); x++) {
            for (int y = Math.max(0, at[1]); y < Math.min(shown.getHeight(), at[1] + word.getHeight()); y++) {
                if (shown.getPixel(x, y) != bare.getPixel(x, y)) ratios.add(contrast(shown.getPixel(x, y), bare.getPixel(x, y)));
            }
        }
        if (ratios.isEmpty()) return says + UNSEEN;
        Rect scaled = onScreen(word); // a view drawn scaled (the shrunken shutter) shows its glyphs at that scale
        int ink = Math.round(ink(word) * scaled.width() * scaled.height() / (float) (word.getWidth() * word.getHeight()));
        if (ratios.size() * 10 < ink * 9) return says + "shows only " + ratios.size() * 100 / ink + " % of its glyphs (covered or cut)";
        ratios.sort(Collections.reverseOrder());
        double ratio = ratios.get(Math.min(ratios.size() - 1, Math.max(2, ratios.size() / 10))); // its glyphs' inner pixels, not their soft edges
        if (contrast && ratio < 2 && designed(word) == null) return says + String.format(Locale.ROOT, "does not stand out from what is drawn behind it (contrast %.2f)", ratio);
        return null;
    }

    /** The pixels the word's glyphs take when its view is drawn alone, with its text and without. */
    private static int ink(TextView word) {
        Bitmap with = drawnAlone(word);
        Bitmap without = drawnAloneBare(word);
        int ink = 0;
        for (int x = 0; x < with.getWidth(); x++) {
            for (int y = 0; y < with.getHeight(); y++) if (with.getPixel(x, y) != without.getPixel(x, y)) ink++;
        }
        return ink;
    }

    private static Bitmap drawnAloneBare(TextView word) {
        Runnable back = hide(word);
        try {
            return drawnAlone(word);
        } finally {
            back.run();
        }
    }

    private static Bitmap drawnAlone(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return drawn;
    }

    /**
     * What keeps a user from seeing a control that has no word that reads: cut by its parent or
     * the window's edge, hidden or covered while it still takes taps, too faint against what lies
     * behind it (the screen drawn with it and without it: a real share of its box differs at
     * contrast 2 or more), or drawing one flat colour. Away from the tap (not strict) a control
     * under a view or window that takes the finger there is out of the user's reach, and a
     * control as big as half the window is the backdrop that a tap outside a panel lands on.
     */
    private static String controlFault(View control, Bitmap shown, java.util.Set<View> read, boolean strict) {
        for (View word : read) {
            if (word == control || holds(control, word)) return null; // its word reads
            if (word instanceof com.elnenor.view.IconWord && control.getId() != View.NO_ID && ((TextView) word).getLabelFor() == control.getId()) return null;
        }
        Rect box = onScreen(control);
        Rect window = onScreen(control.getRootView());
        if (!window.contains(box)) return "runs past the window's edge (" + box.toShortString() + " on " + window.toShortString() + ")";
        for (ViewParent parent = control.getParent(); parent instanceof ViewGroup; parent = parent.getParent()) {
            if (((ViewGroup) parent).getClipChildren() && !onScreen((View) parent).contains(box)) return "is cut by its parent " + parent;
        }
        if (!strict && box.width() * box.height() * 2 >= window.width() * window.height()) return null;
        float alpha = control.getAlpha();
        Bitmap without;
        try {
            control.setAlpha(0);
            without = screen();
        } finally {
            control.setAlpha(alpha);
        }
        int drawn = 0;
        int stands = 0;
        Bitmap figure = Bitmap.createBitmap(box.width(), box.height(), Bitmap.Config.ARGB_8888); // what it adds to the screen
        for (int x = Math.max(0, box.left); x < Math.min(shown.getWidth(), box.right); x++) {
            for (int y = Math.max(0, box.top); y < Math.min(shown.getHeight(), box.bottom); y++) {
                if (shown.getPixel(x, y) == without.getPixel(x, y)) continue;
                drawn++;
                figure.setPixel(x - box.left, y - box.top, shown.getPixel(x, y));
                if (contrast(shown.getPixel(x, y), without.getPixel(x, y)) >= 2) stands++;
            }
        }
        if (drawn == 0 && !strict && outOfReach(control)) return null;
        if (drawn == 0) return "does not show (hidden, or covered by what takes no tap), yet takes taps";
        if (flat(figure) && designed(control) == null) return "shows no word, and what it draws is one flat colour";
        int area = box.width() * box.height();
        if (stands < Math.max(12, area / 50) && designed(control) == null) return "does not stand out from what lies behind it (" + stands * 100 / area + " % of its box at contrast 2)";
        return null;
    }

    /** A view drawn over the control's centre (in its window, or a window above) takes the finger there. */
    private static boolean outOfReach(View control) {
        Rect box = onScreen(control);
        List<View> shown = windows();
        for (int i = shown.indexOf(control.getRootView()) + 1; i > 0 && i < shown.size(); i++) {
            if (onScreen(shown.get(i)).contains(box.centerX(), box.centerY())) return true;
        }
        boolean[] past = {false};
        return over(control.getRootView(), control, box, past);
    }

    private static boolean over(View v, View control, Rect box, boolean[] past) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v == control) {
            past[0] = true;
            return false;
        }
        if (past[0] && !holds(v, control) && onScreen(v).contains(box.centerX(), box.centerY()) && (v.isClickable() || takesTaps(v))) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (over(((ViewGroup) v).getChildAt(i), control, box, past)) return true;
            }
        }
        return false;
    }

    /** The code made it tappable: a click, long-click or touch listener is set on it. */
    private static boolean takesTaps(View v) {
        Object info = ReflectionHelpers.getField(v, "mListenerInfo");
        return info != null && (ReflectionHelpers.getField(info, "mOnClickListener") != null
                || ReflectionHelpers.getField(info, "mOnLongClickListener") != null || ReflectionHelpers.getField(info, "mOnTouchListener") != null);
    }

    /**
     * The first commit's designs: words whose colour and what is drawn behind them it chose, read
     * as designed (on the window and whole, without the contrast check), and a control it made
     * faint on purpose, each named by the class and line that set it.
     */
    private static final Object[][] DESIGNED = {
            {"FilterOriginal (原图 on its thumbnail)", (java.util.function.Predicate<View>) w -> within(w, "com.elnenor.camera.recyclerView.FilterOriginal")},
            {"ThemeApplier (the buds count on the header)", (java.util.function.Predicate<View>) w -> w.getId() == app.resources.ViewIds.budsCount},
            {"SocialLoginPage 2212 (the password hints, #66717171)", (java.util.function.Predicate<View>) w -> word(w, t -> t.getText().length() == 0 && t.getCurrentHintTextColor() == 0x66717171)},
            {"FilterBuilder 172 with FilterSubItem 67/131 (the male Glitch filters' names)", (java.util.function.Predicate<View>) w -> within(w, "com.elnenor.camera.recyclerView.FilterSubItem")
                    && w.getBackground() instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) w.getBackground()).getColor() == 0xff53d3ff},
            {"BigLineItemView (难度)", (java.util.function.Predicate<View>) w -> within(w, "BigLineItemView")},
            {"ThemePage (its 滤镜 tab)", (java.util.function.Predicate<View>) w -> within(w, "ThemePage") && word(w, t -> "滤镜".contentEquals(t.getText()))},
            {"the list's 加载更多 footer", (java.util.function.Predicate<View>) w -> word(w, t -> t.getText().toString().contains("加载更多"))},
            {"EditSaveDialog 76-77 (Saving…)", (java.util.function.Predicate<View>) w -> within(w, "EditSaveDialog")},
            {"ResultDialog 140 (its lilac message)", (java.util.function.Predicate<View>) w -> within(w, "ResultDialog") && word(w, t -> t.getCurrentTextColor() == 0xffb8a5f2)},
            {"ContentDetailPage 761 (its strip across the top, drawn at alpha 0, that a double tap takes)", (java.util.function.Predicate<View>) v -> v.getAlpha() == 0 && within(v, "ContentDetailPage") && v.getParent() instanceof com.elnenor.content.ContentDetailPage},
            {"OpusUserinfoView 320-333 (a locked row under its frosted blur of itself)", (java.util.function.Predicate<View>) v -> v.getId() == app.res.IdRes2.blurView && within(v, "OpusUserinfoView")},
    };

    /** The design in the list that the word or control is, null when none. */
    @SuppressWarnings("unchecked")
    private static String designed(View view) {
        for (Object[] design : DESIGNED) {
            if (((java.util.function.Predicate<View>) design[1]).test(view)) return (String) design[0];
        }
        return null;
    }

    /** The view is a word that the test holds for. */
    private static boolean word(View view, java.util.function.Predicate<TextView> is) {
        return view instanceof TextView && is.test((TextView) view);
    }

    /** The view lies in a view of that class (a full name, or a simple one), or on the window of a dialog of that class. */
    private static boolean within(View view, String cls) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (named(v, cls)) return true;
        }
        View root = view.getRootView();
        return root.getClass().getName().equals("com.android.internal.policy.DecorView") && named(ReflectionHelpers.<android.view.Window>getField(root, "mWindow").getCallback(), cls);
    }

    private static boolean named(Object o, String cls) {
        return o != null && (o.getClass().getName().equals(cls) || o.getClass().getName().endsWith("." + cls));
    }

    /** The control's fault fails the test (with -Djudge.report=<file>, it is written there). */
    private static void verdict(View view, String fault) {
        if (fault == null) return;
        if (System.getProperty("judge.report") == null) org.junit.Assert.fail(fault + ": " + view);
        try (java.io.FileWriter out = new java.io.FileWriter(System.getProperty("judge.report"), true)) {
            String test = "";
            for (StackTraceElement e : Thread.currentThread().getStackTrace()) if (e.getClassName().endsWith("Test")) test = e.getClassName() + ":" + e.getLineNumber();
            out.write(test + " | TAPPED on " + screenOf(view.getRootView()) + ", " + nameOf(view) + " " + fault + "\n");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The looks of windows already judged: each look is judged once. */
    private static final java.util.Set<String> LOOKS = new java.util.HashSet<>();

    /**
     * The whole window that the view lies on, as the device shows it now, judged once for each
     * look of it: every word shown on it reads, and every control that the code makes tappable
     * shows; a window caught mid-fade or mid-load is judged again once it holds still. The test
     * fails at the window's first fault; with -Djudge.report=<file> (in the tests' JVM) each fault
     * is written there instead, and -Djudge.window=false leaves the check out.
     */
    private static void windowJudged(View view) {
        if (System.getProperty("judge.report") == null && !Boolean.parseBoolean(System.getProperty("judge.window", "true"))) return;
        View root = view.getRootView();
        if (!(root.getLayoutParams() instanceof WindowManager.LayoutParams)) return; // the view was just taken off its window
        StringBuilder look = new StringBuilder(root.getClass().getName());
        lookOf(root, look);
        if (!LOOKS.add(look.toString())) return;
        String report = System.getProperty("judge.report");
        List<String> faults = new ArrayList<>();
        windowFaults(root, faults, report != null);
        for (long end = System.currentTimeMillis() + 10000; !faults.isEmpty() && System.currentTimeMillis() < end && rested(root); ) { // caught mid-fade or mid-load (a picture comes in real time): judged again as it shows at rest, for up to ten seconds
            drawn = null;
            faults.clear();
            windowFaults(root, faults, report != null);
        }
        if (faults.isEmpty()) return;
        if (report == null) org.junit.Assert.fail("on " + screenOf(root) + ", " + faults.get(0));
        String test = "";
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) if (e.getClassName().endsWith("Test")) test = e.getClassName() + ":" + e.getLineNumber();
        try (java.io.FileWriter out = new java.io.FileWriter(report, true)) {
            for (String fault : faults) out.write(test + " | on " + screenOf(root) + ", " + fault + "\n");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Time passes (as the user looks on) until the window holds still: its look the same five
     * frames running and no view animation under way, up to five seconds. False when the window
     * went away meanwhile.
     */
    private static boolean rested(View root) {
        String before = null;
        for (int frame = 0, still = 0; frame < 50 && still < 5; frame++) {
            screen(); // a view animation moves as the screen is drawn
            StringBuilder look = new StringBuilder();
            lookOf(root, look);
            still = look.toString().equals(before) && !animating(root) ? still + 1 : 0;
            before = look.toString();
            try {
                Thread.sleep(30); // a picture loading on another thread
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle(100);
        }
        return root.isAttachedToWindow() && root.getLayoutParams() instanceof WindowManager.LayoutParams;
    }

    /** A view animation that ends (not a looping one) is under way on a shown view of the window. */
    private static boolean animating(View v) {
        if (v.getVisibility() != View.VISIBLE) return false;
        android.view.animation.Animation a = v.getAnimation();
        if (a != null && !a.hasEnded() && a.getRepeatCount() != android.view.animation.Animation.INFINITE) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (animating(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    private static void lookOf(View v, StringBuilder look) {
        if (v.getVisibility() != View.VISIBLE) return;
        Rect r = onScreen(v);
        look.append(v.getClass().getSimpleName()).append(v.getId()).append(r.toShortString()).append(Math.round(v.getAlpha() * 10))
                .append(v.isEnabled()).append(v.isSelected()).append(System.identityHashCode(v.getBackground()));
        if (v instanceof TextView) look.append('"').append(((TextView) v).getText()).append('|').append(((TextView) v).getHint()).append(((TextView) v).getCurrentTextColor());
        if (v instanceof android.widget.ImageView) look.append(System.identityHashCode(((android.widget.ImageView) v).getDrawable()));
        look.append('{');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lookOf(((ViewGroup) v).getChildAt(i), look);
        look.append('}');
    }

    /** The screen a window shows: its activity, and the dialog or popup's title. */
    private static String screenOf(View root) {
        if (!(root.getLayoutParams() instanceof WindowManager.LayoutParams)) return "no window (it was just taken off)";
        String activity = "a window of no activity";
        for (androidx.test.runner.lifecycle.Stage stage : androidx.test.runner.lifecycle.Stage.values()) {
            for (Activity a : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (a.getWindow().getDecorView() == root) return a.getClass().getSimpleName();
                if (paramsOf(root).token != null && a.getWindow().getAttributes().token == paramsOf(root).token) activity = a.getClass().getSimpleName();
            }
        }
        return activity + (paramsOf(root).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? "" : " (its " + paramsOf(root).getTitle() + " window)");
    }

    private static String nameOf(View v) {
        String id = "";
        try {
            if (v.getId() != View.NO_ID) id = v.getResources().getResourceEntryName(v.getId()) + " ";
        } catch (android.content.res.Resources.NotFoundException e) {
            id = v.getId() + " ";
        }
        return "the " + v.getClass().getSimpleName() + " " + id + "at " + onScreen(v).toShortString();
    }

    /** The faults on the window (the first, or all of them): a word that does not read, a control that does not show. */
    private static void windowFaults(View root, List<String> faults, boolean all) {
        List<TextView> words = new ArrayList<>();
        List<View> controls = new ArrayList<>();
        shownIn(root, words, controls);
        Bitmap shown = drawn != null ? drawn : screen();
        Bitmap bare = bare(words);
        java.util.Set<View> read = new java.util.HashSet<>();
        for (TextView word : words) {
            if (!inSight(word) || coveredAbove(word) || faded(word)) continue; // a word at alpha 0 is not shown, as a hidden one
            String fault = wordFault(word, shown, bare, true);
            if (fault != null && (fault.endsWith(UNSEEN) || fault.contains("% of its glyphs")) && underPage(word)) continue; // drawn under what covers it: not shown to the user
            if (fault != null && fault.endsWith(UNSEEN) && keepsSpans(word)) continue; // its spans draw it in their own colours, also on the bare screen
            if (fault == null) read.add(word);
            else if (faults.add(nameOf(word) + " " + fault) && !all) return;
        }
        for (View control : controls) {
            if (!inSight(control) || coveredAbove(control) || control instanceof android.widget.EditText || holdsOneOf(control, controls) || faded(control) && designed(control) != null) continue; // a row or panel shows what it holds, each judged itself
            String fault = controlFault(control, shown, read, false);
            if (fault != null && faults.add(nameOf(control) + " " + fault) && !all) return;
        }
    }

    /** Views drawn after the word, with a background or a picture (a page, panel or photo laid over it), cover all of its box. */
    private static boolean underPage(View word) {
        Rect box = onScreen(word);
        List<Rect> over = new ArrayList<>();
        boolean[] past = {false};
        drawnOver(word.getRootView(), word, past, over);
        int[][] points = {{box.left + 1, box.top + 1}, {box.right - 2, box.top + 1}, {box.left + 1, box.bottom - 2}, {box.right - 2, box.bottom - 2}, {box.centerX(), box.centerY()}};
        for (int[] p : points) {
            boolean covered = false;
            for (Rect r : over) covered |= r.contains(p[0], p[1]);
            if (!covered) return false;
        }
        return true;
    }

    private static void drawnOver(View v, View word, boolean[] past, List<Rect> over) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v == word) {
            past[0] = true;
            return;
        }
        if (past[0] && !holds(v, word) && (v.getBackground() != null || v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null) && v.getAlpha() > 0) over.add(onScreen(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) drawnOver(((ViewGroup) v).getChildAt(i), word, past, over);
    }

    /** The shown words and the controls that the code makes tappable, but in what the host draws itself (a web page, a camera's or video's surface). */
    private static void shownIn(View v, List<TextView> words, List<View> controls) {
        if (!sized(v) || v instanceof android.webkit.WebView || v instanceof android.view.TextureView || v instanceof android.view.SurfaceView) return;
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || ((TextView) v).getHint() != null && ((TextView) v).getHint().length() > 0)) words.add((TextView) v);
        if ((takesTaps(v) || v instanceof android.widget.CompoundButton) && !scrolls(v)) controls.add(v); // a list's or page's touches scroll it: what it holds is shown
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shownIn(((ViewGroup) v).getChildAt(i), words, controls);
    }

    /** Some of it is in sight, and none of it is scrolled out of a list or a scrolling page (the user scrolls to what is). */
    private static boolean inSight(View v) {
        if (!v.getGlobalVisibleRect(new Rect())) return false;
        Rect box = onScreen(v);
        for (ViewParent p = v.getParent(); p instanceof ViewGroup; p = p.getParent()) {
            if (scrolls((View) p) && !(onScreen((View) p).contains(box) && onWindow(v))) return false;
        }
        return true;
    }

    /** It or a view holding it is drawn at alpha 0 (a fade not yet begun): not shown. */
    private static boolean faded(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) if (((View) p).getAlpha() == 0) return true;
        return false;
    }

    /** A list or a scrolling page. */
    private static boolean scrolls(View v) {
        return v instanceof android.widget.ScrollView || v instanceof android.widget.HorizontalScrollView || v instanceof android.widget.AbsListView
                || v instanceof androidx.recyclerview.widget.RecyclerView || v instanceof androidx.viewpager.widget.ViewPager || v instanceof androidx.core.widget.NestedScrollView;
    }

    private static boolean holdsOneOf(View outer, List<View> views) {
        for (View inner : views) if (holds(outer, inner)) return true;
        return false;
    }

    /** A window above the view's lies over some of it: the user sees that window there. */
    private static boolean coveredAbove(View v) {
        List<View> shown = windows();
        for (int i = shown.indexOf(v.getRootView()) + 1; i > 0 && i < shown.size(); i++) {
            if (Rect.intersects(onScreen(shown.get(i)), onScreen(v))) return true;
        }
        return false;
    }

    /** The words shown on the view: its own text or hint, or those of the views inside it. */
    private static void wordsIn(View view, List<TextView> words) {
        if (!sized(view)) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0 || (text.getHint() != null && text.getHint().length() > 0)) words.add(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) wordsIn(((ViewGroup) view).getChildAt(i), words);
        }
    }

    /**
     * What cuts the word's glyphs: the view's own text box, an ancestor that clips what it holds to
     * its bounds, the window or the screen; null when it shows whole. Lines past the view's
     * maxLines and text scrolled in an editor are meant to be out of sight.
     */
    private static String cut(TextView word) {
        android.text.Layout layout = word.getLayout();
        if (layout == null || word.getText().length() == 0 || word instanceof android.widget.EditText) return null;
        int lines = word.getMaxLines() > 0 ? Math.min(layout.getLineCount(), word.getMaxLines()) : layout.getLineCount();
        int dx = word.getCompoundPaddingLeft() - word.getScrollX();
        int dy = word.getBaseline() - layout.getLineBaseline(0) - word.getScrollY();
        Rect glyphs = null;
        for (int i = 0; i < lines; i++) {
            Rect ink = new Rect();
            word.getPaint().getTextBounds(layout.getText(), layout.getLineStart(i), layout.getLineVisibleEnd(i), ink);
            if (ink.isEmpty()) continue;
            Rect line = new Rect(Math.round(layout.getLineLeft(i)) + dx, layout.getLineBaseline(i) + ink.top + dy,
                    Math.round(layout.getLineRight(i)) + dx, layout.getLineBaseline(i) + ink.bottom + dy);
            if (glyphs == null) glyphs = line; else glyphs.union(line);
        }
        if (glyphs == null) return null;
        if (!inside(glyphs, new Rect(word.getCompoundPaddingLeft(), 0, word.getWidth() - word.getCompoundPaddingRight(), word.getHeight()))) {
            return "its own box (" + word.getWidth() + "x" + word.getHeight() + ")";
        }
        glyphs = onScreen(word, glyphs); // drawn at its card's scale as its parents are
        for (ViewParent parent = word.getParent(); parent instanceof ViewGroup; parent = parent.getParent()) {
            ViewGroup group = (ViewGroup) parent;
            if (group.getClipChildren() && !inside(glyphs, onScreen(group))) return "its parent " + group;
        }
        if (!inside(glyphs, onScreen(word.getRootView()))) return "the window's edge";
        Point size = new Point();
        word.getDisplay().getRealSize(size);
        return inside(glyphs, new Rect(0, 0, size.x, size.y)) ? null : "the screen's edge";
    }

    private static boolean inside(Rect glyphs, Rect box) {
        return glyphs.left >= box.left - 1 && glyphs.top >= box.top - 1 && glyphs.right <= box.right + 1 && glyphs.bottom <= box.bottom + 1;
    }

    /** Where the view is drawn on the screen: its box through its own and its parents' scale, turn and move, as the window draws it. */
    private static Rect onScreen(View view) {
        return onScreen(view, new Rect(0, 0, view.getWidth(), view.getHeight()));
    }

    /** Where a part of the view (in its own pixels) is drawn on the screen. */
    private static Rect onScreen(View view, Rect part) {
        float[] corners = {part.left, part.top, part.right, part.top, part.left, part.bottom, part.right, part.bottom};
        View v = view;
        for (; ; ) {
            if (!v.getMatrix().isIdentity()) v.getMatrix().mapPoints(corners);
            for (int i = 0; i < corners.length; i += 2) {
                corners[i] += v.getLeft();
                corners[i + 1] += v.getTop();
            }
            if (!(v.getParent() instanceof View)) break;
            v = (View) v.getParent();
            for (int i = 0; i < corners.length; i += 2) {
                corners[i] -= v.getScrollX();
                corners[i + 1] -= v.getScrollY();
            }
        }
        int[] root = new int[2];
        v.getLocationOnScreen(root);
        android.graphics.RectF box = new android.graphics.RectF(corners[0], corners[1], corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) box.union(corners[i], corners[i + 1]);
        box.offset(root[0] - v.getLeft(), root[1] - v.getTop());
        return new Rect(Math.round(box.left), Math.round(box.top), Math.round(box.right), Math.round(box.bottom));
    }

    /**
     * What a control adds to the screen is nothing or one solid shape of one flat colour (a square,
     * a disc: it fills most of its outline), which tells the user nothing; an icon's figure in one
     * colour is no solid shape.
     */
    private static boolean flat(Bitmap drawn) {
        int w = drawn.getWidth();
        int h = drawn.getHeight();
        int[] pixels = new int[w * h];
        drawn.getPixels(pixels, 0, w, 0, 0, w, h);
        boolean[] around = new boolean[w * h]; // what lies around the figure: the undrawn pixels reached from the box's edge (not a mark cut out of it)
        ArrayDeque<Integer> todo = new ArrayDeque<>();
        for (int i = 0; i < w * h; i++) {
            int x = i % w, y = i / w;
            if ((x == 0 || y == 0 || x == w - 1 || y == h - 1) && Color.alpha(pixels[i]) < 128) {
                around[i] = true;
                todo.add(i);
            }
        }
        while (!todo.isEmpty()) {
            int i = todo.pop();
            for (int next : new int[]{i % w > 0 ? i - 1 : -1, i % w < w - 1 ? i + 1 : -1, i - w, i + w}) {
                if (next >= 0 && next < w * h && !around[next] && Color.alpha(pixels[next]) < 128) {
                    around[next] = true;
                    todo.add(next);
                }
            }
        }
        Integer first = null;
        Rect outline = new Rect();
        int filled = 0;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int pixel = pixels[y * w + x];
                if (Color.alpha(pixel) < 128) continue; // nothing drawn there
                if (filled++ == 0) outline.set(x, y, x, y);
                else outline.union(x, y);
                if (nearEdge(around, w, h, x, y)) continue; // its edge, blended with what lies behind it
                if (first == null) first = pixel;
                else if (Math.abs(Color.red(pixel) - Color.red(first)) > 24 || Math.abs(Color.green(pixel) - Color.green(first)) > 24
                        || Math.abs(Color.blue(pixel) - Color.blue(first)) > 24) return false;
            }
        }
        return filled == 0 || filled >= 0.7 * (outline.width() + 1) * (outline.height() + 1);
    }

    /** The figure's pixel lies within two pixels of its outer edge (or of its box's). */
    private static boolean nearEdge(boolean[] around, int w, int h, int x, int y) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                if (x + dx < 0 || y + dy < 0 || x + dx >= w || y + dy >= h || around[(y + dy) * w + x + dx]) return true;
            }
        }
        return false;
    }

    /** Lets a fade or slide that is moving the view, or a window or parent holding it, come to its end (up to five seconds). */
    private static void settle(View view) {
        String before = null;
        for (int i = 0; i < 50; i++) {
            screen(); // a view animation moves as the screen is drawn
            StringBuilder now = new StringBuilder();
            boolean moving = false;
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                int[] at = new int[2];
                v.getLocationOnScreen(at);
                now.append(at[0]).append(',').append(at[1]).append(',').append(v.getWidth()).append('x').append(v.getHeight())
                        .append(':').append(v.getAlpha()).append(v.getScaleX()).append(v.getScaleY()).append(';');
                moving |= v.getAnimation() != null && !v.getAnimation().hasEnded();
            }
            for (View root : windows()) now.append(paramsOf(root).alpha).append(paramsOf(root).dimAmount); // a window fading in or out, or its dim
            if (!moving && now.toString().equals(before)) return;
            before = now.toString();
            idle(100);
        }
    }

    /** Its rectangle on the screen lies inside its window's. */
    private static boolean onWindow(View view) {
        return onScreen(view.getRootView()).contains(onScreen(view));
    }

    /** WCAG's contrast ratio of two colours. */
    private static double contrast(int one, int other) {
        double a = luminance(one);
        double b = luminance(other);
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    private static double luminance(int colour) {
        double[] c = {Color.red(colour) / 255.0, Color.green(colour) / 255.0, Color.blue(colour) / 255.0};
        for (int i = 0; i < 3; i++) c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    /**
     * The windows the device shows, from the lowest to the top: an activity's window while the
     * activity is started and not finishing (Robolectric leaves a finished activity's window), in
     * the order the activities came, each with its dialogs and popups over it, in the order of their
     * type and adding; a window of no activity (a toast) over them all.
     */
    private static List<View> windows() {
        Object manager = WindowManagerGlobal.getInstance();
        List<ViewRootImpl> roots = new ArrayList<>(ReflectionHelpers.<List<ViewRootImpl>>getField(manager, "mRoots"));
        List<WindowManager.LayoutParams> params = new ArrayList<>(ReflectionHelpers.<List<WindowManager.LayoutParams>>getField(manager, "mParams"));
        java.util.Set<android.os.IBinder> started = new java.util.HashSet<>();
        androidx.test.runner.lifecycle.ActivityLifecycleMonitor monitor = androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance();
        for (androidx.test.runner.lifecycle.Stage stage : new androidx.test.runner.lifecycle.Stage[]{androidx.test.runner.lifecycle.Stage.STARTED,
                androidx.test.runner.lifecycle.Stage.RESUMED, androidx.test.runner.lifecycle.Stage.PAUSED}) {
            for (Activity a : monitor.getActivitiesInStage(stage)) {
                if (!a.isFinishing()) started.add(a.getWindow().getAttributes().token);
            }
        }
        int[] owner = new int[roots.size()];
        for (int i = 0; i < roots.size(); i++) owner[i] = ownerOf(i, roots, params, started, 0);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i).getView();
            if (owner[i] >= 0 && root != null && root.isShown() && root.getWindowVisibility() == View.VISIBLE && root.getWidth() > 0 && root.getHeight() > 0) order.add(i);
        }
        order.sort(java.util.Comparator.<Integer>comparingInt(i -> owner[i]).thenComparingInt(i -> params.get(i).type).thenComparingInt(i -> i));
        List<View> shown = new ArrayList<>();
        for (int i : order) shown.add(roots.get(i).getView());
        return shown;
    }

    /** The index of the activity window the window belongs to (a toast's is past them all), -1 when that activity is not shown. */
    private static int ownerOf(int i, List<ViewRootImpl> roots, List<WindowManager.LayoutParams> params, java.util.Set<android.os.IBinder> started, int depth) {
        if (params.get(i).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) return started.contains(params.get(i).token) ? i : -1;
        for (int j = 0; j < roots.size() && depth < 5; j++) {
            boolean parent = params.get(j).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION && params.get(j).token == params.get(i).token
                    || j != i && roots.get(j).getView() != null && roots.get(j).getView().getWindowToken() == params.get(i).token;
            if (parent) return ownerOf(j, roots, params, started, depth + 1);
        }
        return Integer.MAX_VALUE;
    }

    private static WindowManager.LayoutParams paramsOf(View root) {
        return (WindowManager.LayoutParams) root.getLayoutParams();
    }

    /** The screen as the device composes it: each shown window, at its alpha, over those beneath; a window that dims what is behind it dims them. */
    public static Bitmap screen() {
        Point size = new Point();
        ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        Bitmap screen = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(screen);
        for (View root : windows()) {
            WindowManager.LayoutParams params = paramsOf(root);
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            int saved = canvas.save();
            canvas.translate(at[0], at[1]);
            canvas.clipRect(0, 0, root.getWidth(), root.getHeight());
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis()); // a view's animation draws as of now
            if (params.alpha < 1) canvas.saveLayerAlpha(0, 0, root.getWidth(), root.getHeight(), Math.round(params.alpha * 255)); // a window made see-through
            root.draw(canvas);
            canvas.restoreToCount(saved);
        }
        return screen;
    }

    /**
     * A finger down on the screen at the control's centre, held as long as asked, and up: the top
     * window there (or a window that takes every touch) hands it to the view under it, which must
     * be the control, a view inside it or one holding it.
     */
    private static void finger(View view, long hold) {
        Rect at = onScreen(view);
        finger(view, hold, at.exactCenterX(), at.exactCenterY());
    }

    private static void finger(View view, long hold, float x, float y) {
        long t = SystemClock.uptimeMillis();
        View under = inject(MotionEvent.ACTION_DOWN, t, x, y);
        boolean same = under != null && (under == view || holds(view, under) || holds(under, view)
                || under instanceof com.elnenor.view.IconWord && view.getId() != View.NO_ID && ((TextView) under).getLabelFor() == view.getId()); // the word on the icon acts as the icon
        org.junit.Assert.assertTrue("the finger on " + view + " lands on " + (under == null ? "nothing that takes it" : under), same);
        for (long held = 0; held < hold; held += 100) { // the looper's clock and the real one run while the finger stays
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle(100);
        }
        inject(MotionEvent.ACTION_UP, t, x, y);
        idle(100);
    }

    private static boolean holds(View outer, View inner) {
        for (ViewParent p = inner.getParent(); p != null; p = p.getParent()) {
            if (p == outer) return true;
        }
        return false;
    }

    /** Delivers the touch as the window manager does, and answers the view that took it (the innermost touch target). */
    private static View inject(int action, long downTime, float x, float y) {
        List<View> shown = windows();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View root = shown.get(i);
            int flags = paramsOf(root).flags;
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) continue;
            boolean modal = (flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
            Rect frame = onScreen(root);
            if (i == 0 || modal || frame.contains((int) x, (int) y)) {
                MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x - frame.left, y - frame.top, 0);
                event.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
                boolean taken = root.dispatchTouchEvent(event);
                event.recycle();
                View target = root;
                for (Object next; target instanceof ViewGroup && (next = ReflectionHelpers.getField(target, "mFirstTouchTarget")) != null; ) {
                    target = ReflectionHelpers.getField(next, "child");
                }
                return taken && target != root ? target : null;
            }
            if (action == MotionEvent.ACTION_DOWN && (flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                MotionEvent outside = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_OUTSIDE, x - frame.left, y - frame.top, 0);
                root.dispatchTouchEvent(outside);
                outside.recycle();
            }
        }
        return null;
    }

    /** The screen draws a frame (Robolectric lays windows out but draws none by itself). */
    public static void frame(android.app.Activity a) {
        android.view.View decor = a.getWindow().getDecorView();
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        idle(200);
    }

    /**
     * The user waits until the screen shows what she waits for: the looper runs while real time
     * passes (the app's answers come from the stand-in in real time), up to a minute, for a loaded
     * machine; it ends as soon as it shows. Whether it came is the caller's check.
     */
    public static void waitFor(java.util.function.BooleanSupplier shown) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && !shown.getAsBoolean(); ) {
            Thread.sleep(20);
            idle(100);
        }
    }

    /** Runs the main looper for the given time, in steps, so posted and delayed work happens. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * What the system does when a page finishes: it ends it and resumes the activity beneath
     * (Robolectric leaves both as they are).
     */
    public static void resumeBeneath(Activity finished, Activity beneath) {
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(finished);
        system.callActivityOnStop(finished);
        system.callActivityOnDestroy(finished);
        system.callActivityOnResume(beneath);
        idle(500);
    }

    /**
     * The user turns the phone: the system recreates the activity, lays it out at once (Robolectric's
     * recreate wants that) and closes the windows the old one left (closeLeft: Robolectric leaves
     * them). Returns the recreated activity.
     */
    public static Activity turn(Activity activity, Runnable closeLeft) {
        ShadowChoreographer.setPaused(false);
        activity.recreate();
        idle(100);
        ShadowChoreographer.setPaused(true);
        closeLeft.run();
        idle(900);
        return com.elnenor.framework.AppCore.getInstance().getTopActivity();
    }

    /**
     * Frames come only as the looper's clock is advanced (an endless animation, such as a looping
     * Lottie, would otherwise keep the paused looper busy for ever).
     */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ShadowChoreographer.setPaused(true);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(1000);
        return activity;
    }
}
