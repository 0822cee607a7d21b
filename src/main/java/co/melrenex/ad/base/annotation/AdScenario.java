package co.melrenex.ad.base.annotation;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.Retention;

/**
 * Has no members, so it only marks the element it annotates.
 */
@Retention(AnnotationRetention.SOURCE)
public @interface AdScenario {
}
