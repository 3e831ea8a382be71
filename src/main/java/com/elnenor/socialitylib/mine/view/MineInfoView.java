/*
 * Renders a user's profile details, basic fields, interest tags and chat topics, inside a
 * RelativeLayout, switching between an editable view and a read-only one. The constructor inflates
 * the layout, builds the tag adapter on the shared tagCategories list and attaches it to the tags
 * RecyclerView, in that order since the last step needs both. setData fills every section from a
 * MineInfo. setOptionalText, setTags and setTopics all read editable, so setEditable must run
 * before setData for its mode to decide which empty rows are hidden.
 */
package com.elnenor.socialitylib.mine.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes2;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.mine.HotChatTopic;
import com.elnenor.socialitylib.bean.mine.MineCatInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.mine.MineTagList;
import com.elnenor.socialitylib.mine.WrapperLinearLayoutManager;
import com.elnenor.socialitylib.mineedit.adapter.MineTagsAdapter;

import java.util.ArrayList;
import java.util.List;

public class MineInfoView extends RelativeLayout {

    /**
     * Defaults to true, so until setEditable(false) is called empty fields keep their rows and
     * empty topics get a placeholder.
     */
    private boolean editable = true;
    public TextView locationView;
    public TextView constellationView;
    public TextView statureView;
    public TextView emotionView;
    public TextView bodyStampView;
    public TextView monthlyGradeView;
    public TextView tradeView;
    public TextView jobsView;
    public TextView companyView;
    public TextView eduLevelView;
    public TextView schoolView;
    public TextView petView;
    public TextView extraInfoView;
    public TextView favoriteView;
    public TextView intendedUseView;
    public TextView tagsTitleView;
    public View tagsSection;
    public RecyclerView tagsRecycler;
    public View topicSection;
    public TextView topicTitleView;
    public LinearLayout topicContainer;
    public MineTagsAdapter tagsAdapter;
    /**
     * This list object is handed to MineTagsAdapter once and later cleared and refilled in place
     * by setTags, never replaced.
     */
    public ArrayList<MineCatInfo> tagCategories = new ArrayList<>();
    public Context context;
    public View basicInfoEditRow;
    public View constellationRow;
    public View signatureEditRow;
    public View locationEditRow;
    public View jobsEditRow;
    public View interestEditRow;
    public View emotionEditRow;
    public View tradeEditRow;
    public View statureEditRow;
    public View contactEditRow;
    public View petEditRow;
    public View schoolEditRow;
    public View photoEditRow;
    public View addTopicButton;
    public View addTagButton;

    public MineInfoView(Context context) {
        this(context, null);
    }

