/*
 * Shows a full-screen chooser over a frosted snapshot of the current top page, with a take-picture
 * option, an album option and a bottom area. A touch-up on one of the three stores an action code
 * and starts dismiss, while a tap on the backdrop dismisses without changing the code. dismiss
 * plays a 200 ms slide and fade-out, and when it ends it reports the stored code to the listener
 * and then closes the underlying dialog. The isDismissing flag blocks repeated dismiss calls until
 * show clears it. Instances come from getInstance, whose type decides whether the title is shown.
 */
package com.elnenor.specialActivity.weight;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.garmevio.tianutils.FullScreenDlg;

import com.elnenor.album.AlbumUtil;
import com.elnenor.camera21.R;
import com.elnenor.framework.MyFramework;
import com.elnenor.image.filter;
import com.elnenor.utils.OnManTouchListener;
import com.elnenor.utils.PercentUtil;
import com.elnenor.utils.ResCompat;

public class FakeSelectDlg extends FullScreenDlg implements View.OnClickListener{

    private Activity activity;
    //结果选择的操作类型 1（默认）：无操作  2：使用相机  3：使用相册
    private int selectedAction = 1;
    /**
     * show compares dlgType only against this value, which hides the title; any other type, such
     * as KEY_DLG_PK, fades the title in.
     */
    public static int KEY_DLG_TAKE_PARTY = 2;
    public static int KEY_DLG_PK = 1;
    /**
     * The default equals KEY_DLG_TAKE_PARTY, so the title stays hidden unless another type is set
     * before show.
     */
    private int dlgType = 2;
    protected RelativeLayout mRl_Back;
    /**
     * Holds the frosted bitmap built in applyBlurBackground; it stays null when the capture
     * returns null, and the plain black_70 colour then remains as the backdrop.
     */
    protected Bitmap mGasBitMap;

    private View albumView;
    private View takePicView;
    private View bottomView;
    private View containerView;
    private View titleView;

    private OnSelectDlgListener dlgListener;
    /**
     * Set on the first dismiss so that taps made during the exit animation don't start a second
     * animation or report twice.
     */
    private boolean isDismissing = false;

    /**
     * The constructors are private, so callers create the dialog through getInstance.
     */
    private FakeSelectDlg(Activity activity){
        this(activity, R.style.Man_MyTheme_Dialog_Transparent_Fullscreen);
    }

    private FakeSelectDlg(Activity activity,int type){
        super(activity,type);
        this.activity = activity;
        initView();
    }

    private void initView(){
        mRl_Back = new RelativeLayout(getContext());
        mRl_Back.setClickable(true);
        mRl_Back.setOnClickListener(this);
        // This is the fallback backdrop; applyBlurBackground replaces it when a snapshot can be
        // captured.
        mRl_Back.setBackgroundColor(activity.getResources().getColor(R.color.black_70));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        super.AddView(mRl_Back, params);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choose_source,null);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mRl_Back.addView(view,contentParams);

        // One listener serves all three option views; it acts only on touch-up and leaves the
        // other callbacks empty.
        OnManTouchListener o = new OnManTouchListener() {

            @Override
            public void onActionUp(View v, MotionEvent event) {
                if(v == albumView){
                    selectedAction = 3;
                } else if(v == takePicView){
                    selectedAction = 2;
                } else if(v == bottomView){
                    selectedAction = 1;
                }
                // The choice is not reported here; dismiss delivers it once the exit animation
                // ends.
                dismiss();
            }

            @Override
            public void onActionOnCancel(View v, MotionEvent event) {

            }

            @Override
            public void onActionClick(View v, MotionEvent event) {

            }

            @Override
            public void onActionMove(View v, MotionEvent event) {

            }

            @Override
            public void onActionDown(View v, MotionEvent event) {

            }
        };

        albumView = view.findViewById(R.id.ll_to_select_album);
        albumView.setOnTouchListener(o);
        takePicView = view.findViewById(R.id.ll_to_take_pic);
        takePicView.setOnTouchListener(o);
        bottomView = view.findViewById(R.id.fr_bottom);
        bottomView.setOnTouchListener(o);

        containerView = view.findViewById(R.id.rl_container);
        titleView = view.findViewById(R.id.ll_title);

        // This must run after mRl_Back exists because it sets that view's background; the snapshot
        // reflects the top page as it was when the dialog was built.
        applyBlurBackground();

