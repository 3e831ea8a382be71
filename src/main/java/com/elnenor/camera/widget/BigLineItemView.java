/*
 * Builds a two-layer card entirely in code, inside one FrameLayout, with no XML inflation: an
 * introduction panel and a display panel. The constructor runs buildLayout once and then paints
 * the root with the theme white. The introduction panel holds a scrolling column and a back icon;
 * the column has a radar image followed by five label/value rows. The display panel is added
 * second, so it draws above the first. It holds a full-size image, bottom-left tip chips and a
 * star row, and bottom-right indicator and collect icons. Most views receive resource ids and
 * several start GONE, so other code can reach and reveal them by id after construction.
 */
package com.elnenor.camera.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnenor.album.customview.BlackGradient;
import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.DrawableUtils;

import app.theme.ThemeColors;

public class BigLineItemView extends FrameLayout
{
	/**
	 * Kept from the constructor and used to create the child views; the page indicator alone is
	 * created with getContext(), which returns the same context passed to super.
	 */
	private final Context context;

	//显示
	private ImageView showImage;

	//变身穿越信息
	private LinearLayout infoLayout;
	private ImageView radarImage;
	/**
	 * The five value views in the scan-info rows start with no text; top to bottom they carry ids
	 * tv_1 to tv_5, and each wraps at fitHeight1080(720) pixels.
	 */
	private TextView faceScoreText;//分数
	private TextView faceModellingText;
	private TextView faceAngleText;//角度
	private TextView editLightText;//光线
	private TextView environmentalText;//环境适配

	//拍照提示
	private LinearLayout takePicTipLayout;
	/**
	 * Both tip chips are filled here with fixed string resources, the first with face_selfie and
	 * the second with adapter_line_regiment_need.
	 */
	private TextView takePicTipText1;
	private TextView takePicTipText2;

	//简介
	private LinearLayout starLayout;
	/**
	 * Five identical star icons in one row; after construction only the first is visible and the
	 * other four are GONE.
	 */
	private ImageView star1Image;
	private ImageView star2Image;
	private ImageView star3Image;
	private ImageView star4Image;
	private ImageView star5Image;
	/**
	 * Row at the bottom-left of the display layer holding, in order, the star label, starLayout
	 * and a hidden arrow icon.
	 */
	private LinearLayout degreeLayout;

	/**
	 * Full-size display layer; it is added to the root after the introduction panel, so it is
	 * drawn over it.
	 */
	private FrameLayout showLayout;
	private ScrollView introScroll;

	/**
	 * Starts empty and GONE; no indicator children are added in this class.
	 */
	private LinearLayout pageIndicatorLayout; // 翻页指示器布局
	/**
	 * Starts GONE showing the ic_no_collect drawable.
	 */
	private ImageView collectImage; // 收藏
	private ImageView backImage; // 退出


	/**
	 * Builds the whole hierarchy before returning, so every view field is non-null once
	 * construction ends; the white background set afterwards applies to the root container only.
	 */
	public BigLineItemView(@NonNull Context context)
	{
		super(context);
		this.context = context;
		buildLayout();
		setBackgroundColor(ThemeColors.getWhiteColor());
	}

