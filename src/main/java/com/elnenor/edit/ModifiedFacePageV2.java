/*
 * Runs the portrait retouching page: it builds its own view tree, shows the picture handed in
 * through onEnter, and has every pixel change rendered on a HandlerThread by
 * PortraitMessageHandler. Requests go out as messages with codes 10000 (initial load), 10002 (acne
 * points), 10003 (slim strokes) and 11000 (slider parameters). Replies come back on uiHandler as
 * code 10001 and are applied in onImageResult. Slider tabs 0, 1, 4 and 5 store their values in
 * beautyParams, and each release re-renders editedBitmap with all of them. Tabs 2 and 3 open a
 * confirm/cancel sub-panel with their own undo and redo stacks. The wait dialog drives isBusy,
 * which swallows touches and back presses until a render returns, and leaving hands a result map
 * to the site through restartPage after the finish button or startPage otherwise.
 */
package com.elnenor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.ids.touch.ScaleViewBase;
import app.theme.ThemeColors;

import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.camera.widget.RateView2;
import com.elnenor.camera21.R;
import com.elnenor.edit.adapter.EditRecyclerViewAdapter;
import com.elnenor.edit.callback.ModifiedFaceSite;
import com.elnenor.edit.customView.seekbar.HorLineSeekBar;
import com.elnenor.edit.customView.seekbar.SeekBarConfig;
import com.elnenor.edit.customView.seekbar.SeekBarConfigBase;
import com.elnenor.edit.customView.seekbar.SeekBarConfigFactory;
import com.elnenor.edit.customView.seekbar.ValueChangeListener;
import com.elnenor.edit.widget.face.FaceAttributeState;
import com.elnenor.edit.widget.face.FaceFeatureCache;
import com.elnenor.edit.widget.portrait.BeautyMixViewV2;
import com.elnenor.edit.widget.portrait.EditBeautyItemDecoration;
import com.elnenor.edit.widget.portrait.FacePoint;
import com.elnenor.edit.widget.portrait.FixPointView;
import com.elnenor.edit.widget.portrait.PortraitPoint;
import com.elnenor.edit.widget.portrait.PortraitMessageHandler;
import com.elnenor.edit.widget.portrait.SlimActionInfo;
import com.elnenor.edit.widget.portrait.UndoPanel;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.AppDirs;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.WaitDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Registered on rateView through setOnChangeLitener(this), so onValueChanged receives that
 * control's changes. The site given to the constructor is what startPage or restartPage is called
 * on when the page closes.
 */
public class ModifiedFacePageV2 extends CommonPage<ModifiedFaceSite> implements RateView2.OnChangeListener {

    /**
     * Brush size handed to beautyView.showBrushSize when the view is built. In acne mode the rate
     * view later replaces it through onValueChanged.
     */
    private static final int DEFAULT_PADDING = DimensionScaler.fitHeight1080(11);

    /**
     * Has two jobs. First it is the picture from onEnter, passed as the source of the load task
     * and used as the fallback if loading yields nothing. Afterwards it stashes the displayed
     * image while acne or slim editing runs (restored on cancel) or while compare is held outside
     * those modes. Each restore sets it back to null.
     */
    private Bitmap originalBitmap;
    /**
     * Base image that slider and slim renders start from: sendBeautyParams and sendSlimStrokes
     * always use it as source, so slider values never stack on an earlier slider result. It is
     * replaced by the view's image when an acne or slim edit is confirmed, and it is the bitmap
     * written out on save.
     */
    private Bitmap editedBitmap;
    /**
     * Holds the displayed image while compare is held in view modes 16 and 18, because in those
     * modes originalBitmap already holds the copy that cancel restores.
     */
    private Bitmap compareBitmap;
    /**
     * Built in initImageThread with no explicit looper, so handleWorkerMessage runs on the thread
     * that called setupViews. The worker sends its results through this handler.
     */
    private Handler uiHandler;

    /**
     * Visit counters for slim and acne mode, raised on each entry. The stroke, undo and cancel
     * handlers only change hasChanges when one mode has been visited exactly once and the other
     * never (for acne: slimCount 0 and acneCount 1). Otherwise hasChanges keeps its value.
     */
    private int slimCount;
    private int acneCount;
    /**
     * Hash code of the view or seek bar that owns the current press. While it is positive, item
     * taps, button taps, brush and stroke callbacks and undo/redo are ignored; -1 marks it free.
     */
    private int activeClickId;
    /**
     * True once an acne or slim edit has changed the picture. Together with a non-empty
     * beautyParams it decides whether back asks before abandoning and whether save writes a file.
     */
    private boolean hasChanges;
    /**
     * Computed by onBack or saveEditedImage just before leaving, and cleared by the abandon
     * dialog. The exit animation reads it to decide whether the edited bitmap and path go into the
     * result.
     */
    private boolean isEdited;
    /**
     * Set by the finish button. It makes the exit animation call restartPage instead of startPage,
     * and is cleared there.
     */
    private boolean pendingSave;
    /**
     * Records the order of Manual and Tool slim actions, so undo and redo know which of the two
     * stroke stacks to pop. It also supplies the index that updateSlimUndoState reads.
     */
    private SlimActionInfo slimActionInfo = new SlimActionInfo();
    /**
     * Manual strokes come from onPathChanged and tool strokes from onHandleMoved. The two undo
     * lists are the full set of strokes sent with every slim render. The redo lists hold popped
     * strokes until a new stroke of that kind clears them.
     */
    private ArrayList<FacePoint> manualUndoStack = new ArrayList<>();
    private ArrayList<FacePoint> toolUndoStack = new ArrayList<>();
    private ArrayList<FacePoint> manualRedoStack = new ArrayList<>();
    private ArrayList<FacePoint> toolRedoStack = new ArrayList<>();
    /**
     * Acne points placed in the current acne visit, and the ones undone. Both lists are emptied
     * when acne mode starts.
     */
    private ArrayList<PortraitPoint> pointUndoStack = new ArrayList<>();
    private ArrayList<PortraitPoint> pointRedoStack = new ArrayList<>();
    private int bottomHeight;
    private int topBarHeight;
    /**
     * Set when onEnter names a tab. It keeps the wait dialog up after loading until that tab's
     * opening animation ends, which then clears it.
     */
    private boolean hasSpecifiedTab;
    /**
     * Mirrors the wait dialog, and is also held true without a dialog while the zoom reset after
     * fix-point editing runs. While true, the page intercepts and consumes every touch and ignores
     * back.
     */
    private volatile boolean isBusy;
    private String picturePath;
    /**
     * Index of the picture in the caller's list. Saved file names use it plus one.
     */
    private int imagePosition;
    /**
     * Slider settings keyed by tab id: a Float percentage for keys 0, 1 and 5, and for key 4 only
     * the id itself as a marker, because that tab's values live per face in FaceAttributeState. A
     * key is deleted when its value returns to zero, so size() > 0 means some slider effect is
     * active.
     */
    private SparseArray<Object> beautyParams = new SparseArray<>();
    private WaitDialog waitDialog;
    private AlbumTipDialog abandonDialog;
    /**
     * True while the manual fix-point panel is open. Cancel, finish and back are then routed to
     * enterFixPointMode instead of the acne or slim handlers.
     */
    private boolean inFixPointMode;
    /**
     * Slider tab that is open, or -1 when none is; selecting the open tab again closes it.
     * getCurrentMode falls back to this value outside the acne and slim view modes.
     */
    private int currentTab;
    /**
     * Tab opened after loading when onEnter names one, and the tab the adapter preselects. Its
     * default is set in setupViews.
     */
    private int initialTab;
    /**
     * Set when fix-point mode closes. The next onAnimationEnd from beautyView clears it, which
     * ends the zoom reset started there.
     */
    private boolean isFixPending;
    private boolean pendingRestore;
    private HandlerThread imageThread;
    private String savedPath;
    /**
     * Time of the last accepted tap. Item and button taps within 500 ms of it are dropped.
     */
    private long lastClickTime = 0;
    private PortraitMessageHandler imageHandler;
    /**
     * True between beautyView's onTouchStart and onTouchEnd. Taps, compare presses and undo/redo
     * are ignored while a finger is on the image.
     */
    private boolean isInteracting;
    private int savedIndex = 0;

    /**
     * Shared style for the slider, built in initSeekBarConfig. It stays null if the factory
     * returns some other config type.
     */
    private SeekBarConfig seekBarConfig;
    /**
     * Raised by onScaleChanged. The next onHandleMoved then records a fresh tool stroke instead of
     * chaining onto the previous one, and lowers the flag again.
     */
    private boolean isDragging;

    private FrameLayout topBar;
    private ImageView backButton;
    private ImageView confirmButton;
    private TextView titleView;
    private BeautyMixViewV2 beautyView;
    private FrameLayout bottomContainer;
    @Nullable
    private RecyclerView bottomList;
    /**
     * Tip texts under the slider, switched by setTipVisibility. Only updateFixPointState and
     * handleClick turn any of them on.
     */
    private TextView facePointTip;
    private TextView multiFaceTip;
    private TextView noFaceTip;
    private HorLineSeekBar seekBar;
    private RecyclerView itemList;
    private FrameLayout ratePanel;
    private RateView2 rateView;
    private UndoPanel undoPanel;
    private FrameLayout confirmPanel;
    private TextView cancelButton;
    private TextView okButton;
    private EditRecyclerViewAdapter editAdapter;
    private ImageView previewView;
    private ImageView compareButton;
    private FixPointView fixPointView;
    /**
     * These listener fields are filled by initListeners from setupViews, and onScreenLayout
     * attaches them to the views it builds. So setupViews has to run first, or the views get no
     * listeners.
     */
    private BeautyMixViewV2.TransformCallback controlCallback;
    private EditRecyclerViewAdapter.OnItemActionListener itemClickListener;
    private ScaleViewBase clickListener;
    private UndoPanel.UndoListener undoListener;
    private ValueChangeListener<HorLineSeekBar> seekBarListener;
    /**
     * Resets the two static face holders before any view exists, since later code reads
     * FaceFeatureCache.faces and FaceAttributeState.peekInstance() from whatever those statics
     * hold.
     */
    public ModifiedFacePageV2(Context context, ModifiedFaceSite site) {
        super(context, site);
        FaceAttributeState.reset();
        FaceFeatureCache.release();
        showToastCentered(R.string.图片处理_人像修饰_人像修饰页);
    }

