/*
 * Holds one template scene's time span in milliseconds along with its outgoing transition, speed,
 * reverse and filter settings, and answers timing questions during playback. The transition is
 * centred on sceneEnd and spans half its duration on each side. Most timing methods derive from
 * that window: needDrawTransition decides whether the transition counts, which moves the switch
 * time and lengthens the scene duration. Times are set through setSceneTime and
 * setTransitionDuration before any query; the other fields are public and assigned directly.
 */
package com.elnenor.videotemplatelibs.template.bean.info;

import androidx.annotation.NonNull;

import com.elnenor.videotemplatelibs.rhythm.provider.data.TransitionDurations;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Scene implements Serializable {

    private int sceneStart;             //场景开始时间
    private int sceneEnd;               //场景结束时间
    public int transitionId;           //转场风格
    private int transitionDuration = 0; //转场时长
    public int nextSceneDuration;       //下一段时长
    //特殊处理的乘法策略， 策略对应速度
    public int speedType;
    // 是否倒放
    public int reverseType;
    public boolean isBlendTransition = false; //融合转场
    public Object transitionExtraDate;
    public List<FilterInfo> filters;
    // 转场时长需大于此值才绘制转场
    private static final int MIN_TRANSITION = 231;

    /**
     * Returns a new Scene with the same field values. Each FilterInfo is rebuilt with only
     * filterId and filterDuration, while transitionExtraDate refers to the same object in both
     * scenes.
     */
    public Scene copy() {
        Scene scene = new Scene();

        scene.sceneStart = sceneStart;
        scene.sceneEnd = sceneEnd;
        scene.transitionId = transitionId;
        scene.transitionDuration = transitionDuration;
        scene.nextSceneDuration = nextSceneDuration;
        scene.speedType = speedType;
        scene.reverseType = reverseType;
        scene.isBlendTransition = isBlendTransition;
        scene.transitionExtraDate = transitionExtraDate;
        if (filters != null) {
            scene.filters = new ArrayList<>();
            for (FilterInfo info : filters) {
                FilterInfo filter = new FilterInfo();
                filter.filterId = info.filterId;
                filter.filterDuration = info.filterDuration;
                scene.filters.add(filter);
            }
        }
        return scene;
    }

    private static final long serialVersionUID = -5573033510204807627L;

    /**
     * The switch point is the transition end when a transition is drawn, otherwise sceneEnd; for
     * example, end 2000 with a 500 ms transition gives 2250.
     */
    public int getSwitchTime() {
        return needDrawTransition() ? getTransitionEndTime() : sceneEnd;
    }

    public int getSwitchTime(boolean isDrawTransition) {
        return isDrawTransition ? getTransitionEndTime() : sceneEnd;
    }

    /**
     * 判断当前场景是否开始渲染滤镜
     * 如果当前场景包含多个滤镜，则根据每个滤镜的开始时间判断
     */
    public boolean drawFilter(int timeMs, FilterInfo filterInfo) {
        if (filterInfo == null)
            return false;

        if(filterInfo.filterId <= 0)
            return false;

        // 滤镜时长为0表示整段持续有值
        if(filterInfo.filterDuration != 0) {
            // 滤镜持续时间结束
            if(timeMs >= sceneStart + filterInfo.filterDuration) {
                // A timed filter is active only before sceneStart + filterDuration; with start
                // 1000 and duration 300 it stops from 1300 onward.
                return false;
            }
        }
        return true;
    }

    /**
     * 时长大一秒才添加变速效果
     */
    public boolean drawSpeed() {
        return getDurationMillisecond() > 1000;
    }

    /**
     * @param timeMs 时间戳
     * @return 获取场景该时间戳开始有效的滤镜
     */
    public List<Integer> getDrawFilters(int timeMs) {
        // Returns null when the scene has no filter list, and an empty list when no filter passes
        // drawFilter at timeMs.
        if(filters != null) {
            List<Integer> list = new ArrayList<>();

            for(FilterInfo info : filters) {
                if(drawFilter(timeMs, info))
                    list.add(info.filterId);
            }

            return list;
        }
        return null;
    }

    /**
     * 转场某一个时间，是否开始渲染转场
     */
    public boolean isDrawTransition(int timeMs) {
        // Both bounds are exclusive, so the exact transition start and end times report false.
        if(timeMs > getTransitionStartTime() && timeMs < getTransitionEndTime())
            return  true;
        return false;
    }

    /**
     * 获取场景的有效时长
     * @param sceneGapMs 场景相隔时长
     * @return source_duration
     */
    public int getSourceDuration(int sceneGapMs) {
        int source_duration = getSceneDuration(sceneGapMs);
        // Speed adjustment applies only with a nonzero speedType and a scene longer than one
        // second. The base duration, which already includes any drawn transition and half the gap,
        // is then passed to TransitionDurations.addTransitionDuration.
        if (speedType != 0 && drawSpeed()) {
            // 需满足变速时长
            source_duration = TransitionDurations.addTransitionDuration(speedType, source_duration);
        }
        return source_duration;
    }

    /**
     * @param timeMs 时间戳
     * @return 是否要切换场景
     */
    public boolean switchScene(int timeMs) {
        // nextSceneDuration must be positive, so a scene with no following segment never reports a
        // switch; timeMs must be strictly past the switch time.
        if (timeMs > getSwitchTime() && nextSceneDuration > 0)
            return true;

        return false;
    }

    /**
     * @param timeMs 时间戳
     * @return 是否要切换场景
     */
    public boolean switchScene(int timeMs, boolean needDrawTransition) {
        if (timeMs > getSwitchTime(needDrawTransition) && nextSceneDuration > 0)
            return true;

        return false;
    }
    /**
     * @param sceneGapMs 场景相隔时长
     * @return 场景实际时长
     */
    public int getSceneDuration(int sceneGapMs) {
        // Adds the span, the full transition length when drawn, and half the gap using integer
        // division: start 0, end 2000, transition 500 and gap 101 give 2000 + 500 + 50 = 2550.
        return sceneEnd - sceneStart + ((needDrawTransition() ? transitionDuration : 0)) + sceneGapMs / 2;
    }

    public int getSceneDuration() {
        return getSceneDuration(0);
    }

    public boolean needDrawTransition() {
        // A transition counts only with a positive id, a duration over MIN_TRANSITION, and half
        // the duration shorter than the scene span, so that its start falls after sceneStart.
        return transitionId > 0 && getTransitionStartTime() > sceneStart && transitionDuration > MIN_TRANSITION;
    }

    public int getSceneStart() {
        return sceneStart;
    }

    public int getSceneEnd() {
        return sceneEnd;
    }

    public int getTransitionStartTime() {
        return sceneEnd - transitionDuration / 2;
    }

    public int getTransitionId() {
        return transitionId;
    }

    public void setTransitionId(int transitionId) {
        this.transitionId = transitionId;
    }

    public void setTransitionDuration(int transitionDuration) {
        this.transitionDuration = transitionDuration;
    }

    public int getTransitionDuration() {
        return transitionDuration;
    }

    public int getTransitionEndTime() {
        return sceneEnd + transitionDuration / 2;
    }

    public void setSceneTime(int start, int end) {
        sceneStart = start;
        sceneEnd = end;
    }

    @NonNull
    @Override
    public String toString() {
        return "[start:"+ sceneStart +",end:"+ sceneEnd +"]";
    }

    public boolean isReverse() {
        return reverseType > 0;
    }

    public int getDurationMillisecond() {
        return sceneEnd - sceneStart;
    }

    public float getDurationSecond() {
        // Rounds to one decimal, half up: 1250 ms becomes 1.25f and then 1.3.
        BigDecimal b = new BigDecimal(getDurationMillisecond() / 1000f);
        return b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public List<FilterInfo> getFilters() {
        return filters;
    }
}
