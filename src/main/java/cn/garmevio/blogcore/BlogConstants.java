package cn.garmevio.blogcore;

public class BlogConstants {
}
