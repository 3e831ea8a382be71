/*
 * Supplies empty hooks for item down, up and click in two forms. The two-argument form takes one
 * position for AbsAdapter items, and the three-argument form takes an adapter and a local position
 * for BaseExAdapter items. The interface methods forward to these hooks, so a subclass overrides
 * only the ones it needs.
 */
package cn.garmevio.recycleview;

public abstract class OnItemClickListenerAdapter implements BaseExAdapter.OnExItemListener<BaseExAdapter.ItemInfo> {
	/**
	 * In the three-argument hooks, adapterPos and localPos receive the position and childIndex of
	 * the forwarding callback.
	 */
	public void OnItemDown(BaseExAdapter.ItemInfo iinfo, int adapterPos, int localPos) {
	}

	public void OnItemDown(AbsAdapter.ItemInfo iinfo, int pos) {
	}

	public void OnItemUp(BaseExAdapter.ItemInfo iinfo, int adapterPos, int localPos) {
	}

	public void OnItemUp(AbsAdapter.ItemInfo iinfo, int pos) {
	}

	public void OnItemClick(AbsAdapter.ItemInfo iinfo, int pos) {
	}

	public void OnItemClick(BaseExAdapter.ItemInfo iinfo, int adapterPos, int localPos) {
	}

	// The adapters call these names: each goes to the hook of the same meaning above.
	@Override
	public void onItemSelected(AbsAdapter.ItemInfo item, int position) {
		OnItemClick(item, position);
	}

	@Override
	public void onItemPressed(AbsAdapter.ItemInfo item, int position) {
		OnItemDown(item, position);
	}

	@Override
	public void onItemReleased(AbsAdapter.ItemInfo item, int position) {
		OnItemUp(item, position);
	}

	/**
	 * An open is reported through the same OnItemClick as a click, so a subclass sees no
	 * difference between them.
	 */
	@Override
	public void onItemOpen(BaseExAdapter.ItemInfo item, int position, int childIndex) {
		OnItemClick(item, position, childIndex);
	}

	@Override
	public void onItemClick(BaseExAdapter.ItemInfo item, int position, int childIndex) {
		OnItemClick(item, position, childIndex);
	}

	/**
	 * Long clicks are ignored unless a subclass overrides this.
	 */
	@Override
	public void onItemLongClick(BaseExAdapter.ItemInfo item, int position, int childIndex) {
	}
}
