/*
 * User profile from the server. Verification states are booleans, while isNameChange and
 * hasPassword are int flags. Birthday is a string, and city and province each arrive both as a
 * name and as an int id.
 */
package com.aldator.timiclient.network.model;

public class ResponseUser extends ResponseBase {

    public long id;

    public String name;

    public String remark;

    public boolean bindGuihua;

    public boolean mobileVerify;

    public String mobile;

    public String city;

    public String email;

    public boolean emailVerify;

    public String nickname;

    public int sex;

    public String birthday;

    public String imgUrl;

    public int cityId;

    public String province;

    public int provinceId;

    public int userType;

    public int isNameChange;

    public int hasPassword;

    public int credits;

    public String kdfLoginToken;


}
