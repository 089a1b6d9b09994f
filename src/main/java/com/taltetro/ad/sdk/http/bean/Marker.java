/*
 * Declares no members; its instances carry only the Serializable type.
 */
package com.taltetro.ad.sdk.http.bean;

import java.io.Serializable;

public class Marker implements Serializable {
}
