package cn.garmevio.blogcore;

public class BaseShare {
}
