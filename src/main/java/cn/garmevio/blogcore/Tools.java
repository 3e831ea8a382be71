package cn.garmevio.blogcore;

public class Tools {
}
