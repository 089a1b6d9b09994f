/*
 * Holds the status block of a server response: a numeric code, a description and a time string,
 * all read from JSON.
 */
package com.taltetro.ad.sdk.http.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ResponseStatus implements Serializable {

    /**
     * Missing keys give code 0 and empty strings, so a code of 0 cannot be told apart from an
     * absent one.
     */
    public static ResponseStatus fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }

        ResponseStatus status = new ResponseStatus();
        status.setCode(object.optInt("code"));
        status.setDesc(object.optString("desc"));
        status.setDateTime(object.optString("dateTime"));
        return status;
    }

    private int code;

    private String desc;

    private String dateTime;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Prints only code and desc; dateTime is left out.
     */
    @Override
    public String toString() {
        return "Status{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                '}';
    }
}
