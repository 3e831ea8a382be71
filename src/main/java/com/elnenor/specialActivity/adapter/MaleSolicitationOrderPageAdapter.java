/*
 * Binds article entries into rows of a RecyclerView in one of two layouts: a full-width single
 * column or a compact two-column grid, chosen by the fullWidth flag that bindItem reads on every
 * bind. Each bind rewrites sizes, margins, text sizes, icons and visibilities, so a recycled
 * ActivityItemView carries nothing over from its last row or mode. Clicks are forwarded to an
 * ItemActionListener with the row's bind-time position and holder. The listener can then call
 * playLikeAnimation, resetLikeAnimation or setLikeCount on that row's ActivityItemView to change
 * like state without a rebind. The like-animation frame lists are built lazily on the first
 * playLikeAnimation call.
 */
package com.elnenor.specialActivity.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.AnimationDialog;
import cn.garmevio.tianutils.AnimationView;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21.R;
import com.elnenor.setting.adapter.BaseRecyclerAdapter;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.specialActivity.page.MaleSolicitationOrderPage2;
import com.elnenor.specialActivity.weight.ActivityItemView;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.DimenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are ActivityItemView instances supplied by createItemView, and bindItem relies on that when
 * it casts holder.itemView.
 */
public class MaleSolicitationOrderPageAdapter extends BaseRecyclerAdapter<SpecialDetailBean.DataBean.ResultBean.ArticleListBean, BaseRecyclerAdapter.BaseViewHolder> {


    /**
     * Used for image loading, string and color lookups, and the TagMgr tip flags.
     */
    private final Context context;
    /**
     * May be null; every click handler checks it before forwarding.
     */
    private ItemActionListener listener;

    /**
     * Frames played in full-width mode. Null until initFrames first runs.
     */
    private ArrayList<AnimationDialog.AnimFrameData> likeFrames;
    /**
     * Frames played in compact mode. Null until initFrames first runs.
     */
    private ArrayList<AnimationDialog.AnimFrameData> smallLikeFrames;
    private boolean pendingRefresh = false;
    /**
     * Read at bind and animation time, so changing it affects only rows bound or animated
     * afterwards.
     */
    private boolean fullWidth = false;

    public MaleSolicitationOrderPageAdapter(Context context, List<SpecialDetailBean.DataBean.ResultBean.ArticleListBean> list,
                                            ItemActionListener listener) {
        super(list);
        this.listener = listener;
        this.context = context;
    }

    HashMap<Integer, Integer> valueMap = new HashMap<>();

