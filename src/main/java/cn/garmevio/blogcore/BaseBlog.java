package cn.garmevio.blogcore;

public class BaseBlog {
}
