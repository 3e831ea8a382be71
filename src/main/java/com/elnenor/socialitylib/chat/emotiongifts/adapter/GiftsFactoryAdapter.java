/*
 * Shows gifts in rows of three, with a price, title, scene and a cover image loaded by Glide, and
 * highlights one selected position. The selected cover runs an endless shrink-and-grow AnimatorSet
 * stored in animatorSetMap by position. setSelectedPosition cancels and clears that map, restyles
 * visible holders and rebinds the others. attachRecyclerView must be called before binding or
 * selecting, because both look up holders through mRecyclerView. Click and long click go to
 * OnEmotionItemClickListener, and every successful cover load notifies GiftPromptListener.
 */
package com.elnenor.socialitylib.chat.emotiongifts.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.chatmodel.IMChatGiftsModel;
import com.elnenor.socialitylib.chat.listener.OnEmotionItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GiftsFactoryAdapter extends RecyclerView.Adapter<GiftsFactoryAdapter.GiftViewHolder> {

    private Context context;
    private ArrayList<IMChatGiftsModel.GiftDetail> gifts;
    private LayoutInflater inflater;
    private OnEmotionItemClickListener onEmotionClickListener;
    /**
     * Index of the highlighted gift, compared with bind positions; a value outside 0..size-1
     * highlights nothing.
     */
    private int selectedPosition;
    private ScaleAnimation selectAnimation;
    private ScaleAnimation pulseAnimation;
    /**
     * Every insert here comes right after a clear and targets selectedPosition, so the map holds
     * at most one pulse.
     */
    private Map<Integer, AnimatorSet> animatorSetMap = new HashMap<>();
    private RecyclerView mRecyclerView;
    private GiftPromptListener giftPromptListener;

    /**
     * Called after a gift cover finishes loading, with the cover view and that item's position.
     */
    public interface GiftPromptListener {
        void onGiftLongClickPrompt(View view, int position);
    }

    public GiftsFactoryAdapter(Context context, ArrayList<IMChatGiftsModel.GiftDetail> gifts, int selectedPosition) {
        this.context = context;
        this.gifts = gifts;
        this.selectedPosition = selectedPosition;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Builds a pulse that scales the view's X and Y from 1.0 to 0.7 and back, 800 ms each way,
     * repeating forever after a 300 ms delay. An existing entry is returned as is, even if it was
     * built for another view.
     */
    private AnimatorSet getOrCreateAnimatorSet(int position, View view) {
        if (!animatorSetMap.containsKey(position)) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.7f);
            scaleXAnimator.setDuration(800);
            scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.REVERSE);

            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.7f);
            scaleYAnimator.setDuration(800);
            scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.REVERSE);

            animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
            animatorSet.setStartDelay(300);
            animatorSetMap.put(position, animatorSet);
            return animatorSet;
        } else {
            return animatorSetMap.get(position);
        }
    }

    private AnimatorSet findAnimatorSet(int position) {
        if (animatorSetMap.containsKey(position)) {
            return animatorSetMap.get(position);
        }
        return null;
    }

    /**
     * Lazily builds one shared effect that shrinks the view to 90% around its center over 250 ms
     * and then reverses once, 500 ms in total.
     */
    private ScaleAnimation getSelectAnimation() {
        if (selectAnimation == null) {
            selectAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            selectAnimation.setDuration(250);
            selectAnimation.setRepeatCount(1);
            selectAnimation.setRepeatMode(ScaleAnimation.REVERSE);
        }
        return selectAnimation;
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull GiftViewHolder viewHolder, int position) {
        // The first three positions form the top row and get a 10dp top margin; the rest get 4dp.
        if (position < 3) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.container.getLayoutParams();
            layoutParams.topMargin = ViewUtils.dpToPx(context, 10f);
            layoutParams.bottomMargin = 0;
            viewHolder.container.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.container.getLayoutParams();
            layoutParams.topMargin = ViewUtils.dpToPx(context, 4f);
            layoutParams.bottomMargin = 0;
            // count is the size of the last row. For example, 8 gifts give 2, so positions 6 and 7
            // get a 10dp bottom margin; 9 gifts give 0, which is treated as a full row, so
            // positions 6 to 8 get it.
            int count = getItemCount() % 3;
            if (position >= getItemCount() - (count == 0 ? 3 : count)) {
                layoutParams.bottomMargin = ViewUtils.dpToPx(context, 10f);
            }
            viewHolder.container.setLayoutParams(layoutParams);
        }

        // Binding the selected position cancels every pulse and starts a new one on this holder's
        // cover, since a stored set may point at a view from an earlier holder.
        if (position == selectedPosition) {
            viewHolder.container.setSelected(true);
            viewHolder.container.clearAnimation();
            viewHolder.cover.setScaleY(1.0f);
            viewHolder.cover.setScaleX(1.0f);
            for (AnimatorSet animatorSet : animatorSetMap.values()) {
                animatorSet.cancel();
            }
            animatorSetMap.clear();
            AnimatorSet selectedAnimatorSet = getOrCreateAnimatorSet(position, viewHolder.cover);
            selectedAnimatorSet.start();
        } else {
            viewHolder.container.setSelected(false);
            viewHolder.container.clearAnimation();
            viewHolder.cover.setScaleY(1.0f);
            viewHolder.cover.setScaleX(1.0f);
            // If the selected holder is no longer laid out and this item is more than three
            // positions away from it, the selected pulse is cancelled and removed so it does not
            // keep running unseen.
            GiftViewHolder currentViewHolder = (GiftViewHolder) mRecyclerView.findViewHolderForLayoutPosition(selectedPosition);
            if (currentViewHolder == null) {
                if (Math.abs(position - selectedPosition) > 3) {
                    AnimatorSet currentAnimatorSet = findAnimatorSet(selectedPosition);
                    if (currentAnimatorSet != null) {
                        animatorSetMap.remove(selectedPosition);
                        currentAnimatorSet.cancel();
                    }
                }
            }
        }
        IMChatGiftsModel.GiftDetail giftDetail = gifts.get(position);
        String price = giftDetail.price;
        String title = giftDetail.title;
        String scene = giftDetail.scene;
        String cover_img_url = giftDetail.cover_img_url;
        // The price is shown with a fixed unit suffix appended.
        viewHolder.priceView.setText(price + "花蕾");
        viewHolder.titleView.setText(title);
        viewHolder.sceneView.setText(scene);
        // When the URL is null, the pending Glide request and the old image are cleared so a
        // recycled holder does not keep showing the previous gift's cover.
        if (cover_img_url != null) {
            Glide.with(context)
                    .asBitmap()
                    .load(cover_img_url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure as usual; the progress
                            // bar stays visible.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Hides the spinner once the bitmap arrives; returning false below
                            // still lets Glide place the bitmap into the cover.
                            viewHolder.progress.setVisibility(View.GONE);
                            if (giftPromptListener != null) {
                                giftPromptListener.onGiftLongClickPrompt(viewHolder.cover, position);
                            }
                            return false;
                        }
                    })
                    .into(viewHolder.cover);
        } else {
            Glide.with(context).clear(viewHolder.cover);
            viewHolder.cover.setImageDrawable(null);
        }

        if (onEmotionClickListener != null) {
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the bind-time value captured here, so it can be stale if items
                    // move without a rebind.
                    onEmotionClickListener.onItemChildClick(GiftsFactoryAdapter.this, v, position);
                }
            });
        }

        if (onEmotionClickListener != null) {
            viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onEmotionClickListener.onItemChildLongClick(GiftsFactoryAdapter.this, v, position);
                    // Returning false leaves the long press unconsumed, so the click listener can
                    // still fire when the finger lifts.
                    return false;
                }
            });
        }
    }

    @NonNull
    @Override
    public GiftViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(ResourceIds.item_gift, viewGroup, false);
        return new GiftViewHolder(view);
    }

    //释放动画
    public void releaseAnimations() {
        if (selectAnimation != null) {
            selectAnimation.cancel();
            selectAnimation.reset();
            selectAnimation = null;
        }

        if (pulseAnimation != null) {
            pulseAnimation.cancel();
            pulseAnimation.reset();
            pulseAnimation = null;
        }
        for (int i = 0; i < animatorSetMap.size(); i++) {
            for (AnimatorSet animatorSet : animatorSetMap.values()) {
                if (animatorSet != null) {
                    animatorSet.cancel();
                }
            }
        }
    }

    class GiftViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView cover;
        TextView titleView;
        TextView priceView;
        TextView sceneView;
        ProgressBar progress;

        public GiftViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) (itemView.findViewById(IdRes2.ll_gift));
            cover = (ImageView) (itemView.findViewById(IdRes2.iv_gift_cover));
            progress = (ProgressBar) (itemView.findViewById(IdRes2.pb_gift_loading));
            titleView = (TextView) itemView.findViewById(IdRes2.tv_gift_title);
            sceneView = (TextView) itemView.findViewById(IdRes2.tv_gift_scene);
            priceView = (TextView) itemView.findViewById(IdRes2.tv_gift_price);
        }
    }

    /**
     * Cancels and forgets all pulses, then walks every position. Each visible holder is reset to
     * normal scale, and the new selection gets the press effect and a fresh pulse. Positions
     * without a laid-out holder are marked changed so onBindViewHolder applies the new state when
     * they appear.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        for (AnimatorSet animatorSet : animatorSetMap.values()) {
            animatorSet.cancel();
        }
        animatorSetMap.clear();
        for (int i = 0; i < gifts.size(); i++) {
            GiftViewHolder viewHolder = (GiftViewHolder) mRecyclerView.findViewHolderForLayoutPosition(i);
            if (viewHolder != null) {
                viewHolder.cover.clearAnimation();
                viewHolder.cover.setScaleX(1.0f);
                viewHolder.cover.setScaleY(1.0f);
                if (i == selectedPosition) {
                    viewHolder.container.setSelected(true);
                    viewHolder.container.startAnimation(getSelectAnimation());
                    AnimatorSet animatorSet = getOrCreateAnimatorSet(i, viewHolder.cover);
                    animatorSet.start();
                } else {
                    viewHolder.container.setSelected(false);
                    viewHolder.container.clearAnimation();
                    AnimatorSet animatorSet = findAnimatorSet(i);
                    if (animatorSet != null) {
                        animatorSetMap.remove(i);
                        animatorSet.cancel();
                        viewHolder.cover.setScaleX(1.0f);
                        viewHolder.cover.setScaleY(1.0f);
                    }
                }
            } else {
                notifyItemChanged(i);
            }
        }
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
    }

    public void setOnEmotionClickItemListener(OnEmotionItemClickListener onEmotionClickListener) {
        this.onEmotionClickListener = onEmotionClickListener;
    }

    /**
     * Sets the listener that each successful cover load calls in onBindViewHolder.
     */
    public void setmOnGiftLongClickPromptListener(GiftPromptListener giftPromptListener) {
        this.giftPromptListener = giftPromptListener;
    }

}
