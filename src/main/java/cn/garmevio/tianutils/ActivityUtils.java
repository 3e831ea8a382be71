package cn.garmevio.tianutils;

public class ActivityUtils {
}
