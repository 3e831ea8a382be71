package cn.garmevio.recycleview;

/**
 * An AbsAdapter item listener with empty bodies, so a listener overrides only what it needs.
 */
public abstract class ItemClickAdapter implements AbsAdapter.OnItemClickListener<AbsAdapter.ItemInfo> {
    @Override
    public void onItemSelected(AbsAdapter.ItemInfo item, int position) {
    }

    @Override
    public void onItemPressed(AbsAdapter.ItemInfo item, int position) {
    }

    @Override
    public void onItemReleased(AbsAdapter.ItemInfo item, int position) {
    }

    /** A tap on a child view of a grouped item, at the given screen point. */
    public void onChildItemClick(BaseExAdapter.ItemInfo info, int rawX, int rawY) {
    }
}
