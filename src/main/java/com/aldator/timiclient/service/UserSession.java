package com.aldator.timiclient.service;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.aldator.timiclient.db.dao.UserInfoDao;
import com.aldator.timiclient.domain.User;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.network.model.ResponseConfig;

/**
 * The session of the current user, kept in SharedPreferences through PrefsManager (per-user values
 * go to the file of the current user id).
 */
public class UserSession {

    private static final String PREFS_REVIEWING = "PREFS_REVIEWING";

    private static UserSession instance;

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    private PrefsManager prefs() {
        return PrefsManager.getInstance();
    }

    // ---- user id, token, login state

    public long getUserId() {
        return prefs().getUserId();
    }

    public void setUserId(long userId) {
        prefs().setUserId(userId);
    }

    public boolean isLoggedIn() {
        return getUserId() != 0;
    }

    public String getAuthToken() {
        return prefs().getToken(getUserId());
    }

    public void setAuthToken(String authToken) {
        prefs().setToken(getUserId(), authToken);
    }

    // ---- the user

    public User getCurrentUser() {
        return readUser(getUserId());
    }

    private User readUser(long userId) {
        String json = prefs().getUserInfo(userId);
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, User.class);
    }

    /**
     * Saves the user as the current user's info and records it in the table of accounts used on
     * this device.
     */
    public void saveUser(User user) {
        prefs().setUserInfo(getUserId(), user);
        UserInfoDao.saveUser(user);
    }

    public void setUser(User user) {
        saveUser(user);
    }

    private User editableUser() {
        User user = getCurrentUser();
        return user != null ? user : new User();
    }

    private void saveUserInfo(User user) {
        prefs().setUserInfo(getUserId(), user);
    }

    public String getUserName() {
        User user = getCurrentUser();
        return user != null ? user.getName() : null;
    }

    public void setUserName(String name) {
        User user = editableUser();
        user.setName(name);
        saveUserInfo(user);
    }

    public boolean isUserNameChanged() {
        User user = getCurrentUser();
        return user != null && user.getIsNameChange() != 0;
    }

    public void setUserNameChanged(boolean changed) {
        User user = editableUser();
        user.setIsNameChange(changed ? 1 : 0);
        saveUserInfo(user);
    }

    public String getNickname() {
        User user = getCurrentUser();
        return user != null ? user.getNickname() : null;
    }

    public void setNickname(String nickname) {
        User user = editableUser();
        user.setNickname(nickname);
        saveUserInfo(user);
    }

    public int getUserSex() {
        User user = getCurrentUser();
        return user != null ? user.getSex() : 0;
    }

    public void setUserSex(int sex) {
        User user = editableUser();
        user.setSex(sex);
        saveUserInfo(user);
    }

    public void setUserBirthday(String birthday) {
        User user = editableUser();
        user.setBirthday(birthday);
        saveUserInfo(user);
    }

    public String getUserImgUrl() {
        User user = getCurrentUser();
        return user != null ? user.getImgUrl() : null;
    }

    public void setUserImgUrl(String imgUrl) {
        User user = editableUser();
        user.setImgUrl(imgUrl);
        saveUserInfo(user);
    }

    public String getUserEmail() {
        User user = getCurrentUser();
        return user != null ? user.getEmail() : null;
    }

    public boolean isUserEmailVerified() {
        User user = getCurrentUser();
        return user != null && user.getEmailVerify();
    }

    public String getUserMobile() {
        User user = getCurrentUser();
        return user != null ? user.getMobile() : null;
    }

    public void setUserMobile(String mobile) {
        User user = editableUser();
        user.setMobile(mobile);
        saveUserInfo(user);
    }

    public boolean isUserMobileVerified() {
        User user = getCurrentUser();
        return user != null && user.getMobileVerify();
    }

    public void setUserMobileVerified(boolean verified) {
        User user = editableUser();
        user.setMobileVerfy(verified);
        saveUserInfo(user);
    }

    /**
     * After a password change the user has a password.
     */
    public void setPasswordChanged(boolean changed) {
        User user = editableUser();
        user.setHasPassword(changed ? 1 : 0);
        saveUserInfo(user);
    }

    /**
     * Mobile of the user who last logged in on this device.
     */
    public String getLoginMobile() {
        User user = getLastLoginUser();
        return user != null ? user.getMobile() : null;
    }

    /**
     * Login type of the user who last logged in on this device (1 Weibo, 2 WeChat, 3 QQ).
     */
    public int getUserType() {
        User user = getLastLoginUser();
        return user != null ? user.getUserType() : 0;
    }

    private User getLastLoginUser() {
        long lastUserId = prefs().getLastLoginUserId();
        if (lastUserId == 0) {
            return null;
        }
        return readUser(lastUserId);
    }

    // ---- config, ads, review

    public ResponseConfig getUserConfig() {
        String json = prefs().getConfig(getUserId());
        ResponseConfig config = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, ResponseConfig.class);
        return config != null ? config : new ResponseConfig();
    }

    public void setUserConfig(ResponseConfig config) {
        prefs().setConfig(getUserId(), config);
    }

    public boolean isAdBlockEnabled() {
        return prefs().isAdClock(getUserId());
    }

    public void setAdBlockEnabled(boolean enabled) {
        prefs().setAdClock(getUserId(), enabled);
    }

    public boolean isReviewing() {
        return prefs().getBoolPref(PREFS_REVIEWING, false);
    }

    /**
     * The update check answers whether this version is under review.
     */
    public void setReviewing(boolean reviewing) {
        prefs().setBoolPref(PREFS_REVIEWING, reviewing);
    }

    // ---- per-user values under other names

    public String getGesturePassword() {
        return prefs().getBootPassword(getUserId());
    }

    public void setGesturePassword(String password) {
        prefs().setBootPassword(getUserId(), password);
    }

    /**
     * The current book local id.
     */
    public long getCurrentBookLocalId() {
        return prefs().getCurrentBookLocalId(getUserId());
    }

    public void setCurrentBookLocalId(long bookId) {
        prefs().setCurrentBookLocalId(getUserId(), bookId);
    }

    /**
     * The local id of the book just created (pulled to the front of the book list once).
     */
    public long getNewCreateBookLocalId() {
        return prefs().getNewCreateBookLocalId(getUserId());
    }

    public void setNewCreateBookLocalId(long bookId) {
        prefs().setNewCreateBookLocalId(getUserId(), bookId);
    }

    /**
     * The accounting reminder as minutes since midnight; negative when off.
     */
    public int getAccountingNotificationMinute() {
        return prefs().getAccountingNotificationMinute(getUserId());
    }

    public void setAccountingNotificationMinute(int minute) {
        prefs().setAccountingNotificationMinute(getUserId(), minute);
    }

    /**
     * The time of the last successful sync.
     */
    public long getLastSyncTime() {
        return prefs().getLastSyncTimeInMillis(getUserId());
    }

    public void setLastSyncTime(long time) {
        prefs().setLastSyncTimeInMillis(getUserId(), time);
    }

    /**
     * The income category order ("1|5|3|").
     */
    public String getIncomeCateOrder() {
        return prefs().getIncomeCateOrder(getUserId());
    }

    public void setIncomeCateOrder(String order) {
        prefs().setIncomeCateOrder(getUserId(), order);
    }

    /**
     * The expense category order ("1|5|3|").
     */
    public String getOutcomeCateOrder() {
        return prefs().getOutcomeCateOrder(getUserId());
    }

    public void setOutcomeCateOrder(String order) {
        prefs().setOutcomeCateOrder(getUserId(), order);
    }

    /**
     * The book list order (createdTime values joined by ",").
     */
    public String getBookListOrder() {
        return prefs().getBookListOrder(getUserId());
    }

    public void setBookListOrder(String order) {
        prefs().setBookListOrder(getUserId(), order);
    }

    /**
     * The day (yyyy-MM-dd) of the last daily accounting credit.
     */
    public String getRecentAccountDate() {
        return prefs().getRecentAccountDate(getUserId());
    }

    public void setRecentAccountDate(String day) {
        prefs().setRecentAccountDate(getUserId(), day);
    }

    /**
     * How many accounting credits were collected on the day of getRecentAccountDate.
     */
    public int getRecentAccountCount() {
        return prefs().getRecentAccountCount(getUserId());
    }

    public void setRecentAccountCount(int count) {
        prefs().setRecentAccountCount(getUserId(), count);
    }

    /**
     * The total accounting days of the last total-days credit collected.
     */
    public int getCoinTotalDays() {
        return (int) prefs().getCoinTotalDays(getUserId());
    }

    public void setCoinTotalDays(int days) {
        prefs().setCoinTotalDays(getUserId(), days);
    }

    /**
     * The day the app was shared for the share credit task; empty once collected.
     */
    public String getRecentShareDate() {
        return prefs().getRecentShareDate(getUserId());
    }

    public void setRecentShareDate(String day) {
        prefs().setRecentShareDate(getUserId(), day);
    }

    /**
     * The start of the keep-accounting streak; 0 when none.
     */
    public long getKeepBeginTime() {
        return prefs().getKeepBeginTime(getUserId());
    }

    public void setKeepBeginTime(long time) {
        prefs().setKeepBeginTime(getUserId(), time);
    }

    /**
     * The app was rated in the market (credit task 2).
     */
    public void setHasComment(boolean rated) {
        prefs().setHasComment(getUserId(), rated);
    }

    public boolean isPrefKeySet(String key) {
        return prefs().getUserIntPref(getUserId(), key) != 0;
    }

    public void setPrefFlag(String key, boolean value) {
        prefs().setUserIntPref(getUserId(), key, value ? 1 : 0);
    }

    /**
     * The version the default categories were last upgraded to.
     */
    public int getCategoryUpgradeVersion() {
        return prefs().getCategoryUpgradeVersion(getUserId());
    }

    public void setCategoryUpgradeVersion(int version) {
        prefs().setCategoryUpgradeVersion(getUserId(), version);
    }
}
