package cn.garmevio.system;

public class TagMgr {
}
