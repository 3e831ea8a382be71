package com.elnenor.home.customview;

/**
 * The types of the home slide show (HomePlayView): one slide, and what the view tells its owner.
 */
public interface IHomePlayView
{
	class HomeShowInfo
	{
		/** a drawable id or a file path */
		public Object mFileSource;
		/** the ad behind the slide, or true for a built-in slide */
		public Object mOtherInfo;
		/** "restype_img" or "restype_video" */
		public String mResType;
		public boolean mIsShowLogo;
		public int mOrderPos;
	}

	interface OnHomePlayViewClickListener
	{
		void onClick(int position);

		void onShowPosChange(int position, boolean showLogo);

		/** the blurred background of the current slide was saved to bitmapPath (null: none) */
		void onGlassBackGroundReady(String bitmapPath);
	}
}
