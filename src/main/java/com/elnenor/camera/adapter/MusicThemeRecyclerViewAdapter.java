/*
 * Shows music themes as a scrolling strip of titles, with the selected one in black, the others in
 * black_30, and a dot on themes flagged as new. Touching a title plays a press animation and, on
 * release, smooth-scrolls the list so that title sits at the screen centre; clicks and long clicks
 * go to the OnItemListener. scrollToPosition brings a theme to the centre, waiting for the first
 * layout if needed. If the item is off screen, it smooth-scrolls first and finishes when the
 * scroll goes idle. Selecting a theme clears its new flag and writes that change to the database
 * through MusicResMgr.
 */
package com.elnenor.camera.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21.R;
import com.elnenor.edit.widget.graffiti.MyCircleView;
import com.elnenor.theme.ThemeColors;
import com.elnenor.resource.ThemeMusicRes;
import com.elnenor.resource.ResourceLock;
import com.elnenor.resource.MusicResMgr;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.DimenUtils;

import java.util.ArrayList;

public class MusicThemeRecyclerViewAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<ThemeMusicRes> themes;
    /**
     * Starts on the first theme; -1 means no previous selection in setSelectedPosition.
     */
    private int selectedPosition =0;
    /**
     * Held only while attached; the scroll methods do nothing while it is null.
     */
    private RecyclerView recyclerView;
    /**
     * Set when the user drags during a programmatic scroll, which cancels the follow-up centring.
     */
    private boolean isScrolling;
    /**
     * Set when settling begins without a drag, marking the scroll as the one started by
     * smoothScrollToPosition.
     */
    private boolean pendingScroll;
    private OnItemListener itemListener;

    public MusicThemeRecyclerViewAdapter(Context context, ArrayList<ThemeMusicRes> themes) {
        this.context = context;
        this.themes = themes;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView =recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView =null;
    }

    @Override
    public int getItemCount() {
        return themes ==null?0: themes.size();
    }

    public ThemeMusicRes getTheme(int position){
        if (position>=0&&position<getItemCount()) return themes.get(position);
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createThemeHolder(parent, viewType);
    }

    @NonNull
    public ThemeViewHolder createThemeHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThemeViewHolder(createItemView());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
       bindThemeHolder((ThemeViewHolder) holder,position);
    }

    public void bindThemeHolder(@NonNull ThemeViewHolder holder, int position) {
        bindTheme(position,holder);
        // scrollToItem reads this adapter position back through tagToPosition to map positions to
        // child indexes.
        holder.itemView.setTag(position);
        // Listeners, including the touch handler that centres items, are attached only when a
        // listener exists at bind time; rows bound earlier get them on their next bind.
        if (itemListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the layout position at click time rather than the bound position, so it
                    // follows items that moved.
                    int position=holder.getLayoutPosition();
                    itemListener.onItemClick(holder.itemView,position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position=holder.getLayoutPosition();
                    itemListener.onItemLongClick(holder.itemView,position);
                    // Returning false marks the long click as not handled.
                    return false;
                }
            });
            holder.itemView.setOnTouchListener(touchListener);
        }
    }

    private View.OnTouchListener touchListener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    AnimUtils.scale(v,1f,0.85f,80,true,null);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Clearing the press animation and centring the item happen alike for up,
                    // cancel and outside.
                    v.clearAnimation();
                    centerView(v);
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the click and long-click listeners.
            return false;
        }
    };

    public void scrollToPosition(final int position){
        if (recyclerView !=null&& recyclerView.getLayoutManager()!=null&& recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            final LinearLayoutManager manager=(LinearLayoutManager) recyclerView.getLayoutManager();
            if (manager!=null){
                int firstVisible=manager.findFirstVisibleItemPosition();
                int lastVisible=manager.findLastVisibleItemPosition();
                // Both finders return -1 while no child has been laid out.
                if (firstVisible==-1||lastVisible==-1){
                    // not laid out yet: wait for the first layout pass
                    final RecyclerView list=recyclerView;
                    list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed on first call, so the scroll runs only once.
                            list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // Allows one smooth scroll: if the item is off screen, it scrolls once
                            // and then makes a final centring attempt with no retries left.
                            scrollToItem(position,1);
                        }
                    });
                }else scrollToItem(position,1);
            }
        }
    }

    private void scrollToItem(final int position, final int times){
        if (recyclerView !=null&& recyclerView.getLayoutManager()!=null&& recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            final LinearLayoutManager manager=(LinearLayoutManager) recyclerView.getLayoutManager();
            if (manager!=null){
                int firstVisible=manager.findFirstVisibleItemPosition();
                int lastVisible=manager.findLastVisibleItemPosition();
                if (position>=firstVisible&&position<=lastVisible){
                    View showTheme=manager.getChildAt(0);
                    if (showTheme!=null){
                        // Child 0 is the first visible row, and its tag gives its adapter
                        // position, falling back to firstVisible; e.g. a first child tagged 5 and
                        // a target of 7 give child index 2.
                        int startIndex=tagToPosition(showTheme.getTag(),firstVisible);
                        int centerIndex=position-startIndex;
                        if (centerIndex>=0&&centerIndex<getItemCount()){
                            View centerTheme=manager.getChildAt(centerIndex);
                            centerView(centerTheme);
                        }
                    }
                }else {
                    // times counts the smooth scrolls still allowed; at 0 an off-screen item is
                    // left where it is.
                    if (times>0){
                        final int thisTimes=times-1;
                        recyclerView.smoothScrollToPosition(position);
                        // Each scroll adds its own listener, which removes itself once that scroll
                        // ends.
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                switch (newState){
                                    case RecyclerView.SCROLL_STATE_IDLE:
                                        // Idle after a settle with no drag means the programmatic
                                        // scroll finished, so it retries with one fewer attempt.
                                        if (!isScrolling&&pendingScroll){
                                            isScrolling=false;
                                            pendingScroll=false;
                                            if (MusicThemeRecyclerViewAdapter.this.recyclerView!=null){
                                                MusicThemeRecyclerViewAdapter.this.recyclerView.removeOnScrollListener(this);
                                            }
                                            scrollToItem(position,thisTimes);
                                        }else if (isScrolling){
                                            isScrolling=false;
                                            pendingScroll=false;
                                            recyclerView.removeOnScrollListener(this);
                                        }
                                        break;
                                    case RecyclerView.SCROLL_STATE_DRAGGING:
                                        isScrolling=true;
                                        break;
                                    case RecyclerView.SCROLL_STATE_SETTLING:
                                        // The first settle without a drag marks the scroll as
                                        // programmatic.
                                        if (!isScrolling&&!pendingScroll){
                                            pendingScroll=true;
                                        }
                                        break;
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private void centerView(View centerView){
        if (centerView!=null&&recyclerView !=null){
            int[] loc=new int[2];
            centerView.getLocationOnScreen(loc);
            // Offset from the view's centre to half of ShareData.m_screenRealWidth, both in screen
            // coordinates; e.g. a 200-wide view at x 900 gives 1000 - 540 = 460 on a 1080 screen,
            // scrolling 460 pixels.
            float x=loc[0]+centerView.getWidth()/2f- ShareData.m_screenRealWidth/2;
            recyclerView.smoothScrollBy((int) x,0);
        }
    }

    private int tagToPosition(Object tag,int defaultVal){
        // A missing or non-Integer tag falls back to defaultVal.
        if (tag!=null&&tag instanceof Integer) return (int) tag;
        return defaultVal;
    }

    private View createItemView() {
        RelativeLayout rootView=new RelativeLayout(context);
        TextView themeView=new TextView(context);
        RelativeLayout.LayoutParams themeParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        themeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        themeView.setGravity(Gravity.CENTER_VERTICAL);
        themeView.setId(R.id.item_line_theme);
        themeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,28);
        rootView.addView(themeView,themeParams);

        int size=DimenUtils.scaleHeight(20);
        // Dot sized from scaleHeight(20) and coloured with the theme colour.
        MyCircleView newTip=new MyCircleView(context,size,size,true,size,ThemeColors.getThemeColor(),0,0);
        RelativeLayout.LayoutParams tipParams=new RelativeLayout.LayoutParams(size,size);
        tipParams.addRule(RelativeLayout.ALIGN_TOP,R.id.item_line_theme);
        tipParams.addRule(RelativeLayout.RIGHT_OF,R.id.item_line_theme);
        tipParams.topMargin = DimenUtils.scaleHeight(4);
        tipParams.bottomMargin = -DimenUtils.scaleHeight(20);
        // The negative left margin pulls the dot half its width back over the title's right edge.
        tipParams.leftMargin = -DimenUtils.scaleHeight(10);
        newTip.setId(R.id.item_line_tip);
        rootView.addView(newTip,tipParams);
        // Full list height, with width following the title text.
        rootView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    private void bindTheme(int position,ThemeViewHolder holder){
        ThemeMusicRes theme=getTheme(position);
        if (theme!=null){
            if (theme.m_name!=null) holder.titleView.setText(theme.m_name);
            if (theme.m_is_new_res){
                holder.newTip.setVisibility(View.VISIBLE);
            }else {
                holder.newTip.setVisibility(View.GONE);
            }
            // Colour is set on every bind because rows are recycled.
            if (position==selectedPosition){
                holder.titleView.setTextColor(context.getResources().getColor(com.elnenor.certify.R.color.black));
            }else holder.titleView.setTextColor(context.getResources().getColor(R.color.black_30));
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        // Both the old and the new position are marked read and rebound so their colours update.
        int lastPosition=this.selectedPosition;
        this.selectedPosition = selectedPosition;
        if (lastPosition!=-1){
            markThemeRead(lastPosition);
            notifyItemChanged(lastPosition);
        }
        markThemeRead(this.selectedPosition);
        notifyItemChanged(this.selectedPosition);
    }

    public void markThemeRead(int position){
        // getTheme also rejects negative positions, so -1 does nothing here.
        if (themes!=null&&position<themes.size()){
            ThemeMusicRes theme= getTheme(position);
            // Only a theme still flagged new is written, so selecting it again does not touch the
            // database.
            if (theme!=null&&theme.m_is_new_res){
                theme.m_is_new_res =false;
                // The open, update and close sequence runs while holding ResourceLock.LOCK, so it
                // cannot interleave with other code synchronized on that lock.
                synchronized (ResourceLock.LOCK){
                    SQLiteDatabase db = MusicResMgr.getInstance().openDatabase();
                    MusicResMgr.getInstance().updateRes(db, theme);
                    MusicResMgr.getInstance().closeDatabase();
                }
            }
        }
    }

    public boolean isThemeNew(int position){
        ThemeMusicRes theme= getTheme(position);
        if (theme!=null&&theme.m_is_new_res) return true;
        return false;
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        private MyCircleView newTip;
        ThemeViewHolder(View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.item_line_theme);
            newTip=itemView.findViewById(R.id.item_line_tip);
        }
    }

    public void setOnItemListener(OnItemListener listener){
        this.itemListener=listener;
    }

    public interface OnItemListener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

}
