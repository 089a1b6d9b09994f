/*
 * Export reply holding a message and a transient pair of Files named gbkUtf8, which serialization
 * skips.
 */
package com.aldator.timiclient.network.model;

import android.util.Pair;

import java.io.File;

public class ResponseExportBookItem extends ResponseBase {
    public String message;
    public transient Pair<File, File> gbkUtf8;

}
