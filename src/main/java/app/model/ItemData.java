package app.model;

/** A share to WeChat: a chat (visible) or moments, or a mini program (checked). */
public class ItemData extends AdBase {
	/** Share as a mini program (label = its id, badge = its path, position = its type). */
	public boolean checked;
	/** true: to a chat (session); false: to moments. */
	public boolean visible;
	/** Target of the compressed copy of a large image; empty puts it beside the image. */
	public String compressPath;
	public String label;
	public String badge;
	public int position;
}
