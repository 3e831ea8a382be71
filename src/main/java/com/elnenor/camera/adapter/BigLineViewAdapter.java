/*
 * Fills a ViewPager with full-size pages for a list of TeachLineRes entries. Each page is a
 * BigLineItemView whose child views are cached in a LineItemHolder stored as the view's tag.
 * instantiateItem takes a view from recycledViews or builds a new one. bindItem then shows either
 * the cover image with tags and difficulty stars (mode 0) or the five prompt texts and the radar
 * picture (any other mode). destroyItem detaches the page and queues it for reuse, and a tap on
 * the cover is passed to the registered OnItemClickListener with the page position.
 */
package com.elnenor.camera.adapter;

import com.elnenor.resource.ResourceUtils;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.viewpager.widget.PagerAdapter;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera.widget.BigLineItemView;
import com.elnenor.camera21.R;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.utils.BitmapUtils;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.DrawableUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 小白线 大图展示适配器
 */
public class BigLineViewAdapter extends PagerAdapter {
	/**
	 * Read directly by bindItem without a bounds check; getItem and getCount treat a null list as
	 * empty.
	 */
	public ArrayList<TeachLineRes> lines;
	private Context context;
	private LinkedList<View> recycledViews = null;//已被销毁的view对象，可继续利用显示其它数据而不用重新创建对象
	private OnItemClickListener itemClickListener;
	private final int type;
	private boolean enabled = true;

	public BigLineViewAdapter(Context context, ArrayList<TeachLineRes> lines,int type) {
		this.context = context;
		recycledViews = new LinkedList<View>();
		this.lines = lines;
		this.type=type;
	}

	/**
	 * Builds a new page and fills every holder field from its children by id, so the view tree of
	 * BigLineItemView must contain each of these ids; convertView is not read. The radar tint is
	 * applied only here, so recycled pages keep it.
	 */
	private View createItemView(final LineItemHolder holder, View convertView) {
		View itemView = new BigLineItemView(context);
		holder.flLineShow = itemView.findViewById(R.id.fl_line_show);
		// Runs before the first page is bound, and bindItem later reads
		// DisplayUtils.getScreenWidth.
		DisplayUtils.init(context);
		holder.llTakepicTip = itemView.findViewById(R.id.ll_takepic_tip);
		holder.ivCollect=itemView.findViewById(R.id.iv_collect);
		holder.ivLineShow = itemView.findViewById(R.id.iv_line_show);
		holder.tvTakepicTip1 = itemView.findViewById(R.id.tv_takepic_tip_1);
		holder.tvTakepicTip2 = itemView.findViewById(R.id.tv_takepic_tip_2);
		holder.llLineDegree = itemView.findViewById(R.id.ll_line_degree);
		holder.llLineStar = itemView.findViewById(R.id.ll_line_star);
		holder.tvLineDegree = itemView.findViewById(R.id.tv_line_degree);
		holder.ivLineStar1 = itemView.findViewById(R.id.iv_line_star_1);
		holder.ivLineStar2 = itemView.findViewById(R.id.iv_line_star_2);
		holder.ivLineStar3 = itemView.findViewById(R.id.iv_line_star_3);
		holder.ivLineStar4 = itemView.findViewById(R.id.iv_line_star_4);
		holder.ivLineStar5 = itemView.findViewById(R.id.iv_line_star_5);
		holder.ivLineBack = itemView.findViewById(R.id.iv_line_back);
		holder.flLineIntroduction = itemView.findViewById(R.id.fl_line_introduction);
		holder.llInfo = itemView.findViewById(R.id.ll_info);
		holder.ivLineRadar = itemView.findViewById(R.id.iv_line_radar);
		BitmapUtils.setTintColor(context,holder.ivLineRadar, Color.parseColor("#5981e9"));
		holder.tvPrompt1 = itemView.findViewById(R.id.tv_1);
		holder.tvPrompt2 = itemView.findViewById(R.id.tv_2);
		holder.tvPrompt3 = itemView.findViewById(R.id.tv_3);
		holder.tvPrompt4 = itemView.findViewById(R.id.tv_4);
		holder.tvPrompt5 = itemView.findViewById(R.id.tv_5);
		return itemView;
	}

