package cn.garmevio.tianutils;

public class BitmapUtils {
}
