package cn.garmevio.tianutils;

/** The design scaling of {@link com.elnenor.utils.ScreenUtils}, under the name some pages import. */
public class ScreenUtils extends com.elnenor.utils.ScreenUtils {
}
