package com.elnenor.utils;

/** The press-and-spring-back click of {@link OnMainAnimationClickListener}, under the name some pages use. */
public abstract class AnimationClickAdapter extends OnMainAnimationClickListener {
}
