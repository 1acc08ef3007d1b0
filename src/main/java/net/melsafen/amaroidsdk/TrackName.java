package net.melsafen.amaroidsdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names an Activity or a Fragment for view tracking in place of its simple class name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TrackName {
	/**
	 * Sent verbatim as the pageViewId. RUNTIME retention lets reflection read it at run time.
	 */
	String value();
}
