/*
 * Supplies ViewPager pages for a list of teaching-line entries shared with LineInfoMgr2. Each page
 * is one inflated layout that shows either a cover face (image, up to two tip texts, star
 * difficulty) or an introduction face (radar image and five prompt texts). instantiateItem takes a
 * view from the recycle queue or inflates a new one with its LineViewHolder kept in the view tag,
 * then bindLineItem fills it for the position. destroyItem detaches the view and queues it again,
 * so views cycle between the pager and recycledViews instead of being dropped. Because
 * getItemPosition always answers POSITION_NONE, each notifyDataSetChanged rebuilds every live page
 * through this same cycle.
 */
package com.elnenor.camera.adapter;

import com.elnenor.resource.ResourceUtils;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera.bean.LineInfoMgr2;
import com.elnenor.camera21.R;
import com.elnenor.resource.TeachLineRes2;
import com.elnenor.utils.ScreenUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.LinkedList;

public class MyPagerAdapter extends PagerAdapter {
   /**
    * Entries by page index; null is allowed and gives zero pages.
    */
   public ArrayList<TeachLineRes2> mLineResList;

   //判断是否由对象生成界面
   @Override
   public boolean isViewFromObject(View arg0, Object arg1) {
      // instantiateItem returns the page view itself as the key object, so an identity comparison
      // is enough.
      return arg0 == arg1;
   }
   private Context context;
   /**
    * Views detached by destroyItem and waiting for instantiateItem to reuse them; each carries its
    * LineViewHolder as its tag.
    */
   private LinkedList<View> recycledViews;


   @Override
   public CharSequence getPageTitle(int position) {
      // No page has a title.
      return null;
   }

    public MyPagerAdapter(Context context){
        this.context = context;
        recycledViews = new LinkedList<View>();
        // This holds a reference to the list in LineInfoMgr2, so changes made there
        // show here after notifyDataSetChanged.
        this.mLineResList = LineInfoMgr2.mAllLineRess;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and re-instantiate all pages on
        // notifyDataSetChanged, so edits to the shared list, including an entry's mode switch, are
        // rebound; the recycle queue keeps this from inflating anew each time.
        return POSITION_NONE;
    }

    /**
     * Caches the child views of one page layout so a recycled page can be rebound without lookups;
     * one is created per inflated view and stored in that view's tag.
     */
    public final class LineViewHolder {
      public FrameLayout fl_line_show;
      public ImageView iv_line_show;//item图片
      public TextView tv_takepic_tip_1;//教学1
      public TextView tv_takepic_tip_2;//教学2
      public LinearLayout ll_line_degree;
      public LinearLayout ll_line_star;
      public ImageView iv_line_star_1;
      public ImageView iv_line_star_2;
      public ImageView iv_line_star_3;
      public ImageView iv_line_star_4;
      public ImageView iv_line_star_5;
      public ImageView iv_line_back;


      public FrameLayout fl_line_introduction;
      public LinearLayout ll_info;
      public ImageView iv_line_radar;
      public TextView tv_1;
      public TextView tv_2;
      public TextView tv_3;
      public TextView tv_4;
      public TextView tv_5;

    }

