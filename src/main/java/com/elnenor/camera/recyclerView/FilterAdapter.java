/*
 * Adapter for the filter strip that adds four special cells ahead of BaseExAdapter's ordinary
 * groups: a head with blur and dark toggles, the original (no-filter) cell, a download cell and a
 * recommend cell. Cells are told apart by the class of their ItemInfo. getItemViewType maps each
 * class to a code. onCreateViewHolder builds the view for the codes the base leaves unhandled.
 * onBindViewHolder binds each cell, tags it with its position, and restores its selection. onClick
 * toggles head flags, selects the original cell and reports onItemOpen, and expandItem handles the
 * original cell itself and defers every other index to the base.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.AdapterLayoutConfig;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.BaseItemContainer;

public class FilterAdapter extends BaseExAdapter {
	/**
	 * Wraps head, download and original views as well, not only download cells.
	 */
	public static class DownViewHolder extends RecyclerView.ViewHolder {
		public DownViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Wraps the recommend cell.
	 */
	public static class RemViewHolder extends RecyclerView.ViewHolder {
		public RemViewHolder(View itemView) {
			super(itemView);
		}
	}

	public static class OriginalViewHolder extends RecyclerView.ViewHolder {
		protected OriginalViewHolder() {
			super((View) null);
		}
	}

	public static class HeadViewHolder extends RecyclerView.ViewHolder {
		protected HeadViewHolder() {
			super((View) null);
		}
	}

	//----------------------------------------------------------------
	public static class ItemInfo extends BaseExAdapter.ItemInfo {
		/**
		 * Download state of the entry, defaulting to NORMAL.
		 */
		public Style m_style = Style.NORMAL;
		public Object[] m_logos; //缩略图
		public String[] m_names; //名称
		public Object m_ex;
		public boolean m_isLock2 = false;
		public int m_bkColor;
		public int[] m_ids; //id
		/**
		 * Static counter shared by every ItemInfo subclass; each special-cell constructor takes
		 * the next value, so ids differ across all such cells created in the process.
		 */
		public static int MY_ID = 1;   //生成id
		public boolean[] m_notAdjustAlpha;
		public boolean isDrawLine = true;
		public boolean isNeedLock = false;


		/**
		 * Stores the given arrays as they are and does not touch m_ids.
		 */
		public void setData(int[] uris, Object[] logos, String[] names, Object ex, int bkColor) {
			m_uris = uris;
			m_logos = logos;
			m_names = names;
			m_ex = ex;
			m_bkColor = bkColor;
		}


		public void setNotAdjustAlpha(boolean[] tag) {
			m_notAdjustAlpha = tag;
		}

		/**
		 * GetValue gives each state's numeric code, from 0 for NORMAL to 5 for NEW.
		 */
		public enum Style {
			NORMAL(0),    //正常
			NEED_DOWNLOAD(1),    //需要下载
			LOADING(2),        //下载中
			WAIT(3),        //等待
			FAIL(4),
			NEW(5);

			private final int m_value;

			Style(int v) {
				m_value = v;
			}

			public int GetValue() {
				return m_value;
			}
		}
	}

	public static class OriginalItemInfo extends ItemInfo {
		public static final int ORIGINAL_ITEM_URI = 0;
		public Bitmap m_thumb;   //原始滤镜图标


		public OriginalItemInfo() {
			m_uri = ORIGINAL_ITEM_URI;
			m_uris = new int[]{ORIGINAL_ITEM_URI};
			// Consumes one value of the shared MY_ID counter.
			m_ids = new int[]{MY_ID++};
		}
	}

	public static class HeadItemInfo extends ItemInfo {
		public static final int HEAD_ITEM_URI = -13;
		public boolean isSelectBlur;//是否选中 模糊 默认未选中
		public boolean isSelectDark;//是否选中 黑白 默认未选中


		public HeadItemInfo() {
			m_uri = HEAD_ITEM_URI;
			m_uris = new int[]{HEAD_ITEM_URI};
			m_ids = new int[]{MY_ID++};
			isSelectBlur = false;
			isSelectDark = false;

		}

	}

	public static class DownloadItemInfo extends ItemInfo {
		public static final int DOWNLOAD_ITEM_URI = -14;
		public int num;

		public DownloadItemInfo() {
			m_uri = DOWNLOAD_ITEM_URI;
			m_uris = new int[]{DOWNLOAD_ITEM_URI};
			m_ids = new int[]{MY_ID++};
		}


		public void setNum(int num) {
			this.num = num;
		}
	}

	public static class RecommendItemInfo extends ItemInfo {
		public static final int RECOMMEND_ITEM_URI = -15;
		public int[] m_resIds = null;

		public RecommendItemInfo() {
			m_uri = RECOMMEND_ITEM_URI;
			m_uris = new int[]{RECOMMEND_ITEM_URI};
			m_ids = new int[]{MY_ID++};
		}


		public void setLogo(Object[] logos, String[] names, int bkColor) {
			m_logos = logos;
			m_names = names;
			m_bkColor = bkColor;
		}

		public void setResIds(int[] resIds) {
			m_resIds = resIds;
		}
	}

	/** A single filter of the older video editor's list; its FilterRes2 is in m_ex. */
	public static class NormalItemInfo extends ItemInfo {
	}

	/** A filter theme of the older video editor's list; its ThemeFilterRes is in m_ex. */
	public static class ThemeItemInfo extends ItemInfo {
	}

	/** The item of the older video editor's list that leads from a theme back to the themes. */
	public static class BackItemInfo extends ItemInfo {
	}
	//----------------------------------------------------------------

	public FilterLayoutConfig itemListener;

	/**
	 * The same object goes to the base as its listener and is kept here typed as
	 * FilterLayoutConfig for the head and recommend cells.
	 */
	public FilterAdapter(FilterLayoutConfig itemListener) {
		super(itemListener);
		this.itemListener = itemListener;
	}

	@Override
	protected BaseItemContainer createContainer(Context context, AdapterLayoutConfig config) {
		return new FilterItem(context, config);
	}

	/**
	 * Special codes are 0x0100 head, 0x1000 original, 1 download and 0x0010 recommend. The
	 * instanceof checks run in that order, so a subclass of one of these infos takes its parent's
	 * code. A base code equal to any of them would be bound here as a special cell.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		AbsAdapter.ItemInfo info = items.get(position);
		if (info instanceof HeadItemInfo) {
			type = 0x0100;
		} else if (info instanceof OriginalItemInfo) {
			type = 0x1000;
		} else if (info instanceof DownloadItemInfo) {
			type = 1;
		} else if (info instanceof RecommendItemInfo) {
			type = 0x0010;
		} else {
			type = super.getItemViewType(position);
		}
		return type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// A null holder from the base means the type is one of the special codes.
		RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
		if (holder == null) {
			if (viewType == 0x0100) {
				FilterHead head = new FilterHead(parent.getContext(), itemListener);
				// The head is sized with itemHeightExtra as its width, while the other special
				// cells use itemWidth.
				head.setLayoutParams(new RecyclerView.LayoutParams(((FilterLayoutConfig) config).itemHeightExtra, config.itemHeight));
				holder = new DownViewHolder(head);
			} else if (viewType == 1) { // 下载
				FilterDownMore down = new FilterDownMore(parent.getContext(), (FilterLayoutConfig) config);
				down.setLayoutParams(new RecyclerView.LayoutParams(config.itemWidth, config.itemHeight));
				holder = new DownViewHolder(down);
			} else if (viewType == 0x1000) {
				FilterOriginal original = new FilterOriginal(parent.getContext(), (FilterLayoutConfig) config);
				original.setLayoutParams(new RecyclerView.LayoutParams(config.itemWidth, config.itemHeight));
				holder = new DownViewHolder(original);
			} else if (viewType == 0x0010) {
				FilterRecommend rem = new FilterRecommend(parent.getContext(), itemListener);
				rem.setLayoutParams(new RecyclerView.LayoutParams(config.itemWidth, config.itemHeight));
				holder = new RemViewHolder(rem);
			}

		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The position tag set here is what onClick later reads to find the item, and
		// touchListener is the base adapter's.
		int type = getItemViewType(position);
		if (type == 0x0100) {
			FilterHead head = (FilterHead) holder.itemView;
			head.bind(items.get(position), position);
			head.setTag(position);
			// Both toggles get the shared touch listener; a click on either reaches onClick with
			// the head as parent.
			head.blurView.setOnTouchListener(touchListener);
			head.darkView.setOnTouchListener(touchListener);
			// A tap on a toggle's word (IconWord) clicks the toggle.
			head.blurView.setOnClickListener(this::onClick);
			head.darkView.setOnClickListener(this::onClick);
			if (selectedPosition == position) { // 当前位置的数据需要选中状态
				head.select();
			} else {
				head.deselect();
			}
		} else if (type == 0x1000) {
			FilterOriginal original = (FilterOriginal) holder.itemView;
			original.bind(items.get(position), position);
			original.setTag(position); // 设置下标tag
			original.setOnTouchListener(touchListener); // 设置监听
			if (selectedPosition == position) { // 当前位置的数据需要选中状态
				original.select();
			} else {
				original.deselect();
			}
		} else if (type == 0x0010 || type == 1) {
			((BaseItem) holder.itemView).bind(items.get(position), position);
			holder.itemView.setTag(position);
			holder.itemView.setOnTouchListener(touchListener);
			// Rebinding restores the highlight from selectedPosition, since recycled views keep no
			// selection of their own.
			if(selectedPosition == position){
				((BaseItem) holder.itemView).select();
			} else {
				((BaseItem) holder.itemView).deselect();
			}
		} else {
			// Ordinary groups are bound by the base adapter.
			super.onBindViewHolder(holder, position);
		}
	}

	@Override
	public void onClick(View v) {
		// Views inside a BaseItemContainer belong to ordinary groups and are handled by the base.
		if (v.getParent() instanceof BaseItemContainer) {
			super.onClick(v);
		} else {
			BaseItem item = null;
			// A parent of type FilterHead means a toggle was tapped; the matching flag on the
			// head's HeadItemInfo flips, for example isSelectBlur false to true, and the head
			// itself becomes the item.
			if (v.getParent() instanceof FilterHead) { //点击布局时
				FilterHead head = (FilterHead) v.getParent();
				item = head;
				if (head.getTag() != null) {
					int p = (int) head.getTag();
					FilterAdapter.HeadItemInfo headInfo = (FilterAdapter.HeadItemInfo) items.get(p);

					if (v == head.blurView) {
						headInfo.isSelectBlur = !headInfo.isSelectBlur;
					} else if (v == head.darkView) {
						headInfo.isSelectDark = !headInfo.isSelectDark;
					}
				}
			} else {
				// Otherwise the view is itself a special cell: original, download or recommend.
				item = (BaseItem) v;
			}

			//保存状态和通知界面
			if (item.getTag() != null) {
				// Position comes from the tag set in onBindViewHolder.
				int p = (int) item.getTag();
				if (item instanceof FilterOriginal) { // 原图
					// Any expanded group is collapsed first, so only the original cell remains
					// selected.
					if (expandedPosition != -1) {
						collapseItem(expandedPosition);
						expandedPosition = -1;
					}
					item.select(); //选中设置
					// The old position is refreshed so it redraws deselected; tapping the
					// already-selected cell skips this.
					if (selectedPosition != p) { //选中了不重复恢复选中
						notifyItemChanged(selectedPosition);
						selectedPosition = p;
					}
					//点击后居中显示
					scrollViewToCenter(item);
				}
				// Runs for every special cell, including head toggles, download and recommend.
				item.onPressStart();

				// The listener is cast to OnExItemListener and gets -1 as the sub-index for every
				// special cell.
				if (onItemClickListener != null) {
					((BaseExAdapter.OnExItemListener) onItemClickListener).onItemOpen((BaseExAdapter.ItemInfo) items.get(p), p, -1);
				}
			}
		}
	}

	@Override
	public int expandItem(int index, int scrollOffset, boolean centerState, boolean needScroll, boolean needAnim) {
		boolean ret = false;
		if (items != null && items.size() > index && index >= 0 && items.get(index) instanceof OriginalItemInfo) {
			if (expandedPosition != -1) {
				// The old position is copied before expandedPosition is reset, so that cell is
				// refreshed with the expansion already cleared.
				int expanded = expandedPosition;
				expandedPosition = -1;
				notifyItemChanged(expanded);
			}
			selectedPosition = index;

			if (needScroll) {
				// 滚动使选中项居中
				int offset = (config.centerX - (config.itemWidth / 2 + config.leftPadding + config.itemSpacing));
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				linearLayoutManager.scrollToPositionWithOffset(selectedPosition, offset);
			}
			// needAnim decides whether the listener hears of this selection.
			if (onItemClickListener != null && needAnim) {
				((BaseExAdapter.OnExItemListener) onItemClickListener).onItemOpen((BaseExAdapter.ItemInfo) items.get(index), index, -1);
			}
			// A full refresh redraws every cell's selection state after selectedPosition changes.
			notifyDataSetChanged();
			ret = true;
		}
		// Returns the handled index without calling the base.
		if (ret) return index;
		return super.expandItem(index, scrollOffset, centerState, needScroll, needAnim);
	}
}
