/*
 * Shows a list of image URLs as a horizontal overlapping stack that advances on its own. A
 * RecyclerView filling this FrameLayout uses StackLayoutManager with a -12 dp gap and a visible
 * count of three. The adapter reports Integer.MAX_VALUE items and maps each position onto the
 * images by modulo, so the stack can keep advancing past the last image. After startAutoScroll, a
 * runnable on the view's Handler moves to the item after the nearest one every 2500 ms. It pauses
 * while the view is detached and resumes when the view is attached again.
 */
package com.elnenor.socialitylib.engagementlist.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollRecyclerView extends FrameLayout
{
    private StackLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private Handler handler = new Handler();
    private int intervalMillis = 2500;
    private boolean autoScrolling;
    /**
     * The same list object is handed to the adapter in initViews, so setImages fills it in place
     * rather than replacing it.
     */
    private List<String> images = new ArrayList<>();

    public AutoScrollRecyclerView( @NonNull Context context ) {
        this( context, null );
    }

    private void initViews( Context context ) {
        recyclerView = new RecyclerView( context );
        LayoutParams lp = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        addView( recyclerView, lp );
        // A negative gap makes neighbouring items overlap.
        layoutManager = new StackLayoutManager( context, -12 );
        layoutManager.setVisibleCount( 3 );
        recyclerView.setLayoutManager( layoutManager );
        adapter = new MyAdapter( context, images );
        recyclerView.setAdapter( adapter );
    }

    public AutoScrollRecyclerView( @NonNull Context context, AttributeSet attrs ) {
        this( context, attrs, 0 );
    }

    public AutoScrollRecyclerView( @NonNull Context context, AttributeSet attrs, int defStyleAttr ) {
        // Every constructor ends here, so the child RecyclerView and adapter exist before any
        // setter runs.
        super( context, attrs, defStyleAttr );
        initViews( context );
    }

    private Runnable autoScrollRunnable = new Runnable()
    {
        @Override
        public void run() {
            if( !autoScrolling )
                return;
            // The nearest position is -1 before the first layout, so the first tick then targets
            // item 0; after that each tick moves one step past whichever item is closest to rest.
            int streamLabelPos = layoutManager.getNearestPosition() + 1;
            layoutManager.smoothScrollToItem( streamLabelPos, null);
            // The chain re-posts only after the autoScrolling check, so stopAutoScroll ends it
            // even if a tick was already dequeued.
            handler.postDelayed( autoScrollRunnable, intervalMillis );
        }
    };

    public void startAutoScroll() {
        // With no images nothing starts, and repeated calls while running are ignored, so only one
        // chain is ever posted.
        if( images.size() <=0 )
            return;
        if( autoScrolling )
            return;
        autoScrolling = true;
        handler.postDelayed( autoScrollRunnable, intervalMillis );
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks( autoScrollRunnable );
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restart the chain cancelled in onDetachedFromWindow; removing it first prevents a second
        // copy from being posted.
        if( autoScrolling ){
            handler.removeCallbacks( autoScrollRunnable );
            handler.postDelayed( autoScrollRunnable, intervalMillis );
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the posts are cancelled; autoScrolling stays true, so reattaching resumes
        // scrolling.
        handler.removeCallbacks( autoScrollRunnable );
        super.onDetachedFromWindow();
    }

    public void setImages( List<String> images ) {
        // Null is ignored and keeps the current images; an empty list clears them.
        if( images == null )
            return;
        this.images.clear();
        this.images.addAll( images );
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setOnClickListener( final OnClickListener listener ) {
        // The listener is set on each bound image view rather than on this view, and it receives
        // this view as the source; a null listener is ignored and does not clear an earlier one.
        if( adapter != null && listener != null ){
            adapter.setOnClickListener( new OnClickListener()
            {
                @Override
                public void onClick( View v ) {
                    listener.onClick( AutoScrollRecyclerView.this );
                }
            } );
        }
    }

    public static class MyAdapter extends RecyclerView.Adapter
    {
        private LayoutInflater inflater;
        private List<String> images;

        public MyAdapter( Context context, List<String> images ) {
            inflater = LayoutInflater.from( context );
            this.images = images;
        }

        public OnClickListener clickListener;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
            // Inflated without a parent, so the item's root takes the layout manager's
            // WRAP_CONTENT default params.
            return new MyViewHolder( inflater.inflate( ResourceIds.itemImageLayout, null ) );
        }

        @Override
        public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int position ) {
            if( holder instanceof MyViewHolder ){
                // With no images nothing is loaded, and the holder keeps whatever it showed
                // before.
                if( images == null || images.size() <= 0 )
                    return;
                // Position 7 with three images loads image 1.
                Glide.with( inflater.getContext() )
                        .load( images.get( position % images.size() ) )
                        .into( ( (MyViewHolder)holder ).imageView );
                if( clickListener != null ){
                    ( (MyViewHolder)holder ).imageView.setOnClickListener( clickListener );
                }
            }
        }

        public void setOnClickListener( OnClickListener clickListener ) {
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            // A fixed huge count makes the list effectively endless, however many images there
            // are.
            return Integer.MAX_VALUE;
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;

        public MyViewHolder( @NonNull View itemView ) {
            super( itemView );
            imageView = itemView.findViewById( IdRes2.itemImage );
        }
    }
}
