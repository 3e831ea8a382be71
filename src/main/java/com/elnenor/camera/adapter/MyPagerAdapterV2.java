/*
 * Supplies ViewPager pages for a list of teach-line resources, one page per entry, building each
 * page from a BigLineItemView wrapped in a RelativeLayout. instantiateItem takes a detached page
 * from a recycle queue when one exists (or builds a new one), tags it with its position and fills
 * it through bindPage, which picks either the cover layout (mode 0) or the prompt and radar
 * layout. Cover pages also get ratio-dependent colours and a page indicator showing where the
 * entry sits inside its theme, looked up through TeachLineCache. destroyItem feeds the recycle
 * queue, and updatePreloadPositions with getItemPosition decides which pages survive a
 * notifyDataSetChanged.
 */
package com.elnenor.camera.adapter;

import com.elnenor.resource.ResourceUtils;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.viewpager.widget.PagerAdapter;

import com.elnenor.camera.line.TeachLineCache;
import com.elnenor.camera.widget.BigLineItemView;
import com.elnenor.camera21.R;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.utils.BitmapUtils;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.DrawableUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

import java.util.ArrayList;
import java.util.LinkedList;

public class MyPagerAdapterV2 extends PagerAdapter {

    /**
     * Used to create every view this adapter builds, including indicator children and new item
     * layouts.
     */
    private Context context;
    /**
     * Always non-null; setLines replaces its contents instead of the reference.
     */
    private ArrayList<TeachLineRes> lines = new ArrayList<>();
    /**
     * Queue of pages detached by destroyItem; instantiateItem takes from the front before building
     * a new page.
     */
    private LinkedList<View> recycledViews;
    /**
     * Last page built or reused; overwritten on every instantiateItem and createItemView call.
     */
    private RelativeLayout currentLayout;
    private OnItemClickListener itemClickListener;
    // 预加载
    private int preloadCount = 1; // 上下各预加载n张
    /**
     * Positions whose pages getItemPosition should keep; each match is removed once reported, so a
     * position only survives one refresh per update. Null until updatePreloadPositions first runs.
     */
    private ArrayList<Integer> preloadPositions;

    public MyPagerAdapterV2(Context context) {
        this.context = context;
        recycledViews = new LinkedList<>();
    }

    /**
     * holder指示器[数字]
     */
    private void bindTextIndicator(LineViewHolder viewHolder, int themePos, int resCount, int curLinePos, int curThemePos) {
        // Skips the work when there is no indicator, the theme is unknown, the theme is empty, or
        // the entry is not found in it, e.g. curLinePos -1 or equal to resCount.
        if (viewHolder == null || viewHolder.pageIndicator == null || curThemePos < 0 || resCount == 0 || curLinePos < 0 || curLinePos >= resCount)
            return;

        // Default used when no entry exists at the given position; this gives white indicator
        // colours.
        String ratio = "3:4";
        if (getItem(themePos) != null) {
            ratio = TeachLineRes.CovertRatio(getItem(themePos).getRatio());
        }

        int indicatorSelectedColor = getIndicatorColor(ratio, true);
        int indicatorUnSelectedColor = getIndicatorColor(ratio, false);

        // The indicator remembers which theme it was last built for; the same theme means the two
        // existing text views can be updated instead of rebuilt.
        int preThemePos = toIntOrDefault(viewHolder.pageIndicator.getTag(R.id.tag_theme_pos), -1);
        if (curThemePos == preThemePos) {
            // Only a two-child layout is assumed to be the text form; any other child count leaves
            // the children as they are.
            if (viewHolder.pageIndicator.getChildCount() == 2) {
                View tip = viewHolder.pageIndicator.getChildAt(0);
                if (tip != null && tip instanceof TextView) {
                    TextView tv = (TextView) tip;
                    // One-based display, e.g. curLinePos 4 of 12 shows "5/" followed by "12".
                    tv.setText(String.valueOf(curLinePos + 1) + "/");
                    tv.setTextColor(indicatorSelectedColor);
                }

                tip = viewHolder.pageIndicator.getChildAt(1);
                if (tip != null && tip instanceof TextView) {
                    TextView tv = (TextView) tip;
                    tv.setTextColor(indicatorUnSelectedColor);
                }
            }
        } else {
            // Different theme (or no tag yet, read as -1): drop whatever children were there, dots
            // or text, and build the two-part text from scratch.
            viewHolder.pageIndicator.removeAllViews();

            LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv.setTextColor(indicatorSelectedColor);
            tv.setText(String.valueOf(curLinePos + 1) + "/");
            viewHolder.pageIndicator.addView(tv, tvLp);

            tvLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv.setTextColor(indicatorUnSelectedColor);
            tv.setText(String.valueOf(resCount));
            viewHolder.pageIndicator.addView(tv, tvLp);

            viewHolder.pageIndicator.setVisibility(View.VISIBLE);

        }
        // Stored so the next bind for the same theme takes the cheap update path.
        viewHolder.pageIndicator.setTag(R.id.tag_theme_pos, curThemePos);
    }

