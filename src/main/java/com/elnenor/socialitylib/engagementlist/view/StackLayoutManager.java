/*
 * Lays out items as a horizontal row in which each position sits one item width plus itemGap after
 * the previous one, scrolled by a single pixel offset, scrollOffset. Every scroll and layout pass
 * scraps all views and rebuilds the row from the position derived from scrollOffset. A pass stops
 * once the next start lies past the right padding, then recycles the leftovers. When a visible
 * count is set, items fade by their distance from the left edge. smoothScrollToItem animates
 * scrollOffset with a ValueAnimator and requests a layout on each frame; when scrolling goes idle,
 * the row snaps to the nearest position.
 */
package com.elnenor.socialitylib.engagementlist.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class StackLayoutManager extends RecyclerView.LayoutManager
{
    /**
     * -1 means the item size must be measured again; onLayoutChildren resets it, and layoutItems
     * sets it to the item width, or width plus gap.
     */
    private float itemSpacing = -1;
    private float baseOffset = -1;
    private float itemGap = 30.0f;
    private int itemSize = 0;
    private int anchorPosition;
    private int lastPosition;
    /**
     * Horizontal scroll in pixels; position p is at rest when this equals p·(itemSize + itemGap).
     */
    private long scrollOffset;
    private boolean snapToItem = true;
    private boolean scaleItems = false;
    /**
     * -1 disables fading and the extra shift of items beyond the stack.
     */
    private int visibleCount = -1;
    private ValueAnimator scrollAnimator;
    private RecyclerView.Recycler recycler;
    /**
     * Fraction reached by the latest scroll animation, 0 before any has run; layoutItems uses it
     * to slide items beyond the stack into place.
     */
    private float animationFraction;

    public static float dpToPx( Context ctx, float value ) {
        return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, value, ctx.getResources().getDisplayMetrics() );
    }

    public StackLayoutManager( Context ctx, int itemGapDp ) {
        // The gap may be negative, which makes items overlap.
        itemGap = dpToPx( ctx, itemGapDp );
    }

    private int fillAndRecycle( RecyclerView.Recycler recycler, RecyclerView.State state, int dx ) {
        this.recycler = recycler;
        int delta = layoutItems( recycler, state, dx );
        recycleScrap( recycler );
        return delta;
    }

    private int layoutItems( RecyclerView.Recycler recycler, RecyclerView.State state, int dx ) {
        // Clamp at both ends: a scroll past 0 or past the last position is reset to that limit and
        // reported as 0 consumed, which tells RecyclerView the edge was reached.
        if( dx < 0 && scrollOffset < 0 ){
            dx = 0;
            scrollOffset = 0;
        } else if( dx > 0 && scrollOffset >= getMaxScrollOffset() ){
            dx = 0;
            scrollOffset = (long)getMaxScrollOffset();
        }
        detachAndScrapAttachedViews( recycler );
        int firstViewPosition = -1;
        View firstView = null;
        // The anchor's view is measured once per layout pass and reused in the loop below; all
        // spacing uses this one view's width.
        if( itemSpacing == -1 ){
            firstViewPosition = anchorPosition;
            firstView = recycler.getViewForPosition( firstViewPosition );
            measureChildWithMargins( firstView, 0, 0 );
            itemSize = getItemWidth( firstView );
        }
        baseOffset = itemSize;
        float endPosition = 0;
        float offset = 0;
        // Past the first item, positions advance by itemSize + itemGap; e.g. itemSize 300, gap
        // -36, scrollOffset 400 give anchor floor(100/264)+1 = 1 with 100 px left over, so the
        // first start is -36 - 100 = -136.
        if( scrollOffset >= baseOffset ){
            endPosition = itemGap;
            itemSpacing = itemSize + itemGap;
            anchorPosition = (int)Math.floor( Math.abs( scrollOffset - baseOffset ) / itemSpacing ) + 1;
            float mod = Math.abs( scrollOffset - baseOffset ) % itemSpacing;
            offset = mod / ( itemSpacing * 1 );
        }else{
            anchorPosition = 0;
            itemSpacing = baseOffset;
            float mod = Math.abs( scrollOffset ) % itemSpacing;
            offset = mod / ( itemSpacing * 1 );
            endPosition = 0;
        }

        // Upper bound for the loop, lowered to the last item actually placed.
        lastPosition = getItemCount() - 1;

        float startPoint = endPosition;
        offset = itemSpacing * offset;
        boolean layingViewsStarted = false;
        for( int i = anchorPosition; i <= lastPosition; i++ ){
            View view;
            if( i == firstViewPosition && firstView != null ){
                view = firstView;
            }else{
                view = recycler.getViewForPosition( i );
            }
            float offsetScrollX = Math.abs( scrollOffset ) / ( itemSize + itemGap );
            // Only when scaleItems is set, later items are added at child index 0, so they are
            // drawn beneath earlier ones.
            if( i > (int)offsetScrollX && scaleItems ){
                addView( view, 0 );
            }else{
                addView( view );
            }
            measureChildWithMargins( view, 0, 0 );
            // Only the first item is pulled left by the leftover scroll; each later one starts one
            // step after the previous.
            if( !layingViewsStarted ){
                startPoint -= offset;
                layingViewsStarted = true;
            }
            // items beyond the visible stack are shifted along with the running animation
            if( visibleCount != -1 && startPoint > ( visibleCount - 1 ) * ( itemSize + itemGap ) ){
                startPoint += itemSize + itemGap - ( animationFraction * 2 - 1 ) * ( itemSize + itemGap );
            }
            int left = (int)startPoint;
            int top = getPaddingTop();
            int right = left + getItemWidth( view );
            int bottom = top + getItemHeight( view );
            int centerPoint = ( right + left ) / 2;
            int showCenter = itemSize / 2;
            // When scaleItems is set, items shrink with distance from the centre of the first
            // slot; e.g. showCenter 150 and an item centred at 300 give a scale of 1 − 1·0.4 =
            // 0.6.
            float distance = ( centerPoint <= showCenter ) ? showCenter - centerPoint : centerPoint - showCenter;
            float scaleValue = 1 - ( distance / ( showCenter * 1 ) ) * 0.39999998f;
            if( scaleItems ){
                view.setScaleX( scaleValue );
                view.setScaleY( scaleValue );
            }
            if( visibleCount != -1 ){
                float alpha;
                // Items sliding off the left fade linearly (left -132 with step 264 gives 0.5).
                // Inside visibleCount steps the alpha is the number of steps remaining (at 528 of
                // 792 it is 1, and nearer items get more than 1). Beyond that it is 0.
                if( left < 0 ){
                    alpha = 1 - ( Math.abs( left ) / ( itemSize + itemGap ) );
                }else{
                    if( left < visibleCount * ( itemSize + itemGap ) ){
                        float threshold = ( visibleCount * ( itemSize + itemGap ) - left ) / ( itemSize + itemGap );
                        alpha = threshold;
                    }else{
                        alpha = 0;
                    }
                }
                view.setAlpha( alpha );
            }
            // Left is clamped to 0 but right is not, so an item partly off the left edge is laid
            // out narrower.
            layoutDecoratedWithMargins( view, left < 0 ? 0 : left, top, right, bottom );
            startPoint += itemSize + itemGap;
            // Stop once the next start passes the right padding, recording the last item placed.
            if( startPoint > getWidth() - getPaddingRight() ){
                lastPosition = i;
                break;
            }
        }

        return dx;
    }

    /**
     * 0 until an item has been measured or when there are no items; otherwise the rest offset of
     * the last position, e.g. 5 items with step 264 give 1056.
     */
    private float getMaxScrollOffset() {
        if( itemSize == 0 || getItemCount() == 0 )
            return 0;
        return ( itemSize + itemGap ) * ( getItemCount() - 1 );
    }

    /**
     * Signed number of pixels scrollOffset must move for the position to be at rest.
     */
    private float getDistanceTo( int position ) {
        return position * ( itemSize + itemGap ) - Math.abs( scrollOffset );
    }

    /**
     * Views still in scrap after the pass were not re-added, so they are removed and recycled.
     */
    private void recycleScrap( RecyclerView.Recycler recycler ) {
        List<RecyclerView.ViewHolder> scrapList = recycler.getScrapList();
        for( int i = 0; i < scrapList.size(); i++ ){
            RecyclerView.ViewHolder holder = scrapList.get( i );
            removeAndRecycleView( holder.itemView, recycler );
        }
    }

    private void animateToPosition( int position, final OnSettleListener listener ) {
        cancelAnimation();
        float distanceToPosition = getDistanceTo( position );
        float cubX = Math.abs( distanceToPosition );
        float maxDuration = 1000;
        float minDuration = maxDuration * 9 / 10;
        float ratio = cubX / ( itemSize + itemGap );
        // Duration grows with distance in steps. Moving forward more than one step takes 1000 ms
        // per step, so two steps take 2000 ms. Otherwise it takes 100 ms plus 900 ms per step, so
        // one step takes 1000 ms and half a step 550 ms. Backward distances are negative and
        // always use the second formula.
        long duration = (long)( distanceToPosition > ( itemSize + itemGap ) ? maxDuration * ratio : 100 + minDuration * ratio );
        scrollAnimator = ValueAnimator.ofFloat( 0, distanceToPosition );
        scrollAnimator.setDuration( duration );
        scrollAnimator.setInterpolator( new DecelerateInterpolator() );
        final float startOffset = scrollOffset;
        scrollAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate( ValueAnimator animation ) {
                float dx = (float)animation.getAnimatedValue();
                // Each frame sets the offset from the fixed start rather than adding to it, so
                // error does not build up; requestLayout then triggers another layout pass.
                scrollOffset = (long)( startOffset + dx );
                animationFraction = animation.getAnimatedFraction();
                requestLayout();
            }
        } );

        scrollAnimator.addListener( new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd( Animator animation ) {
                // ValueAnimator also calls onAnimationEnd after cancel, so the listener runs when
                // a drag or a new animation interrupts this one too.
                super.onAnimationEnd( animation );
                if( listener != null ){
                    listener.onSettled();
                }
            }
        } );
        scrollAnimator.start();
    }

    public void cancelAnimation() {
        if( scrollAnimator != null && ( scrollAnimator.isStarted() || scrollAnimator.isRunning() ) ){
            scrollAnimator.cancel();
        }
    }

    public int getNearestPosition() {
        // Returns -1 until a layout pass has measured the item size.
        if( itemSpacing == -1 || anchorPosition == -1 )
            return -1;
        int centerPosition = (int)( Math.abs( scrollOffset ) / ( itemSize + itemGap ) );
        float mod = (int)( Math.abs( scrollOffset ) % ( itemSize + itemGap ) );
         // Rounds to the nearest position without going past the last; e.g. step 264 and offset
         // 400 give 1 with 136 left over, which is at least 132, so the result is 2.
         if( mod >= ( itemSize + itemGap ) / 2f && ( ( centerPosition + 1 ) <= getItemCount() - 1 ) )
            centerPosition++;
        return centerPosition;
    }

    @Override
    public boolean canScrollHorizontally() {

        return true;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams( RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT );
    }

    public int getItemWidth( View firstView ) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)firstView.getLayoutParams();
        int leftMargin = layoutParams.leftMargin;
        int rightMargin = layoutParams.rightMargin;
        return getDecoratedMeasuredWidth( firstView ) + leftMargin + rightMargin;
    }

    public int getItemHeight( View firstView ) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)firstView.getLayoutParams();
        int topMargin = layoutParams.topMargin;
        int bottomMargin = layoutParams.bottomMargin;
        return getDecoratedMeasuredHeight( firstView ) + topMargin + bottomMargin;
    }

    public void setVisibleCount( int visibleCount ) {
        this.visibleCount = visibleCount;
    }

    public interface OnSettleListener
    {
        void onSettled();
    }

    public void smoothScrollToItem( int targetPosition, OnSettleListener listener ) {
        if( targetPosition > -1 && targetPosition < getItemCount() )
            animateToPosition( targetPosition, listener );
    }

    @Override
    public void onLayoutChildren( RecyclerView.Recycler recycler, RecyclerView.State state ) {
        // With no items, recycle every view and leave the scroll state untouched.
        if( state.getItemCount() == 0 ){
            removeAndRecycleAllViews( recycler );
            return;
        }
        // Forces the anchor view to be measured again, in case the item size has changed.
        itemSpacing = -1;
        detachAndScrapAttachedViews( recycler );
        fillAndRecycle( recycler, state, 0 );
    }

    @Override
    public void onScrollStateChanged( int state ) {
        super.onScrollStateChanged( state );
        switch( state ){
            case RecyclerView.SCROLL_STATE_IDLE:
                // Idle after a drag or fling: settle on the nearest position.
                if( snapToItem )
                    smoothScrollToItem( getNearestPosition(), null );
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
               // A new drag stops any running snap or auto-scroll animation.
               cancelAnimation();
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:

                break;
        }

    }

    @Override
    public int scrollHorizontallyBy( int dx, RecyclerView.Recycler recycler, RecyclerView.State state ) {
        // With nothing laid out there is nothing to scroll.
        if( dx == 0 || getChildCount() == 0 ){
            return 0;
        }
        float asx = Math.abs( dx / 1.0f );
        if( asx < 0.00000001f ){
            return 0;
        }
        // The offset moves first; layoutItems then clamps it at the ends and decides how much was
        // consumed.
        scrollOffset += dx;
        return fillAndRecycle( recycler, state, dx );
    }
}
