/*
 * Stand-in for PermissionsDispatcher (not served at any version tried here).
 * permissions.dispatcher.NeedsPermission: marks the method that needs the listed permissions.
 * The app's helper classes are written by hand, so the annotation only documents the method.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value();
}