    /**
     * holder的指示器
     */
    private void bindIndicator(LineViewHolder holder, int itemPos) {
        // The theme index, the theme size and the entry's index inside it all come from
        // TeachLineCache, keyed by the resource object and its id.
        TeachLineRes curLineRes = getItem(itemPos);
        if (curLineRes == null) return;

        int itemThemePos = TeachLineCache.getThemeIndexOf(curLineRes);
        int resCount = TeachLineCache.getResCount(itemThemePos);

        int curLinePos = TeachLineCache.getResIndex(itemThemePos, curLineRes.m_id);
        // Themes with more than ten entries use the compact "n/total" text; e.g. 11 entries give
        // text, 10 give ten dots.
        if (resCount > 10) {
            bindTextIndicator(holder, itemPos, resCount, curLinePos, itemThemePos);
        } else {
            bindDotIndicator(holder, itemPos, resCount, curLinePos, itemThemePos);
        }
    }

    /**
     * holder指示器[圆点]
     */
    private void bindDotIndicator(LineViewHolder viewHolder, int themePos, int resCount, int curLinePos, int curThemePos) {
        if (viewHolder == null || viewHolder.pageIndicator == null || curThemePos < 0 || resCount == 0 || curLinePos < 0 || curLinePos >= resCount)
            return;

        String ratio = "3:4";
        if (getItem(themePos) != null) {
            ratio = TeachLineRes.CovertRatio(getItem(themePos).getRatio());
        }

        int indicatorSelectedColor = getIndicatorColor(ratio, true);
        int indicatorUnSelectedColor = getIndicatorColor(ratio, false);
        // Same reuse check as the text form: a matching theme tag means the dots already exist and
        // only need recolouring.
        int preThemePos = toIntOrDefault(viewHolder.pageIndicator.getTag(R.id.tag_theme_pos), -1);

        if (curThemePos == preThemePos) {
            // Recolours children 0..resCount-1 in place, marking only the current entry with the
            // selected colour.
            for (int i = 0; i < resCount; i++) {
                if (i == curLinePos) {
                    viewHolder.pageIndicator.getChildAt(i).setBackgroundColor(indicatorSelectedColor);
                } else {
                    viewHolder.pageIndicator.getChildAt(i).setBackgroundColor(indicatorUnSelectedColor);
                }
            }
        } else {
            // Theme changed: rebuild one coloured ImageView per entry.
            viewHolder.pageIndicator.removeAllViews();

            for (int i = 0; i < resCount; i++) {
                ImageView imageView = new ImageView(context);
                if (i == curLinePos) {
                    imageView.setBackgroundColor(indicatorSelectedColor);
                } else {
                    imageView.setBackgroundColor(indicatorUnSelectedColor);
                }

                // Each dot is 13 units wide by the 1080 scale and 13 high by the 1920-ratio scale,
                // with the same gap before every dot except the first.
                LinearLayout.LayoutParams indicatorLp = new LinearLayout.LayoutParams(
                        DimensionScaler.fitHeight1080(13),
                        DimensionScaler.fitHeight1920Ratio(13));
                if (i != 0) {
                    indicatorLp.leftMargin = DimensionScaler.fitHeight1080(13);
                }
                viewHolder.pageIndicator.addView(imageView, indicatorLp);
            }
            viewHolder.pageIndicator.setVisibility(View.VISIBLE);
        }

        viewHolder.pageIndicator.setTag(R.id.tag_theme_pos, curThemePos);
        // Records the entry index as well; on the item layouts this same tag key holds the page
        // position read by getItemPosition.
        viewHolder.pageIndicator.setTag(R.id.tag_line_pos, curLinePos);
    }