	/**
	 * Creates each view, gives it a freshly allocated LayoutParams and adds it in drawing order.
	 * The fl and ll variables are only reassigned, never mutated after use, so no two children
	 * share a params object. The two colors are resolved once here and reused for the intro
	 * background and all row text.
	 */
	private void buildLayout()
	{
		int bkgColor = getResources().getColor(R.color.page_camera_line_F7F7F7);
		int contentTxtColor = getResources().getColor(R.color.black_80);
		FrameLayout.LayoutParams fl;
		LinearLayout.LayoutParams ll;
		//简介
		{
			// The introduction panel is fitHeight1080(1000) pixels wide, full height, and centered
			// in the root.
			fl = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(1000), FrameLayout.LayoutParams.MATCH_PARENT);
			fl.gravity = Gravity.CENTER;
			FrameLayout view = new FrameLayout(context);
			view.setId(R.id.fl_line_introduction);
			addView(view, fl);
			{//整体简介

				// 详情
				fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				fl.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				introScroll = new ScrollView(context);
				introScroll.setId(R.id.sv_line_introduction);
				// The drawable set three lines below replaces this plain color, so the final
				// background is the one from DrawableUtils.createColorDrawable(bkgColor, 6).
				introScroll.setBackgroundColor(bkgColor);
				introScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
				introScroll.setVerticalScrollBarEnabled(false);
				introScroll.setBackground(DrawableUtils.createColorDrawable(bkgColor, 6));
				// The bottom padding, fitHeight1920Ratio(60), equals the height of the two
				// placeholder strips added below.
				introScroll.setPadding(0,0,0,DimensionScaler.fitHeight1920Ratio(60));
				introScroll.setVisibility(View.VISIBLE);
				view.addView(introScroll, fl);

				// A ScrollView takes only one direct child, so all scrolling content goes into
				// this single vertical column.
				fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				LinearLayout introductionLayout = new LinearLayout(context);
				introductionLayout.setOrientation(LinearLayout.VERTICAL);
				introScroll.addView(introductionLayout, fl);
				{//详情

					ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					infoLayout = new LinearLayout(context); // 扫描信息布局
					infoLayout.setId(R.id.ll_info);
					infoLayout.setOrientation(LinearLayout.VERTICAL);
					introductionLayout.addView(infoLayout, ll);
					{//扫描信息
						// The radar image has a fixed scaled size of 870 by 720, centered
						// horizontally, with a fitHeight1920Ratio(70) gap above it.
						ll = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(870),
								DimensionScaler.fitHeight1080(720));
						ll.gravity = Gravity.CENTER_HORIZONTAL;
						ll.topMargin = DimensionScaler.fitHeight1920Ratio(70);
						radarImage = new ImageView(context);
						radarImage.setId(R.id.iv_line_radar);
						radarImage.setImageResource(R.drawable.ic_line_radar);
						infoLayout.addView(radarImage, ll);
						// Each of the five rows repeats one pattern: a horizontal LinearLayout
						// indented by fitHeight1080(70), a label from a fixed string resource,
						// then a value view after a further 70 gap. Only this first row uses a top
						// margin of fitHeight1080(108); the others use fitHeight1920Ratio(22).
						ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						ll.leftMargin = DimensionScaler.fitHeight1080(70);
						ll.topMargin = DimensionScaler.fitHeight1080(108);
						LinearLayout faceScoreLayout = new LinearLayout(context);
						faceScoreLayout.setOrientation(LinearLayout.HORIZONTAL);
						infoLayout.addView(faceScoreLayout, ll);
						{
							ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							TextView faceScoreLabelText = new TextView(context);
							faceScoreLabelText.setTextColor(contentTxtColor);
							faceScoreLabelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
							faceScoreLabelText.setText(R.string.face_score);
							faceScoreLayout.addView(faceScoreLabelText, ll);
							ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							ll.leftMargin = DimensionScaler.fitHeight1080(70);
							faceScoreText = new TextView(context);
							// The row-to-id mapping comes only from this order, so moving a row
							// changes which generic id holds which value.
							faceScoreText.setId(R.id.tv_1);
							faceScoreText.setTextColor(contentTxtColor);
							faceScoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
							faceScoreText.setMaxWidth(DimensionScaler.fitHeight1080(720));
							faceScoreLayout.addView(faceScoreText, ll);
						}
						ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						ll.leftMargin = DimensionScaler.fitHeight1080(70);
						ll.topMargin = DimensionScaler.fitHeight1920Ratio(22);
						LinearLayout faceModellingLayout = new LinearLayout(context);
						faceModellingLayout.setOrientation(LinearLayout.HORIZONTAL);
						infoLayout.addView(faceModellingLayout, ll);
						{
							ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							TextView faceModellingLabelText = new TextView(context);
							faceModellingLabelText.setText(R.string.face_modelling);
							faceModellingLabelText.setTextColor(contentTxtColor);
							faceModellingLabelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
							faceModellingLayout.addView(faceModellingLabelText, ll);
							ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							ll.leftMargin = DimensionScaler.fitHeight1080(70);
							faceModellingText = new TextView(context);
							faceModellingText.setId(R.id.tv_2);
							faceModellingText.setMaxWidth(DimensionScaler.fitHeight1080(720));
							faceModellingText.setTextColor(contentTxtColor);
							faceModellingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
							faceModellingLayout.addView(faceModellingText, ll);
						}
						ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						ll.leftMargin = DimensionScaler.fitHeight1080(70);
						ll.topMargin = DimensionScaler.fitHeight1920Ratio(22);
						LinearLayout faceAngleLayout = new LinearLayout(context);
						faceAngleLayout.setOrientation(LinearLayout.HORIZONTAL);
						infoLayout.addView(faceAngleLayout, ll);
						{
							ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							TextView faceAngleLabelText = new TextView(context);
							faceAngleLabelText.setText(R.string.face_angle);
							faceAngleLabelText.setTextColor(contentTxtColor);
							faceAngleLabelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
							faceAngleLayout.addView(faceAngleLabelText, ll);
							ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							ll.leftMargin = DimensionScaler.fitHeight1080(70);
							faceAngleText = new TextView(context);
							faceAngleText.setId(R.id.tv_3);
							faceAngleText.setMaxWidth(DimensionScaler.fitHeight1080(720));
							faceAngleText.setTextColor(contentTxtColor);
							faceAngleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
							faceAngleLayout.addView(faceAngleText, ll);
						}
						ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						ll.leftMargin = DimensionScaler.fitHeight1080(70);
						ll.topMargin = DimensionScaler.fitHeight1920Ratio(22);
						LinearLayout editLightLayout = new LinearLayout(context);
						editLightLayout.setOrientation(LinearLayout.HORIZONTAL);
						infoLayout.addView(editLightLayout, ll);
						{
							ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							TextView editLightLabelText = new TextView(context);
							editLightLabelText.setText(R.string.edit_light);
							editLightLabelText.setTextColor(contentTxtColor);
							editLightLabelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
							editLightLayout.addView(editLightLabelText, ll);
							ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							ll.leftMargin = DimensionScaler.fitHeight1080(70);
							editLightText = new TextView(context);
							editLightText.setId(R.id.tv_4);
							editLightText.setMaxWidth(DimensionScaler.fitHeight1080(720));
							editLightText.setTextColor(contentTxtColor);
							editLightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
							editLightLayout.addView(editLightText, ll);
						}
						ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						ll.leftMargin = DimensionScaler.fitHeight1080(70);
						ll.topMargin = DimensionScaler.fitHeight1920Ratio(22);
						LinearLayout environmentalLayout = new LinearLayout(context);
						environmentalLayout.setOrientation(LinearLayout.HORIZONTAL);
						infoLayout.addView(environmentalLayout, ll);
						{
							ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							TextView environmentalLabelText = new TextView(context);
							environmentalLabelText.setText(R.string.face_environmental);
							environmentalLabelText.setTextColor(contentTxtColor);
							environmentalLabelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
							environmentalLayout.addView(environmentalLabelText, ll);
							ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							ll.leftMargin = DimensionScaler.fitHeight1080(70);
							environmentalText = new TextView(context);
							environmentalText.setId(R.id.tv_5);
							environmentalText.setMaxWidth(DimensionScaler.fitHeight1080(720));
							environmentalText.setTextColor(contentTxtColor);
							environmentalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
							environmentalLayout.addView(environmentalText, ll);
						}
					}
				}
			}
			{//占位
				// Two strips in the scroll background color, pinned to the top and bottom edges of
				// the introduction panel. Both start GONE, so they take no space and draw nothing
				// until made visible.
				fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(60));
				fl.gravity = Gravity.TOP;
				View templateView = new View(context);
				templateView.setVisibility(View.GONE);
				templateView.setBackgroundColor(bkgColor);
				view.addView(templateView, fl);
				fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(60));
				fl.gravity = Gravity.BOTTOM;
				templateView = new View(context);
				templateView.setVisibility(View.GONE);
				templateView.setBackgroundColor(bkgColor);
				view.addView(templateView, fl);
			}

			// 退出
			fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// With only TOP gravity, FrameLayout places the back icon at the top-left. It is added
			// after the scroll view, so it draws above the scrolled content.
			fl.gravity = Gravity.TOP;
			backImage = new ImageView(context);
			backImage.setId(R.id.iv_line_back);
			backImage.setImageResource(R.drawable.ic_line_back);
			view.addView(backImage, fl);
		}
		{//显示框
			// The display layer fills the root; everything below is positioned inside it by
			// gravity and margins.
			fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			fl.gravity = Gravity.CENTER_HORIZONTAL;
			showLayout = new FrameLayout(context);
			showLayout.setId(R.id.fl_line_show);
			addView(showLayout, fl);
			{
				fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				fl.gravity = Gravity.CENTER;
				// No drawable is set on showImage here; it fills the whole display layer beneath
				// all other display children.
				showImage = new ImageView(context);
				showImage.setId(R.id.iv_line_show);
				showLayout.addView(showImage, fl);

				// A bottom strip of height fitHeight1920Ratio(150) is configured with its start
				// and end colors but added GONE.
				fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(150));
				fl.gravity = Gravity.BOTTOM;
				BlackGradient blackGradient = new BlackGradient(context);
				blackGradient.setVisibility(GONE);
				blackGradient.setmStartColor(getResources().getColor(R.color.black_p50));
				blackGradient.setmEndColor(getResources().getColor(R.color.black_end));
				blackGradient.setmIsOpaqueFirst(true);
				showLayout.addView(blackGradient, fl);

				{//拍照提示
					// This FrameLayout.LayoutParams uses LinearLayout's WRAP_CONTENT constant;
					// both classes inherit the same ViewGroup constant, so the result is an
					// ordinary wrap-content size.
					fl = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
							.WRAP_CONTENT);
					fl.leftMargin = DimensionScaler.fitHeight1080(34);
					// Both this row and the star row sit at left margin fitHeight1080(34). This
					// bottom margin, fitHeight1920Ratio(90), is larger than the star row's
					// fitHeight1920Ratio(24), so the tips sit higher on the same left edge.
					fl.bottomMargin = DimensionScaler.fitHeight1920Ratio(90);
					fl.gravity = Gravity.BOTTOM;
					takePicTipLayout = new LinearLayout(context);
					takePicTipLayout.setId(R.id.ll_takepic_tip);
					takePicTipLayout.setOrientation(LinearLayout.HORIZONTAL);
					showLayout.addView(takePicTipLayout, fl);
					{
						// Each chip has a fixed height of fitHeight1920Ratio(54), a white fill,
						// black 11dip centered text and horizontal padding of fitHeight1080(14).
						// The second chip adds a left gap of the same 14.
						ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DimensionScaler
								.fitHeight1920Ratio(54));
						takePicTipText1 = new TextView(context);
						takePicTipText1.setId(R.id.tv_takepic_tip_1);
						takePicTipText1.setBackgroundColor(0xffffffff);
						takePicTipText1.setGravity(Gravity.CENTER);
						takePicTipText1.setPadding(DimensionScaler.fitHeight1080(14), 0, DimensionScaler
								.fitHeight1080(14), 0);
						takePicTipText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
						takePicTipText1.setTextColor(0xff000000);
						takePicTipText1.setText(R.string.face_selfie);
						takePicTipLayout.addView(takePicTipText1, ll);

						ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DimensionScaler
								.fitHeight1920Ratio(54));
						ll.leftMargin = DimensionScaler.fitHeight1080(14);
						takePicTipText2 = new TextView(context);
						takePicTipText2.setId(R.id.tv_takepic_tip_2);
						takePicTipText2.setBackgroundColor(0xffffffff);
						takePicTipText2.setGravity(Gravity.CENTER);
						takePicTipText2.setPadding(DimensionScaler.fitHeight1080(14), 0, DimensionScaler
								.fitHeight1080(14), 0);
						takePicTipText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
						takePicTipText2.setTextColor(0xff000000);
						takePicTipText2.setText(R.string.adapter_line_regiment_need);
						takePicTipLayout.addView(takePicTipText2, ll);
					}
				}

				{//简介

					// The degree row is vertically centered, so the label, stars and arrow align
					// on one midline even when their heights differ.
					fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					fl.gravity = Gravity.BOTTOM;
					fl.leftMargin = DimensionScaler.fitHeight1080(34);
					fl.bottomMargin = DimensionScaler.fitHeight1920Ratio(24);
					degreeLayout = new LinearLayout(context);
					degreeLayout.setId(R.id.ll_line_degree);
					degreeLayout.setOrientation(LinearLayout.HORIZONTAL);
					degreeLayout.setGravity(Gravity.CENTER_VERTICAL);
					showLayout.addView(degreeLayout, fl);

					ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					TextView degreeText = new TextView(context);
					degreeText.setId(R.id.tv_line_degree);
					// The star label is white at 14dip and shows the fixed camera_line_star
					// string.
					degreeText.setTextColor(0xffffffff);
					degreeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
					degreeText.setText(R.string.camera_line_star);
					degreeLayout.addView(degreeText, ll);

					ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					starLayout = new LinearLayout(context);
					starLayout.setId(R.id.ll_line_star);
					starLayout.setOrientation(LinearLayout.HORIZONTAL);
					degreeLayout.addView(starLayout, ll);
					{
						ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						star1Image = new ImageView(context);
						star1Image.setId(R.id.iv_line_star_1);
						star1Image.setImageResource(R.drawable.ic_line_star);
						starLayout.addView(star1Image, ll);

						ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						star2Image = new ImageView(context);
						star2Image.setId(R.id.iv_line_star_2);
						star2Image.setImageResource(R.drawable.ic_line_star);
						// Stars 2 to 5 start GONE and take no width in the horizontal row, so one
						// star shows until others are made visible.
						star2Image.setVisibility(View.GONE);
						starLayout.addView(star2Image, ll);

						ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						star3Image = new ImageView(context);
						star3Image.setId(R.id.iv_line_star_3);
						star3Image.setImageResource(R.drawable.ic_line_star);
						star3Image.setVisibility(View.GONE);
						starLayout.addView(star3Image, ll);

						ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						star4Image = new ImageView(context);
						star4Image.setId(R.id.iv_line_star_4);
						star4Image.setImageResource(R.drawable.ic_line_star);
						star4Image.setVisibility(View.GONE);
						starLayout.addView(star4Image, ll);

						ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						star5Image = new ImageView(context);
						star5Image.setId(R.id.iv_line_star_5);
						star5Image.setImageResource(R.drawable.ic_line_star);
						star5Image.setVisibility(View.GONE);
						starLayout.addView(star5Image, ll);
					}
					ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// The arrow icon comes last in the degree row and starts GONE.
					ImageView sliderImage = new ImageView(context);
					sliderImage.setVisibility(GONE);
					sliderImage.setId(R.id.iv_line_star_arrow);
					sliderImage.setImageResource(R.drawable.ic_to_line_introduction);
					degreeLayout.addView(sliderImage, ll);
				}
			}
			// Bottom-right with fitHeight1080(36) right and fitHeight1920Ratio(36) bottom margins.
			fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			fl.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			fl.rightMargin = DimensionScaler.fitHeight1080(36);
			fl.bottomMargin = DimensionScaler.fitHeight1920Ratio(36);
			pageIndicatorLayout = new LinearLayout(getContext());
			pageIndicatorLayout.setVisibility(GONE);
			pageIndicatorLayout.setId(R.id.ll_page_indicator);
			pageIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
			showLayout.addView(pageIndicatorLayout, fl);

			// Also bottom-right but with no margins, so it shares the corner with the page
			// indicator. As the last child added, it draws above everything else in the display
			// layer.
			fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			fl.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			collectImage = new ImageView(context);
			collectImage.setId(R.id.iv_collect);
			collectImage.setVisibility(GONE);
			collectImage.setImageResource(R.drawable.ic_no_collect);
			showLayout.addView(collectImage, fl);
		}
	}
}
