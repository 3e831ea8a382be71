package cn.garmevio.tianutils;

public class CommonUtils {
}