    /**
     * 类型转换
     */
    private int toIntOrDefault(Object obj, int defVal) {
        // Only an Integer is unboxed; null or any other type yields defVal, e.g. an untagged view
        // gives -1.
        return obj != null && obj instanceof Integer ? (int) obj : defVal;
    }

    /**
     * 获得指示器颜色
     */
    private int getIndicatorColor(String ratio, boolean isSelected) {
        int color = -1;
        // Only "1:1" gets dark colours; "3:4" and every other ratio fall through to white, so the
        // else branch matches the "3:4" one.
        if ("1:1".equals(ratio)) {
            if (isSelected) {
                color = Color.BLACK;
            } else {
                color = context.getResources().getColor(R.color.black_50);
            }
        } else if ("3:4".equals(ratio)) {
            if (isSelected) {
                color = Color.WHITE;
            } else {
                color = context.getResources().getColor(R.color.white_50);
            }
        } else {
            if (isSelected) {
                color = Color.WHITE;
            } else {
                color = context.getResources().getColor(R.color.white_50);
            }
        }

        return color;
    }

    /**
     * 创建Item视图
     */
    private ViewGroup createItemView(LineViewHolder holder) {
        // Also stores the new wrapper in currentLayout; instantiateItem reassigns it from the
        // return value anyway.
        currentLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(1229));
        View rootView = new BigLineItemView(context);
        holder.showFrame = rootView.findViewById(R.id.fl_line_show);
        // Changes the inflated layout params in place; the frame is sized 922 by 1229 scaled units
        // before the view is attached.
        FrameLayout.LayoutParams flLp = (FrameLayout.LayoutParams) holder.showFrame.getLayoutParams();
        flLp.width = DimensionScaler.fitHeight1080(922);
        flLp.height = DimensionScaler.fitHeight1920Ratio(1229);

        // Collects every child view into the holder once, so later binds read fields instead of
        // searching the tree.
        holder.showImage = rootView.findViewById(R.id.iv_line_show);
        holder.tipLayout = (LinearLayout) rootView.findViewById(R.id.ll_takepic_tip);
        holder.tipText1 = (TextView) rootView.findViewById(R.id.tv_takepic_tip_1);
        holder.tipText2 = (TextView) rootView.findViewById(R.id.tv_takepic_tip_2);
        holder.degreeLayout = (LinearLayout) rootView.findViewById(R.id.ll_line_degree);
        holder.starLayout = (LinearLayout) rootView.findViewById(R.id.ll_line_star);
        holder.degreeText = rootView.findViewById(R.id.tv_line_degree);
        holder.starImage1 = rootView.findViewById(R.id.iv_line_star_1);
        holder.starImage2 = rootView.findViewById(R.id.iv_line_star_2);
        holder.starImage3 = rootView.findViewById(R.id.iv_line_star_3);
        holder.starImage4 = rootView.findViewById(R.id.iv_line_star_4);
        holder.starImage5 = rootView.findViewById(R.id.iv_line_star_5);
        holder.starArrow = rootView.findViewById(R.id.iv_line_star_arrow);
        holder.pageIndicator = rootView.findViewById(R.id.ll_page_indicator);
        holder.backImage = rootView.findViewById(R.id.iv_line_back);
        holder.introFrame = rootView.findViewById(R.id.fl_line_introduction);
        holder.infoLayout = (LinearLayout) rootView.findViewById(R.id.ll_info);
        holder.radarImage = rootView.findViewById(R.id.iv_line_radar);
        // Tints the radar image with a fixed blue before any picture is loaded into it.
        BitmapUtils.setTintColor(context, holder.radarImage, Color.parseColor("#5981e9"));

