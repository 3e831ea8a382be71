/*
 * Adds nothing to BaseActivity, and because it is abstract it can only be subclassed.
 */
package com.elnenor.socialitylib.base;

public abstract class BaseActivityV2 extends BaseActivity {
}