    /**
     * Queues an acne render (code 10002). With replay, the worker gets editedBitmap and every
     * point left in pointUndoStack, so undo rebuilds the picture without the removed point.
     * Without replay, only the newest point goes out, applied to the image currently shown, so
     * pointUndoStack must not be empty. Example: after points A, B and C, an undo replays A and B
     * on editedBitmap.
     */
    private void sendPointEdits(boolean replay) {
        showWaitDialog(true);
        Message msg = imageHandler.obtainMessage();
        msg.what = 10002;
        // A separate list, so points added or undone later do not change the task already queued.
        ArrayList<PortraitPoint> list = new ArrayList<>();
        PortraitMessageHandler.PortraitPointsTask task = new PortraitMessageHandler.PortraitPointsTask();
        if (replay) {
            task.source = editedBitmap;
            list.addAll(pointUndoStack);
        } else {
            task.source = beautyView.getImage();
            int size = pointUndoStack.size();
            list.addAll(pointUndoStack.subList(size - 1, size));
        }
        task.points = list;
        msg.obj = task;
        imageHandler.sendMessageDelayed(msg, 0L);
    }

    /**
     * Queues a full slider render (code 11000) from editedBitmap, converting each beautyParams
     * entry to the worker's parameter type. Key 1 becomes a ScaleParam with its Float, and key 4 a
     * FaceHolder holding FaceAttributeState.peekInstance().copy(). Keys 0 and 5 become
     * FaceWarpParams with the strength and FaceFeatureCache.faces, and other keys are not sent.
     * Because the source is always the base image, each call recomputes all slider effects rather
     * than adding to the last result.
     */
    private void sendBeautyParams() {
        showWaitDialog(true);
        if (beautyParams != null) {
            Message msg = imageHandler.obtainMessage();
            msg.what = 11000;
            PortraitMessageHandler.UserModeTask task = new PortraitMessageHandler.UserModeTask();
            task.source = editedBitmap;
            task.userMode = appUserMode;
            SparseArray<Object> params = new SparseArray<>();
            int size = beautyParams.size();
            for (int i = 0; i < size; i++) {
                int key = beautyParams.keyAt(i);
                if (key == 1) {
                    PortraitMessageHandler.ScaleParam param = new PortraitMessageHandler.ScaleParam();
                    param.value = (Float) beautyParams.get(key);
                    params.put(key, param);
                } else if (key == 4) {
                    PortraitMessageHandler.FaceHolder holder = new PortraitMessageHandler.FaceHolder();
                    holder.face = FaceAttributeState.peekInstance().copy();
                    params.put(key, holder);
                } else if (key == 0 || key == 5) {
                    PortraitMessageHandler.FaceWarpParams param = new PortraitMessageHandler.FaceWarpParams();
                    param.strength = (Float) beautyParams.get(key);
                    param.faceInfos = FaceFeatureCache.faces;
                    params.put(key, param);
                }
            }
            task.modeData = params;
            msg.obj = task;
            imageHandler.sendMessage(msg);
        } else {
            showWaitDialog(false);
        }
    }

    /**
     * Queues a slim render (code 10003) that replays both undo stacks, manual and tool, on
     * editedBitmap. Any undone or redone stroke therefore shows correctly after the next render.
     */
    private void sendSlimStrokes() {
        showWaitDialog(true);
        Message msg = imageHandler.obtainMessage();
        msg.what = 10003;
        PortraitMessageHandler.PortraitListTask task = new PortraitMessageHandler.PortraitListTask();
        task.source = editedBitmap;
        task.layersA = manualUndoStack;
        task.layersB = toolUndoStack;
        msg.obj = task;
        imageHandler.sendMessageDelayed(msg, 0L);
    }

