/*
 * Accepts a code only if it is non-null, non-empty and has no hyphen.
 */
package com.aldator.timiclient.validation;

import android.text.TextUtils;

public class CodeValidator {
    public static boolean isValidCode(String code) {
        return !TextUtils.isEmpty(code) && !code.contains("-");
    }
}
