/*
 * Declares an empty public class with no fields or methods.
 */
package com.aldator.timiclient.utils;

public class Placeholder {
}
