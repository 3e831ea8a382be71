/*
 * Loads an XML description of boot-screen ads and promotional campaigns, either from a cached file
 * on storage or from a cloud endpoint, turns it into a BusinessGroupRes, and picks entries from it
 * by position, channel value or weighted chance. InitLocalData2 fills m_sdcardBusiness once from
 * the cache. InitCloudData2, at most once every five minutes, fetches fresh XML, overwrites the
 * cache, parses it, starts resource downloads and drops expired entries. It then hands the result
 * to the one-shot listener s_lst through event 1, which stores it in m_downloadBusiness. The
 * lookup methods search m_downloadBusiness first and fall back to m_sdcardBusiness.
 */
package com.elnenor.resource;

import android.content.Context;
import android.util.Xml;

import cn.garmevio.framework.EventCenter;
import cn.garmevio.resource.IDownload;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.business.ActAnimationInfo;
import com.elnenor.business.ActInputInfo;
import com.elnenor.framework.MyApplication;
import com.elnenor.system.SysConfig;
import com.elnenor.utils.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

/*
业务ID：
	SDCARD	SDCARD path
		m_sdcardBusiness
	Download 下载业务ID
		m_downloadBusiness
*/
public class BusinessGroupResMgr extends BaseResMgr
{
	public static String CLOUD_BASE_URL = "http://www1.topic.example/topic/interface/camera_topic_list_android.php";
	public static final String SDCARD_PATH = DownloadMgr.getInstance().BUSINESS_PATH + "/ress.xxxx";

	/**
	 * Group names that ReadRes also matches as element names inside an opus entry.
	 */
	public static final String BEAUTIFY1 = "beautify1";		//美颜
	public static final String FRAMES = "frames";			//边框
	public static final String CARDS = "cards";
	public static final String DECORATES = "decorates";		//装饰
	public static final String ADVANCED = "beauty";

	/**
	 * Time in milliseconds of the last cloud fetch attempt; InitCloudData2 compares it with the
	 * current time to throttle requests.
	 */
	public static long s_refreshTime = 0;

	/***********************************************************************************************************************/
	/*********SDCARD数据*********/
	public static BusinessGroupRes m_sdcardBusiness;

