/*
 * Stand-in for PermissionsDispatcher (not served at any version tried here).
 * permissions.dispatcher.GrantableRequest: a call kept while its permissions are asked for;
 * grant() runs it once they are given.
 */
package permissions.dispatcher;

public interface GrantableRequest {
    void proceed();

    void cancel();

    void grant();
}
