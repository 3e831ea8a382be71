package com.elnenor.camera21;

/**
 * Attribute sets of the app's custom views, as obtainStyledAttributes wants them; the index of
 * each attribute is its position (values/attrs_edit.xml).
 */
public class AttrIdTable
{
	/** album2 TabLayout: 0 show the folder arrow, 1 title. */
	public static final int[] tabLayoutAttrs = R.styleable.Album2TabLayout;

	/** SquareLoadingView: 0 text, 1 text colour, 2 text size, 3 radius, 4 draw text, 5 square, 6 border width. */
	public static final int[] attrIdsSet159 = R.styleable.SquareLoadingView;

	/** RoundRectImageView: 1 left-bottom, 2 right-bottom, 3 left-top, 4 right-top, 5 radius. */
	public static final int[] RoundRectImageView = R.styleable.RoundRectImageView;
}
