/*
 * Shows a grid of mood tiles, each with a looping Lottie animation and a caption, and reports
 * which mood was tapped. onCreateViewHolder inflates a tile and forces it to a 178 by 178 size,
 * and MoodHolder resizes the animation and styles the caption. onBindViewHolder reads the name and
 * type id at the same index from the two EmotionConstants arrays, and bind maps that id to an
 * animation file and image folder, then starts playback. A tap builds a MoodInfo from the holder's
 * current position and passes it to the listener. releaseHolders cancels the animations of
 * attached tiles and clears the listener, after which taps do nothing.
 */
package com.elnenor.socialitylib.discovery.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.EmotionConstants;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.discovery.MoodAESource;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;
import com.airbnb.lottie.LottieAnimationView;

public class MoodAdapter extends RecyclerView.Adapter<MoodAdapter.MoodHolder> {
    private final Context context;
    /**
     * Set by setOnItemClickListener and cleared by releaseHolders; while it is null, taps on a
     * tile are ignored.
     */
    private MoodItemClickListener listener;

    public MoodAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull MoodHolder holder, int position) {
        // One position indexes both moodNames and typeIds, so the two arrays must list their
        // entries in matching order. Each rebind restarts the animation with the assets for the
        // new id.
        holder.bind(EmotionConstants.moodNames[position], EmotionConstants.typeIds[position]);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    MoodInfo moodInfo = new MoodInfo();
                    // The index is read when the tap happens rather than when the row was bound,
                    // so the reported mood follows the row if items have moved since binding.
                    moodInfo.mood_id = EmotionConstants.typeIds[holder.getAdapterPosition()];
                    moodInfo.mood_name = EmotionConstants.moodNames[holder.getAdapterPosition()];
                    listener.onItemClick(v, moodInfo);
                }
            }
        });
    }

    @NonNull
    @Override
    public MoodHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceIds.item_mood, parent, false);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        // Both sides go through ViewUtils.toPixel with the same value, so every tile is square
        // whatever size the inflated layout declares.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewUtils.toPixel(178), ViewUtils.toPixel(178)));
        return new MoodHolder(view);
    }


    /**
     * Only views currently attached to rv are visited, through getChildCount and getChildAt;
     * holders that are not MoodHolder are skipped.
     */
    public void releaseHolders(RecyclerView rv) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(rv.getChildAt(i));
            if (holder instanceof MoodHolder) {
                ((MoodHolder) holder).stopAnimation();
            }
        }
        listener = null;
    }

    @Override
    public int getItemCount() {
        // The count is fixed, so positions 0 to 8 are looked up in EmotionConstants.moodNames and
        // typeIds.
        return 9;
    }

    /**
     * Holds one tile: the whole item view as the tap target, the Lottie view and the caption.
     */
    public class MoodHolder extends RecyclerView.ViewHolder {
        private LottieAnimationView animationView;
        View container;
        TextView titleView;

        public MoodHolder(View itemView) {
            super(itemView);
            this.container = itemView;
            animationView = itemView.findViewById(IdRes2.lav_mood);
            // The cast requires lav_mood to sit directly inside a LinearLayout in item_mood. The
            // animation is set to 144 by 144, inside the 178 by 178 tile.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) animationView.getLayoutParams();
            layoutParams.width = ViewUtils.toPixel(144);
            layoutParams.height = ViewUtils.toPixel(144);
            animationView.setLayoutParams(layoutParams);
            titleView = itemView.findViewById(IdRes2.tv_mood_name);
            titleView.setTextColor(0xff999999);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            titleView.setLayoutParams(params);
        }

        /**
         * Maps a mood type id to an animation JSON and the folder holding its images. Ids 10001 to
         * 10009 each have a pair; any other id leaves both fields at the default values of a new
         * MoodAESource.
         */
        private MoodAESource buildSource(int type) {
            MoodAESource source = new MoodAESource();
            switch (type) {
                case 10001:
                    source.assetName = "mood/small/a1kaixin.json";
                    source.imageAssetsFolder = "mood/small/imagesa1";
                    break;
                case 10002:
                    source.assetName = "mood/small/a2diluo.json";
                    source.imageAssetsFolder = "mood/small/imagesa2";
                    break;
                case 10003:
                    source.assetName = "mood/small/a3xinfen.json";
                    source.imageAssetsFolder = "mood/small/imagesa3";
                    break;
                case 10004:
                    source.assetName = "mood/small/a4manzu.json";
                    source.imageAssetsFolder = "mood/small/imagesa4";
                    break;
                case 10005:
                    source.assetName = "mood/small/a5gudan.json";
                    source.imageAssetsFolder = "mood/small/imagesa5";
                    break;
                case 10006:
                    source.assetName = "mood/small/a6pingjing.json";
                    source.imageAssetsFolder = "mood/small/imagesa6";
                    break;
                case 10007:
                    source.assetName = "mood/small/a7ganga.json";
                    source.imageAssetsFolder = "mood/small/imagesa7";
                    break;
                case 10008:
                    source.assetName = "mood/small/a8jiaolv.json";
                    source.imageAssetsFolder = "mood/small/imagesa8";
                    break;
                case 10009:
                    source.assetName = "mood/small/a9zhaukuang.json";
                    source.imageAssetsFolder = "mood/small/imagesa9";
                    break;
                default:
                    break;
            }
            return source;
        }

        /**
         * Stops the infinite loop started by bind. The null check means a tile whose layout lacks
         * the animation view does not fail here.
         */
        public void stopAnimation() {
            if (animationView != null) {
                animationView.cancelAnimation();
            }
        }


        /**
         * The animation file and its image folder are both set before playAnimation, with an
         * infinite repeat count, so the tile loops until stopAnimation cancels it. For example, id
         * 10003 loads mood/small/a3xinfen.json with images from mood/small/imagesa3.
         */
        public void bind(String moodName, int mood_id) {
            titleView.setText(moodName);
            MoodAESource assets = buildSource(mood_id);
            animationView.setAnimation(assets.assetName);
            animationView.setImageAssetsFolder(assets.imageAssetsFolder);
            animationView.setRepeatCount(ValueAnimator.INFINITE);
            animationView.playAnimation();
        }
    }

    public void setOnItemClickListener(MoodItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped tile view and a MoodInfo filled with that mood's id and name.
     */
    public interface MoodItemClickListener {
        void onItemClick(View v, MoodInfo info);
    }
}