	/**
	 * Returns null when the cache file is missing, or when reading or parsing throws, because any
	 * Throwable is caught and only printed.
	 */
	public static BusinessGroupRes ReadSDCardRes()
	{
		BusinessGroupRes res = null;
		try
		{
			byte[] file_data = CommonUtils.ReadFile(SDCARD_PATH);	//读本地
			if(file_data != null)
			{
				res = ReadRes(file_data);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Builds the request URL from the app version and a size code for the screen's aspect ratio,
	 * e.g. 1080/1920 = 0.5625 = 9/16.
	 */
	protected static String MakeCloudUrl(Context context)
	{
		StringBuffer buffer = new StringBuffer(256);

		buffer.append(CLOUD_BASE_URL);
		buffer.append("?v=").append(SysConfig.GetAppVerNoSuffix(context));
		buffer.append("&size=");
		// Screen dimensions must be initialised before the real width and height are read.
		ShareData.InitData(context);
		float WH = ShareData.m_screenRealWidth / (float)ShareData.m_screenRealHeight;

		ArrayList<Float> sizes = new ArrayList<Float>();
		sizes.add(9/16f);
		sizes.add(2/3f);
		sizes.add(3/4f);
		// GetScale returns an index into the three ratios; index 1 gives 2_3, index 2 gives 3_4,
		// and any other value falls to 9_16.
		int scale = ImageUtils.GetScale(WH, sizes);
		switch (scale)
		{
			case 0:
			default:
				buffer.append("9_16");
				break;
			case 1:
				buffer.append("2_3");
				break;
			case 2:
				buffer.append("3_4");
				break;
		}
		buffer.append("&__no_cache=1");
		return buffer.toString();
	}

	/**
	 * Fetches the cloud XML and parses it; null means no HTTP 200, no body, or an exception during
	 * fetch or parse.
	 */
	public static BusinessGroupRes ReadCloudRes(Context context)
	{
		BusinessGroupRes res = null;
		NetCore2 net = null;
		try
		{
			net = new NetCore2();
			NetCore2.NetMsg msg = net.HttpGet(MakeCloudUrl(context));
			if(msg != null && msg.m_stateCode == 200)
			{
				if(msg.m_data != null)
				{
					// The raw response is written to the cache before parsing, so the cache is
					// updated even if ReadRes then throws.
					WriteSDCardRes(SDCARD_PATH, msg.m_data);
					res = ReadRes(msg.m_data);
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		// Cleanup sits outside the try so it runs after both success and failure.
		if(net != null)
		{
			net.ClearAll();
		}
		return res;
	}
	/***********************************************************************************************************************/

	public static BusinessGroupRes m_downloadBusiness;

	/**
	 * One-shot receiver for event 1: it stores the first parameter as the downloaded group and
	 * unregisters itself, so InitCloudData2 registers it again before each send.
	 */
	protected static EventCenter.OnEventListener s_lst = new EventCenter.OnEventListener()
	{
		@Override
		public void onEvent(int id, Object[] param)
		{
			if(1 == id)
			{
				if(param != null && param.length > 0)
				{
					m_downloadBusiness = (BusinessGroupRes)param[0];
				}
				EventCenter.removeListener(s_lst);
			}
		}
	};


	/**
	 * Values of the type attribute on frames, decorates and cards; ids lists are read only for
	 * assign and order.
	 */
	protected final static String TYPE_EMPTY = "none";
	protected final static String TYPE_ALL = "all";
	protected final static String TYPE_ASSIGN = "assign";
	protected final static String TYPE_ORDER = "order";

	/**
	 * Parses the XML with two section markers. gbData holds the last opened top-level section
	 * (boot_screen, other_config, ad_common or opus), and bsData holds the last opened subsection.
	 * Neither is reset on end tags, so later elements are read in the context of the most recently
	 * opened section. Number parsing outside the try blocks can throw out of this method, so the
	 * callers' catch blocks then yield null. Expired entries and their local files are removed
	 * before the result is returned.
	 */
	protected static BusinessGroupRes ReadRes(byte[] buffer) throws Throwable
	{
		BusinessGroupRes res = new BusinessGroupRes();
		XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
		//inStream是String字节流，String.getBytes()可转为Byte[]
		ByteArrayInputStream inStream = new ByteArrayInputStream(buffer);
		parser.setInput(inStream, "UTF-8");  //设置输入流

		int eventType = parser.getEventType();
		String gbData = "";
		String bsData = "";
		BootImgRes mBootImg = null;
		BusinessRes mBusiness = null;
		ActAnimationInfo mAnimationInfo = null;
		// Collects pic texts for the current boot ad; they are attached to it when its ad end tag
		// is reached.
		ArrayList<String> picPaths = new ArrayList<>();
		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			switch(eventType)
			{
				case XmlPullParser.START_DOCUMENT:
				{
					break;
				}
				case XmlPullParser.START_TAG:
				{
					String tag = parser.getName();
					if(tag.equals("boot_screen") || tag.equals("other_config") || tag.equals("ad_common")) //新开节点
					{
						// Top-level sections only switch the context; no object is created.
						gbData = tag;
					}
					else if(tag.equals("opus"))  //新开节点
					{
						// Each opus element starts a new campaign entry, and its later child
						// elements fill this object.
						mBusiness = new BusinessRes();
						mBusiness.m_type = 4;
						res.m_bizArr.add(mBusiness);
						gbData = tag;
					}
					else if(gbData.equals("boot_screen"))
					{
						if(tag.equals("ad"))  //新开节点
						{
							// Each ad element in boot_screen starts a new boot ad, typed 4, which
							// GetOneLocalBootImgRes then skips.
							mBootImg = new BootImgRes();
							mBootImg.m_type = 4;
							res.m_bootImgArr.add(mBootImg);
						}
						else if(tag.equals("pic"))
						{
							String str = parser.nextText();
							picPaths.add(str);
						}
						else if(tag.equals("tj_url"))
						{
							// These fields expect an ad element to have opened first, since
							// mBootImg starts null.
							mBootImg.m_tjUrl = parser.nextText();
						}
						else if(tag.equals("click_url"))
						{
							mBootImg.m_clickUrl = parser.nextText();
						}
						else if(tag.equals("video_play_times"))
						{
							mBootImg.m_videoTime = Integer.parseInt(parser.nextText());
						}
						else if(tag.equals("probability"))
						{
							mBootImg.m_probability = Integer.parseInt(parser.nextText());
						}
						else if(tag.equals("begin_time"))
						{
							try
							{
								// Date(String) parses the text leniently; if it fails, the
								// exception is printed and the field keeps its previous value.
								mBootImg.m_beginTime = new Date(parser.nextText()).getTime();
							}
							catch(Throwable e)
							{
								e.printStackTrace();
							}
						}
						else if(tag.equals("end_time"))
						{
							try
							{
								mBootImg.m_endTime = new Date(parser.nextText()).getTime();
							}
							catch(Throwable e)
							{
								e.printStackTrace();
							}
						}
						else if(tag.equals("show_time"))
						{
							try
							{
								mBootImg.m_showTime = Integer.parseInt(parser.nextText());
								// Clamps the display time into 500 to 3000, so 200 becomes 500 and
								// 5000 becomes 3000.
								if(mBootImg.m_showTime < 500) mBootImg.m_showTime = 500;
								if(mBootImg.m_showTime > 3000) mBootImg.m_showTime = 3000;
							}
							catch(Throwable e)
							{
								e.printStackTrace();
							}
						}
					}
					else if(gbData.equals("other_config"))
					{
						// Inside other_config, the subsection decides whether id_order fills the
						// frame order or the decorate order.
						if(tag.equals("business_frame") || tag.equals("business_card"))
						{
							bsData = tag;
						}
						else if(bsData.equals("business_frame"))
						{
							if(tag.equals("id_order"))
							{
								String text = parser.nextText();
								// Parses the list into a flat array of hex id and decimal value
								// pairs.
								res.m_frameIdOrder = parseIntPairs(text);
							}
						}
						else if(bsData.equals("business_card"))
						{
							if(tag.equals("id_order"))
							{
								String text = parser.nextText();
								res.m_decorateIdOrder = parseIntPairs(text);
							}
						}
					}
					else if(gbData.equals("ad_common"))
					{
						if(tag.equals("ad_common_url"))
						{
							res.m_aliveTjUrl = parser.nextText();
						}
					}
					else if(gbData.equals("opus"))
					{
						if(tag.equals("title"))
						{
							mBusiness.m_name = parser.nextText();
						}
						else if(tag.equals("android_ad_show"))
						{
							mBusiness.m_showTjUrl = parser.nextText();
						}
						else if(tag.equals("android_ad_enter"))
						{
							mBusiness.m_enterTjUrl = parser.nextText();
						}
						else if(tag.equals("android_ad_join"))
						{
							mBusiness.m_joinTjUrl = parser.nextText();
						}
						else if(tag.equals("android_ad_join_confirm"))
						{
							mBusiness.m_submitTjUrl = parser.nextText();
						}
						else if(tag.equals("android_ad_take_photo"))
						{
							mBusiness.m_takePhotoTjUrl = parser.nextText();
						}
						else if(tag.equals("android_ad_select_album"))
						{
							mBusiness.m_pickPhotoTjUrl = parser.nextText();
						}
						else if(tag.equals("android_ad_share_submit"))
						{
							mBusiness.m_enterShareTjUrl = parser.nextText();
						}
						else if(tag.equals("android_ad_send"))
						{
							mBusiness.m_shareSendTjUrl = parser.nextText();
						}
						else if(tag.equals("position"))
						{
							mBusiness.m_pos = parser.nextText();
						}
						else if(tag.equals("android_icon"))
						{
							mBusiness.url_thumb = parser.nextText();
						}
						else if(tag.equals("channel_value"))
						{
							mBusiness.m_channelValue = parser.nextText();
						}
						else if(tag.equals("probability"))
						{
							String p = parser.nextText();
							// An empty probability keeps the entry's existing value; a non-numeric
							// one throws out of ReadRes.
							if(p != null && p.length()>0)
							{
								mBusiness.m_probability = Integer.parseInt(p);
							}
						}
						else if(tag.equals("post_url"))
						{
							mBusiness.m_postUrl = parser.nextText();
						}
						else if(tag.equals("end_time"))
						{
							try
							{
								mBusiness.m_endTime = new Date(parser.nextText()).getTime();
							}
							catch(Throwable e)
							{
								e.printStackTrace();
							}
						}
						else if(tag.equals("color"))
						{
							// The name attribute is stored even when missing, and the transparency
							// only when present and non-empty.
							String color = parser.getAttributeValue(null, "name");
							String trans = parser.getAttributeValue(null, "trans");
							mBusiness.m_defaultColor = color;
							if(trans != null && trans.length() > 0)
							{
								mBusiness.m_defaultColorTrans = Integer.parseInt(trans);
							}
						}
						else if(tag.equals("animation"))
						{
							// An animation is created only when place is non-empty; without it
							// bsData and mAnimationInfo keep their earlier values, so following
							// img tags may go to a previous animation.
							String place = parser.getAttributeValue(null, "place");
							if(place != null && place.length() > 0)
							{
								mAnimationInfo = new ActAnimationInfo();
								mAnimationInfo.place = place;
								String align = parser.getAttributeValue(null, "align");
								if(align != null && align.length() > 0)
								{
									mAnimationInfo.align = align;
								}
								mBusiness.m_animations.add(mAnimationInfo);
								bsData = tag;
							}
						}
						else if(tag.equals("is_just_show_secondpage"))
						{
							String text = parser.nextText();
							if(text != null)
							{
								// Boolean flags are true only for the exact text "1"; any other
								// text gives false.
								mBusiness.m_justShowSecondPage = text.equals("1");
							}
						}
						else if(tag.equals("is_display_skip"))
						{
							String text = parser.nextText();
							if(text != null)
							{
								mBusiness.m_showSkipButton = text.equals("1");
							}
						}
						else if(tag.equals("join_button"))
						{
							String text = parser.nextText();
							// Unlike the other numeric fields, join_button is parsed without an
							// empty check, so empty text throws.
							int i = Integer.parseInt(text);
							mBusiness.m_guideType = i;
						}
						else if(tag.equals("is_share_button"))
						{
							String text = parser.nextText();
							if(text != null)
							{
								mBusiness.m_isShareLink = text.equals("1");
							}
						}
						else if(tag.equals("is_show_logo"))
						{
							String text = parser.nextText();
							if(text != null)
							{
								mBusiness.m_isShowLogo = text.equals("1");
							}
						}
						else if(tag.equals("order_id"))
						{
							String text = parser.nextText();
							if(text != null && text.length() > 0)
							{
								mBusiness.m_insertIndex = Integer.parseInt(text);
							}
						}
						else if(tag.equals("share_poco_id"))
						{
							mBusiness.m_uploadPocoId = parser.nextText();
						}
						else if(tag.equals("share_poco_token"))
						{
							mBusiness.m_uploadPocoToken = parser.nextText();
						}
						else if(tag.equals("share_url"))
						{
							mBusiness.m_shareUrl = parser.nextText();
						}
						else if(tag.equals("share_weixin_title"))
						{
							mBusiness.m_shareWeixinTitle = parser.nextText();
						}
						else if(tag.equals("share_weixin"))
						{
							mBusiness.m_shareWeixinText = parser.nextText();
						}
						else if(tag.equals("share_weixin_moments_title"))
						{
							mBusiness.m_shareWeixinFriendTitle = parser.nextText();
						}
						else if(tag.equals("goto"))
						{
							// default sets the start page and true_go the end page; an empty or
							// missing attribute leaves each value unchanged.
							String attr = parser.getAttributeValue(null, "default");
							if(attr!= null && attr.length() > 0)
							{
								mBusiness.m_startGotoPage = attr;
							}
							attr = parser.getAttributeValue(null, "true_go");
							if(attr!= null && attr.length() > 0)
							{
								mBusiness.m_endGotoPage = attr;
							}
						}
						else if(tag.equals("sign_up") || tag.equals("infos"))
						{
							bsData = tag;
						}
						else if(tag.equals("beautify1"))
						{
							// A beautify1 element can override the end page set by goto, depending
							// on which comes later.
							String trueGo = parser.getAttributeValue(null, "true_go");
							if(trueGo != null)
							{
								mBusiness.m_endGotoPage = trueGo;
							}
							bsData = tag;
						}
						else if(tag.equals("frames"))
						{
							String attr = parser.getAttributeValue(null, "default");
							if(attr!= null && attr.length() > 0)
							{
								// A four-digit all-decimal value starting with 4 is read as
								// decimal, e.g. "4012" gives 4012 rather than hex 16402. Anything
								// else is hex, so "4A12" gives 18962 and "1f" gives 31.
								if(attr.length() == 4 && isNumber(attr) && attr.charAt(0) == '4') //以4开头的4位数按十进制解析
								{
									mBusiness.m_frame.defaultSel = Integer.parseInt(attr);
								}
								else
								{
									mBusiness.m_frame.defaultSel = Integer.parseInt(attr, 16);
								}
							}
							attr = parser.getAttributeValue(null, "must_choose");
							if(attr != null)
							{
								mBusiness.m_frame.mustChoose = attr.equals("1");
							}
							attr = parser.getAttributeValue(null, "type");
							if(attr != null)
							{
								mBusiness.m_frame.type = attr;
							}
							attr = parser.getAttributeValue(null, "true_go");
							if(attr != null)
							{
								mBusiness.m_frame.nextStep = attr;
							}
							attr = parser.getAttributeValue(null, "false_go");
							if(attr != null)
							{
								mBusiness.m_frame.lastStep = attr;
							}
							attr = parser.getAttributeValue(null, "subtype");
							if(attr != null)
							{
								mBusiness.m_frame.subgroup = attr;
							}
							bsData = tag;
						}
						else if(tag.equals("decorates"))
						{
							String attr = parser.getAttributeValue(null, "default");
							if(attr!= null && attr.length() > 0)
							{
								// Decorate defaults are always read as hex, with no decimal
								// special case.
								mBusiness.m_decorate.defaultSel = Integer.parseInt(attr, 16);
							}
							attr = parser.getAttributeValue(null, "must_choose");
							if(attr != null)
							{
								mBusiness.m_decorate.mustChoose = attr.equals("1");
							}
							attr = parser.getAttributeValue(null, "type");
							if(attr != null)
							{
								mBusiness.m_decorate.type = attr;
							}
							attr = parser.getAttributeValue(null, "true_go");
							if(attr != null)
							{
								mBusiness.m_decorate.nextStep = attr;
							}
							attr = parser.getAttributeValue(null, "false_go");
							if(attr != null)
							{
								mBusiness.m_decorate.lastStep = attr;
							}
							attr = parser.getAttributeValue(null, "subtype");
							if(attr != null)
							{
								mBusiness.m_decorate.subgroup = attr;
							}
							bsData = tag;
						}
						else if(tag.equals("cards"))
						{
							String attr = parser.getAttributeValue(null, "default");
							if(attr!= null && attr.length() > 0)
							{
								if(attr.length() == 4 && isNumber(attr) && attr.charAt(0) == '4') //以4开头的4位数按十进制解析
								{
									mBusiness.m_card.defaultSel = Integer.parseInt(attr);
								}
								else
								{
									mBusiness.m_card.defaultSel = Integer.parseInt(attr, 16);
								}
							}
							attr = parser.getAttributeValue(null, "must_choose");
							if(attr != null)
							{
								mBusiness.m_card.mustChoose = attr.equals("1");
							}
							attr = parser.getAttributeValue(null, "type");
							if(attr != null)
							{
								mBusiness.m_card.type = attr;
							}
							attr = parser.getAttributeValue(null, "true_go");
							if(attr != null)
							{
								mBusiness.m_card.nextStep = attr;
							}
							attr = parser.getAttributeValue(null, "false_go");
							if(attr != null)
							{
								mBusiness.m_card.lastStep = attr;
							}
							attr = parser.getAttributeValue(null, "subtype");
							if(attr != null)
							{
								mBusiness.m_card.subgroup = attr;
							}
							bsData = tag;
						}
						else if(bsData.equals("sign_up"))
						{
							// Sign-up children fill single-element image URL arrays plus link and
							// text fields.
							if(tag.equals("pic1"))
							{
								String str = parser.nextText();
								mBusiness.url_img1 = new String[1];
								mBusiness.url_img1[0] = str;
							}
							else if(tag.equals("pic2"))
							{
								String str = parser.nextText();
								mBusiness.url_img2 = new String[1];
								mBusiness.url_img2[0] = str;
							}
							else if(tag.equals("pic_link"))
							{
								mBusiness.m_clickUrl = parser.nextText();
							}
							else if(tag.equals("describle1"))
							{
								mBusiness.m_shareDefText = parser.nextText();
							}
							else if(tag.equals("describle2"))
							{
								mBusiness.m_dlgTitle = parser.nextText();
							}
							else if(tag.equals("describle3"))
							{
								mBusiness.m_dlgContent = parser.nextText();
							}
						}
						else if(bsData.equals("animation"))
						{
							if(mAnimationInfo != null)
							{
								if(tag.equals("img"))
								{
									ActAnimationInfo.ActAnimationFrame frame = new ActAnimationInfo.ActAnimationFrame();

									String time = parser.getAttributeValue(null, "time");
									if(time != null)
									{
										frame.time = Integer.parseInt(time);
										// A time of exactly 999999 also marks the frame as a
										// stopping frame.
										if(time.equals("999999"))
										{
											frame.stop = true;
										}
									}
									frame.url_img = parser.nextText();
									mAnimationInfo.frames.add(frame);
								}
							}
						}
						else if(bsData.equals("infos"))
						{
							if(tag.equals("info"))
							{
								// Each info element adds an input field, and its attributes set
								// length limits, a required flag and a numeric input kind.
								ActInputInfo info = new ActInputInfo();
								mBusiness.m_inputInfoArr.add(info);
								String name = parser.getAttributeValue(null, "name");
								info.name = name;
								String len = parser.getAttributeValue(null, "length");
								if(len != null && len.length() > 0)
								{
									info.maxLength = Integer.parseInt(len);
								}
								len = parser.getAttributeValue(null, "minimum_length");
								if(len != null && len.length() > 0)
								{
									info.minLength = Integer.parseInt(len);
								}
								String important = parser.getAttributeValue(null, "important");
								if(important != null)
								{
									info.important = important.equals("1");
								}
								String input_type = parser.getAttributeValue(null, "input_type");
								if(input_type != null)
								{
									// Maps input_type names to codes: char 1, number 2, singlesel
									// 3, multisel 4, password 5, combobox 6; unknown names leave
									// the default.
									if(input_type.equals("char"))
									{
										info.inputType = 1;
									}
									else if(input_type.equals("number"))
									{
										info.inputType = 2;
									}
									else if(input_type.equals("password"))
									{
										info.inputType = 5;
									}
									else if(input_type.equals("combobox"))
									{
										info.inputType = 6;
									}
									else if(input_type.equals("singlesel"))
									{
										info.inputType = 3;
									}
									else if(input_type.equals("multisel"))
									{
										info.inputType = 4;
									}
								}
								info.type = parser.getAttributeValue(null, "type");
								info.describle = parser.getAttributeValue(null, "describle");
								info.defaultValue = parser.getAttributeValue(null, "default");
								info.options = parser.getAttributeValue(null, "options");
							}
						}
						else if(bsData.equals("frames"))
						{
							if(tag.equals("ids"))
							{
								// Relies on the type attribute already read from the frames start
								// tag.
								if(mBusiness.m_frame.type.equals(TYPE_ASSIGN) || mBusiness.m_frame.type.equals(TYPE_ORDER))
								{
									String ids = parser.nextText();
									if(ids != null)
									{
										// Ids are hex, so "1a,ff" becomes [26, 255].
										mBusiness.m_frame.ids = parseIntArr(ids, 16);
									}
								}
							}
						}
						else if(bsData.equals("decorates"))
						{
							if(tag.equals("ids"))
							{
								if(mBusiness.m_decorate.type.equals(TYPE_ASSIGN) || mBusiness.m_decorate.type.equals(TYPE_ORDER))
								{
									String ids = parser.nextText();
									if(ids != null)
									{
										mBusiness.m_decorate.ids = parseIntArr(ids, 16);
									}
								}
							}
						}
						else if(bsData.equals("cards"))
						{
							if(tag.equals("ids"))
							{
								if(mBusiness.m_card.type.equals(TYPE_ASSIGN) || mBusiness.m_card.type.equals(TYPE_ORDER))
								{
									String ids = parser.nextText();
									if(ids != null)
									{
										mBusiness.m_card.ids = parseIntArr(ids, 16);
									}
								}
							}
						}
					}
				}
				break;
				case XmlPullParser.END_TAG:
				{
					String tag = parser.getName();
					// Closing an ad moves the collected pic paths into its resource URL array and
					// empties the list for the next ad.
					if(gbData.equals("boot_screen") && tag!=null && tag.equals("ad"))
					{
						if(mBootImg != null)
						{
							mBootImg.url_ress = new String[picPaths.size()];
							picPaths.toArray(mBootImg.url_ress);
						}
						picPaths.clear();
					}
				}
				break;
			}
			// next() advances past elements consumed by nextText(), so the loop sees each start
			// tag once.
			eventType = parser.next();  //进入下一个元素并触发相应事件
		}
		inStream.close();
		ExpireFilter1(res);
		return res;
	}

	/**
	 * Splits on commas and parses each item in the given radix, silently skipping items that fail.
	 * With radix 16, "1a,zz,ff" gives [26, 255]. Returns null for null input or when no item
	 * parses.
	 */
	public static int[] parseIntArr(String str, int radix)
	{
		int[] ret = null;
		if(str != null)
		{
			String[] items = str.split(",");
			ArrayList<Integer> arr = new ArrayList<Integer>();
			for(int i = 0; i < items.length; i++)
			{
				String item = items[i];
				try
				{
					arr.add(Integer.parseInt(item, radix));
				}
				catch(Throwable e)
				{
				}
			}
			if(arr.size() > 0)
			{
				ret = new int[arr.size()];
				for(int i = 0; i < ret.length; i++)
				{
					ret[i] = arr.get(i);
				}
			}
		}
		return ret;
	}

	/**
	 * True only for a non-empty string of ASCII digits 0 to 9; null, empty, signs and spaces all
	 * give false.
	 */
	public static boolean isNumber(String strNum)
	{
		boolean ret = false;
		if(strNum != null && strNum.length() > 0)
		{
			ret = true;
			for(int i = 0, len = strNum.length(); i < len; i++)
			{
				char c = strNum.charAt(i);
				if(c < '0' || c > '9')
				{
					ret = false;
					break;
				}
			}
		}
		return ret;
	}
	//解析 "101:1,102:1,201:2"这格格式
	private static int[] parseIntPairs(String str)
	{
		int[] ret = null;
		if(str != null && str.length() > 0)
		{
			String[] items = str.split(",");
			if(items != null)
			{
				int count = items.length;
				if(count > 0)
				{
					ret = new int[count * 2];
				}

				for(int i=0; i<count; i++)
				{
					String[] arr = items[i].split(":");
					if(arr.length == 2)
					{
						ret[i*2] = Integer.parseInt(arr[0].trim(), 16);
						ret[i*2 + 1] = Integer.parseInt(arr[1].trim());
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Overwrites the file with the data. Failures are printed, not rethrown, and close is still
	 * attempted after a failed write.
	 */
	public static void WriteSDCardRes(String path, byte[] data)
	{
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(path);
			out.write(data);
			out.flush();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		if(out != null)
		{
			try
			{
				out.close();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 构建启动广告标识字符串
	 */
	public static String BuildBootVideoStr(BootImgRes img)
	{
		StringBuilder str = new StringBuilder();
		if(img != null)
		{
			str.append(img.m_beginTime);					//begin_time
			str.append("_");
			str.append(img.m_clickUrl);						//click_url
			str.append("_");
			str.append(img.m_tjUrl);						//tj_url
			str.append("_");
			str.append(img.m_probability);					//probability
			str.append("_");
			str.append(img.m_videoTime);					//video_play_times
			str.append("_");
			str.append(img.m_beginTime);					//begin_time
			str.append("_");
			str.append(img.m_endTime);						//end_time
			str.append("_");
			str.append(img.m_showTime);						//show_time
			//pic
			if(img.url_ress != null && img.url_ress.length > 0)
			{
				for(int i=0; i<img.url_ress.length; i++)
				{
					str.append("_");
					str.append(img.url_ress[i]);
				}
			}
		}
		return str.toString();
	}

	/**
	 * 将过期的对象删除
	 */
	public static void ExpireFilter(BusinessGroupRes res)
	{
		long time = System.currentTimeMillis();
		int size = res.m_bootImgArr.size();
		for(int i=0; i<size; i++)
		{
			BootImgRes img = res.m_bootImgArr.get(i);
			if(time < img.m_beginTime || time > img.m_endTime)
			{
				res.m_bootImgArr.remove(i);
				String str = BuildBootVideoStr(img);
				TagMgr.ResetTag(MyApplication.getInstance().getApplicationContext(), str);
				// Stepping back the index and size after a removal keeps the next element, which
				// shifted into slot i, from being skipped.
				i--;
				size--;
			}
		}
		size = res.m_bizArr.size();
		for(int i=0; i<size; i++)
		{
			BusinessRes biz = res.m_bizArr.get(i);
			if(time < biz.m_beginTime || time > biz.m_endTime)
			{
				res.m_bizArr.remove(i);
				i--;
				size--;
			}
		}
	}
	/**
	 * Removes only entries whose end time has passed, ignoring begin time, and deletes any local
	 * files their resource fields point to as strings.
	 */
	public static void ExpireFilter1(BusinessGroupRes res)
	{
		long time = System.currentTimeMillis();
		int size = res.m_bootImgArr.size();
		for(int i=0; i<size; i++)
		{
			BootImgRes img = res.m_bootImgArr.get(i);
			if(time > img.m_endTime)
			{
				res.m_bootImgArr.remove(i);
				if(img.m_ress != null && img.m_ress.length > 0)
				{
					for(int j=0; j<img.m_ress.length; j++)
					{
						if(img.m_ress[j] instanceof String)
						{
							FileUtil.deleteSDFile((String)img.m_ress[j]);
						}
					}
				}
				i--;
				size--;
			}
		}
		size = res.m_bizArr.size();
		for(int i=0; i<size; i++)
		{
			BusinessRes biz = res.m_bizArr.get(i);
			if(time > biz.m_endTime)
			{
				res.m_bizArr.remove(i);
				//文件
				if(biz.m_thumb instanceof String)
				{
					FileUtil.deleteSDFile((String)biz.m_thumb);
				}
				if(biz.m_img1 != null && biz.m_img1.length > 0)
				{
					for(int j=0; j<biz.m_img1.length; j++)
					{
						if(biz.m_img1[j] instanceof String)
						{
							FileUtil.deleteSDFile((String)biz.m_img1[j]);
						}
					}
				}
				if(biz.m_img2 != null && biz.m_img2.length > 0)
				{
					for(int j=0; j<biz.m_img2.length; j++)
					{
						if(biz.m_img2[j] instanceof String)
						{
							FileUtil.deleteSDFile((String)biz.m_img2[j]);
						}
					}
				}
				i--;
				size--;
			}
		}
	}

	/***********************************************************************************************************/
	/**
	 * 随机选择一个启动广告
	 */
	public static BootImgRes GetOneLocalBootImgRes()
	{
		BootImgRes result = null;
		if(m_sdcardBusiness != null && m_sdcardBusiness.m_bootImgArr != null)
		{
			ArrayList<BootImgRes> arr = new ArrayList<BootImgRes>();
			int total_probability = 0;
			int size = m_sdcardBusiness.m_bootImgArr.size();
			for(int i=0; i<size; i++)
			{
				BootImgRes img = m_sdcardBusiness.m_bootImgArr.get(i);
				if(img.m_type != 4)
				{
					total_probability += img.m_probability;
					arr.add(img);
				}
			}
			int rand = (int)(Math.random() * total_probability);	//读取随机数后
			size = arr.size();
			if(size > 0)
			{
				int tmp = 0;
				for(int i=0; i<size; i++)
				{
					BootImgRes img = arr.get(i);
					tmp += img.m_probability;
					if(rand < tmp)
					{
						result = img;
						break;
					}
				}
			}
		}
		return result;
	}
	/**
	 * Same weighted draw over campaigns whose thumbnail is ready and whose position equals pos;
	 * null when none match or all weights are zero.
	 */
	public static BusinessRes GetOneLocalBusinessRes(String pos, BusinessGroupRes res)
	{
		BusinessRes result = null;
		if(pos != null && res != null)
		{
			ArrayList<BusinessRes> arr = new ArrayList<BusinessRes>();
			int total_probability = 0;
			int size = res.m_bizArr.size();
			for(int i=0; i<size; i++)
			{
				BusinessRes biz = res.m_bizArr.get(i);
				if(biz.m_thumbOk && pos.equals(biz.m_pos))
				{
					total_probability += biz.m_probability;
					arr.add(biz);
				}
			}
			int rand = (int)(Math.random() * total_probability);	//读取随机数后
			size = arr.size();
			if(size > 0)
			{
				int tmp = 0;
				for(int i=0; i<size; i++)
				{
					BusinessRes biz = arr.get(i);
					tmp += biz.m_probability;
					if(rand < tmp)
					{
						result = biz;
						break;
					}
				}
			}
		}
		return result;
	}
	/**
	 * Prefers the cloud group and falls back to the cached group only when the first finds
	 * nothing.
	 */
	public static BusinessRes GetOneLocalBusinessRes(String pos)
	{
		BusinessRes result = null;
		if(m_downloadBusiness != null)
		{
			result = GetOneLocalBusinessRes(pos, m_downloadBusiness);
		}

		if(result == null && m_sdcardBusiness != null)
		{
			result = GetOneLocalBusinessRes(pos, m_sdcardBusiness);
		}
		return result;
	}

	/**通过channel_value取得对应数据*/
	public static BusinessRes GetOneLocalBusinessRes2(String channelValue, BusinessGroupRes res)
	{
		BusinessRes result = null;
		if(channelValue != null && res != null)
		{
			Iterator<BusinessRes> it = res.m_bizArr.iterator();
			while(it.hasNext())
			{
				BusinessRes biz = it.next();
				if(biz.m_channelValue != null && biz.m_channelValue.equals(channelValue))
				{
					result = biz;
					break;
				}
			}
		}
		return result;
	}
	public static BusinessRes GetOneLocalBusinessRes2(String channelValue)
	{
		BusinessRes result = null;
		if(m_downloadBusiness != null)
		{
			result = GetOneLocalBusinessRes2(channelValue, m_downloadBusiness);
		}

		if(result == null && m_sdcardBusiness != null)
		{
			result = GetOneLocalBusinessRes2(channelValue, m_sdcardBusiness);
		}
		return result;
	}
	/***********************************************************************************************************/
	public static void InitLocalData2()
	{
		if(m_sdcardBusiness == null)
		{
			m_sdcardBusiness = ReadSDCardRes();
			if(m_sdcardBusiness != null)
			{
				int size = m_sdcardBusiness.m_bootImgArr.size();
				for(int i = 0; i < size; i++)
				{
					BootImgRes res = m_sdcardBusiness.m_bootImgArr.get(i);
					DownloadMgr.FastDownloadRes(res, false);
				}
				size = m_sdcardBusiness.m_bizArr.size();
				for(int i = 0; i < size; i++)
				{
					BusinessRes res = m_sdcardBusiness.m_bizArr.get(i);
					DownloadMgr.FastDownloadRes(res, true);
				}
				ExpireFilter(m_sdcardBusiness);
			}
		}
	}
	/**
	 * Synchronized so concurrent callers cannot both pass the throttle check. The time is recorded
	 * before fetching, so a failed fetch also waits the full 300000 ms, i.e. five minutes.
	 */
	public static synchronized void InitCloudData2(Context context)
	{
		long time = System.currentTimeMillis();
		if(time - s_refreshTime > 300000) //5分钟
		{
			s_refreshTime = time;
			BusinessGroupRes res = ReadCloudRes(context);
			if(res != null)
			{
				int size = res.m_bootImgArr.size();
				for(int i = 0; i < size; i++)
				{
					BootImgRes r = res.m_bootImgArr.get(i);
					DownloadMgr.getInstance().DownloadRes(r, null);
				}
				size = res.m_bizArr.size();
				if(size > 0)
				{
					// Campaigns are handed over as one IDownload array to the synchronous download
					// call.
					IDownload[] downloads = new IDownload[size];
					res.m_bizArr.toArray(downloads);
					DownloadMgr.getInstance().SyncDownloadRes(downloads, true);
				}
				ExpireFilter(res);
				// The listener is registered before the event is sent so that it can store this
				// group as m_downloadBusiness.
				EventCenter.addListener(s_lst, true);
				EventCenter.sendEvent(1, res);
			}
		}
	}
}
