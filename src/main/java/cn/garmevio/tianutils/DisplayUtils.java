package cn.garmevio.tianutils;

public class DisplayUtils {
}
