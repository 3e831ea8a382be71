/*
 * Shows a music item's script lines as a vertical list on a white panel with a close button below,
 * fading the list's top and bottom edges. setMusicScript fills a reused list of strings from the
 * first node's tips, hands it to the adapter and resets scroll to the top. The fade comes from an
 * item decoration that opens an offscreen layer before the rows are drawn and, after they are
 * drawn, masks that layer with two vertical gradients before restoring it. Tapping the close
 * button reports to the callback set through setCameraMusicScriptCallback, if any.
 */
package com.elnenor.camera.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnenor.camera.MusicScriptCallback;
import com.elnenor.camera.adapter.MusicScriptRecyclerViewAdapter;
import com.elnenor.camera21.R;
import com.elnenor.theme.ThemeColors;
import com.elnenor.resource.MusicRes2;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.ColorUtils2;
import com.elnenor.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicScriptView extends FrameLayout {
    private List<String> scriptLines;
    private MusicScriptRecyclerViewAdapter scriptAdapter;

    private RecyclerView recyclerView;
    /**剧本回调*/
    private MusicScriptCallback callback;

    public MusicScriptView(@NonNull Context context) {
        super(context);

        initViews();
    }

    public void setMusicScript(MusicRes2 music) {
        if (scriptLines == null) {
            scriptLines = new ArrayList<>();
        } else {
            scriptLines.clear();
        }

        // Only the first node is read; a null music, a null or empty node list, a null node or
        // null tips leave the list empty, and null tip entries are skipped, so three tips with one
        // null give two lines.
        if (music != null && music.m_node != null && music.m_node.size() > 0) {
            MusicRes2.MusicNode musicNode = music.m_node.get(0);

            if (musicNode != null) {
                if (musicNode.tips != null) {
                    for (MusicRes2.MusicNode.MusicNodeTip tip : musicNode.tips) {
                        if (tip != null) {
                            scriptLines.add(tip.getText());
                        }
                    }
                }
            }
        }

        // Both are created in initViews from the constructor; after refreshing the adapter the
        // list is scrolled back to its first line.
        if (scriptAdapter != null && recyclerView != null) {
            scriptAdapter.setScripts(scriptLines);

            recyclerView.scrollToPosition(0);
        }
    }

    private Paint paint;
    private Xfermode xfermode;
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setClickable(true);
        layout.setBackgroundResource(com.elnenor.certify.R.color.white);
        addView(layout, params);

        // Shared by the decoration for the layer save and both gradient rectangles; DST_IN keeps
        // the already-drawn rows only as opaque as the gradient drawn over them.
        paint = new Paint();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        scriptAdapter = new MusicScriptRecyclerViewAdapter(getContext());
        recyclerView = new RecyclerView(getContext());
        // Top padding equals the 110 fade height used below, so the first row starts just below
        // the top fade band, and setClipToPadding(false) lets rows scroll through that band.
        recyclerView.setPadding(DimenUtils.scaleWidth(88), DimenUtils.scaleHeight(110), DimenUtils.scaleWidth(88), 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(scriptAdapter);
        // gradientDecoration is a field initializer, so it is assigned before the constructor body
        // calls initViews.
        recyclerView.addItemDecoration(gradientDecoration);
        recyclerView.setClipToPadding(false);
        // Fixed list height of scaleHeight(974), the sum 638 + 85 + 251, centred in the panel.
        RelativeLayout.LayoutParams rvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(638 + 85 + 251));
        rvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(recyclerView, rvParams);

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeParams.bottomMargin = DimenUtils.scaleHeight(240);
        ImageView ivClose = new ImageView(getContext());
        ivClose.setId(R.id.iv_close_script);
        ivClose.setImageResource(R.drawable.ic_music_script_close);
        ThemeColors.applyTint(getContext(), ivClose);
        ivClose.setOnTouchListener(closeClickListener);
        layout.addView(ivClose, closeParams);
    }

    private int saveLayerId;
    private LinearGradient topGradient;
    private LinearGradient bottomGradient;
    // Fades the top and bottom edges of the list
    private RecyclerView.ItemDecoration gradientDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(canvas, parent, state);
            // onDraw runs before the item views are drawn, so the rows land in this offscreen
            // layer and the masks in onDrawOver affect only them.
            saveLayerId = canvas.saveLayer(0, 0, parent.getRight(), parent.getBottom(), paint, Canvas.ALL_SAVE_FLAG);
        }

        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(canvas, parent, state);
            float top, bottom;
            int gradientHeight = DimenUtils.scaleHeight(110);
            top = 0;
            bottom = gradientHeight;
            // Each gradient is built once, on first draw, from the height at that time, and reused
            // afterwards.
            if (bottomGradient == null) {
                bottomGradient = new LinearGradient(0, top, 0, bottom, new int[]{
                        ColorUtils2.getColor(getContext(), R.color.white_0),
                        ColorUtils2.getColor(getContext(), R.color.white_100)
                }, null, Shader.TileMode.CLAMP);
            }

            paint.reset();
            paint.setXfermode(xfermode);
            paint.setShader(bottomGradient);

            canvas.drawRect(0, top, parent.getWidth(), bottom, paint);

            // The second band covers the last fade height of the list; a list 974 pixels high with
            // a 110-pixel fade masks from 864 to 974.
            top = parent.getHeight() - gradientHeight;
            bottom = parent.getHeight();
            if (topGradient == null) {
                topGradient = new LinearGradient(0, top, 0, bottom, new int[]{
                        ColorUtils2.getColor(getContext(), R.color.white_100),
                        ColorUtils2.getColor(getContext(), R.color.white_0)
                }, null, Shader.TileMode.CLAMP);
            }

            paint.reset();
            paint.setXfermode(xfermode);
            paint.setShader(topGradient);

            canvas.drawRect(0, top, parent.getWidth(), bottom, paint);
            // Clears the mode so the next saveLayer, which reuses this paint, composites the layer
            // without DST_IN.
            paint.setXfermode(null);

            // Restoring to the saved count composites the masked layer onto the canvas; it relies
            // on onDraw having saved it earlier in the same frame.
            canvas.restoreToCount(saveLayerId);
        }
    };

    private AnimationClickListener closeClickListener = new AnimationClickListener() {
        @Override
        public void onAnimationClick(View v) {
            // Only the close button triggers the callback, and nothing happens while no callback
            // is set.
            if (v.getId() == R.id.iv_close_script) {
                MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_点击退出剧本提示);
                //  关闭剧本视图
                if(callback!=null) {
                    callback.onClose();
                }
            }
        }
    };

    /**
     * 剧本回调设置
     * @param musicScriptCallback    回调
     */
    public void setCameraMusicScriptCallback(MusicScriptCallback musicScriptCallback){
        this.callback = musicScriptCallback;
    }

}
