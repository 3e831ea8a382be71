package com.elnenor.socialitylib.bean;

public class BaseModel {
}