    /**
     * Moves the tab list over 200 ms. Opening a tab slides it from wherever it is to the offset
     * fitWidth1920(55); closing slides it from that offset back to 0. When an opening ends with
     * hasSpecifiedTab set, the loading sequence from onEnter is over, so the flag is cleared and
     * the wait dialog dismissed.
     */
    private void animateListPanel(final boolean openPanel) {
        if (itemList == null) return;
        ObjectAnimator animator = null;
        if (openPanel) {
            animator = ObjectAnimator.ofFloat(itemList, "translationY", DimensionScaler.fitWidth1920(55));
        } else {
            animator = ObjectAnimator.ofFloat(itemList, "translationY", DimensionScaler.fitWidth1920(55), 0);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (openPanel && hasSpecifiedTab) {
                    hasSpecifiedTab = false;
                    showWaitDialog(false);
                }
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Built once and reused. The confirm handler looks up the mode when pressed, so the same
     * dialog can discard an acne or slim sub-edit or leave the whole page. Clearing isEdited first
     * makes the exit report no edit.
     */
    private void showAbandonDialog() {
        if (abandonDialog == null) {
            abandonDialog = AlbumTipDialog.obtain(getContext(), 1);
            abandonDialog.setTipText(getContext().getString(R.string.make_sure_abandon_edit_pic));
            abandonDialog.setListener(new AlbumTipDialog.TipDialogListener() {
                @Override
                public void onConfirm(AlbumTipDialog dialog) {
                    isEdited = false;
                    int mode = getCurrentMode();
                    if (mode == 2) {
                        finishAcneEdit(true);
                    } else if (mode == 3) {
                        finishSlimEdit(true);
                    } else {
                        animatePageTransition(false);
                    }
                }

                @Override
                public void onCancel(AlbumTipDialog dialog) {

                }
            });
        }
        abandonDialog.show();
    }

    private void setCompareVisible(boolean visible) {
        if (compareButton != null) {
            compareButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Acts only in male mode and when bottomList exists. The current translationY picks the move,
     * so a repeat call in the same direction does nothing: hide slides up by
     * fitHeight1920Ratio(160), show slides back to 0. The list becomes visible when a show starts
     * and gone when a hide ends, so it stays on screen for the whole slide.
     */
    private void animateBottomList(boolean show) {
        if (appUserMode == AppUserMode.male && bottomList != null) {
            ObjectAnimator animator = null;
            if (show && bottomList.getTranslationY() != 0) {
                animator = ObjectAnimator.ofFloat(bottomList, "translationY", -DimensionScaler.fitHeight1920Ratio(160), 0);
            } else if (!show && bottomList.getTranslationY() == 0) {
                animator = ObjectAnimator.ofFloat(bottomList, "translationY", 0, -DimensionScaler.fitHeight1920Ratio(160));
            }
            if (animator == null) return;
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!show && bottomList != null) {
                        bottomList.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    if (show && bottomList != null) {
                        bottomList.setVisibility(View.VISIBLE);
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Enter runs the AnimUtils animation on the top bar and bottom container over 100 ms, and
     * starts loading the picture only when the bottom one ends. Exit runs it over 150 ms, then
     * builds the result map for the site.
     */
    private void animatePageTransition(boolean enter) {
        if (enter) {
            AnimUtils.animate(topBar, 100, 0f, 1f, -DimensionScaler.fitWidth1920(174), 0, null);
            AnimUtils.animate(bottomContainer, 100, 0f, 1f, DimensionScaler.fitWidth1920(174), 0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    sendImageTask(picturePath);
                }
            });
        } else {
            AnimUtils.animate(topBar, 150, 1f, 0f, 0, -DimensionScaler.fitWidth1920(174), null);
            AnimUtils.animate(bottomContainer, 150, 1f, 0f, 0, DimensionScaler.fitWidth1920(174), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (site != null) {
                        HashMap<String, Object> params = new HashMap<>();
                        // The bitmap and path are passed only when an edit was made and the bitmap
                        // is still usable. Otherwise key_is_edited is false.
                        if (isEdited) {
                            if (editedBitmap == null || editedBitmap.isRecycled()) {
                                params.put("key_is_edited", false);
                            } else {
                                params.put("key_is_edited", true);
                                params.put("key_edit_bmp", editedBitmap);
                                params.put("key_edit_path", savedPath);
                            }
                        } else {
                            params.put("key_is_edited", false);
                        }
                        // The finish button arrives here through saveEditedImage with pendingSave
                        // set. Back and the abandon dialog use startPage.
                        if (pendingSave) {
                            site.restartPage(getContext(), params);
                            pendingSave = false;
                        } else {
                            site.startPage(getContext(), params);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows or hides the sub-page chrome over 300 ms. On show, the title slides in from 150 units
     * above and the rate and confirm panels from 350 below; hiding reverses this. After hiding,
     * offsets are reset to 0 and the views made gone, so the next entry starts from a known state.
     */
    private void animateEditPanels(final boolean enter, final boolean save) {
        if (titleView == null || ratePanel == null || confirmPanel == null) return;
        ObjectAnimator title = null, rate = null, confirm = null;
        if (enter) {
            titleView.setVisibility(View.VISIBLE);
            title = ObjectAnimator.ofFloat(titleView, "translationY", -DimensionScaler.fitWidth1920(150), 0);
            ratePanel.setVisibility(View.VISIBLE);
            rate = ObjectAnimator.ofFloat(ratePanel, "translationY", DimensionScaler.fitWidth1920(350), 0);
            confirmPanel.setVisibility(View.VISIBLE);
            confirm = ObjectAnimator.ofFloat(confirmPanel, "translationY", DimensionScaler.fitWidth1920(350), 0);
        } else {
            title = ObjectAnimator.ofFloat(titleView, "translationY", 0, -DimensionScaler.fitWidth1920(150));
            rate = ObjectAnimator.ofFloat(ratePanel, "translationY", 0, DimensionScaler.fitWidth1920(350));
            confirm = ObjectAnimator.ofFloat(confirmPanel, "translationY", 0, DimensionScaler.fitWidth1920(350));
        }
        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!enter) {
                    if (titleView != null) {
                        titleView.setTranslationY(0);
                        titleView.setVisibility(View.GONE);
                    }
                    if (ratePanel != null) {
                        ratePanel.setTranslationY(0);
                        ratePanel.setVisibility(View.GONE);
                    }
                    if (confirmPanel != null) {
                        confirmPanel.setTranslationY(0);
                        confirmPanel.setVisibility(View.GONE);
                    }
                }
                // The save argument is the cancel flag passed by finishAcneEdit and
                // finishSlimEdit. So the dialog closes here after a cancel or at the end of a
                // preset-tab entry. After a confirm it stays up until the render from
                // sendBeautyParams reaches onImageResult.
                if (hasSpecifiedTab || save) {
                    hasSpecifiedTab = false;
                    showWaitDialog(false);
                }
            }
        });
        set.setDuration(300);
        set.playTogether(title, rate, confirm);
        set.start();
    }

    /**
     * Shows or hides the corner preview. An unusable bitmap still applies the visibility but
     * leaves the last image in place.
     */
    private void setPreviewBitmap(boolean visible, Bitmap bitmap) {
        if (previewView == null) return;
        previewView.setVisibility(visible ? VISIBLE : GONE);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        previewView.setImageBitmap(bitmap);
    }

    /**
     * Created lazily. Every show or hide also sets isBusy, which is what blocks touches and back
     * during a render.
     */
    private void showWaitDialog(boolean show) {
        if (waitDialog == null) {
            waitDialog = new WaitDialog(getContext(), this);
        }
        if (show) {
            isBusy = true;
            waitDialog.show();
        } else {
            isBusy = false;
            waitDialog.dismiss();
        }
    }

    /**
     * Long toast with the string resource of tabs 0 to 4, called when a tab or sub-edit is left.
     * Tab 5 and other values show nothing.
     */
    private void showTabTitle(int tab) {
        switch (tab) {
            case 0:
                showToastLong(R.string.图片处理_人像修饰_美肤页);
                break;
            case 1:
                showToastLong(R.string.图片处理_人像修饰_肤色页);
                break;
            case 2:
                showToastLong(R.string.图片处理_人像修饰_祛痘页);
                break;
            case 3:
                showToastLong(R.string.图片处理_人像修饰_瘦脸瘦身页);
                break;
            case 4:
                showToastLong(R.string.图片处理_人像修饰_大眼页);
                break;
        }
    }

    /**
     * Centred toast with the same per-tab resources. It is called when a tab or sub-edit is
     * entered, and after a sub-edit closes for the tab underneath.
     */
    private void setTabTitle(int tab) {
        switch (tab) {
            case 0:
                showToastCentered(R.string.图片处理_人像修饰_美肤页);
                break;
            case 1:
                showToastCentered(R.string.图片处理_人像修饰_肤色页);
                break;
            case 2:
                showToastCentered(R.string.图片处理_人像修饰_祛痘页);
                break;
            case 3:
                showToastCentered(R.string.图片处理_人像修饰_瘦脸瘦身页);
                break;
            case 4:
                showToastCentered(R.string.图片处理_人像修饰_大眼页);
                break;
        }
    }

    /**
     * Compare stays available only while some acne point is applied.
     */
    private void updateCompareByPoints(ArrayList<PortraitPoint> list) {
        if (list != null && list.size() > 0) {
            setCompareVisible(true);
        } else {
            setCompareVisible(false);
        }
    }

    /**
     * Enables the undo and redo buttons from whether each list has entries. It is used for the
     * acne point stacks.
     */
    private void updatePointUndoState(ArrayList<?> undo, ArrayList<?> redo) {
        if (undoPanel == null) return;
        if (undo != null && undo.size() > 0) {
            undoPanel.setCanUndo(true);
        } else {
            undoPanel.setCanUndo(false);
        }
        if (redo != null && redo.size() > 0) {
            undoPanel.setCanRedo(true);
        } else {
            undoPanel.setCanRedo(false);
        }
    }

    /**
     * Also sets compare visibility to match, which is why finishAcneEdit and others call it
     * without using the result.
     */
    private boolean hasBeautyParams() {
        boolean hasParam = beautyParams != null && beautyParams.size() > 0;
        setCompareVisible(hasParam);
        return hasParam;
    }

    /**
     * Turns the rate step into the slim touch-circle scale, 1 + step × 0.125 held to 1..1.5. Step
     * 2 gives 1.25, step 5 gives 1.625 which is capped to 1.5, and a negative step gives 1.
     */
    private void applySlimScale(int step) {
        if (beautyView != null) {
            float scale = 1f + step * 0.125f;
            if (scale < 1f) {
                scale = 1f;
            } else if (scale > 1.5) {
                scale = 1.5f;
            }
            beautyView.showTouchCircle(scale);
        }
    }

    /**
     * Callers pass the manual and tool undo stacks, so compare shows while any slim stroke of
     * either kind is applied.
     */
    private void updateSlimCompare(ArrayList<FacePoint> undo, ArrayList<FacePoint> redo) {
        boolean isShow = (undo != null && undo.size() > 0) || (redo != null && redo.size() > 0);
        setCompareVisible(isShow);
    }

    private void putBeautyParam(int key, Object value) {
        if (beautyParams != null) {
            beautyParams.put(key, value);
        }
    }

    /**
     * Compares slimActionInfo's index with its size. With size 3, index 2 allows undo only, index
     * 0 or 1 allows both, and index -1 allows redo only. With size 0 neither condition can hold,
     * so both buttons are off.
     */
    private void updateSlimUndoState() {
        if (slimActionInfo.getIndex() >= 0 && slimActionInfo.getIndex() <= slimActionInfo.size() - 1) {
            undoPanel.setCanUndo(true);
        } else {
            undoPanel.setCanUndo(false);
        }
        if (slimActionInfo.getIndex() < -1 || slimActionInfo.getIndex() >= slimActionInfo.size() - 1) {
            undoPanel.setCanRedo(false);
        } else {
            undoPanel.setCanRedo(true);
        }
    }

    /**
     * Sets the big-eye tab's controls from the face cache. Without a detected face, it shows the
     * first tip and the fix-point view with its arrow animating, but no slider. With several faces
     * and none chosen, it hides the slider and fix-point view, shows the second tip and puts
     * beautyView in mode 2. With a chosen face, or a single face, it shows the slider and the
     * fix-point view.
     */
    private void updateFixPointState() {
        if (!FaceFeatureCache.faceDetected) {
            setSeekBarForTab(4);
            setTipVisibility(true, false, false);
            // setSeekBarForTab(4) has just made the slider visible and loaded its value; it is
            // hidden again here.
            if (seekBar != null) {
                seekBar.setVisibility(GONE);
            }
            if (fixPointView != null) {
                fixPointView.setIconVisibility(false, true);
                fixPointView.setVisibility(View.VISIBLE);
                fixPointView.setArrowAnimating(true);
            }
            return;
        }
        if (beautyView != null) {
            if (FaceFeatureCache.faces.length > 1) {
                if (beautyView.selectedIndex == -1) {
                    setTipVisibility(false, true, false);
                    if (fixPointView != null) {
                        fixPointView.setIconVisibility(false, false);
                        fixPointView.setVisibility(GONE);
                    }
                    if (seekBar != null) {
                        seekBar.setVisibility(GONE);
                    }
                    beautyView.setMode(2);
                } else if (beautyView.selectedIndex >= 0 && beautyView.selectedIndex <= FaceFeatureCache.selectedFaceIndex) {
                    if (fixPointView != null) {
                        fixPointView.setIconVisibility(true, true);
                        fixPointView.setVisibility(VISIBLE);
                    }
                    setSeekBarForTab(4);
                }
            } else {
                if (beautyView.selectedIndex >= 0 && beautyView.selectedIndex <= FaceFeatureCache.selectedFaceIndex) {
                    setSeekBarForTab(4);
                    if (beautyView != null) {
                        beautyView.setMode(-1);
                    }
                    if (fixPointView != null) {
                        fixPointView.setIconVisibility(false, true);
                        fixPointView.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    private void removeBeautyParam(int key) {
        if (beautyParams != null) {
            beautyParams.delete(key);
        }
    }

    /**
     * Closes acne mode. Cancel puts back the image stashed by startAcneMode, and forgets the visit
     * and clears hasChanges if it was the only acne visit with no slim visit. Confirm makes the
     * acne result the new editedBitmap and re-renders the slider parameters on it, so slider
     * effects sit on top of the points. Either way, the tab underneath gets back its title, its
     * compare state and, for tab 4, its face controls.
     */
    private void finishAcneEdit(boolean cancelled) {
        showTabTitle(2);
        showWaitDialog(true);
        if (cancelled) {
            if (slimCount < 1 && acneCount == 1) {
                acneCount = 0;
                hasChanges = false;
            }
            if (beautyView != null) {
                beautyView.setImage(originalBitmap);
                originalBitmap = null;
                compareBitmap = null;
                beautyView.setMode(-1);
            }
        } else {
            // An acne visit confirmed without changes does not count, so the next visit is again
            // treated as the first.
            if (!hasChanges && acneCount == 1) {
                acneCount = 0;
            }
            if (beautyView != null) {
                editedBitmap = beautyView.getImage();
                beautyView.setMode(-1);
            }
            sendBeautyParams();
        }
        int mode = getCurrentMode();
        if (mode == 4) {
            updateFixPointState();
        }
        setTabTitle(mode);
        hasBeautyParams();
        animateEditPanels(false, cancelled);
    }

    /**
     * Closes the fix-point panel opened from handleClick, on both cancel and finish, and returns
     * to the big-eye controls: slider, item list and top bar come back and the sub-page title
     * goes. The face flag is set to detected, so later updateFixPointState calls take the face
     * path. Touches stay blocked through isBusy, without a dialog, until beautyView reports that
     * the zoom reset has ended.
     */
    private void enterFixPointMode(boolean cancelled) {
        showToastLong(R.string.图片处理_人像修饰_手动定点页);
        inFixPointMode = false;
        if (!FaceFeatureCache.faceDetected) {
            FaceFeatureCache.faceDetected = true;
        }
        setTipVisibility(false, false, false);
        if (seekBar != null) {
            seekBar.setVisibility(View.VISIBLE);
        }
        if (confirmPanel != null) {
            confirmPanel.setVisibility(GONE);
            // Brings back the list that was hidden when the panel opened.
            itemList.setVisibility(VISIBLE);
        }
        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
        }
        if (titleView != null) {
            titleView.setVisibility(GONE);
        }
        if (fixPointView != null) {
            fixPointView.setVisibility(VISIBLE);
            // The first icon flag is set only when more than one face exists.
            if (FaceFeatureCache.faces.length > 1) {
                fixPointView.setIconVisibility(true, true);
                fixPointView.animateIcons(true, true);
            } else {
                fixPointView.setIconVisibility(false, true);
                fixPointView.animateIcons(false, true);
            }
        }
        hasBeautyParams();
        if (beautyView != null) {
            beautyView.setMode(-1);
            isFixPending = true;
            isBusy = true;
            pendingRestore = false;
            // Drags write the points into the face data as they go; on cancel saveFaceData writes
            // back the copy taken on entry. If slider parameters exist, they are reapplied to the
            // kept points only after the zoom transform ends, via pendingRestore.
            if (cancelled) {
                beautyView.saveFaceData();
            }
            if (beautyParams != null && beautyParams.size() > 0) {
                pendingRestore = true;
            }
            beautyView.resetZoom();
        }
    }

    /**
     * Slim counterpart of finishAcneEdit, with the counter roles swapped. Cancel restores the
     * image stashed by startSlimMode, and confirm makes the slim result the new base before the
     * slider render.
     */
    private void finishSlimEdit(boolean cancelled) {
        showTabTitle(3);
        showWaitDialog(true);
        if (cancelled) {
            if (acneCount < 1 && slimCount == 1) {
                slimCount = 0;
                hasChanges = false;
            }
            if (beautyView != null) {
                beautyView.setImage(originalBitmap);
                originalBitmap = null;
                compareBitmap = null;
                beautyView.setMode(-1);
            }
        } else {
            if (!hasChanges && slimCount == 1) {
                slimCount = 0;
            }
            if (beautyView != null) {
                editedBitmap = beautyView.getImage();
                beautyView.setMode(-1);
            }
            sendBeautyParams();
        }
        int mode = getCurrentMode();
        if (mode == 4) {
            updateFixPointState();
        }
        setTabTitle(mode);
        hasBeautyParams();
        animateEditPanels(false, cancelled);
    }

    /**
     * Dispatches a debounced tap by view. Cancel and finish go to fix-point handling when that
     * panel is open, otherwise to the acne or slim close for the current mode. The fix-point
     * view's two parts are matched last.
     */
    private void handleClick(View view) {
        if (view == backButton) {
            animatePageTransition(false);
        } else if (view == confirmButton) {
            pendingSave = true;
            saveEditedImage();
        } else if (view == cancelButton) {
            if (inFixPointMode) {
                enterFixPointMode(true);
            } else {
                int mode = getCurrentMode();
                if (mode == 2) {
                    finishAcneEdit(true);
                } else if (mode == 3) {
                    finishSlimEdit(true);
                }
            }
        } else if (view == okButton) {
            if (inFixPointMode) {
                enterFixPointMode(false);
            } else {
                int mode = getCurrentMode();
                if (mode == 2) {
                    finishAcneEdit(false);
                } else if (mode == 3) {
                    finishSlimEdit(false);
                }
            }
        } else if (fixPointView != null) {
            // The fix-point icon works only on tab 4. It takes in beautyView's face data and swaps
            // the big-eye controls for the fix-point panel. applyFixPointFlags(2) then sets the
            // view up for placing points.
            if (view == fixPointView.getFixPointView()) {
                if (beautyView == null) return;
                if (currentTab != 4) return;
                showToastCentered(R.string.图片处理_人像修饰_手动定点页);
                beautyView.loadFaceData();
                inFixPointMode = true;
                setTipVisibility(false, false, true);
                setCompareVisible(false);
                if (seekBar != null) {
                    seekBar.setVisibility(GONE);
                }
                if (confirmPanel != null) {
                    confirmPanel.setVisibility(View.VISIBLE);
                    itemList.setVisibility(INVISIBLE); // the panel lies over the list's foot: the list waits under it
                }
                if (topBar != null) {
                    topBar.setVisibility(GONE);
                }
                if (titleView != null) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(getResources().getString(R.string.edit_fix_point));
                }
                fixPointView.setArrowAnimating(false);
                fixPointView.setVisibility(View.GONE);
                applyFixPointFlags(2);
            } else if (view == fixPointView.getChangeFaceView()) {
                showToastCentered(R.string.图片处理_人像修饰_多人识别选择人脸);
                setTipVisibility(false, true, false);
                if (seekBar != null) {
                    seekBar.setVisibility(GONE);
                }
                if (beautyView != null) {
                    beautyView.zoomToFit();
                }
                fixPointView.setIconVisibility(false, false);
                fixPointView.setVisibility(GONE);
            }
        }
    }

    /**
     * Applies a worker result on the UI thread. Each task type hands over its result bitmap, and
     * the task's field is nulled so the task no longer holds it. The load task is handled apart: a
     * non-null bitmap becomes editedBitmap and the displayed image, or originalBitmap stands in.
     * Then FaceAttributeState.obtain gets the face count, the cached face choice is restored, and
     * either the dialog closes or the preset tab opens. Any other result is shown if usable, and
     * the dialog closes even for a null result.
     */
    private void onImageResult(Object of) {
        if (of != null) {
            Bitmap bitmap = null;
            if (of instanceof PortraitMessageHandler.PortraitListTask) {
                PortraitMessageHandler.PortraitListTask task = (PortraitMessageHandler.PortraitListTask) of;
                bitmap = task.result;
                task.result = null;
            } else if (of instanceof PortraitMessageHandler.PortraitPointsTask) {
                PortraitMessageHandler.PortraitPointsTask task = (PortraitMessageHandler.PortraitPointsTask) of;
                bitmap = task.result;
                task.result = null;
            } else if (of instanceof PortraitMessageHandler.UserModeTask) {
                PortraitMessageHandler.UserModeTask task = (PortraitMessageHandler.UserModeTask) of;
                bitmap = task.result;
                task.result = null;
            } else if (of instanceof PortraitMessageHandler.FileBitmapTask) {
                PortraitMessageHandler.FileBitmapTask task = (PortraitMessageHandler.FileBitmapTask) of;
                bitmap = task.result;
                if (bitmap != null) {
                    editedBitmap = bitmap;
                    if (beautyView != null) {
                        beautyView.setImage(bitmap);
                        beautyView.requestLayout();
                    }
                } else {
                    editedBitmap = originalBitmap;
                }
                originalBitmap = null;
                if (FaceFeatureCache.faces != null) {
                    FaceAttributeState.obtain(FaceFeatureCache.faces.length);
                }
                if (FaceFeatureCache.selectedFaceIndex != -1 && beautyView != null) {
                    beautyView.selectedIndex = FaceFeatureCache.selectedFaceIndex;
                }
                // With a preset tab the dialog stays up. selectTab opens the tab, and its opening
                // animation closes the dialog.
                if (!hasSpecifiedTab) {
                    showWaitDialog(false);
                } else {
                    selectTab(initialTab);
                }
                // Returns early so the generic display and dialog close below are skipped.
                return;
            }
            if (bitmap != null && !bitmap.isRecycled() && beautyView != null) {
                beautyView.setImage(bitmap);
            }
        }
        showWaitDialog(false);
    }

    /**
     * Opens a tab, or closes it when it is already open. Example: with tab 0 open, tapping 0 calls
     * switchSkinTab(false) and leaves currentTab at -1; tapping 1 then calls
     * switchSkinToneTab(true) and sets it to 1. Going from one slider tab to another runs only the
     * new tab's start path, which sets its own selection. activeClickId is released at the end,
     * which ends the lock taken in onItemClick.
     */
    private void selectTab(int tab) {
        int previousTab = currentTab;
        if (tab == 0) {
            switchSkinTab(previousTab != tab);
        } else if (tab == 1) {
            switchSkinToneTab(previousTab != tab);
        } else if (tab == 2) {
            // acne and slim open their own edit panels and keep the current tab
            startAcneMode();
            activeClickId = -1;
            return;
        } else if (tab == 3) {
            startSlimMode();
            activeClickId = -1;
            return;
        } else if (tab == 4) {
            switchBigEyeTab(previousTab != tab);
        } else if (tab == 5) {
            switchBodyTab(previousTab != tab);
        }
        currentTab = previousTab == tab ? -1 : tab;
        activeClickId = -1;
    }

    /**
     * Hides the fix-point view, stops its arrow and clears all three tips. It is used when any tab
     * other than big-eye opens.
     */
    private void hideFixPoints() {
        if (fixPointView != null) {
            fixPointView.setArrowAnimating(false);
            fixPointView.setIconVisibility(false, false);
            fixPointView.setVisibility(GONE);
        }
        setTipVisibility(false, false, false);
    }

    /**
     * Creates the reply handler, then a worker thread named image_thread whose looper drives
     * PortraitMessageHandler. The reply handler is given to the worker so results come back as
     * code 10001. Every send method needs imageHandler, so this runs in setupViews before anything
     * is queued.
     */
    private void initImageThread() {
        uiHandler = new Handler(message -> {
            handleWorkerMessage(message);
            return true;
        });
        imageThread = new HandlerThread("image_thread");
        imageThread.start();
        imageHandler = new PortraitMessageHandler(imageThread.getLooper(), getContext(), uiHandler);
    }

    /**
     * Queues the initial load (code 10000) with the path and the bitmap from onEnter. It runs once
     * the enter animation ends, and does nothing after the worker has been released.
     */
    private void sendImageTask(String path) {
        if (imageHandler != null) {
            Message msg = imageHandler.obtainMessage();
            PortraitMessageHandler.FileBitmapTask task = new PortraitMessageHandler.FileBitmapTask();
            msg.what = 10000;
            task.source = originalBitmap;
            task.filePath = path;
            msg.obj = task;
            imageHandler.sendMessage(msg);
        }
    }

    /**
     * Builds the slider style only when the factory's type-0 config is a SeekBarConfig. Thumb,
     * dots and track take the theme's muted colour, the label size is 10 dp converted to pixels,
     * and values run from 0 to 10 with roundValues 1.
     */
    private void initSeekBarConfig() {
        SeekBarConfigBase base = SeekBarConfigFactory.create(0);
        if (base instanceof SeekBarConfig) {
            SeekBarConfig.ThumbStyle thumb = new SeekBarConfig.ThumbStyle();
            thumb.alignment = 0;
            thumb.drawType = 0;
            thumb.color = ThemeColors.getMutedColor();
            thumb.shape = 0;
            SeekBarConfig.DotStyle dot = new SeekBarConfig.DotStyle();
            dot.gradientMode = 0;
            dot.color = ThemeColors.getMutedColor();
            dot.size = DimensionScaler.fitHeight1080(48);
            dot.fillMode = 0;
            SeekBarConfig.LineStyle line = new SeekBarConfig.LineStyle();
            line.colors = new int[]{0xCCAAAAAA};
            line.color = ThemeColors.getMutedColor();
            line.width = DimensionScaler.fitHeight1920Ratio(5);
            SeekBarConfig.LabelStyle label = new SeekBarConfig.LabelStyle();
            label.gap = DimensionScaler.fitHeight1920Ratio(15);
            label.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
            label.color = 0xFF000000;
            SeekBarConfig config = (SeekBarConfig) base;
            config.thumb = thumb;
            config.dot = dot;
            config.track = line;
            config.label = label;
            config.minValue = 0f;
            config.maxValue = 10f;
            config.value = 0;
            config.roundValues = 1;
            config.padding = DimensionScaler.fitHeight1080(90);
            config.verticalOffset = DimensionScaler.fitHeight1920Ratio(14);
            config.showTrack = true;
            config.showValue = true;
            config.showPlusSign = false;
            seekBarConfig = config;
        }
    }

    /**
     * Creates the listener objects the views are later given; none is attached here.
     */
    private void initListeners() {
        seekBarListener = (seekBar, localValue, globalValue, event) -> onSeekBarTouch(seekBar, localValue, globalValue, event);
        controlCallback = new BeautyMixViewV2.TransformCallback() {
            @Override
            public void onGroupReleased() {
            }

            // Marks a finger on the image, so taps and undo/redo wait until onTouchEnd.
            @Override
            public void onTouchStart(int mode) {
                isInteracting = true;
            }

            // Ends the blocked state started by enterFixPointMode once the zoom reset finishes.
            // Other animation ends pass through, since isFixPending is then false.
            @Override
            public void onAnimationEnd() {
                if (isFixPending) {
                    isFixPending = false;
                    isBusy = false;
                    if (pendingRestore) {
                        pendingRestore = false;
                        sendBeautyParams();
                    }
                }
            }

            // Stores the pick in FaceFeatureCache, which setSeekBarForTab and onSeekBarTouch read
            // to address that face. On the big-eye tab it shows that face's slider value and both
            // fix-point icons. On any tab the view then zooms to the face.
            @Override
            public void onFaceSelected(int index) {
                FaceFeatureCache.selectedFaceIndex = index;
                showToastLong(R.string.图片处理_人像修饰_多人识别选择人脸);
                if (currentTab == 4) {
                    setSeekBarForTab(4);
                    setTipVisibility(false, false, false);
                    if (seekBar != null) {
                        seekBar.setVisibility(View.VISIBLE);
                    }
                    if (fixPointView != null) {
                        fixPointView.setVisibility(View.VISIBLE);
                        fixPointView.setIconVisibility(true, true);
                        fixPointView.animateIcons(true, true);
                    }
                }
                if (beautyView != null) {
                    beautyView.selectedIndex = index;
                    beautyView.zoomToFace();
                }
            }

            @Override
            public void onTouchEnd(int mode) {
                setPreviewBitmap(false, null);
                isInteracting = false;
            }

            // The parameter named mode is the preview bitmap. It is shown in the top-left corner
            // while usable; px and py are not used.
            @Override
            public void onPreviewUpdate(Bitmap mode, float px, float py) {
                boolean visible = mode != null && !mode.isRecycled();
                setPreviewBitmap(visible, mode);
            }

            @Override
            public void onScaleChanged(float factor) {
                isDragging = true;
            }

            // Records an acne point and renders only that point on the current image. A new point
            // discards the redo history, and it marks the picture changed under the first-visit
            // rule of acneCount and slimCount.
            @Override
            public void onBrushFinished(float px, float py, float pressure) {
                if (activeClickId > 0) return;
                pointUndoStack.add(new PortraitPoint(px, py, pressure));
                pointRedoStack.clear();
                if (slimCount < 1 && acneCount == 1) {
                    hasChanges = true;
                }
                sendPointEdits(false);
                updatePointUndoState(pointUndoStack, pointRedoStack);
                setCompareVisible(true);
            }

            // Manual slim stroke: it is pushed on its own stack and logged as Manual in
            // slimActionInfo, then all strokes are re-rendered from the base.
            @Override
            public void onPathChanged(float sx, float sy, float ex, float ey, float pressure) {
                if (activeClickId > 0) return;
                manualUndoStack.add(new FacePoint(sx, sy, ex, ey, pressure));
                manualRedoStack.clear();
                slimActionInfo.add(SlimActionInfo.ActionType.Manual);
                if (acneCount < 1 && slimCount == 1) {
                    hasChanges = true;
                }
                sendSlimStrokes();
                updateSlimUndoState();
                setCompareVisible(true);
            }

            // When a part is released, the slider parameters are re-rendered if any are active.
            @Override
            public void onPartReleased() {
                if (beautyParams != null && beautyParams.size() > 0) {
                    sendBeautyParams();
                }
            }

            // Tool slim stroke. With no scale change since the last tool stroke and a previous
            // stroke present, the new stroke starts at the previous stroke's offsetX/offsetY, and
            // its end moves by the same delta as the drag. Example: previous offset (100, 200) and
            // a drag from (10, 10) to (15, 30) give a stroke from (100, 200) to (105, 220).
            // Otherwise the drag is recorded as it is and isDragging is lowered.
            @Override
            public void onHandleMoved(float sx, float sy, float ex, float ey, float pressure) {
                if (activeClickId > 0) return;
                if (!isDragging && toolUndoStack.size() > 0) {
                    FacePoint last = toolUndoStack.get(toolUndoStack.size() - 1);
                    toolUndoStack.add(new FacePoint(last.offsetX, last.offsetY, ex + last.offsetX - sx, ey + last.offsetY - sy, pressure));
                } else {
                    toolUndoStack.add(new FacePoint(sx, sy, ex, ey, pressure));
                    isDragging = false;
                }
                toolRedoStack.clear();
                slimActionInfo.add(SlimActionInfo.ActionType.Tool);
                if (acneCount < 1 && slimCount == 1) {
                    hasChanges = true;
                }
                sendSlimStrokes();
                updateSlimUndoState();
                setCompareVisible(true);
            }
        };
        // Tab list taps are dropped while a finger is on the image, while another press holds the
        // lock, or within 500 ms of the last accepted tap. The lock taken here is released by
        // selectTab.
        itemClickListener = new EditRecyclerViewAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isInteracting || activeClickId > 0) return;
                long time = Calendar.getInstance().getTimeInMillis();
                if (time - lastClickTime > 500) {
                    lastClickTime = time;
                    activeClickId = view.hashCode();
                    selectTab(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        };
        // Touch helper shared by the bar buttons, cancel/finish, compare and the fix-point view. A
        // tap is handled and the lock released at once, while the compare button acts on press and
        // release instead.
        clickListener = new ScaleViewBase() {
            @Override
            public void onTap(View view) {
                if (isInteracting || activeClickId > 0) return;
                long time = Calendar.getInstance().getTimeInMillis();
                if (time - lastClickTime > 500) {
                    lastClickTime = time;
                    activeClickId = view.hashCode();
                    handleClick(view);
                    activeClickId = -1;
                }
            }

            // Puts back whichever stash onPress used. It frees the lock for any view, unless a
            // finger is on the image.
            @Override
            public void onRelease(View view) {
                if (isInteracting) return;
                if (view == compareButton && beautyView != null) {
                    int mode = beautyView.getMode();
                    if (mode == 16 || mode == 18) {
                        beautyView.setImage(compareBitmap);
                        compareBitmap = null;
                    } else {
                        beautyView.setImage(originalBitmap);
                        originalBitmap = null;
                    }
                }
                activeClickId = -1;
            }

            // While compare is held, editedBitmap is shown and the displayed image is stashed. In
            // modes 16 and 18 the stash goes to compareBitmap, since originalBitmap there holds
            // the image cancel must restore; elsewhere originalBitmap is free for it.
            @Override
            public void onPress(View view) {
                if (isInteracting || activeClickId > 0) return;
                activeClickId = view.hashCode();
                if (view == compareButton && beautyView != null) {
                    int mode = beautyView.getMode();
                    if (mode == 16 || mode == 18) {
                        compareBitmap = beautyView.getImage();
                        beautyView.setImage(editedBitmap);
                    } else {
                        originalBitmap = beautyView.getImage();
                        beautyView.setImage(editedBitmap);
                    }
                }
            }
        };
        undoListener = new UndoPanel.UndoListener() {
            @Override
            public void onUndo() {
                if (isInteracting || activeClickId > 0 || undoPanel == null || !undoPanel.isCanUndo()) return; // undo acts while there is a step to undo (it asked for a step to redo, so a first stroke was never undone)
                int mode = getCurrentMode();
                // Acne undo: the last point moves to redo, and the remaining points are replayed
                // on editedBitmap.
                if (mode == 2) {
                    int size = pointUndoStack.size();
                    if (size > 0) {
                        pointRedoStack.add(pointUndoStack.remove(size - 1));
                        updatePointUndoState(pointUndoStack, pointRedoStack);
                        showWaitDialog(true);
                        updateCompareByPoints(pointUndoStack);
                        sendPointEdits(true);
                    }
                    // Being back to no points on the first acne visit with no slim visit means
                    // nothing is changed.
                    if (slimCount < 1 && acneCount == 1 && pointUndoStack.isEmpty()) {
                        hasChanges = false;
                    }
                } else if (mode == 3) {
                    // slimActionInfo says which kind of stroke came last. A null answer clears
                    // both stroke stacks without a render.
                    SlimActionInfo.ActionType action = slimActionInfo.undo();
                    if (action == null) {
                        manualUndoStack.clear();
                        toolUndoStack.clear();
                    } else if (action == SlimActionInfo.ActionType.Manual) {
                        int count = manualUndoStack.size();
                        if (count > 0) {
                            manualRedoStack.add(manualUndoStack.remove(count - 1));
                            sendSlimStrokes();
                        }
                    } else {
                        int count = toolUndoStack.size();
                        if (count > 0) {
                            toolRedoStack.add(toolUndoStack.remove(count - 1));
                            sendSlimStrokes();
                        }
                    }
                    if (acneCount < 1 && slimCount == 1 && manualUndoStack.isEmpty() && toolUndoStack.isEmpty()) {
                        hasChanges = false;
                    }
                    updateSlimUndoState();
                    updateSlimCompare(manualUndoStack, toolUndoStack);
                }
            }

            @Override
            public void onRedo() {
                if (isInteracting || activeClickId > 0 || undoPanel == null || !undoPanel.isCanRedo()) return; // redo acts while there is a step to redo
                int mode = getCurrentMode();
                // Acne redo: the point returns to the stack, and only that point is rendered on
                // the current image, which already shows the earlier points.
                if (mode == 2) {
                    int size = pointRedoStack.size();
                    if (size > 0) {
                        pointUndoStack.add(pointRedoStack.remove(size - 1));
                        updatePointUndoState(pointUndoStack, pointRedoStack);
                        showWaitDialog(true);
                        updateCompareByPoints(pointUndoStack);
                        sendPointEdits(false);
                        // Only acneCount is checked here, not slimCount.
                        if (acneCount == 1) {
                            hasChanges = true;
                        }
                    }
                } else if (mode == 3) {
                    // Same dispatch as undo, in reverse; a null answer clears both redo stacks.
                    SlimActionInfo.ActionType action = slimActionInfo.redo();
                    if (action == null) {
                        manualRedoStack.clear();
                        toolRedoStack.clear();
                    } else if (action == SlimActionInfo.ActionType.Manual) {
                        int count = manualRedoStack.size();
                        if (count > 0) {
                            manualUndoStack.add(manualRedoStack.remove(count - 1));
                            sendSlimStrokes();
                        }
                    } else {
                        int count = toolRedoStack.size();
                        if (count > 0) {
                            toolUndoStack.add(toolRedoStack.remove(count - 1));
                            sendSlimStrokes();
                        }
                    }
                    updateSlimUndoState();
                    updateSlimCompare(manualUndoStack, toolUndoStack);
                }
            }
        };
    }

    /**
     * Creates the tab adapter, preselects initialTab and sets the slider to that item's stored
     * progress. The item listener must already exist, which setupViews ensures.
     */
    private void initAdapter(Context context) {
        editAdapter = new EditRecyclerViewAdapter(context, appUserMode, 2);
        if (initialTab != -1) {
            editAdapter.selectItem(initialTab);
            EditRecyclerViewAdapter.EditItem item = editAdapter.findItemById(initialTab);
            if (item != null && item.getId() == initialTab && seekBar != null) {
                seekBar.setSelectedValue(item.getProgress());
                seekBar.refresh();
            }
        }
        editAdapter.setOnItemLitener(itemClickListener);
        itemList.setAdapter(editAdapter);
    }

    /**
     * Used by back, cancel/finish, undo/redo and the slider to know what is being edited. It
     * returns -1 while beautyView does not exist.
     */
    private int getCurrentMode() {
        int mode = -1;
        if (beautyView != null) {
            int modeValue = beautyView.getMode();
            // view modes 18 and 20 belong to the slim tab (3), mode 16 to the acne tab (2)
            if (modeValue == 18 || modeValue == 20) {
                mode = 3;
            } else if (modeValue == 16) {
                mode = 2;
            } else {
                mode = currentTab;
            }
        }
        return mode;
    }

    /**
     * Only result messages (code 10001) are acted on, but every message is reported as handled.
     */
    private boolean handleWorkerMessage(Message msg) {
        if (msg.what == 10001) {
            onImageResult(msg.obj);
        }
        return true;
    }

    private void hideWaitDialog() {
        showWaitDialog(false);
    }

    /**
     * A press locks taps. Lifting, cancel or outside frees the lock and commits the value. Nothing
     * is committed in acne or slim mode.
     */
    private void onSeekBarTouch(HorLineSeekBar bar, float localValue, float globalValue, MotionEvent event) {
        boolean fromUser = false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activeClickId = seekBar.hashCode();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                activeClickId = -1;
                fromUser = true;
                break;
        }
        if (fromUser) {
            int mode = getCurrentMode();
            boolean valid = mode != 2 && mode != 3;
            if (valid && editAdapter != null) {
                EditRecyclerViewAdapter.EditItem item = editAdapter.findItemById(mode);
                if (item != null) {
                    // Big-eye values are kept per face: the selected face gets its percentage in
                    // glassesValues and its raw value in scores. Key 4 stays in beautyParams while
                    // any face's score is non-zero, and it holds only its id.
                    if (item.getId() == 4) {
                        if (FaceAttributeState.peekInstance().glassesValues != null && FaceFeatureCache.selectedFaceIndex >= 0 && FaceFeatureCache.selectedFaceIndex < FaceAttributeState.peekInstance().glassesValues.length) {
                            // Percentage of the slider span: with getSubType() 11 and a raw value
                            // of 5, 5 × 100 / 10 = 50.
                            FaceAttributeState.peekInstance().glassesValues[FaceFeatureCache.selectedFaceIndex] = (int) (localValue * 100 / (item.getSubType() - 1));
                            boolean allZero = true;
                            int length = 0;
                            if (FaceAttributeState.peekInstance().scores != null) {
                                length = FaceAttributeState.peekInstance().scores.length;
                                if (FaceFeatureCache.selectedFaceIndex >= 0 && FaceFeatureCache.selectedFaceIndex < length) {
                                    FaceAttributeState.peekInstance().scores[FaceFeatureCache.selectedFaceIndex] = localValue;
                                }
                            }
                            for (int i = 0; i < length; i++) {
                                if (FaceAttributeState.peekInstance().scores[i] != 0) {
                                    allZero = false;
                                    break;
                                }
                            }
                            if (allZero) {
                                removeBeautyParam(item.getId());
                            } else {
                                putBeautyParam(item.getId(), item.getId());
                            }
                        }
                    } else {
                        // Other tabs keep the raw value for restoring the slider and the
                        // percentage for rendering. A percentage of 0 removes the key, so the tab
                        // no longer counts as edited.
                        item.setProgress(localValue);
                        float progress = localValue * 100 / (item.getSubType() - 1);
                        item.setDefaultProgress(progress);
                        if (progress == 0) {
                            removeBeautyParam(item.getId());
                        } else {
                            putBeautyParam(item.getId(), progress);
                        }
                    }
                }
            }
            // With parameters left, everything is re-rendered from the base. With none, the base
            // is shown as it is and the dialog closes after 300 ms.
            if (hasBeautyParams()) {
                sendBeautyParams();
            } else if (beautyView != null) {
                showWaitDialog(true);
                beautyView.setImage(editedBitmap);
                if (uiHandler != null) {
                    uiHandler.postDelayed(() -> hideWaitDialog(), 300);
                }
            }
        }
    }

    /**
     * Enters acne mode. The point history of this visit starts empty, and the rate view shows the
     * setting stored on the acne item. The image on screen is stashed in originalBitmap for
     * cancel, while editedBitmap, the picture without slider effects, is shown in view mode 16 for
     * painting.
     */
    private void startAcneMode() {
        setTabTitle(2);
        acneCount++;
        pointUndoStack.clear();
        pointRedoStack.clear();
        updatePointUndoState(pointUndoStack, pointRedoStack);
        updateCompareByPoints(pointUndoStack);
        if (editAdapter != null) {
            EditRecyclerViewAdapter.EditItem item = editAdapter.findItemById(2);
            if (item != null) {
                updateCompareByRate(item.getSubType(), (int) item.getProgress());
            }
        }
        hideFixPoints();
        setCompareVisible(false);
        if (titleView != null) {
            titleView.setText(R.string.beauty_acne_inside_page_title);
        }
        if (beautyView != null) {
            originalBitmap = beautyView.getImage();
            beautyView.setImage(editedBitmap);
            beautyView.setMode(16);
        }
        animateEditPanels(true, false);
    }

    /**
     * Tab 4: opening selects it and lets updateFixPointState choose the slider, tips and fix-point
     * view from the face data. Closing hides all of these and returns beautyView to mode -1.
     */
    private void switchBigEyeTab(boolean start) {
        if (start) {
            setTabTitle(4);
            selectAdapterItem(4);
            updateFixPointState();
        } else {
            hideFixPoints();
            setSeekBarForTab(-1);
            selectAdapterItem(-1);
            if (beautyView != null) {
                beautyView.setMode(-1);
            }
            showTabTitle(4);
        }
        animateListPanel(start);
    }

    /**
     * Skin-tone tab: opening also asks animateBottomList to hide, hides the fix-point controls and
     * shows the tab's slider. Closing only hides the slider and the selection.
     */
    private void switchSkinToneTab(boolean start) {
        if (start) {
            setTabTitle(1);
            animateBottomList(false);
            hideFixPoints();
            setSeekBarForTab(1);
            selectAdapterItem(1);
            if (beautyView != null) {
                beautyView.setMode(-1);
            }
        } else {
            setSeekBarForTab(-1);
            selectAdapterItem(-1);
            showTabTitle(1);
        }
        animateListPanel(start);
    }

    /**
     * Tab 0 works like the other slider tabs, without the bottom-list call.
     */
    private void switchSkinTab(boolean start) {
        if (start) {
            setTabTitle(0);
            hideFixPoints();
            setSeekBarForTab(0);
            selectAdapterItem(0);
            if (beautyView != null) {
                beautyView.setMode(-1);
            }
        } else {
            setSeekBarForTab(-1);
            selectAdapterItem(-1);
            showTabTitle(0);
        }
        animateListPanel(start);
    }

    /**
     * Body tab 5 works like the skin-tone tab.
     */
    private void switchBodyTab(boolean start) {
        if (start) {
            setTabTitle(5);
            animateBottomList(false);
            hideFixPoints();
            setSeekBarForTab(5);
            selectAdapterItem(5);
            if (beautyView != null) {
                beautyView.setMode(-1);
            }
        } else {
            setSeekBarForTab(-1);
            selectAdapterItem(-1);
            showTabTitle(5);
        }
        animateListPanel(start);
    }

    /**
     * Slim counterpart of startAcneMode. It clears both stroke histories and the action log, and
     * shows editedBitmap in view mode 18 while the current image is stashed for cancel.
     */
    private void startSlimMode() {
        setTabTitle(3);
        isDragging = false;
        manualUndoStack.clear();
        toolUndoStack.clear();
        manualRedoStack.clear();
        toolRedoStack.clear();
        slimActionInfo.clear();
        updateSlimUndoState();
        updateSlimCompare(manualUndoStack, toolUndoStack);
        slimCount++;
        if (editAdapter != null) {
            EditRecyclerViewAdapter.EditItem item = editAdapter.findItemById(3);
            if (item != null) {
                updateCompareByRate(item.getSubType(), (int) item.getProgress());
            }
        }
        hideFixPoints();
        setCompareVisible(false);
        if (titleView != null) {
            titleView.setText(R.string.beauty_slim_inside_page_title);
        }
        if (beautyView != null) {
            originalBitmap = beautyView.getImage();
            beautyView.setImage(editedBitmap);
            beautyView.setMode(18);
        }
        animateEditPanels(true, false);
    }

    /**
     * A negative tab hides the slider. Otherwise, if the adapter has the item, the slider gets the
     * shared style and a starting value. Tabs 0, 1 and 5 use the item's raw progress; tab 4 uses
     * the selected face's score, or 0 when no face is selected or scores is absent. Other ids show
     * the slider with its current value.
     */
    private void setSeekBarForTab(int tab) {
        if (tab >= 0) {
            EditRecyclerViewAdapter.EditItem item = editAdapter.findItemById(tab);
            if (item == null) return;
            if (seekBar != null) {
                seekBar.setVisibility(View.VISIBLE);
                if (tab == 0 || tab == 5) {
                    seekBar.setConfig(seekBarConfig);
                    seekBar.setSelectedValue(item.getProgress());
                } else if (tab == 4) {
                    seekBar.setConfig(seekBarConfig);
                    if (FaceAttributeState.peekInstance() != null && FaceAttributeState.peekInstance().scores != null && FaceFeatureCache.selectedFaceIndex >= 0 && FaceFeatureCache.selectedFaceIndex < FaceAttributeState.peekInstance().scores.length) {
                        seekBar.setSelectedValue(FaceAttributeState.peekInstance().scores[FaceFeatureCache.selectedFaceIndex]);
                    } else {
                        seekBar.setSelectedValue(0f);
                    }
                } else if (tab == 1) {
                    seekBar.setConfig(seekBarConfig);
                    seekBar.setSelectedValue(item.getProgress());
                }
                seekBar.refresh();
            }
        } else {
            if (seekBar != null) {
                seekBar.setVisibility(GONE);
            }
        }
    }

    /**
     * Each flag drives one tip, in order: the view named multiFaceTip, then noFaceTip, then
     * facePointTip.
     */
    private void setTipVisibility(boolean showMultiFace, boolean showNoFace, boolean showPoint) {
        if (multiFaceTip != null) {
            multiFaceTip.setVisibility(showMultiFace ? View.VISIBLE : View.GONE);
        }
        if (noFaceTip != null) {
            noFaceTip.setVisibility(showNoFace ? View.VISIBLE : View.GONE);
        }
        if (facePointTip != null) {
            facePointTip.setVisibility(showPoint ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the rate view with the given count and index. startAcneMode and startSlimMode pass the
     * item's subtype and stored progress.
     */
    private void updateCompareByRate(int subType, int progress) {
        if (rateView != null) {
            rateView.setVisibility(VISIBLE);
            rateView.setCountAndIndex(subType, progress);
            rateView.invalidate();
        }
    }

    /**
     * Writes the result when anything has changed, by acne or slim edits or by any active slider,
     * then always leaves the page. The JPEG is written at quality 100 on the calling thread, named
     * with the current time and the 1-based picture position, so position 0 gives a name ending in
     * _edit_1.jpg. savedPath is set even if the bitmap turns out unusable, but the exit then
     * reports no edit.
     */
    private void saveEditedImage() {
        boolean edited = hasChanges || (beautyParams != null && beautyParams.size() > 0);
        isEdited = edited;
        if (isEdited && beautyView != null) {
            showWaitDialog(true);
            // The picture on screen is what gets written, so any slider result shown there is
            // included.
            editedBitmap = beautyView.getImage();
            savedPath = AppDirs.getEditDir() + File.separator + System.currentTimeMillis() + "_edit_" + (imagePosition + 1) + ".jpg";
            if (editedBitmap != null && !editedBitmap.isRecycled()) {
                ImageUtils.WriteJpg(editedBitmap, 100, savedPath);
            }
            showWaitDialog(false);
        }
        animatePageTransition(false);
    }

    private void selectAdapterItem(int position) {
        if (editAdapter != null) {
            editAdapter.selectItem(position);
        }
    }


    /**
     * Builds the view tree. Later children draw over earlier ones, so the sub-page title covers
     * the top bar and the preview, compare and fix-point views float over the image. The image
     * area is the display height minus the screenHeight argument, both bars and bottomPadding: a
     * 2000-pixel display with 60, 132, 348 and 0 gives 1460.
     */
    @Override
    public void onScreenLayout(Context context, float screenWidth, boolean isPortrait, int screenHeight, int bottomPadding) {
        setBackgroundColor(ThemeColors.getWhiteColor());
        setPadding(0, screenHeight, 0, 0);
        topBar = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
        addView(topBar, params);
        backButton = new ImageView(context);
        backButton.setOnTouchListener(clickListener);
        backButton.setImageResource(R.drawable.ic_back);
        params = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(132), DimensionScaler.fitHeight1080(132));
        params.gravity = Gravity.CENTER_VERTICAL;
        topBar.addView(backButton, params);
        addBarWord(topBar, backButton, R.string.album2_back, false);
        TextView title = new TextView(context);
        title.setText(R.string.beauty_ren_xiang_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        title.setTextColor(ThemeColors.getBlackColor());
        title.setGravity(Gravity.CENTER);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        topBar.addView(title, params);
        confirmButton = new ImageView(context);
        confirmButton.setOnTouchListener(clickListener);
        confirmButton.setImageResource(R.drawable.ic_finish);
        params = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(132), DimensionScaler.fitHeight1080(132));
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        params.rightMargin = DimensionScaler.fitHeight1080(28);
        topBar.addView(confirmButton, params);
        addBarWord(topBar, confirmButton, R.string.finish, true);
        titleView = new TextView(context);
        titleView.setVisibility(GONE);
        titleView.setClickable(true); // as the adjust page's label: a finger on it stays off the bar's back and finish beneath
        titleView.setBackgroundColor(ThemeColors.getWhiteColor());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(ThemeColors.getBlackColor());
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(titleView, params);
        beautyView = new BeautyMixViewV2(context);
        beautyView.showBrushSize(DEFAULT_PADDING);
        beautyView.contourResIds = new int[]{R.drawable.beautify_fix_face_eye, R.drawable.beautify_fix_face_eye, R.drawable.beautify_fix_face_mouth};
        beautyView.buildSprites();
        beautyView.setControlCallback(controlCallback);
        int height = DisplayUtils.screenHeight - screenHeight - topBarHeight - bottomHeight - bottomPadding;
        params = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(1080), height);
        params.topMargin = topBarHeight;
        addView(beautyView, params);
        bottomContainer = new FrameLayout(context);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomHeight);
        params.gravity = Gravity.BOTTOM;
        addView(bottomContainer, params);
        FrameLayout tips = new FrameLayout(context);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(160));
        bottomContainer.addView(tips, params);
        facePointTip = new TextView(context);
        facePointTip.setVisibility(GONE);
        facePointTip.setTextColor(ThemeColors.getBlackColor());
        facePointTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        facePointTip.setText(R.string.beauty_face_point_tips);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DimensionScaler.fitWidth1920(42);
        tips.addView(facePointTip, params);
        multiFaceTip = new TextView(context);
        multiFaceTip.setVisibility(View.GONE);
        multiFaceTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        multiFaceTip.setTextColor(ThemeColors.getBlackColor());
        multiFaceTip.setText(R.string.beauty_multi_face_tips);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DimensionScaler.fitWidth1920(58);
        tips.addView(multiFaceTip, params);
        noFaceTip = new TextView(context);
        noFaceTip.setVisibility(GONE);
        noFaceTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        noFaceTip.setTextColor(ThemeColors.getBlackColor());
        noFaceTip.setText(R.string.beauty_no_face_tips);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DimensionScaler.fitWidth1920(58);
        tips.addView(noFaceTip, params);
        AppUserMode userMode = AppUserMode.male;
        seekBar = new HorLineSeekBar(context);
        seekBar.setConfig(seekBarConfig);
        seekBar.setValueChangeListener(seekBarListener);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitWidth1920(180));
        bottomContainer.addView(seekBar, params);
        itemList = new RecyclerView(context);
        // 55 is the offset animateListPanel(true) moves the list to when a tab opens. Because
        // setupViews already makes initialTab the open tab, the list starts there. onEnter resets
        // it to 0 when a tab is preset, so that tab's opening animation has a distance to cover.
        itemList.setTranslationY(DimensionScaler.fitWidth1920(55));
        ((SimpleItemAnimator) itemList.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are switched off and given zero duration, so selection updates redraw
        // items without a fade.
        itemList.getItemAnimator().setChangeDuration(0);
        itemList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // In male mode, each item gets 170 units on the left and the first item 180, while the
        // last item gets 180 on the right. --count turns the item count into the last index. Other
        // modes use the default spacing.
        itemList.addItemDecoration(new EditBeautyItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (appUserMode == AppUserMode.male) {
                    RecyclerView.Adapter adapter = parent.getAdapter();
                    if (adapter instanceof EditRecyclerViewAdapter) {
                        int count = adapter.getItemCount();
                        int position = parent.getChildAdapterPosition(view);
                        int left = DimensionScaler.fitHeight1080(170), right = 0;
                        if (position == 0) {
                            left = DimensionScaler.fitHeight1080(180);
                        } else if (position == --count) {
                            right = DimensionScaler.fitHeight1080(180);
                        }
                        outRect.set(left, 0, right, 0);
                    }
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = DimensionScaler.fitWidth1920(80);
        bottomContainer.addView(itemList, params);
        // These panels are clickable, so they take the touches over them and the list and slider
        // beneath do not react.
        ratePanel = new FrameLayout(context);
        ratePanel.setClickable(true);
        ratePanel.setLongClickable(true);
        ratePanel.setBackgroundColor(ThemeColors.getWhiteColor());
        ratePanel.setVisibility(GONE);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitWidth1920(144));
        params.topMargin = DimensionScaler.fitWidth1920(16);
        bottomContainer.addView(ratePanel, params);
        int rateWidth = DimensionScaler.fitHeight1080(784);
        int rateHeight = DimensionScaler.fitHeight1920Ratio(144);
        int thumbSize1 = DimensionScaler.fitHeight1080(88);
        int thumbSize2 = DimensionScaler.fitHeight1080(88);
        rateView = new RateView2(context, rateWidth, rateHeight, thumbSize1, thumbSize2, 5, 0);
        rateView.setOnChangeLitener(this);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ratePanel.addView(rateView, params);
        undoPanel = new UndoPanel(context);
        undoPanel.setCallback(undoListener);
        // Undo and redo start disabled. The acne and slim handlers enable them as history grows.
        undoPanel.setCanUndo(false);
        undoPanel.setCanRedo(false);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        params.topMargin = DimensionScaler.fitWidth1920(40);
        params.rightMargin = DimensionScaler.fitHeight1080(42);
        ratePanel.addView(undoPanel, params);
        confirmPanel = new FrameLayout(context);
        confirmPanel.setClickable(true);
        confirmPanel.setLongClickable(true);
        confirmPanel.setBackgroundColor(ThemeColors.getWhiteColor());
        confirmPanel.setVisibility(GONE);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitWidth1920(188));
        params.gravity = Gravity.BOTTOM;
        bottomContainer.addView(confirmPanel, params);
        cancelButton = new TextView(context);
        cancelButton.setOnTouchListener(clickListener);
        cancelButton.setTextColor(ColorUtils.setAlphaComponent(ThemeColors.getBlackColor(), 127));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        cancelButton.setText(R.string.beauty_inside_page_cancel);
        cancelButton.setGravity(Gravity.CENTER);
        params = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(200), DimensionScaler.fitWidth1920(120));
        params.topMargin = DimensionScaler.fitWidth1920(66);
        params.leftMargin = DimensionScaler.fitHeight1080(170);
        confirmPanel.addView(cancelButton, params);
        okButton = new TextView(context);
        okButton.setOnTouchListener(clickListener);
        okButton.setTextColor(0xFF8F78DA);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        okButton.setText(R.string.beauty_inside_page_confirm);
        okButton.setGravity(Gravity.CENTER);
        params = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(200), DimensionScaler.fitWidth1920(120));
        params.gravity = Gravity.END;
        params.topMargin = DimensionScaler.fitWidth1920(66);
        params.rightMargin = DimensionScaler.fitHeight1080(170);
        confirmPanel.addView(okButton, params);
        previewView = new ImageView(context);
        previewView.setVisibility(View.GONE);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DimensionScaler.fitWidth1920(18);
        params.leftMargin = DimensionScaler.fitHeight1080(18);
        addView(previewView, params);
        compareButton = new ImageView(context);
        compareButton.setOnTouchListener(clickListener);
        compareButton.setVisibility(GONE);
        compareButton.setImageResource(R.drawable.beauty_compare);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = DimensionScaler.fitWidth1920(400);
        params.leftMargin = DimensionScaler.fitHeight1080(34);
        addView(compareButton, params);
        addWordOn(this, compareButton, R.string.heighten_compare);
        fixPointView = new FixPointView(context);
        fixPointView.setOnTouchListener(clickListener);
        fixPointView.setVisibility(GONE);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.BOTTOM;
        params.rightMargin = DimensionScaler.fitHeight1080(26);
        params.bottomMargin = DimensionScaler.fitWidth1920(230);
        addView(fixPointView, params);
        // Runs last, after seekBar exists, since it sets the slider to the preselected item's
        // progress.
        initAdapter(context);
    }

    /**
     * Drops the page's bitmap references, removes every message code this page uses from the
     * worker's queue, releases the worker and quits its thread. imageHandler is nulled, so a later
     * sendImageTask does nothing.
     */
    @Override
    public void onPagePause() {
        super.onPagePause();
        if (waitDialog != null) {
            waitDialog.cancelRotation();
        }
        editedBitmap = null;
        originalBitmap = null;
        compareBitmap = null;
        if (imageHandler != null) {
            imageHandler.removeMessages(11000);
            imageHandler.removeMessages(10000);
            imageHandler.removeMessages(10002);
            imageHandler.removeMessages(10003);
            imageHandler.removeMessages(10001);
            imageHandler.release();
            imageHandler = null;
        }
        if (imageThread != null) {
            imageThread.quit();
        }
        showToastLong(R.string.图片处理_人像修饰_人像修饰页);
    }

    /**
     * Recomputes only the image area's height, with the same formula as onScreenLayout.
     */
    @Override
    public void onScreenLayoutFallback(Context context, float screenWidth, boolean isPortrait, int screenHeight, int bottomPadding) {
        if (beautyView != null) {
            ViewGroup.LayoutParams params = beautyView.getLayoutParams();
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).height = DisplayUtils.screenHeight - screenHeight - topBarHeight - bottomHeight - bottomPadding;
                beautyView.setLayoutParams(params);
            }
        }
    }

    /**
     * Puts beautyView into point placement. Sprites are synced from the face data and mode 4 is
     * set, replaced by mode 8 for flag 2. The flag then selects which points are shown and can be
     * touched, and the view zooms to them. beautyView must already exist.
     */
    public void applyFixPointFlags(int flag) {
        beautyView.syncSpritesFromFace();
        beautyView.setMode(4);
        if (flag == 2) {
            beautyView.setMode(8);
        }
        beautyView.setShowPosFlag(flag);
        beautyView.setCanTouchPosFlags(flag);
        beautyView.zoomToShowPart();
    }

    /**
     * Rate view changes. In slim mode (18) the progress sets the touch-circle scale, and in acne
     * mode (16) the max value sets the brush size. Both values are stored on the matching item,
     * and getProgress is what startAcneMode and startSlimMode hand back to the rate view.
     */
    @Override
    public void onValueChanged(int progress, int max, int mode) {
        if (beautyView == null || editAdapter == null) return;
        int currentMode = beautyView.getMode();
        EditRecyclerViewAdapter.EditItem item = null;
        if (currentMode == 18) {
            applySlimScale(progress);
            item = editAdapter.findItemById(3);
        } else if (currentMode == 16 && beautyView != null) {
            beautyView.showBrushSize(max);
            item = editAdapter.findItemById(2);
        }
        if (item != null) {
            item.setProgress(progress);
            item.setDefaultProgress(max);
        }
    }

    /**
     * Reads the entry map: picture path, the bitmap (shown at once), an optional preset tab and
     * the picture position. A preset tab resets list offset, selection and slider and sets
     * currentTab to -1, so when loading ends selectTab sees the tab as new and opens it. The
     * caller's map is then cleared and left holding only the path. The wait dialog opened first
     * stays up through the enter animation and the load it starts.
     */
    @Override
    public void onEnter(HashMap<String, Object> params) {
        showWaitDialog(true);
        Object value;
        if (params != null) {
            value = params.get("key_current_show_picture_path");
            if (value instanceof String) {
                picturePath = (String) value;
            }
            value = params.get("key_current_show_bitmap");
            if (value instanceof Bitmap) {
                originalBitmap = (Bitmap) value;
                if (beautyView != null) {
                    beautyView.setImage(originalBitmap);
                }
            }
            value = params.get("specified_tab");
            if (value instanceof Integer) {
                if (itemList != null) {
                    itemList.setTranslationY(0);
                }
                if (editAdapter != null) {
                    editAdapter.selectItem(-1);
                    editAdapter.notifyDataSetChanged();
                }
                if (seekBar != null) {
                    seekBar.setVisibility(GONE);
                }
                hasSpecifiedTab = true;
                currentTab = -1;
                initialTab = (int) value;
            }
            value = params.get("key_current_show_image_position");
            if (value instanceof Integer) {
                imagePosition = (int) value;
            }
            params.clear();
            params.put("key_current_show_picture_path", picturePath);
        }
        animatePageTransition(true);
    }

    /**
     * Ignored while busy. Fix-point mode is closed as a cancel. In slim or acne mode a changed
     * picture asks first, and an unchanged one just cancels. Otherwise the page is left, after
     * asking when any acne or slim change or slider value exists.
     */
    @Override
    public void onBack() {
        if (isBusy) return;
        int mode = getCurrentMode();
        if (inFixPointMode) {
            enterFixPointMode(true);
        } else if (mode == 3) {
            if (hasChanges) {
                showAbandonDialog();
            } else {
                finishSlimEdit(true);
            }
        } else if (mode == 2) {
            if (hasChanges) {
                showAbandonDialog();
            } else {
                finishAcneEdit(true);
            }
        } else {
            boolean edited = hasChanges;
            if (!edited && beautyParams != null && beautyParams.size() > 0) {
                edited = true;
            }
            isEdited = edited;
            if (isEdited) {
                showAbandonDialog();
            } else {
                animatePageTransition(false);
            }
        }
    }

    /**
     * While isBusy, every touch is taken from the children and consumed here, so nothing reacts
     * during a render or the fix-point zoom reset.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isBusy || super.onInterceptTouchEvent(event);
    }

    /**
     * Touches that reach the page itself are also consumed while busy.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isBusy || super.onTouchEvent(event);
    }

    /**
     * Prepares the state the layout needs: bar heights, the default tab (5 in male mode, 0
     * otherwise, also made the open tab), the worker thread, the listeners and the slider style.
     * onScreenLayout reads all of these.
     */
    @Override
    public void setupViews() {
        topBarHeight = DimensionScaler.fitWidth1920(132);
        bottomHeight = DimensionScaler.fitWidth1920(348);
        if (appUserMode == AppUserMode.male) {
            initialTab = 5;
            currentTab = 5;
        } else {
            currentTab = 0;
            initialTab = 0;
        }
        initImageThread();
        initListeners();
        initSeekBarConfig();
    }
}
