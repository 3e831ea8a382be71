// Stand-in for the support library's FloatDef annotation (support-annotations 28 on Maven Central has IntDef, LongDef and StringDef only).
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.ANNOTATION_TYPE;
import static java.lang.annotation.RetentionPolicy.SOURCE;

/**
 * Marks an annotation whose float values must be one of the given constants.
 */
@Retention(SOURCE)
@Target({ANNOTATION_TYPE})
public @interface FloatDef
{
	float[] value() default {};
}
