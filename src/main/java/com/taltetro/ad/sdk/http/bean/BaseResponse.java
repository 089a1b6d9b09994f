/*
 * Holds the status block that each response subclass here fills from its "status" object.
 */
package com.taltetro.ad.sdk.http.bean;

import java.io.Serializable;

public class BaseResponse implements Serializable{
    protected ResponseStatus status;

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }
}