        // 雷达图
        holder.promptText1 = rootView.findViewById(R.id.tv_1);
        holder.promptText2 = rootView.findViewById(R.id.tv_2);
        holder.promptText3 = rootView.findViewById(R.id.tv_3);
        holder.promptText4 = rootView.findViewById(R.id.tv_4);
        holder.promptText5 = rootView.findViewById(R.id.tv_5);
        // The BigLineItemView is the wrapper's only child; instantiateItem later inspects child 0
        // when reusing a page.
        currentLayout.addView(rootView, rlLp);
        return currentLayout;
    }

    /**
     * 应用比例
     */
    private void applyRatioMargin(LineViewHolder holder, String ratio) {
        // Edits the show image params directly; the margin applies at the next layout pass.
        FrameLayout.LayoutParams imgLp = (FrameLayout.LayoutParams) holder.showImage.getLayoutParams();
        if ("1:1".equals(ratio)) {
            // Square covers get a bottom margin of 77 scaled units, "3:4" resets it to 0, and any
            // other ratio leaves the margin a reused page already had.
            imgLp.bottomMargin = DimensionScaler.fitHeight1920Ratio(77);
        } else if ("3:4".equals(ratio)) {
            imgLp.bottomMargin = DimensionScaler.fitHeight1920Ratio(0);
        }
    }

    /**
     * 绑定元素比例
     */
    private void bindItemRatio(LineViewHolder holder, int itemPos) {
        TeachLineRes curLineRes = getItem(itemPos);
        if (curLineRes == null) return;

        String ratio = TeachLineRes.CovertRatio(curLineRes.getRatio());
        // Counts the tags so only the tip views that will be shown get styled; a null tag list
        // counts as zero.
        int tipCount = 0;
        if (curLineRes.getTags() != null) {
            tipCount = curLineRes.getTags().size();
        }

        applyRatioMargin(holder, ratio);
        applyTagColors(holder, ratio, tipCount);

        // Degree text is black on "1:1", white on "3:4", and left unchanged for any other ratio.
        if ("1:1".equals(ratio)) {
            holder.degreeText.setTextColor(Color.BLACK);
        } else if ("3:4".equals(ratio)) {
            holder.degreeText.setTextColor(Color.WHITE);
        }
    }

    /**
     * 应用标签颜色
     */
    private void applyTagColors(LineViewHolder holder, String ratio, int tipCount) {
        // Square pages use white text on black backgrounds and "3:4" pages the reverse; other
        // ratios skip styling.
        if ("1:1".equals(ratio)) {
            if (tipCount >= 1) {
                setTagStyle(holder.tipText1, Color.WHITE, Color.BLACK);
                // The second tip is styled only when there are exactly two tags, matching
                // bindPage, which shows a second tip only in that case.
                if (tipCount == 2) {
                    setTagStyle(holder.tipText2, Color.WHITE, Color.BLACK);
                }
            }
        } else if ("3:4".equals(ratio)) {
            if (tipCount >= 1) {
                setTagStyle(holder.tipText1, Color.BLACK, Color.WHITE);
                if (tipCount == 2) {
                    setTagStyle(holder.tipText2, Color.BLACK, Color.WHITE);
                }
            }
        }
    }

    /**
     * 绑定children
     */
    private void bindPage(LineViewHolder holder, int itemPos) {
        TeachLineRes curLineRes = getItem(itemPos);
        if (curLineRes == null) return;

        // Starts the shared spinner before either branch; it serves as the Glide placeholder for
        // the picture about to load.
        holder.startLoading();
        // Mode 0 shows the cover page with tips, stars and indicator; any other mode shows the
        // prompt texts and radar picture and hides the cover frame.
        if (curLineRes.mode == 0) {
            bindItemRatio(holder, itemPos);
            bindIndicator(holder, itemPos);

            String imageUrl = curLineRes.getCover();
            // Uses the holder's rounded-corner transform and spinner placeholder; the spinner
            // stays in place until Glide delivers the bitmap.
            Glide.with(holder.showImage.getContext())
                    .asBitmap()
                    .load(imageUrl)
                    .transform(holder.cornerTransform)
                    .placeholder(holder.loadingDrawable)
                    .into(holder.showImage);

            // 拍照提示信息
            if (curLineRes.getTags() != null && curLineRes.getTags().size() >= 1) {
                // Shows at most two tips; with three or more tags only the first is shown, since
                // the second needs exactly two.
                holder.tipText1.setText(curLineRes.getTags().get(0).getContent());
                holder.tipText1.setVisibility(View.VISIBLE);
                if (curLineRes.getTags().size() == 2) {
                    holder.tipText2.setText(curLineRes.getTags().get(1).getContent());
                    holder.tipText2.setVisibility(View.VISIBLE);
                } else {
                    holder.tipText2.setVisibility(View.GONE);
                }
            } else {
                holder.tipText1.setVisibility(View.GONE);
                holder.tipText2.setVisibility(View.GONE);
            }
            // 分段星级
            if (curLineRes.getDifficulty() != null) {
                // An empty or non-numeric difficulty is treated as 0. Values above 5 show all
                // five stars, and 0 or less hides them all.
                int starCount = ResourceUtils.parseIntOrZero(curLineRes.getDifficulty());
                // starLayout must hold at least five children, because indices 0..4 are read
                // whatever the count is.
                holder.degreeLayout.setVisibility(View.VISIBLE);
                // Shows the first starCount stars and hides the rest, e.g. 3 shows stars 0..2 and
                // hides 3 and 4.
                for (int i = 0; i < 5; i++) {
                    if (i < starCount) {
                        holder.starLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    } else {
                        holder.starLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            } else {
                holder.degreeLayout.setVisibility(View.GONE);
            }
            // Hides the intro parts so a recycled page that last showed an intro page displays
            // only the cover.
            holder.backImage.setVisibility(View.GONE);
            holder.introFrame.setVisibility(View.GONE);
            holder.showFrame.setVisibility(View.VISIBLE);
        } else {
            ArrayList<TeachLineRes.LinePrompt> prompts = curLineRes.getPrompts();
            // Fewer than five prompts (or none) leaves the five texts with whatever they held
            // before, which on a reused page is the earlier entry's text.
            if (prompts != null && prompts.size() >= 5) {
                holder.promptText1.setText(prompts.get(0).getContent());
                holder.promptText2.setText(prompts.get(1).getContent());
                holder.promptText3.setText(prompts.get(2).getContent());
                holder.promptText4.setText(prompts.get(3).getContent());
                holder.promptText5.setText(prompts.get(4).getContent());
            }

            // 加载雷达图
            Glide.with(holder.radarImage.getContext())
                    .asBitmap()
                    .load(curLineRes.getPromptPic())
                    .transform(holder.cornerTransform)
                    .placeholder(holder.loadingDrawable)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(holder.radarImage);

            // Mirror of the cover branch: intro parts visible, cover frame gone.
            holder.backImage.setVisibility(View.VISIBLE);
            holder.introFrame.setVisibility(View.VISIBLE);
            holder.showFrame.setVisibility(View.GONE);
        }
    }

    /**
     * 设置角标颜色
     */
    private void setTagStyle(TextView tag, int txtColor, int bgColor) {
        if (tag == null) return;

        // A ShapeDrawable background is recoloured through its paint; any other background,
        // including none, is replaced by a new round drawable with radius 6.
        Drawable bg = tag.getBackground();
        if (bg instanceof ShapeDrawable) {
            ((ShapeDrawable) bg).getPaint().setColor(bgColor);
            bg.getBounds().setEmpty();
        } else {
            tag.setBackground(DrawableUtils.createRoundDrawable(bgColor, 6));
        }
        // Applied in both branches, after the background.
        tag.setTextColor(txtColor);
    }

    /**
     * 销毁Item
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            View itemView = (View) object;

            // The spinner stopped here is the one of a holder tagged on the container itself, not
            // on the page being removed.
            if (container.getTag() != null && container.getTag() instanceof LineViewHolder) {
                ((LineViewHolder) container.getTag()).stopLoading();
            }

            // clearDisappearingChildren right after removal drops any exit animation still holding
            // the view, so it is detached before being queued.
            container.removeView(itemView);
            container.clearDisappearingChildren();

            // Queued for reuse by instantiateItem, still tagged with its holder and old position.
            recycledViews.add(itemView);
        }
    }

    /**
     * 获取Item
     */
    public TeachLineRes getItem(int position) {
        // Out-of-range positions, including -1, give null instead of throwing, which many callers
        // here rely on.
        if (isValidPosition(position)) {
            return lines.get(position);
        }
        return null;
    }

    /**
     * 获取Item数量
     */
    @Override
    public int getCount() {
        // lines is never null here, so this is just its size.
        return lines != null ? lines.size() : 0;
    }

    /**
     * 获取Item位置
     */
    @Override
    public int getItemPosition(@Nullable Object object) {
        if (object instanceof View) {
            // Reads the position tag set in instantiateItem; pages without it count as changed.
            int itemPos = toIntOrDefault(((View) object).getTag(R.id.tag_line_pos), -1);
            if (itemPos != -1 && preloadPositions != null) {
                // A page listed for preload is kept once and its position removed, e.g. list [2,4]
                // and a page tagged 4 returns UNCHANGED and leaves [2].
                int preloadIndex = preloadPositions.indexOf(itemPos);
                if (preloadIndex >= 0) {
                    preloadPositions.remove(preloadIndex);
                    return POSITION_UNCHANGED;
                }
            }
        }
        // Every other page, including the page at the centre passed to updatePreloadPositions (it
        // is never added to the list), is reported as changed, so ViewPager destroys and recreates
        // it.
        return POSITION_NONE;
    }

    /**
     * 获取标题
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * 实例化一个Item
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A fresh holder is made each time; it is only used when a new layout is built, otherwise
        // the recycled page's own holder is taken.
        LineViewHolder holder = new LineViewHolder(container.getContext());
        if (recycledViews.size() == 0) {
            currentLayout = (RelativeLayout) createItemView(holder);
            currentLayout.setTag(holder);
        } else {
            // Reuses the oldest detached page first.
            currentLayout = (RelativeLayout) recycledViews.removeFirst();
            View innerView = currentLayout.getChildAt(0);
            // A page whose first child is an LRecyclerView is not reused; a new item layout is
            // built in its place.
            if (innerView instanceof LRecyclerView) {
                currentLayout = (RelativeLayout) createItemView(holder);
                currentLayout.setTag(holder);
            } else {
                holder = (LineViewHolder) currentLayout.getTag();
            }
        }
        // Overwrites the old position so getItemPosition judges the page by where it now sits.
        currentLayout.setTag(R.id.tag_line_pos, position);
        // Binds before attaching, so the page enters the container already filled.
        bindPage(holder, position);

        container.addView(currentLayout);

        // The page view itself is the key object, which isViewFromObject compares by identity.
        return currentLayout;
    }

    /**
     * 检测角标是否有效
     *
     * @param position 当前角标
     */
    public boolean isValidPosition(int position) {
        // Valid means 0 through getCount()-1; an empty list makes every position invalid.
        return position >= 0 && position < getCount();
    }

    /**
     * 更新预加载角标
     *
     * @param centerPos 当前角标
     */
    public void updatePreloadPositions(int centerPos) {
        // An invalid centre, e.g. any position while the list is empty, leaves the previous list
        // and triggers no refresh.
        if (!isValidPosition(centerPos)) return;

        if (preloadPositions == null) {
            preloadPositions = new ArrayList<>();
        } else {
            preloadPositions.clear();
        }
        // Neighbours before the centre are added nearest first, then those after; e.g. centre 3,
        // preloadCount 2, ten items gives [2,1,4,5], and centre 0 with count 1 gives [1].
        for (int i = 0; i < preloadCount; i++) {
            int prevPos = centerPos - 1 - i;
            if (isValidPosition(prevPos)) {
                preloadPositions.add(prevPos);
            }
        }
        for (int i = 0; i < preloadCount; i++) {
            int nextPos = centerPos + 1 + i;
            if (isValidPosition(nextPos)) {
                preloadPositions.add(nextPos);
            }
        }
        // Makes ViewPager ask getItemPosition for each live page, which consumes the list just
        // built.
        notifyDataSetChanged();
    }

    /**
     * 设置数据
     */
    public void setLines(ArrayList<TeachLineRes> themeList) {
        // Copies the entries into the adapter's own list; null simply clears it. Every page is
        // then reported as changed because no preload list refers to the new data.
        lines.clear();
        if (themeList != null) {
            lines.addAll(themeList);
        }
        notifyDataSetChanged();
    }

    /**
     * 设置预加载数量
     */
    public void setPreloadCount(int count) {
        // Values below 1 are raised to 1, e.g. 0 or -3 become 1; the new count is used on the next
        // updatePreloadPositions call.
        preloadCount = count < 1 ? 1 : count;
    }

    /**
     * 设置item的点击事件
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 是否来自同源
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    /**
     * item点击事件监听器接口
     */
    public interface OnItemClickListener {
    }

    /**
     * Item视图容器
     */
    public final class LineViewHolder {

        /**
         * Holds every child view of one page and its spinner and corner transform; stored as the
         * page wrapper's tag so a recycled page keeps its holder.
         */
        public FrameLayout showFrame;
        public FrameLayout introFrame;
        public ImageView showImage;
        public TextView tipText1;
        public TextView tipText2;
        public LinearLayout tipLayout;
        public LinearLayout degreeLayout;
        public LinearLayout starLayout;
        public LinearLayout pageIndicator;
        public TextView degreeText;
        public ImageView starImage1;
        public ImageView starImage2;
        public ImageView starImage3;
        public ImageView starImage4;
        public ImageView starImage5;
        public ImageView starArrow;
        public ImageView backImage;

        // 雷达图
        public ImageView radarImage;
        public TextView promptText1;
        public TextView promptText2;
        public TextView promptText3;
        public TextView promptText4;
        public TextView promptText5;
        public LinearLayout infoLayout;
        // 加载框
        public CircularProgressDrawable loadingDrawable;
        // 裁切
        public RoundedCorners cornerTransform;

        public LineViewHolder(Context context) {
            // When the parent returns no constant state, one is supplied whose newDrawable returns
            // this same spinner, or a fresh one if the field is null, so code that copies
            // drawables through their constant state gets a drawable instead of null.
            loadingDrawable = new CircularProgressDrawable(context) {
                @Nullable
                @Override
                public ConstantState getConstantState() {
                    ConstantState state = super.getConstantState();
                    return state == null ? new ConstantState() {
                        @NonNull
                        @Override
                        public Drawable newDrawable() {
                            return loadingDrawable == null ? new CircularProgressDrawable(context) : loadingDrawable;
                        }

                        @Override
                        public int getChangingConfigurations() {
                            // Reports no configuration changes that would affect this drawable.
                            return 0;
                        }
                    } : state;
                }
            };
            // Radius 42 and stroke 5 on the 1080 scale, drawn white.
            loadingDrawable.setCenterRadius(DimensionScaler.fitHeight1080(42));
            loadingDrawable.setStrokeWidth(DimensionScaler.fitHeight1080(5));
            loadingDrawable.setColorSchemeColors(Color.WHITE);

            // Corner radius 6, shared by the cover and radar loads of this holder.
            cornerTransform = new RoundedCorners(6);
        }

        public void startLoading() {
            // Guarded by isRunning so repeated binds do not restart a spinner already running.
            if (loadingDrawable != null && !loadingDrawable.isRunning()) {
                loadingDrawable.start();
            }
        }

        public void stopLoading() {
            // No-op when the spinner is already stopped or absent.
            if (loadingDrawable != null && loadingDrawable.isRunning()) {
                loadingDrawable.stop();
            }
        }
    }

}
