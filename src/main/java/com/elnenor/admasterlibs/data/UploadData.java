package com.elnenor.admasterlibs.data;

/**
 * What an ad's upload sends: the picture and optional video, the ad's channel and statistics id,
 * the API the share link is asked from (the default one when empty) and extra post fields.
 */
public class UploadData
{
	public String mChannelValue;
	public String mStatId;
	public String mImgPath;
	public String mVideoPath;
	public String mPostApi;
	public String mPostParams;
}
