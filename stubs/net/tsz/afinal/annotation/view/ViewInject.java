/*
 * Replacement for afinal's ViewInject annotation (the afinal HTTP/bitmap library is not served):
 * marks a field of a FinalActivity for binding. Written from the app's callers.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a FinalActivity to be bound to the view with this id when the layout is set;
 * click names a public method(View) of the activity that the view's clicks call.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	/**
	 * Only id and click exist here; afinal's ViewInject also names longClick and itemClick
	 * handlers.
	 */
	String click() default "";
}
