package cn.garmevio.recycleview;

/**
 * Empty bodies let subclasses override only the callbacks they need. Both the grouped (adapterPos,
 * localPos) and flat (pos) forms are covered.
 */
public abstract class OnItemClickListenerAdapter implements BaseExAdapter.OnItemClickListener {
	@Override
	public void OnItemDown(BaseExAdapter.ItemInfo iinfo, int adapterPos, int localPos) {
	}

	@Override
	public void OnItemDown(AbsAdapter.ItemInfo iinfo, int pos) {
	}

	@Override
	public void OnItemUp(BaseExAdapter.ItemInfo iinfo, int adapterPos, int localPos) {
	}

	@Override
	public void OnItemUp(AbsAdapter.ItemInfo iinfo, int pos) {
	}

	@Override
	public void OnItemClick(AbsAdapter.ItemInfo iinfo, int pos) {
	}
}
