package com.elnenor.utils;

public class AnimationClickListener {
}
