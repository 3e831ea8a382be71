package cn.garmevio.tianutils;

public class ScreenUtils {
}
