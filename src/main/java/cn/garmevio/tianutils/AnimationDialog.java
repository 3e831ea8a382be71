package cn.garmevio.tianutils;

/** The frames and the callback of a frame animation (played by {@link AnimationView}). */
public class AnimationDialog {

    /** The callback of {@link AnimationView}, under this class's name. */
    public interface Callback extends AnimationView.Callback {
    }

    /** One frame: a drawable resource id or a picture path, shown for duration ms (0: the default). */
    public static class AnimFrameData {
        public Object m_res;
        public long m_duration;
        public boolean m_isGroupEnd;

        public AnimFrameData(Object res, long duration, boolean isGroupEnd) {
            m_res = res;
            m_duration = duration;
            m_isGroupEnd = isGroupEnd;
        }
    }
}
