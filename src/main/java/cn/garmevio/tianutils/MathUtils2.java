package cn.garmevio.tianutils;

public class MathUtils2 {
}