    /**
     * Each call writes the whole layout state for the row, and both mode branches set the same set
     * of properties with different values. A row that switches mode is therefore laid out fully
     * for its new mode.
     */
    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder holder, SpecialDetailBean.DataBean.ResultBean.ArticleListBean bean, int position) {
        // The factors of 1f make the division floating point. For example, a 600 x 900 cover gives
        // 900f / 600f = 1.5, so the image keeps its aspect ratio at whatever width is chosen
        // below.
        float ratio = bean.getCoverImgHeight() * 1f / bean.getCoverImgWidth() * 1f;
        ActivityItemView itemView = (ActivityItemView) holder.itemView;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemView.getIv_pic().getLayoutParams();
        if (fullWidth) {
            params.width = ShareData.getScreenW();
            // The image spans the screen width and the height follows the ratio, truncated to an
            // int. A 1080-wide screen and ratio 1.5 give 1620.
            params.height = (int) (params.width * ratio);
            itemView.getTv_Time().setVisibility(View.VISIBLE);
            itemView.getIv_share().setVisibility(View.VISIBLE);
            itemView.getIv_pic().setLayoutParams(params);
            itemView.getIv_pic().requestLayout();
            // The computed width and height are passed to the loader, because the view has not
            // been measured with the new params yet.
            holder.loadImage(context, itemView.getIv_pic(), params.width, params.height, bean.getCoverImgUrl());

            RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) itemView.getRl_Head().getLayoutParams();
            headParams.bottomMargin = 0;
            itemView.getRl_Head().setLayoutParams(headParams);

            LinearLayout.LayoutParams params_Name = (LinearLayout.LayoutParams) itemView.getTv_Name().getLayoutParams();
            params_Name.width = DimenUtils.scaleWidth(640);
            itemView.getTv_Name().setLayoutParams(params_Name);

            RelativeLayout.LayoutParams params_share_and_like = (RelativeLayout.LayoutParams) itemView.getRl_goodAndshare().getLayoutParams();
            params_share_and_like.leftMargin = DimenUtils.scaleWidth(20);
            itemView.getRl_goodAndshare().setLayoutParams(params_share_and_like);
            RelativeLayout.LayoutParams params_count = (RelativeLayout.LayoutParams) itemView.getTv_good_count().getLayoutParams();
            ((ActivityItemView) holder.itemView).getTv_good_count().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            params_count.leftMargin = DimenUtils.scaleWidth(110);
            params_count.topMargin = DimenUtils.scaleWidth(12);
            itemView.getTv_good_count().setLayoutParams(params_count);
            itemView.getTv_Name().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            LinearLayout.LayoutParams params_avatar = (LinearLayout.LayoutParams) itemView.getIv_Avatar().getLayoutParams();
            params_avatar.width = DimenUtils.scaleWidth(105);
            params_avatar.height = DimenUtils.scaleHeight(105);
            itemView.getIv_Avatar().setLayoutParams(params_avatar);
            RelativeLayout.LayoutParams params_avatarl = (RelativeLayout.LayoutParams) itemView.getLl_avatarAndName().getLayoutParams();
            params_avatarl.leftMargin = DimenUtils.scaleWidth(40);
            itemView.getLl_avatarAndName().setLayoutParams(params_avatarl);
            RelativeLayout.LayoutParams params_pk = (RelativeLayout.LayoutParams) itemView.getLl_PkAndDelete().getLayoutParams();
            params_pk.rightMargin = DimenUtils.scaleWidth(40);
            itemView.getLl_PkAndDelete().setLayoutParams(params_pk);
            RelativeLayout.LayoutParams params_rl_bottom = (RelativeLayout.LayoutParams) itemView.getRl_bottom().getLayoutParams();
            params_rl_bottom.height = DimenUtils.scaleHeight(168);
            itemView.getRl_bottom().setLayoutParams(params_rl_bottom);
            LinearLayout.LayoutParams params_name = (LinearLayout.LayoutParams) itemView.getTv_Name().getLayoutParams();
            params_name.leftMargin = DimenUtils.scaleWidth(26);
            itemView.getTv_Name().setLayoutParams(params_name);
        } else {
            // Two columns share the screen after three gaps of scaleWidth(40). If that gap were 40
            // on a 1080-wide screen, each column would be (1080 - 120) / 2 = 480.
            int width = (ShareData.getScreenW() - 3 * DimenUtils.scaleWidth(40)) / 2;
            // The int division by 2 runs before the float multiply. An odd remainder such as 961 /
            // 2 becomes 480, and with ratio 1.5 the height is 720.
            int height = (int) ((ShareData.getScreenW() - 3 * DimenUtils.scaleWidth(40)) / 2 * ratio);
            params.width = width;
            params.height = height;
            itemView.getIv_pic().setLayoutParams(params);
            itemView.getIv_pic().requestLayout();
            holder.loadImage(context, itemView.getIv_pic(), params.width, params.height, bean.getCoverImgUrl());
            itemView.getTv_Time().setVisibility(View.GONE);
            itemView.getIv_share().setVisibility(View.GONE);
            RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) itemView.getRl_Head().getLayoutParams();
            headParams.bottomMargin = -DimenUtils.scaleHeight(50);
            itemView.getRl_Head().setLayoutParams(headParams);
            LinearLayout.LayoutParams params_Name = (LinearLayout.LayoutParams) itemView.getTv_Name().getLayoutParams();
            params_Name.width = DimenUtils.scaleWidth(340);
            itemView.getTv_Name().setLayoutParams(params_Name);

            RelativeLayout.LayoutParams params_share_and_like = (RelativeLayout.LayoutParams) itemView.getRl_goodAndshare().getLayoutParams();
            params_share_and_like.leftMargin = DimenUtils.scaleWidth(0);
            itemView.getRl_goodAndshare().setLayoutParams(params_share_and_like);
            RelativeLayout.LayoutParams params_count = (RelativeLayout.LayoutParams) itemView.getTv_good_count().getLayoutParams();
            params_count.leftMargin = DimenUtils.scaleWidth(84);
            params_count.topMargin = DimenUtils.scaleHeight(9);
            itemView.getTv_good_count().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            itemView.getTv_good_count().setLayoutParams(params_count);
            itemView.getTv_Name().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            LinearLayout.LayoutParams params_avatar = (LinearLayout.LayoutParams) itemView.getIv_Avatar().getLayoutParams();
            params_avatar.width = DimenUtils.scaleWidth(88);
            params_avatar.height = DimenUtils.scaleHeight(88);
            itemView.getIv_Avatar().setLayoutParams(params_avatar);
            RelativeLayout.LayoutParams params_avatarl = (RelativeLayout.LayoutParams) itemView.getLl_avatarAndName().getLayoutParams();
            params_avatarl.leftMargin = DimenUtils.scaleWidth(12);
            itemView.getLl_avatarAndName().setLayoutParams(params_avatarl);
            RelativeLayout.LayoutParams params_pk = (RelativeLayout.LayoutParams) itemView.getLl_PkAndDelete().getLayoutParams();
            params_pk.rightMargin = DimenUtils.scaleWidth(16);
            itemView.getLl_PkAndDelete().setLayoutParams(params_pk);
            RelativeLayout.LayoutParams params_rl_bottom = (RelativeLayout.LayoutParams) itemView.getRl_bottom().getLayoutParams();
            params_rl_bottom.height = DimenUtils.scaleHeight(160);
            itemView.getRl_bottom().setLayoutParams(params_rl_bottom);
            LinearLayout.LayoutParams params_name = (LinearLayout.LayoutParams) itemView.getTv_Name().getLayoutParams();
            params_name.leftMargin = DimenUtils.scaleWidth(12);
            itemView.getTv_Name().setLayoutParams(params_name);
        }

        // Full-width rows load the avatar directly. Compact rows load it at the 88 x 88
        // size set above.
        if (fullWidth) {
            holder.loadCroppedImage(context, itemView.getIv_Avatar(), bean.getUserInfo().getAvatar());
        } else {
            holder.loadImage(context, itemView.getIv_Avatar(), DimenUtils.scaleWidth(88), DimenUtils.scaleHeight(88), bean.getUserInfo().getAvatar());
        }
        // The time text is bound in both modes, even though compact mode hides its view.
        holder.bindText(itemView.getTv_Name(), bean.getUserInfo().getNickname());
        holder.bindText(itemView.getTv_Time(), bean.getAddTime());
        // The like tip appears only on the first row in full-width mode, and only while the
        // "goodtips" tag is still "0". The share tip also requires pageType 3. This block first
        // hides both tips, so a recycled row does not keep them.
        itemView.getTipGood_Rl().setVisibility(View.GONE);
        itemView.getTipShare_Rl().setVisibility(View.GONE);
        if (position == 0 && fullWidth) {
            // A tag that was never stored reads as the default "0", so the tip shows until
            // something stores another value under that key.
            if (TagMgr.GetTagValue(context, "goodtips", "0").equals("0")) {
                itemView.getTipGood_Rl().setVisibility(View.VISIBLE);
            }
            if (TagMgr.GetTagValue(context, "sharetips", "0").equals("0")) {
                if (MaleSolicitationOrderPage2.layoutMode == 3) {
                    itemView.getTipShare_Rl().setVisibility(View.VISIBLE);
                }
            }
        }

        // 点赞状态
        itemView.getIv_good().setVisibility(View.VISIBLE);
        itemView.getAv_good().setVisibility(View.GONE);
        // Only the value 1 counts as liked. Any other value shows the unliked icon for the current
        // mode.
        if (bean.getActions().getIsLike() == 1) {
            if (fullWidth) {
                itemView.getIv_good().setImageResource(R.drawable.ic_has_good);
            } else {
                itemView.getIv_good().setImageResource(R.drawable.ic_has_good_samll);
            }
        } else {
            if (fullWidth) {
                itemView.getIv_good().setImageResource(R.drawable.ic_no_good);
            } else {
                itemView.getIv_good().setImageResource(R.drawable.ic_no_good_small);
            }
        }
        // For a deletable row, tv_delete shows the delete label in the highlight color and Tv_Pk
        // is hidden, in either mode.
        if (bean.getActions().getIsDel() == 1) {
            itemView.getTv_delete().setVisibility(View.VISIBLE);
            itemView.getTv_delete().setText(context.getString(R.string.lineChallenge_delete));
            itemView.getTv_delete().setTextColor(context.getResources().getColor(R.color.page_malesolicitation_ff3c00));
            itemView.getTv_Pk().setVisibility(View.GONE);
        } else {
            // In full-width mode the separate Tv_Pk view is the visible control. tv_delete still
            // gets the pk text and grey color but stays hidden.
            if (fullWidth) {
                itemView.getTv_delete().setVisibility(View.GONE);
                itemView.getTv_Pk().setVisibility(View.VISIBLE);
                itemView.getTv_delete().setVisibility(View.GONE);
                itemView.getTv_delete().setText(context.getString(R.string.lineChallenge_pk));
                itemView.getTv_delete().setTextColor(context.getResources().getColor(R.color.page_malesolicitation_808080));
                itemView.getTv_Pk().setVisibility(View.VISIBLE);
            } else {
                // In compact mode tv_delete itself shows the pk label and Tv_Pk is hidden. The
                // visible text therefore looks the same either way, but it sits in a different
                // view.
                itemView.getTv_delete().setVisibility(View.VISIBLE);
                itemView.getTv_delete().setText(context.getString(R.string.lineChallenge_pk));
                itemView.getTv_delete().setTextColor(context.getResources().getColor(R.color.page_malesolicitation_808080));
                itemView.getTv_Pk().setVisibility(View.GONE);
            }

        }
        // Listeners are replaced on every bind. Each one reports the position argument of this
        // bind, not a position looked up at click time.
        itemView.getTv_Pk().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPkClick(((ActivityItemView) holder.itemView).getTv_Pk(), position, holder);
                }
            }
        });


        // The whole row view is passed as the view argument here, not the clicked Ll_PkAndDelete
        // container.
        itemView.getLl_PkAndDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPkAndDeleteClick((ActivityItemView) holder.itemView, position, holder);
                }
            }
        });
        // The row view is passed as an extra argument so the listener can hand it to
        // playLikeAnimation, resetLikeAnimation or setLikeCount.
        itemView.getIv_good().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onGoodClick(((ActivityItemView) holder.itemView).getIv_good(), position, holder, itemView);
                }
            }
        });

        itemView.getIv_share().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onShareClick(((ActivityItemView) holder.itemView).getIv_share(), position, holder);
                }
            }
        });
        itemView.getIv_pic().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPicClick(((ActivityItemView) holder.itemView).getIv_pic(), position, holder);
                }
            }
        });

        // TextUtils.isEmpty treats null and "" alike, so a missing count, an empty count and "0"
        // all hide the label. Any other string is shown as it stands.
        if (TextUtils.isEmpty(bean.getStats().getLikeCount()) || bean.getStats().getLikeCount().equals("0")) {
            itemView.getTv_good_count().setVisibility(View.GONE);
        } else {
            itemView.getTv_good_count().setVisibility(View.VISIBLE);
            holder.bindText(((ActivityItemView) holder.itemView).getTv_good_count(), bean.getStats().getLikeCount());
        }
    }

    /**
     * Each list holds 30 frames and is built only once, then reused on every later play in either
     * mode.
     */
    private void initFrames() {
        if (likeFrames == null) {
            likeFrames = new ArrayList<>();
            int[] resArr = {R.mipmap._2x0000, R.mipmap._2x0001, R.mipmap._2x0002, R.mipmap._2x0003, R.mipmap._2x0004, R.mipmap._2x0005, R.mipmap._2x0006, R.mipmap._2x0007,
                    R.mipmap._2x0008, R.mipmap._2x0009, R.mipmap._2x0010, R.mipmap._2x0011, R.mipmap._2x0012, R.mipmap._2x0013, R.mipmap._2x0014, R.mipmap._2x0015,
                    R.mipmap._2x0016, R.mipmap._2x0017, R.mipmap._2x0018, R.mipmap._2x0019, R.mipmap._2x0020, R.mipmap._2x0021, R.mipmap._2x0022, R.mipmap._2x0023,
                    R.mipmap._2x0024, R.mipmap._2x0025, R.mipmap._2x0026, R.mipmap._2x0027, R.mipmap._2x0028, R.mipmap._2x0029};
            AnimationDialog.AnimFrameData frame;
            for (int i : resArr) {
                frame = new AnimationDialog.AnimFrameData(i, 0, false);
                likeFrames.add(frame);
            }
        }

        if (smallLikeFrames == null) {
            smallLikeFrames = new ArrayList<>();
            int[] resArr = {R.mipmap._2x00000, R.mipmap._2x00001, R.mipmap._2x00002, R.mipmap._2x00003, R.mipmap._2x00004, R.mipmap._2x00005, R.mipmap._2x00006, R.mipmap._2x00007,
                    R.mipmap._2x00008, R.mipmap._2x00009, R.mipmap._2x00010, R.mipmap._2x00011, R.mipmap._2x00012, R.mipmap._2x00013, R.mipmap._2x00014, R.mipmap._2x00015,
                    R.mipmap._2x00016, R.mipmap._2x00017, R.mipmap._2x00018, R.mipmap._2x00019, R.mipmap._2x00020, R.mipmap._2x00021, R.mipmap._2x00022, R.mipmap._2x00023,
                    R.mipmap._2x00024, R.mipmap._2x00025, R.mipmap._2x00026, R.mipmap._2x00027, R.mipmap._2x00028, R.mipmap._2x00029};
            AnimationDialog.AnimFrameData frame;
            for (int i : resArr) {
                frame = new AnimationDialog.AnimFrameData(i, 0, false);
                smallLikeFrames.add(frame);
            }
        }
    }

    /**
     * 播放点赞动画
     *
     * @param itemView 要展示动画的itemView
     * @param callback 回调
     */
    public void playLikeAnimation(final ActivityItemView itemView, final AnimationView
            .Callback callback) {
        // Frames are prepared before the null check, so they are built even when the call then
        // returns early.
        initFrames();
        if (itemView == null || itemView.getAv_good() == null || itemView.getIv_good() ==
                null) {
            return;
        }
        // The frame animation replaces the static icon for the length of the animation.
        itemView.getAv_good().setVisibility(View.VISIBLE);
        itemView.getIv_good().setVisibility(View.GONE);
        // The frame set and the final liked icon both follow the fullWidth value at the moment of
        // the call.
        if (fullWidth) {
            itemView.getAv_good().SetData_xhdpi(likeFrames, new AnimationDialog.Callback() {
                @Override
                public void OnClick() {
                    if (callback != null) callback.OnClick();
                }

                @Override
                public void OnAnimationEnd() {
                    // The caller's OnAnimationEnd runs before the row swaps back, so at that
                    // moment the animation view is still visible.
                    if (callback != null) callback.OnAnimationEnd();
                    itemView.getAv_good().setVisibility(View.GONE);
                    itemView.getIv_good().setVisibility(View.VISIBLE);
                    itemView.getIv_good().setImageResource(R.drawable.ic_has_good);
                }
            });

        } else {
            itemView.getAv_good().SetData_xhdpi(smallLikeFrames, new AnimationDialog.Callback() {
                @Override
                public void OnClick() {
                    if (callback != null) callback.OnClick();
                }

                @Override
                public void OnAnimationEnd() {
                    if (callback != null) callback.OnAnimationEnd();
                    itemView.getAv_good().setVisibility(View.GONE);
                    itemView.getIv_good().setVisibility(View.VISIBLE);
                    itemView.getIv_good().setImageResource(R.drawable.ic_has_good_samll);

                }
            });
        }
        // Start is called only after SetData_xhdpi has received the frames and callback.
        itemView.getAv_good().Start();
    }

    /**
     * 重置点赞动画
     *
     * @param itemView  要展示动画的itemView
     * @param listener  展现动画时的监听
     */
    public void resetLikeAnimation(final ActivityItemView itemView, Animation.AnimationListener
            listener) {
        // No frames are needed here, so initFrames is not called.
        if (itemView == null || itemView.getAv_good() == null || itemView.getIv_good() ==
                null) {
            return;
        }
        // Any running or finished frame animation is hidden, and the unliked icon for the current
        // mode is shown.
        itemView.getAv_good().setVisibility(View.GONE);
        itemView.getIv_good().setVisibility(View.VISIBLE);
        if (fullWidth) {
            itemView.getIv_good().setImageResource(R.drawable.ic_no_good);
        } else {
            itemView.getIv_good().setImageResource(R.drawable.ic_no_good_small);
        }

        // The animation runs on the icon after it has been switched to the unliked drawable. The
        // listener is passed straight to AnimUtils.
        AnimUtils.startAnimation(itemView.getIv_good(), listener);
    }


    /**
     * 设置点赞数
     *
     * @param itemView 要设置的view
     * @param count    点赞数
     */
    public void setLikeCount(ActivityItemView itemView, int count, boolean isInvisible) {
        // Returns without effect when the row or its count view is null.
        if (itemView == null || itemView.getTv_good_count() == null) return;
        // A positive count always shows. For count 0 with isInvisible false the label keeps its
        // earlier visibility and text, so a previously shown "1" would stay on screen.
        if (count > 0) {
            itemView.getTv_good_count().setVisibility(View.VISIBLE);
            itemView.getTv_good_count().setText(String.valueOf(count));
        } else if (isInvisible) {
            itemView.getTv_good_count().setVisibility(View.GONE);
        }
    }

    /**
     * 创建条目视图
     */
    @Override
    protected View createItemView() {
        // Each row is built in code from the context given to the constructor.
        return new ActivityItemView(context);
    }

    public void setFullWidth(Boolean fullWidth) {
        // Passing null throws a NullPointerException on unboxing. Rows already bound keep their
        // old layout until they are bound again.
        this.fullWidth = fullWidth;
    }

    /**
     * The primitive field is boxed on return, so the result is never null.
     */
    public Boolean getFullWidth() {
        return fullWidth;
    }

    /**
     * Every callback receives the bind-time position and the row's holder.
     */
    public interface ItemActionListener {
        void onPkClick(View view, int position, RecyclerView.ViewHolder holder);

        /**
         * The view argument is the like icon, and activityItemView is the whole row for use with
         * this adapter's like methods.
         */
        void onGoodClick(View view, int position, RecyclerView.ViewHolder holder,ActivityItemView activityItemView);

        void onPkAndDeleteClick(View view, int position, RecyclerView.ViewHolder holder);

        void onShareClick(View view, int position, RecyclerView.ViewHolder holder);

        void onPicClick(View view, int position, RecyclerView.ViewHolder holder);
    }
}
