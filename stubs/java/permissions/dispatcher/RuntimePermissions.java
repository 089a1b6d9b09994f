/*
 * Stand-in for PermissionsDispatcher (not served at any version tried here).
 * permissions.dispatcher.RuntimePermissions: marks a class whose runtime permissions are handled by its *PermissionsDispatcher / *Permissions helper.
 * The app's helper classes are written by hand, so the annotation only documents the method.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