    // 按页数确定PagerView数目
    @Override
    public int getCount() {
        if (mLineResList != null) {
            return mLineResList.size();
        }
        else {
            return 0;
        }
    }
    //复用viewpager中view
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout v = null;
        LineViewHolder holder;
        // The oldest recycled page is reused when there is one; only an empty queue leads to
        // inflation.
        if (recycledViews.size() == 0) {
            v = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.adaptter_camera_line, null, false);
            holder = new LineViewHolder();
            holder.fl_line_show = (FrameLayout) v.findViewById(R.id.fl_line_show);
            // When the device reports a navigation bar, the cover frame width is set to three
            // quarters of the scaled 1334 height, a 3:4 shape; if the helper returned 1600, the
            // width becomes 1200, with fractions cut off by the int cast.
            if (ShareData.getDeviceNavigationBarHeight(context)>0) {
                holder.fl_line_show.getLayoutParams().width=(int) (ScreenUtils.HeightPxxToPercent(1334)*3/4.0F);
            }
            holder.iv_line_show = (ImageView) v.findViewById(R.id.iv_line_show);
            holder.tv_takepic_tip_1 = (TextView) v.findViewById(R.id.tv_takepic_tip_1);
            holder.tv_takepic_tip_2 = (TextView) v.findViewById(R.id.tv_takepic_tip_2);
            holder.ll_line_degree = (LinearLayout) v.findViewById(R.id.ll_line_degree);
            holder.ll_line_star = (LinearLayout) v.findViewById(R.id.ll_line_star);
            holder.iv_line_star_1 = (ImageView) v.findViewById(R.id.iv_line_star_1);
            holder.iv_line_star_2 = (ImageView) v.findViewById(R.id.iv_line_star_2);
            holder.iv_line_star_3 = (ImageView) v.findViewById(R.id.iv_line_star_3);
            holder.iv_line_star_4 = (ImageView) v.findViewById(R.id.iv_line_star_4);
            holder.iv_line_star_5 = (ImageView) v.findViewById(R.id.iv_line_star_5);
            holder.iv_line_back = (ImageView) v.findViewById(R.id.iv_line_back);
            holder.fl_line_introduction = (FrameLayout) v.findViewById(R.id.fl_line_introduction);
            holder.ll_info = (LinearLayout) v.findViewById(R.id.ll_info);
            holder.iv_line_radar = (ImageView) v.findViewById(R.id.iv_line_radar);
            holder.tv_1 = (TextView) v.findViewById(R.id.tv_1);
            holder.tv_2 = (TextView) v.findViewById(R.id.tv_2);
            holder.tv_3 = (TextView) v.findViewById(R.id.tv_3);
            holder.tv_4 = (TextView) v.findViewById(R.id.tv_4);
            holder.tv_5 = (TextView) v.findViewById(R.id.tv_5);
            v.setTag(holder);
        }
        else {
            // A recycled view keeps whatever its last bind set, so bindLineItem has to set or hide
            // every part it uses.
            v = (FrameLayout) recycledViews.removeFirst();
            holder = (LineViewHolder) v.getTag();
        }
        // With no list the page is still added, just left unbound.
        if (mLineResList != null) {
            bindLineItem(holder, position);
        }

        container.addView(v);//add to the viewPager

        return v;
    }
    //将数据绑定到布局中
    private void bindLineItem(LineViewHolder holder,int position) {
        // Out-of-range positions and null entries leave the page as it was, which for a recycled
        // view means the previous entry's content.
        if (mLineResList.size() > position&&position > -1) {
            final TeachLineRes2 lineRes = mLineResList.get(position);
            if (lineRes == null) {
                return;
            }
            Object imgPath ;
            // Mode 0 shows the cover face; any other mode shows the introduction face.
            if (lineRes.mode == 0) {
                if(lineRes.m_cover != null){
                    if(lineRes.m_cover instanceof String && ((String)lineRes.m_cover).startsWith("teach_line_data/")){
                        imgPath = "file:///android_asset/" + lineRes.m_cover;
                    }
                    else{
                        imgPath = lineRes.m_cover;
                    }
                }
                else if(!TextUtils.isEmpty(lineRes.m_cover_url)){
                    imgPath = lineRes.m_cover_url;
                }
                else{
                    // Glide is handed null when neither source exists.
                    imgPath = null;
                }
                Glide.with(context).load(imgPath).into(holder.iv_line_show);//加载item图路径

                // One tag shows only the first tip and exactly two show both; three or more show
                // the first and hide the second, since only a size of 2 reveals it.
                if (lineRes.m_tags != null && lineRes.m_tags.size() >= 1) {
                    holder.tv_takepic_tip_1.setText(lineRes.m_tags.get(0).m_content);
                    holder.tv_takepic_tip_1.setVisibility(View.VISIBLE);
                    if (lineRes.m_tags.size() == 2) {
                        holder.tv_takepic_tip_2.setText(lineRes.m_tags.get(1).m_content);
                        holder.tv_takepic_tip_2.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_takepic_tip_2.setVisibility(View.GONE);
                    }
                } else {
                    holder.tv_takepic_tip_1.setVisibility(View.GONE);
                    holder.tv_takepic_tip_2.setVisibility(View.GONE);
                }
                if(lineRes.m_difficulty != null){
                    // An empty or non-numeric difficulty counts as 0. The count shows that many
                    // of the five stars: "3" shows stars 1 to 3 and hides 4 and 5, values of 5 or
                    // more show all, and 0 or less hides all. ll_line_star needs at least five
                    // children.
                    int num = ResourceUtils.parseIntOrZero(lineRes.m_difficulty);
                    holder.ll_line_degree.setVisibility(View.VISIBLE);
                    for(int i = 0; i < 5; i++){
                        if(i < num){
                            holder.ll_line_star.getChildAt(i).setVisibility(View.VISIBLE);
                        }
                        else{
                            holder.ll_line_star.getChildAt(i).setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.ll_line_degree.setVisibility(View.GONE);
                }
                // Hides the back button and introduction frame that a recycled introduction page
                // may have left visible.
                holder.iv_line_back.setVisibility(View.GONE);
                holder.fl_line_introduction.setVisibility(View.GONE);
                holder.fl_line_show.setVisibility(View.VISIBLE);
            } else {
                // Resetting mode here means the next bind of this entry, after any
                // notifyDataSetChanged, shows the cover face again unless mode is set anew.
                lineRes.mode = 0;
                // Prompt texts are set only when at least five prompts exist; otherwise the five
                // views keep their earlier text.
                if (lineRes.m_prompts != null && lineRes.m_prompts.size() >= 5) {
                    holder.tv_1.setText(lineRes.m_prompts.get(0).m_content);
                    holder.tv_2.setText(lineRes.m_prompts.get(1).m_content);
                    holder.tv_3.setText(lineRes.m_prompts.get(2).m_content);
                    holder.tv_4.setText(lineRes.m_prompts.get(3).m_content);
                    holder.tv_5.setText(lineRes.m_prompts.get(4).m_content);
                }
                // Same path rules as the cover image: asset-relative strings get the asset prefix,
                // the URL is a fallback, and null is passed when both are missing.
                if(lineRes.m_prompt_pic != null){
                    if(lineRes.m_prompt_pic instanceof String && ((String)lineRes.m_prompt_pic).startsWith("teach_line_data/")){
                        imgPath = "file:///android_asset/" + lineRes.m_prompt_pic;
                    }
                    else{
                        imgPath = lineRes.m_prompt_pic;
                    }
                }
                else if(!TextUtils.isEmpty(lineRes.m_prompt_pic_url)){
                    imgPath = lineRes.m_prompt_pic_url;
                }
                else{
                    imgPath = null;
                }
                Glide.with(context).load(imgPath).into(holder.iv_line_radar);//加载item图路径
                holder.iv_line_back.setVisibility(View.VISIBLE);
                holder.fl_line_introduction.setVisibility(View.VISIBLE);
                holder.fl_line_show.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            View view = (View) object;
            container.removeView(view);
            // Drops any child still animating out, so the view is fully detached before it is
            // queued for reuse.
            container.clearDisappearingChildren();
            // Queuing the view lets the next instantiateItem reuse it instead of inflating.
            recycledViews.add(view);
        }
    }


}
