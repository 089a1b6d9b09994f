/*
 * Parses a click reply into a return code and an item holding a click id and a destination link.
 * Unlike the other parsers here, it reads with getInt, getJSONObject and getString, so a missing
 * or mistyped key fails instead of taking a default.
 */
package com.taltetro.ad.sdk.http.bean.csh;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdClick implements Serializable {

    private int ret;

    private AdClickItme item;

    /**
     * A null object returns null. A missing "ret", "data", "clickid" or "dstlink" throws
     * JSONException, which is rethrown below.
     */
    public static AdClick fromJson(JSONObject object){
        if (object == null) {
            return null;
        }
        try {
            AdClick adClick = new AdClick();
            adClick.setRet(object.getInt("ret"));
            AdClickItme item = new AdClickItme();
            JSONObject itemObject =  object.getJSONObject("data");
            item.setClickId(itemObject.getString("clickid"));
            item.setDstLink(itemObject.getString("dstlink"));
            adClick.setItem(item);
            return adClick;
        } catch (JSONException e) {
            // parse errors reach the caller without a throws clause
            throw sneakyThrow(e);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so the checked exception needs no
     * declaration. The erased cast rethrows the same JSONException object, and the
     * RuntimeException return type only lets the caller write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public AdClickItme getItem() {
        return item;
    }

    public void setItem(AdClickItme item) {
        this.item = item;
    }

    public static class AdClickItme {

        private String dstLink;
        private String clickId;

        public String getDstLink() {
            return dstLink;
        }

        public void setDstLink(String dstLink) {
            this.dstLink = dstLink;
        }

        public String getClickId() {
            return clickId;
        }

        public void setClickId(String clickId) {
            this.clickId = clickId;
        }
    }

}
