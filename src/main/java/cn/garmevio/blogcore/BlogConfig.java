package cn.garmevio.blogcore;

public class BlogConfig {
}
