package com.aldator.timiclient.utils.permission;

/**
 * The helper a PermissionInterface screen keeps (SplashActivity declares one and never creates it).
 */
public class PermissionHelper {
}
