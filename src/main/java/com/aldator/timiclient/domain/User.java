/*
 * Holds the signed-in user's profile. An instance comes either straight from a login response or
 * from a field-by-field copy of a user-info response; UserSession then reads and changes it
 * through the accessors. Most fields have a getter and a setter. Some, such as remark, city,
 * province, credits and kdfLoginToken, have only getters. cityId and provinceId have no accessors,
 * and the spending figures have setters only.
 */
package com.aldator.timiclient.domain;

import com.aldator.timiclient.network.model.ResponseLogin;
import com.aldator.timiclient.network.model.ResponseUser;

/**
 * The signed-in user. Field names follow the server's user JSON (ResponseLogin carries this class
 * directly), and PrefsManager keeps it as Gson JSON per user id.
 */
public class User {
    /**
     * Field names are the JSON keys for both the server data and the copy stored per user, so
     * renaming a field stops it being read from received or stored JSON.
     */
    private long id;
    private String name;
    private String remark;
    private boolean bindGuihua;
    private boolean mobileVerify;
    private String mobile;
    private String city;
    private String email;
    private boolean emailVerify;
    private String nickname;
    private int sex;
    private String birthday;
    private String imgUrl;
    private int cityId;
    private String province;
    private int provinceId;
    private int userType;
    /**
     * UserSession treats any non-zero value as changed and writes back 1 or 0.
     */
    private int isNameChange;
    private int hasPassword;
    private int credits;
    private String kdfLoginToken;
    /**
     * Neither parse method fills these three fields, so they stay 0 unless a setter is called.
     */
    private int expendCount;
    private float incomeSum;
    private float expendSum;

    public static User parse(ResponseLogin responseLogin) {
        // Returns the object the response holds, not a copy, so a change to the result also shows
        // in responseLogin.user.
        return responseLogin.user;
    }

    public static User parse(ResponseUser response) {
        // Copies the response field by field; expendCount, incomeSum and expendSum are not copied
        // and keep 0.
        User user = new User();
        user.id = response.id;
        user.name = response.name;
        user.remark = response.remark;
        user.bindGuihua = response.bindGuihua;
        user.mobileVerify = response.mobileVerify;
        user.mobile = response.mobile;
        user.city = response.city;
        user.email = response.email;
        user.emailVerify = response.emailVerify;
        user.nickname = response.nickname;
        user.sex = response.sex;
        user.birthday = response.birthday;
        user.imgUrl = response.imgUrl;
        user.cityId = response.cityId;
        user.province = response.province;
        user.provinceId = response.provinceId;
        user.userType = response.userType;
        user.isNameChange = response.isNameChange;
        user.hasPassword = response.hasPassword;
        user.credits = response.credits;
        user.kdfLoginToken = response.kdfLoginToken;
        return user;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isBindGuihua() {
        return bindGuihua;
    }

    public boolean getMobileVerify() {
        return mobileVerify;
    }

    /**
     * UserSession.setUserMobileVerified writes the mobile verification flag through this setter.
     */
    public void setMobileVerfy(boolean mobileVerify) {
        this.mobileVerify = mobileVerify;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean getEmailVerify() {
        return emailVerify;
    }

    public void setEmailVerify(boolean emailVerify) {
        this.emailVerify = emailVerify;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getProvince() {
        return province;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getIsNameChange() {
        return isNameChange;
    }

    public void setIsNameChange(int isNameChange) {
        this.isNameChange = isNameChange;
    }

    public int getHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(int hasPassword) {
        // UserSession.setPasswordChanged stores 1 or 0 here, and it reads any non-zero value as
        // having a password.
        this.hasPassword = hasPassword;
    }

    public int getCredits() {
        return credits;
    }

    public String getKdfLoginToken() {
        return kdfLoginToken;
    }

    public void setExpendCount(int expendCount) {
        this.expendCount = expendCount;
    }

    public void setIncomeSum(float incomeSum) {
        this.incomeSum = incomeSum;
    }

    public void setExpendSum(float expendSum) {
        this.expendSum = expendSum;
    }
}