	/**
	 * 处理标签文字颜色
	 */
	private void applyRatioTextColor(LineItemHolder holder, int position) {
		// Looks the entry up through getItem, so an out-of-range position changes nothing, and a
		// null tag list counts as zero tags. Only 1:1 and 3:4 set colours; other ratios keep
		// whatever colours a reused page already had.
		TeachLineRes res = getItem(position);
		if (res != null) {
			String ratioStr = TeachLineRes.CovertRatio(res.getRatio());
			int size = 0;
			if (res.getTags() != null) {
				size = res.getTags().size();
			}
			setTagTextColors(holder, ratioStr, size);
			if ("1:1".equals(ratioStr)) {
				holder.tvLineDegree.setTextColor(Color.BLACK);
			} else if ("3:4".equals(ratioStr)) {
				holder.tvLineDegree.setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * tag标签颜色改变
	 */
	private void setTagTextColors(LineItemHolder holder, String ratioStr, int size) {
		// Recolours at most the first two tags, and the second only when there are exactly two,
		// matching bindItem, which hides the second tag otherwise. For 1:1 tags get white text on
		// black, for 3:4 black text on white.
		if ("1:1".equals(ratioStr)) {
			if (size >= 1) {
				setTagBackground(holder.tvTakepicTip1, Color.WHITE, Color.BLACK);
				if (size == 2) {
					setTagBackground(holder.tvTakepicTip2, Color.WHITE, Color.BLACK);
				}
			}
		} else if ("3:4".equals(ratioStr)) {
			if (size >= 1) {
				setTagBackground(holder.tvTakepicTip1, Color.BLACK, Color.WHITE);
				if (size == 2) {
					setTagBackground(holder.tvTakepicTip2, Color.BLACK, Color.WHITE);
				}
			}
		}
	}

	/**
	 * Binds one page from lines.get(position), so position must be below getCount, as ViewPager
	 * supplies. A null entry, or a ratio other than the four handled, returns before any view is
	 * touched, so a recycled page keeps what it last showed.
	 */
	private void bindItem(final LineItemHolder holder, final int position) {
		final TeachLineRes line = lines.get(position);
		if (line == null) {
			return;
		}
		String ratio = TeachLineRes.CovertRatio(line.getRatio());
		float f;
		// f is the picture's width over height; bindItem later divides the screen width by it to
		// get the picture height.
		switch (ratio) {
			case "1:1":
				f = 1.0F;
				break;
			case "3:4":
				f = 0.75F;
				break;
			case "4:3":
				f = 1.3333334F;
				break;
			case "9:16":
				f = 0.5625F;
				break;
			default:
				return;
		}
		holder.ivCollect.setVisibility(View.GONE);


        // The listener field is read at click time, so a listener set after binding still receives
        // taps; position is the value captured at bind time.
        holder.flLineShow.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
                Log.i("bbb","ll_info: "+position);
            }
        });
		// The spinner is started before either image load because it is the Glide placeholder in
		// both branches.
		holder.startLoading();
		if (line.mode == 0) {///直出图
			//大图展示的比例设置
			applyRatioTextColor(holder, position);
			// The frame is always 3:4 at full screen width while the picture follows the entry's
			// own ratio. With a 1080-pixel screen the frame is 1440 tall; a 9:16 picture is 1080 /
			// 0.5625 = 1920 tall and a 1:1 picture 1080 tall.
			int result = DisplayUtils.getScreenWidth();
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.flLineShow.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.width = result;
			layoutParams.height = (int) (result / 0.75F);
			layoutParams = (FrameLayout.LayoutParams) holder.ivLineShow.getLayoutParams();
			layoutParams.width = result;
			layoutParams.height = (int) (result / f);
			holder.ivLineShow.setScaleType(ImageView.ScaleType.FIT_XY);
			//图片展示
			String url = line.getCover();
			Glide.with(holder.ivLineShow.getContext()).load(url).placeholder(holder.loadingDrawable).into(holder.ivLineShow);
			// Shows up to two tags; with three or more only the first is shown, because the second
			// appears only when there are exactly two.
			if (line.getTags() != null && line.getTags().size() >= 1) {
				holder.tvTakepicTip1.setText(line.getTags().get(0).getContent());
				holder.tvTakepicTip1.setVisibility(View.VISIBLE);
				if (line.getTags().size() == 2) {
					holder.tvTakepicTip2.setText(line.getTags().get(1).getContent());
					holder.tvTakepicTip2.setVisibility(View.VISIBLE);
				}else {
					holder.tvTakepicTip2.setVisibility(View.GONE);
				}
			}else {
				holder.tvTakepicTip1.setVisibility(View.GONE);
				holder.tvTakepicTip2.setVisibility(View.GONE);
			}
			if (line.getDifficulty() != null) {
				// An empty or non-numeric difficulty counts as 0. Values above 5 show all five
				// stars; 0 or negative shows none.
				int size = ResourceUtils.parseIntOrZero(line.getDifficulty());
				holder.llLineDegree.setVisibility(View.VISIBLE);
				// Expects llLineStar to have at least five children, since getChildAt returns null
				// past the last one.
				for (int i = 0; i < 5; i++) {
					if (i < size) {
						(holder.llLineStar.getChildAt(i)).setVisibility(View.VISIBLE);
					} else {
						(holder.llLineStar.getChildAt(i)).setVisibility(View.GONE);
					}
				}
			} else {
				holder.llLineDegree.setVisibility(View.GONE);
			}
			// Mode 0 hides the back button and the introduction and shows the cover frame with its
			// tags.
			holder.ivLineBack.setVisibility(View.GONE);
			holder.flLineIntroduction.setVisibility(View.GONE);
			holder.flLineShow.setVisibility(View.VISIBLE);
			holder.llTakepicTip.setVisibility(View.VISIBLE);
		} else {///线稿
			// Resets the entry to mode 0 once the sketch page is built, so the next bind of this
			// position shows the cover instead.
			line.mode = 0;
			holder.flLineIntroduction.getLayoutParams().height = DimensionScaler.fitHeight1920Ratio(1340);
			ArrayList<TeachLineRes.LinePrompt> prompts = line.getPrompts();
			// Prompts are written only when there are at least five, and any beyond the fifth are
			// ignored. A shorter or null list leaves the five text views as they were.
			if (prompts != null && prompts.size() >=5) {
				holder.tvPrompt1.setText(prompts.get(0).getContent());
				holder.tvPrompt2.setText(prompts.get(1).getContent());
				holder.tvPrompt3.setText(prompts.get(2).getContent());
				holder.tvPrompt4.setText(prompts.get(3).getContent());
				holder.tvPrompt5.setText(prompts.get(4).getContent());
			}
			String url = line.getPromptPic();
			Glide.with(holder.ivLineRadar.getContext()).load(url).placeholder(holder.loadingDrawable).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.ivLineRadar);
			holder.ivLineBack.setVisibility(View.VISIBLE);
			holder.flLineIntroduction.setVisibility(View.VISIBLE);
			holder.flLineShow.setVisibility(View.GONE);
			holder.llTakepicTip.setVisibility(View.GONE);
			holder.llLineDegree.setVisibility(View.GONE);
		}
	}


	/**
	 * 设置标签背景
	 */
	private void setTagBackground(TextView view, int resColor, int bgColor) {
		// A null view is skipped. An existing ShapeDrawable background is recoloured in place
		// through its paint. Any other background, including none, is replaced by
		// DrawableUtils.createRoundRectDrawable(bgColor, 6). resColor becomes the text colour.
		if (view != null) {
			Drawable drawable = view.getBackground();
			if (drawable instanceof ShapeDrawable) {
				ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
				shapeDrawable.getPaint().setColor(bgColor);
				shapeDrawable.getBounds().setEmpty();
			} else {
				view.setBackground(DrawableUtils.createRoundRectDrawable(bgColor, 6));
			}
			view.setTextColor(resColor);
		}
	}

	/**
	 * Returns null instead of throwing for a null list or a position outside 0..size-1.
	 */
	public TeachLineRes getItem(int position) {
		if (lines != null && position >= 0 && position < lines.size()) {
			return lines.get(position);
		}
		return null;
	}

	/**
	 * With a null list getCount is 0, so every position counts as out of range.
	 */
	public boolean isOutOfRange(int position) {
		return position < 0 || position >= getCount();
	}

	@Override
	public int getCount() {
		return lines != null ? lines.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes ViewPager destroy and re-create every page on notifyDataSetChanged, so each page
		// is rebound and any mode reset by bindItem takes effect.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object handed to ViewPager is the view itself, as instantiateItem returns it.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object != null) {
			View view = (View) object;
			// The spinner is stopped only when the container's tag holds a LineItemHolder.
			if (container.getTag() != null && container.getTag() instanceof LineItemHolder) {
				LineItemHolder holder = (LineItemHolder) container.getTag();
				holder.stopLoading();
			}
			container.removeView(view);
			container.clearDisappearingChildren();
			// The detached page keeps its holder in its tag for instantiateItem to reuse.
			recycledViews.add(view);
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A holder is built on every call; on the reuse path it is replaced by the one stored on
		// the recycled view, whose spinner the page already uses.
		LineItemHolder holder = new LineItemHolder(container.getContext());
		View itemView;

		if (recycledViews.size() == 0) {
			itemView = createItemView(holder, null);
			itemView.setTag(holder);
		} else {
			// Reuse takes the oldest detached page first.
			itemView = recycledViews.removeFirst();
			holder = (LineItemHolder) itemView.getTag();
		}
		// With a null list the page is added to the container unbound.
		if (lines != null) {
			bindItem(holder, position);
		}
		container.addView(itemView);
		return itemView;
	}

	/**
	 * Child views of one page plus the spinner used as its image placeholder; instantiateItem
	 * keeps one per page view, in its tag.
	 */
	public final class LineItemHolder {

		public FrameLayout flLineShow;
		public ImageView ivLineShow;
		public TextView tvTakepicTip1;
		public TextView tvTakepicTip2;
		public LinearLayout llLineDegree;
		public LinearLayout llLineStar;
		public TextView tvLineDegree;
		public ImageView ivLineStar1;
		public ImageView ivLineStar2;
		public ImageView ivLineStar3;
		public ImageView ivLineStar4;
		public ImageView ivLineStar5;
		public ImageView ivLineBack;
		public FrameLayout flLineIntroduction;
		public LinearLayout llInfo;
		public ImageView ivLineRadar;
		public TextView tvPrompt1;
		public TextView tvPrompt2;
		public TextView tvPrompt3;
		public TextView tvPrompt4;
		public TextView tvPrompt5;
		public ImageView ivCollect;
		public LinearLayout llTakepicTip;
		public CircularProgressDrawable loadingDrawable;

		public LineItemHolder(Context context) {
            loadingDrawable = new CircularProgressDrawable(context) {
                @Nullable
                @Override
                public ConstantState getConstantState() {
                    // When the superclass gives no constant state, supplies one whose newDrawable
                    // returns this same spinner, so a caller copying the drawable through its
                    // state gets the running instance.
                    ConstantState constantState = super.getConstantState();
                    return constantState == null ? new ConstantState() {
                        @NonNull
                        @Override
                        public Drawable newDrawable() {
                            return loadingDrawable == null ? new CircularProgressDrawable(context) : loadingDrawable;
                        }

                        @Override
                        public int getChangingConfigurations() {
                            return 0;
                        }
                    } : constantState;
                }
            };
            // Radius and stroke go through DimensionScaler, and the spinner is drawn in white.
            loadingDrawable.setCenterRadius(DimensionScaler.fitHeight1080(42));
            loadingDrawable.setStrokeWidth(DimensionScaler.fitHeight1080(5));
            loadingDrawable.setColorSchemeColors(Color.WHITE);
        }

		public void startLoading() {
			// Starts only a stopped spinner, so binding a page again does not restart the
			// animation.
			if (loadingDrawable != null && !loadingDrawable.isRunning()) {
				loadingDrawable.start();
			}
		}

		public void stopLoading() {
			if (loadingDrawable != null && loadingDrawable.isRunning()) {
				loadingDrawable.stop();
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	enum Ratio {
		SQUARE, THREE_FOUR, FOUR_THREE, NINE_SIXTEEN
	}
}
