/*
 * Integer codes for resume, pause and stop; the static fields are not final.
 */
package com.elnenor.socialitylib.floatview;

import java.io.Serializable;

/**
 * 基座的生命周期状态
 */

public class LifecycleState implements Serializable
{
    public static int resume = 0, pause = 1, stop = 2;
}
