package cn.garmevio.graphics;

public class BitmapShape {
}