        setCancelable(true);

    }

    public void setDlgListener(OnSelectDlgListener listener){
        this.dlgListener = listener;
    }

    public void setDlgType(int type){
        this.dlgType = type;
    }

    public static FakeSelectDlg getInstance(Activity activity,int type){
        FakeSelectDlg dlg = new FakeSelectDlg(activity);
        dlg.setDlgType(type);
        return dlg;
    }

    @Override
    public void show() {
        super.show();
        isDismissing = false;

        // Starting at alpha 0 keeps the view from showing at full opacity during the 40 ms start
        // delay.
        takePicView.setAlpha(0);
        // Moves the take-picture view up by HeightPxxToPercent(40) and back to 0, a bounce over
        // 300 ms that starts after 40 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(takePicView,"translationY",0f,-PercentUtil.HeightPxxToPercent(40)*1f,0f);
        ObjectAnimator takePicFadeIn = ObjectAnimator.ofFloat(takePicView,"alpha",0f,1f);
        AnimatorSet set = new AnimatorSet();
        set.play(animator).with(takePicFadeIn);
        set.setDuration(300);
        set.setStartDelay(40);
        set.start();

        ObjectAnimator bottomFadeIn = ObjectAnimator.ofFloat(bottomView,"alpha",0f,1f);
        ObjectAnimator albumFadeIn = ObjectAnimator.ofFloat(albumView,"alpha",0f,1f);
        AnimatorSet fadeInSet = new AnimatorSet();
        fadeInSet.play(bottomFadeIn).with(albumFadeIn);
        fadeInSet.setDuration(200);
        fadeInSet.start();

        //参加活动时不显示标题
        if(dlgType == KEY_DLG_TAKE_PARTY){
            titleView.setVisibility(View.INVISIBLE);
        } else {
            ObjectAnimator titleFadeIn = ObjectAnimator.ofFloat(titleView,"alpha",0f,1f);
            titleFadeIn.setDuration(200);
            titleFadeIn.start();
        }
    }

    @Override
    public void dismiss() {
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        // Slides the take-picture view down by HeightPxxToPercent(600) while all four views fade
        // out together.
        ObjectAnimator animator = ObjectAnimator.ofFloat(takePicView,"translationY",0f,
                PercentUtil.HeightPxxToPercent(600)*1f);
        ObjectAnimator takePicFadeOut = ObjectAnimator.ofFloat(takePicView,"alpha",1f,0f);
        ObjectAnimator bottomFadeOut = ObjectAnimator.ofFloat(bottomView,"alpha",1f,0f);
        ObjectAnimator titleFadeOut = ObjectAnimator.ofFloat(titleView,"alpha",1f,0f);
        ObjectAnimator albumFadeOut = ObjectAnimator.ofFloat(albumView,"alpha",1f,0f);

        AnimatorSet set = new AnimatorSet();
        set.play(animator).with(takePicFadeOut).with(bottomFadeOut).with(titleFadeOut).with(albumFadeOut);
        set.setDuration(200);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Maps 1 to onDismiss, 2 to onSelectTakePic and 3 to onSelectAlbum; with no
                // listener set, the dialog still closes.
                switch (selectedAction){
                    case 1:
                        if(dlgListener != null){
                            dlgListener.onDismiss();
                        }
                        break;
                    case 2:
                        if(dlgListener != null){
                            dlgListener.onSelectTakePic();
                        }
                        break;
                    case 3:
                        if(dlgListener != null){
                            dlgListener.onSelectAlbum();
                        }
                        break;
                }
                // The superclass dismiss is called directly because calling this.dismiss would
                // return at the isDismissing guard and the dialog would never close.
                FakeSelectDlg.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    private void applyBlurBackground(){
        // Captures the top page of the hosting activity as it looks before this dialog appears.
        Bitmap temp = AlbumUtil.captureWithView(MyFramework.GetTopPage(activity));
        if (temp != null) {
            mGasBitMap = filter.fakeGlass(temp, ResCompat.getColor(activity, R.color.black_70));
            BitmapDrawable drawable = new BitmapDrawable(mGasBitMap);
            mRl_Back.setBackground(drawable);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the backdrop uses this click path, since the option views handle touches
        // themselves; a backdrop tap keeps the default code 1, so the listener gets onDismiss.
        if (v == mRl_Back) {
            dismiss();
        }
    }

    public interface OnSelectDlgListener{
        void onSelectTakePic();
        void onSelectAlbum();
        void onDismiss();
    }
}
