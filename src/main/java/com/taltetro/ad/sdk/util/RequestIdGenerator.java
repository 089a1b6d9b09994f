/*
 * Holds a single shared generator whose ids join the code id, the current time in milliseconds and
 * 8 random hex characters with underscores.
 */
package com.taltetro.ad.sdk.util;

import android.content.Context;

import java.util.UUID;

/**
 * Makes the id that ties one ad request to its later reports.
 */
public class RequestIdGenerator {

    private RequestIdGenerator() {
    }

    public static RequestIdGenerator getInstance() {
        return Holder.INSTANCE;
    }

    public String createRequestId(Context context, String codeId) {
        // The dashes are removed before cutting, so all 8 characters are hex digits taken from the
        // UUID.
        return codeId + "_" + System.currentTimeMillis() + "_"
                + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }

    private static class Holder {
        private static final RequestIdGenerator INSTANCE = new RequestIdGenerator();
    }
}
