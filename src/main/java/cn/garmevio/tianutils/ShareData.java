package cn.garmevio.tianutils;

public class ShareData {
}
