/*
 * Exposes the PasswordEditText styleable, the attribute array plus per-attribute indices, for
 * reading the view's XML attributes through a TypedArray.
 */
package app.resources;

import app.R;

/**
 * Aliases for generated styleable resource ids, so callers don't reference R directly.
 */
public final class StyleableIds {
    /**
     * The attr constants are positions in styleablePasswordEditText, not attribute ids; they are
     * only valid as indices into a TypedArray obtained with that same array.
     */
    public static final int attrBorderColor = R.styleable.PasswordEditText_borderColor;
    public static final int attrBorderWidth = R.styleable.PasswordEditText_borderWidth;
    public static final int attrCornerRadius = R.styleable.PasswordEditText_cornerRadius;
    public static final int attrDotColor = R.styleable.PasswordEditText_dotColor;
    public static final int attrDotRadius = R.styleable.PasswordEditText_dotRadius;
    public static final int attrFillColor = R.styleable.PasswordEditText_fillColor;
    public static final int attrMaxLength = R.styleable.PasswordEditText_maxLength;
    public static final int attrMode = R.styleable.PasswordEditText_mode;
    public static final int attrNormalLineColor = R.styleable.PasswordEditText_normalLineColor;
    public static final int attrSpacing = R.styleable.PasswordEditText_spacing;
    /**
     * Holds the very array R.styleable.PasswordEditText refers to, not a copy, so writing into it
     * changes it for every reader.
     */
    public static final int[] styleablePasswordEditText = R.styleable.PasswordEditText;
}
