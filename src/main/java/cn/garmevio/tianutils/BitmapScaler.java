package cn.garmevio.tianutils;

public class BitmapScaler {
}