    public MineInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Order matters: setupTagsList uses tagsRecycler from initViews and tagsAdapter from
        // createTagsAdapter.
        initViews(context);
        createTagsAdapter();
        setupTagsList();
    }

    private void createTagsAdapter() {
        tagsAdapter = new MineTagsAdapter(context, tagCategories);
    }

    private void setupTagsList() {
        tagsRecycler.setLayoutManager(new WrapperLinearLayoutManager(context));
        tagsRecycler.setAdapter(tagsAdapter);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true returns this view itself, so fragment.findViewById and
        // the plain findViewById calls below search the same tree.
        View fragment = inflater.inflate(ResourceIds.mine_info_layout, MineInfoView.this, true);
        locationView = fragment.findViewById(IdRes2.tv_location);
        constellationView = fragment.findViewById(IdRes2.tv_constellation);
        statureView = fragment.findViewById(IdRes2.tv_stature);
        emotionView = fragment.findViewById(IdRes2.tv_emotion);
        bodyStampView = fragment.findViewById(IdRes2.tv_body_stamp);
        monthlyGradeView = fragment.findViewById(IdRes2.tv_monthly_grade);
        tradeView = fragment.findViewById(IdRes2.tv_trade);
        jobsView = fragment.findViewById(IdRes2.tv_jobs);
        companyView = fragment.findViewById(IdRes2.tv_company);
        eduLevelView = fragment.findViewById(IdRes2.tv_edu_level);
        schoolView = fragment.findViewById(IdRes2.tv_school);
        petView = fragment.findViewById(IdRes2.tv_pet);
        extraInfoView = fragment.findViewById(IdRes2.tv_extra_info);
        favoriteView = findViewById(IdRes2.tv_favorite);
        intendedUseView = findViewById(IdRes2.tv_intended_sex);
        tagsTitleView = fragment.findViewById(IdRes2.tv_tags_title);
        tagsSection = fragment.findViewById(IdRes2.ll_tags);
        tagsRecycler = fragment.findViewById(IdRes2.recycler_tags);
        topicSection = fragment.findViewById(IdRes2.ll_topic);
        topicTitleView = fragment.findViewById(IdRes2.tv_topic_title);
        topicContainer = fragment.findViewById(IdRes2.ll_topic_list);
        basicInfoEditRow = findViewById(IdRes2.rl_edit_basic_info);
        constellationRow = findViewById(IdRes2.a_constellation_layout);
        signatureEditRow = findViewById(IdRes2.rl_edit_signature);
        locationEditRow = findViewById(IdRes2.rl_edit_location);
        jobsEditRow = findViewById(IdRes2.rl_edit_jobs);
        interestEditRow = findViewById(IdRes2.rl_edit_interests);
        emotionEditRow = findViewById(IdRes2.rl_edit_emotion);
        tradeEditRow = findViewById(IdRes2.rl_edit_trade);
        statureEditRow = findViewById(IdRes2.rl_edit_stature);
        contactEditRow = findViewById(IdRes2.rl_edit_contact);
        petEditRow = findViewById(IdRes2.rl_edit_pet);
        schoolEditRow = findViewById(IdRes2.rl_edit_school);
        photoEditRow = findViewById(IdRes2.rl_edit_photos);
        addTopicButton = findViewById(IdRes2.tv_add_topic);
        addTagButton = findViewById(IdRes2.tv_add_tag);
    }

    /**
     * Shows s in tv and makes tv's parent row visible when s is non-empty. When s is empty the row
     * is hidden only in read-only mode; in editable mode both the row and tv's current text are
     * left as they are. A tv without a parent is skipped entirely.
     */
    private void setOptionalText(String s, TextView tv) {
        View parent = (View) tv.getParent();
        if (parent != null) {
            if (!TextUtils.isEmpty(s)) {
                parent.setVisibility(View.VISIBLE);
                // The info color is applied along with the text, replacing the field's current
                // text color.
                int color = getResources().getColor(ColorRes2.info_text_color);
                tv.setTextColor(color);
                tv.setText(s);
            } else if (!editable) {
                parent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null tags value leaves tagCategories and the adapter untouched, but the visibility block
     * below still runs on the list's current contents.
     */
    private void setTags(MineTagList tags) {
        if (tags != null) {
            // The list is cleared whenever tags are given; my_interests categories are then
            // appended after the tags.my ones.
            tagCategories.clear();
            if (tags.my != null && tags.my.size() > 0) {
                for (MineCatInfo catInfo : tags.my) {
                    // A category with a null or empty sub_tag_list is dropped in read-only mode
                    // and kept in editable mode; every other category is kept in both.
                    if (!(editable == false && (
                            catInfo.sub_tag_list == null ||
                            catInfo.sub_tag_list.size() <= 0))) {
                        tagCategories.add(catInfo);
                    }
                }
            }
            if (tags.my_interests != null && tags.my_interests.size() > 0) {
                for (MineCatInfo catInfo : tags.my_interests) {
                    // Same filter as above, applied to the interest categories.
                    if (!editable && (catInfo.sub_tag_list == null || catInfo.sub_tag_list.size() <= 0)) {
                    } else {
                        tagCategories.add(catInfo);
                    }
                }
            }
            tagsAdapter.notifyDataSetChanged();
        }
        // Title and section are shown together only when at least one category survived the
        // filter.
        if (tagCategories.size() > 0) {
            tagsTitleView.setVisibility(VISIBLE);
            tagsSection.setVisibility(VISIBLE);
            if (tagCategories.size() > 0) {
                tagsRecycler.setVisibility(VISIBLE);
            } else {
                tagsRecycler.setVisibility(GONE);
            }
        } else {
            tagsTitleView.setVisibility(GONE);
            tagsSection.setVisibility(GONE);
        }
    }

    public void setTopics(List<HotChatTopic> topics) {
        // Rebuilds the topic rows from scratch on each call, since all previous children are
        // removed first.
        topicContainer.removeAllViews();
        if (topics != null && topics.size() > 0) {
            topicSection.setVisibility(VISIBLE);
            // Each topic adds two children: a text row of height scaleToScreenWidth(120) with side
            // padding scaleToScreenWidth(32), then a divider of height scaleToScreenWidth(1);
            // three topics give six children.
            for (int i = 0; i < topics.size(); ++i) {
                TextView textView = new TextView(context);
                textView.setTextColor(0xff222222);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(ViewUtils.scaleToScreenWidth(32), 0, ViewUtils.scaleToScreenWidth(32), 0);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setText(topics.get(i).topic_content);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(120));
                topicContainer.addView(textView, params);
                View line = new View(context);
                line.setBackgroundColor(0xfff0f0f0);
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(1));
                topicContainer.addView(line, params);
            }
        } else if (editable) {
            // With no topics, editable mode puts the empty_topic_layout placeholder in the
            // container and leaves topicSection's visibility as it was, while read-only mode hides
            // the whole section.
            View fragment = LayoutInflater.from(context)
                    .inflate(ResourceIds.empty_topic_layout, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(120));
            topicContainer.addView(fragment, params);
        } else {
            topicSection.setVisibility(GONE);
        }
    }

    public void setData(MineInfo mineInfo) {
        // A null mineInfo changes nothing; a null user_info skips the basic fields but still
        // updates tags and topics.
        if (mineInfo != null) {
            if (mineInfo.user_info != null) {
                setOptionalText(mineInfo.user_info.location_name, locationView);
                setOptionalText(mineInfo.user_info.emotion_name, emotionView);
                // A stature of "170" is shown as "170cm"; an empty one becomes null so
                // setOptionalText treats it as missing.
                String stature = TextUtils.isEmpty(mineInfo.user_info.stature) ? null : mineInfo.user_info.stature + "cm";
                setOptionalText(stature, statureView);
                setOptionalText(mineInfo.user_info.monthly_grade_name, monthlyGradeView);
                setOptionalText(mineInfo.user_info.body_stamp_name, bodyStampView);

                // The constellation row is hidden while editable and filled only in read-only
                // mode, matching what setEditable does.
                if (editable) {
                    constellationRow.setVisibility(GONE);
                } else {
                    constellationRow.setVisibility(VISIBLE);
                    setOptionalText(mineInfo.user_info.constellation, constellationView);
                }

                intendedUseView.setTextColor(0xff222222);
                // intended_use is written with the purpose suffix appended on every call, without
                // the empty check the other fields get.
                intendedUseView.setText(mineInfo.user_info.intended_use + getContext().getString(StringRes2.purpose_suffix));
                // A favorite_object of 0 leaves favoriteView unchanged; otherwise it reads
                // same-sex when it equals the user's sex value and opposite-sex for any other
                // value.
                if (mineInfo.user_info.favorite_object != 0) {
                    String s;
                    if (mineInfo.user_info.favorite_object == mineInfo.user_info.sex) {
                        s = getContext().getString(StringRes2.same_sex);
                    } else {
                        s = getContext().getString(StringRes2.opposite_sex);
                    }
                    favoriteView.setTextColor(0xff222222);
                    favoriteView.setText(s + context.getString(StringRes2.purpose_suffix));
                }
                // trade and jobs are nested objects, so a null one skips its field and the row
                // keeps its current state.
                if (mineInfo.user_info.trade != null) {
                    setOptionalText(mineInfo.user_info.trade.trade_name, tradeView);
                }
                if (mineInfo.user_info.jobs != null) {
                    setOptionalText(mineInfo.user_info.jobs.jobs_name, jobsView);
                }
                setOptionalText(mineInfo.user_info.company, companyView);
                setOptionalText(mineInfo.user_info.edu_level, eduLevelView);
                setOptionalText(mineInfo.user_info.school, schoolView);

                // 宠物名拼接后显示
                if (mineInfo.user_info.pet != null && mineInfo.user_info.pet.size() > 0) {
                    // Pet names are joined with newlines and no trailing one, e.g. two pets named
                    // Cat and Dog give "Cat\nDog"; with no pets the pet field is not touched.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mineInfo.user_info.pet.size(); ++i) {
                        if (i == mineInfo.user_info.pet.size() - 1) {
                            sb.append(mineInfo.user_info.pet.get(i).pet_name);
                        } else {
                            sb.append(mineInfo.user_info.pet.get(i).pet_name);
                            sb.append("\n");
                        }
                    }
                    setOptionalText(sb.toString(), petView);
                }
            }
            // Tags and topics are updated even when user_info is null.
            setTags(mineInfo.user_tags);
            setTopics(mineInfo.topic);
        }
    }

    /**
     * Flips the edit rows and the tag labels at once, but the hiding of empty fields happens only
     * when setData next runs.
     */
    public void setEditable(boolean isEdit) {
        this.editable = isEdit;
        // The tag adapter's labels follow the same visibility as the edit rows.
        tagsAdapter.setLabelVisibility(editable ? View.VISIBLE : View.GONE);
        basicInfoEditRow.setVisibility(editable ? View.VISIBLE : View.GONE);
        locationEditRow.setVisibility(editable ? View.VISIBLE : View.GONE);
        statureEditRow.setVisibility(editable ? View.VISIBLE : View.GONE);
        contactEditRow.setVisibility(editable ? View.VISIBLE : View.GONE);
        petEditRow.setVisibility(editable ? View.VISIBLE : View.GONE);
        interestEditRow.setVisibility(editable ? View.VISIBLE : View.GONE);
        jobsEditRow.setVisibility(editable ? View.VISIBLE : View.GONE);
        tradeEditRow.setVisibility(editable ? View.VISIBLE : View.GONE);
        emotionEditRow.setVisibility(editable ? View.VISIBLE : View.GONE);
        signatureEditRow.setVisibility(editable ? View.VISIBLE : View.GONE);
        schoolEditRow.setVisibility(editable ? View.VISIBLE : View.GONE);

        if (editable) {
            constellationRow.setVisibility(GONE);
            addTopicButton.setVisibility(View.VISIBLE);
            addTagButton.setVisibility(View.VISIBLE);
        } else {
            constellationRow.setVisibility(View.VISIBLE);
            addTopicButton.setVisibility(View.GONE);
            addTagButton.setVisibility(View.GONE);
            // Read-only mode removes the drawables shown beside each field's text; the editable
            // branch leaves them as they are.
            locationView.setCompoundDrawables(null, null, null, null);
            emotionView.setCompoundDrawables(null, null, null, null);
            statureView.setCompoundDrawables(null, null, null, null);
            bodyStampView.setCompoundDrawables(null, null, null, null);
            monthlyGradeView.setCompoundDrawables(null, null, null, null);
            jobsView.setCompoundDrawables(null, null, null, null);
            tradeView.setCompoundDrawables(null, null, null, null);
            schoolView.setCompoundDrawables(null, null, null, null);
            eduLevelView.setCompoundDrawables(null, null, null, null);
            petView.setCompoundDrawables(null, null, null, null);
            extraInfoView.setCompoundDrawables(null, null, null, null);
        }
    }
}
