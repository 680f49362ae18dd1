package com.wellebex.med.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read by AddMainViewInjector: value[0] is the layout to add as the main view ({-1} adds nothing),
 * value[1..4] are the left, top, right and bottom margins.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AddMainView {
	/**
	 * Order is fixed: the layout first, then the left, top, right and bottom margins.
	 */
	int[] value();
}
