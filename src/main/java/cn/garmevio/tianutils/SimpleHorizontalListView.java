package cn.garmevio.tianutils;

public class SimpleHorizontalListView {
}
