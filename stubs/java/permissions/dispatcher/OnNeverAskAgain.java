/*
 * Stand-in for PermissionsDispatcher (not served at any version tried here).
 * permissions.dispatcher.OnNeverAskAgain: marks the method run when the listed permissions were denied with "never ask again".
 * The app's helper classes are written by hand, so the annotation only documents the method.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnNeverAskAgain {
    String[] value();
}
