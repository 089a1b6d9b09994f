/*
 * Stores app settings in SharedPreferences, split between the default preference file for
 * device-wide values and one file per user named by the user id. getUserPrefs and getPrefsByName
 * open the per-user files lazily and cache them in prefsCache. The first getInstance runs a
 * one-shot migration chain keyed on a stored PREFS_VERSION: the legacy "aldator" file is copied
 * into the default file and a token-named file, that file is then copied to an id-named file, and
 * version 2 is stamped. The constructor also seeds user 0's file with a token and an empty User
 * JSON. The generic get/set pref methods still go to the legacy file through the nested Prefs and
 * AppSharedPreferences wrappers.
 */
package com.aldator.timiclient.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanbelio.io.IoUtils;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.domain.User;
import com.aldator.timiclient.network.model.ResponseConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 具有按用户隔离机制的PrefsManager
 */
public class PrefsManager {

    /**
     * 默认sp文件,其余sp文件与userId绑定
     */
    private SharedPreferences defaultPrefs;
    /**
     * The application context, not the caller's, so the singleton does not hold on to an activity.
     */
    private Context appContext;

    /**
     * Keyed by file name, which for user files is the decimal user id; only getPrefsByName adds
     * entries.
     */
    private Map<String, SharedPreferences> prefsCache;

    private static PrefsManager instance;

    @SuppressWarnings("SuspiciousNameCombination")
    public void migratePrefsFile(long oldUserId, long newUserId) {
        // Dropping the old id's cached instance means a later getUserPrefs(oldUserId) reopens the
        // file instead of reusing the cached instance.
        prefsCache.remove(String.valueOf(oldUserId));
        // 拷贝文件
        File folder = new File(appContext.getFilesDir().getParent(), "shared_prefs/");
        File to = new File(folder, newUserId + ".xml");
        byte[] data = IoUtils.input(new File(folder, oldUserId + ".xml"));
        // The raw XML bytes are copied and the old file is left in place, so both ids then hold
        // the same values.
        IoUtils.output(to, data);
    }
    public void setDeviceId(String deviceId) {
        defaultPrefs.edit().putString("PREFS_DEVICE_ID", deviceId).commit();
    }

    public String getDeviceId() {
        return defaultPrefs.getString("PREFS_DEVICE_ID", null);
    }

    public void setUserId(long userId) {
        // Negative ids are rejected; 0 is allowed and is also what getUserId returns when nothing
        // is stored.
        if (userId < 0) {
            throw new RuntimeException("`userId` 无效");
        }
        // Like every setter here, commit writes synchronously, so the value is on disk before the
        // method returns.
        defaultPrefs.edit().putLong("PREF_USER_ID", userId).commit();
    }

    public long getUserId(){
        return defaultPrefs.getLong("PREF_USER_ID", 0);
    }



    public void setHasShowDiscoverLaunch(boolean hasShowDiscoverLaunch) {
        defaultPrefs.edit().putBoolean("PREF_HAS_SHOW_DISCOVER_LAUNCH", hasShowDiscoverLaunch).commit();
    }

    public void setSplashAd(String splashAd) {
        defaultPrefs.edit().putString("PREFS_SPLASH_AD", splashAd).commit();
    }

    public String getSplashAd() {
        return defaultPrefs.getString("PREFS_SPLASH_AD", null);
    }

    public void setDialogLastAd(String dialogAd) {
        defaultPrefs.edit().putString("PREFS_DIALOG_LAST_AD", dialogAd).commit();
    }

    public String getDialogLastAd() {
        // Unlike the other string getters, this one returns "" rather than null when unset.
        return defaultPrefs.getString("PREFS_DIALOG_LAST_AD", "");
    }

    public void setAdShowData(String adShowData) {
        defaultPrefs.edit().putString("PREFS_AD_SHOW_DATA", adShowData).commit();
    }

    public String getAdShowData() {
        return defaultPrefs.getString("PREFS_AD_SHOW_DATA", null);
    }

    public void setDiscoverList(String discoverList) {
        defaultPrefs.edit().putString("PREFS_DISCOVER_LIST", discoverList).commit();
    }

    public void setMergeGuide(boolean value) {
        defaultPrefs.edit().putBoolean("PREFS_MERGE_GUIDE", value).commit();
    }

    public void setGuide(String guide) {
        defaultPrefs.edit().putString("PREFS_GUIDE", guide).commit();
    }

    public String getGuide() {
        return defaultPrefs.getString("PREFS_GUIDE", null);
    }

    public void setLastLoginUserId(long lastLoginUserId) {
        defaultPrefs.edit().putLong("PREFS_LAST_LOGIN_USER_ID", lastLoginUserId).commit();
    }

    public long getLastLoginUserId() {
        return defaultPrefs.getLong("PREFS_LAST_LOGIN_USER_ID", 0);
    }

    public void setLastStartUpVersion(int lastStartUpVersion) {
        defaultPrefs.edit().putInt("VERSION_LAST_START_UP", lastStartUpVersion).commit();
    }

    public int getLastStartUpVersion() {
        return defaultPrefs.getInt("VERSION_LAST_START_UP", 0);
    }

    public void setStartUpCount(int startUpCount) {
        defaultPrefs.edit().putInt("START_UP_COUNT", startUpCount).commit();
    }

    public int getStartUpCount(){
        return defaultPrefs.getInt("START_UP_COUNT", 0);
    }

    public void setNewVersionName(String newVersionName) {
        defaultPrefs.edit().putString("PREFS_NEW_VERSION_NAME", newVersionName).commit();
    }

    public void setUpdateUrl(String updateUrl) {
        defaultPrefs.edit().putString("PREFS_UPDATE_URL", updateUrl).commit();
    }

    public String getToken(long userId) {
        // Reads the token from the given user's own file, not the default file.
        return getUserPrefs(userId).getString("PREF_TOKEN", null);
    }

    public void setToken(long userId, String token) {
        getUserPrefs(userId).edit().putString("PREF_TOKEN", token).commit();
    }

    public void setHasComment(long userId, boolean hasComment) {
        getUserPrefs(userId).edit().putBoolean("PREF_HAS_COMMENT", hasComment).commit();
    }

    public String getRecentAccountDate(long userId) {
        return getUserPrefs(userId).getString("PREF_RECENT_ACCOUNT_DATE", null);
    }

    public void setRecentAccountDate(long userId, String recentAccountDate) {
        getUserPrefs(userId).edit().putString("PREF_RECENT_ACCOUNT_DATE", recentAccountDate).commit();
    }

    public int getRecentAccountCount(long userId) {
        return getUserPrefs(userId).getInt("PREF_RECENT_ACCOUNT_COUNT", 0);
    }

    public void setRecentAccountCount(long userId, int recentAccountCount) {
        getUserPrefs(userId).edit().putInt("PREF_RECENT_ACCOUNT_COUNT", recentAccountCount).commit();
    }

    public String getRecentShareDate(long userId) {
        return getUserPrefs(userId).getString("PREF_RECENT_SHARE_DATE", null);
    }

    public void setRecentShareDate(long userId, String recentShareDate) {
        getUserPrefs(userId).edit().putString("PREF_RECENT_SHARE_DATE", recentShareDate).commit();
    }

    public String getBookListOrder(long userId) {
        return getUserPrefs(userId).getString("PREF_BOOK_LIST_ORDER", null);
    }

    public void setBookListOrder(long userId, String bookListOrder) {
        getUserPrefs(userId).edit().putString("PREF_BOOK_LIST_ORDER", bookListOrder).commit();
    }

    public String getIncomeCateOrder(long userId) {
        return getUserPrefs(userId).getString("PREF_INCOME_CATE_ORDER", null);
    }

    public void setIncomeCateOrder(long userId, String incomeCateOrder) {
        getUserPrefs(userId).edit().putString("PREF_INCOME_CATE_ORDER", incomeCateOrder).commit();
    }

    public String getOutcomeCateOrder(long userId) {
        String outcomeOrder = getUserPrefs(userId).getString("PREF_OUTCOME_CATE_ORDER", null);
        // Only a missing value falls back to this pipe-separated default; a stored empty string is
        // returned as is. The legacy Prefs.getOutcomeCateOrder uses the same default but also
        // applies it to empty strings.
        return outcomeOrder == null ? "1|2|4|27|13|28|7|37|3|22|8|35|34|36|20|18|19|23" : outcomeOrder;
    }

    public void setOutcomeCateOrder(long userId, String outcomeCateOrder) {
        getUserPrefs(userId).edit().putString("PREF_OUTCOME_CATE_ORDER", outcomeCateOrder).commit();
    }

    public long getLastSyncTimeInMillis(long userId) {
        return getUserPrefs(userId).getLong("PREFS_LAST_SYNC_TIME_IN_MILLIS", 0);
    }

    public void setLastSyncTimeInMillis(long userId, long lastSyncTimeInMillis) {
        getUserPrefs(userId).edit().putLong("PREFS_LAST_SYNC_TIME_IN_MILLIS", lastSyncTimeInMillis).commit();
    }

    public int getCategoryUpgradeVersion(long userId) {
        return getUserPrefs(userId).getInt("PREFS_CATEGORY_UPGRADE_VERSION", 0);
    }

    public void setCategoryUpgradeVersion(long userId, int upgradeVersion) {
        getUserPrefs(userId).edit().putInt("PREFS_CATEGORY_UPGRADE_VERSION", upgradeVersion).commit();
    }

    public int getAccountingNotificationMinute(long userId) {
        // -1 marks the value as unset, so 0 remains a valid minute.
        return getUserPrefs(userId).getInt("PREFS_ACCOUNTING_NOTIFICATION_MINUTE", -1);
    }

    public void setAccountingNotificationMinute(long userId, int accountingNotificationMinute) {
        getUserPrefs(userId).edit().putInt("PREFS_ACCOUNTING_NOTIFICATION_MINUTE", accountingNotificationMinute).commit();
    }

    public String getBootPassword(long userId) {
        return getUserPrefs(userId).getString("PREFS_BOOT_PASSWORD", null);
    }

    public void setBootPassword(long userId, String bootPassword) {
        getUserPrefs(userId).edit().putString("PREFS_BOOT_PASSWORD", bootPassword).commit();
    }

    public long getCurrentBookLocalId(long userId) {
        return getUserPrefs(userId).getLong("PREFS_CURRENT_BOOK_LOCAL_ID", 0);
    }

    public void setCurrentBookLocalId(long userId, long currentBookLocalId) {
        getUserPrefs(userId).edit().putLong("PREFS_CURRENT_BOOK_LOCAL_ID", currentBookLocalId).commit();
    }

    public long getNewCreateBookLocalId(long userId) {
        return getUserPrefs(userId).getLong("PREFS_NEW_CREATE_BOOK_LOCAL_ID", 0);
    }

    public void setNewCreateBookLocalId(long userId, long newCreateBookLocalId) {
        getUserPrefs(userId).edit().putLong("PREFS_NEW_CREATE_BOOK_LOCAL_ID", newCreateBookLocalId).commit();
    }

    public void setUploadTime(long userId, String time) {
        getUserPrefs(userId).edit().putString("PREFS_UPLOAD_TIME", time).commit();
    }

    public String getUploadTime(long userId) {
        return getUserPrefs(userId).getString("PREFS_UPLOAD_TIME", "");
    }

    public String getUserInfo(long userId) {
        // Returns the raw JSON written by setUserInfo, or by the constructor for user 0; callers
        // parse it.
        return getUserPrefs(userId).getString("PREFS_USER_INFO", null);
    }

    public void setUserInfo(long userId, User userInfo) {
        getUserPrefs(userId).edit().putString("PREFS_USER_INFO", new Gson().toJson(userInfo)).commit();
    }

    public String getConfig(long userId) {
        return getUserPrefs(userId).getString("PREFS_CONFIG", null);
    }

    public void setConfig(long userId, ResponseConfig config) {
        getUserPrefs(userId).edit().putString("PREFS_CONFIG", new Gson().toJson(config)).commit();
    }

    /**
     * 兼容部分值被存为boolean类型的情况,boolean为true时视为1
     */
    public int getUserIntPref(long userId, String key) {
        // If the key was stored as a boolean, getInt throws ClassCastException and the boolean is
        // read instead: true gives 1, and false or absent gives 0.
        int value = 0;
        try {
            value = getUserPrefs(userId).getInt(key, 0);
        } catch (ClassCastException e) {
            boolean result = getUserPrefs(userId).getBoolean(key, false);
            if (result) {
                value = 1;
            }
        }
        return value;
    }

    public void setAdClock(long userId, boolean isClock) {
        getUserPrefs(userId).edit().putBoolean("PREFS_AD_CLOCK", isClock).commit();
    }
    public boolean isAdClock(long userId){
        return getUserPrefs(userId).getBoolean("PREFS_AD_CLOCK", false);
    }

    public void setUserIntPref(long userId, String key, int value) {
        // Always stores an int, so later getUserIntPref reads of this key take the getInt path.
        getUserPrefs(userId).edit().putInt(key, value).commit();
    }

    public long getKeepBeginTime(long userId) {
        return getUserPrefs(userId).getLong("PREFS_KEEP_BEGIN_TIME", 0);
    }

    public void setKeepBeginTime(long userId, long keepBeginTime) {
        getUserPrefs(userId).edit().putLong("PREFS_KEEP_BEGIN_TIME", keepBeginTime).commit();
    }

    public long getCoinTotalDays(long userId) {
        // The value is stored as an int and widened to long on return.
        return getUserPrefs(userId).getInt("PREFS_COIN_TOTAL_DAYS", 0);
    }

    public void setCoinTotalDays(long userId, int totalDays) {
        getUserPrefs(userId).edit().putInt("PREFS_COIN_TOTAL_DAYS", totalDays).commit();
    }

    public void setActivityPosition(int activityPosition) {
        defaultPrefs.edit().putInt("PREFS_ACTIVITY_POSITION", activityPosition).commit();
    }

    public int getActivityPosition() {
        return defaultPrefs.getInt("PREFS_ACTIVITY_POSITION", 0);
    }

    private SharedPreferences getUserPrefs(long userId) {
        // User 42 maps to the file "42", which is 42.xml on disk.
        return getPrefsByName(String.valueOf(userId));
    }

    private SharedPreferences getPrefsByName(String name) {
        SharedPreferences prefs = prefsCache.get(name);
        if (prefs == null) {
            // Opened only on a cache miss, and each name is put into the cache once.
            prefs = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            prefsCache.put(name, prefs);
        }
        return prefs;
    }

    private PrefsManager(Context context) {
        appContext = context.getApplicationContext();
        // Uses the caller's context, while setPrefsVersion and detectPrefsVersion read the default
        // file through TimiApplication.appContext.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsCache = new HashMap<>();

        // 检测当前prefs版本
        int test = detectPrefsVersion(context);

        // 根据版本号判断需要升级的老版本,v0默认为原始版本
        switch (test) {
            // Case 0 has no break, so a legacy install runs both migrations in order; version 2
            // and Integer.MAX_VALUE match no case and skip migration.
            case 0:
                // 首先迁移到以token为userId的版本
                migrateLegacyPrefs();
            // migrateUserPrefs needs PREF_TOKEN in defaultPrefs and the token-named file, which
            // migrateLegacyPrefs creates in the case-0 path.
            case 1:
                migrateUserPrefs();
                break;
        }

        // prefs版本提升
        setPrefsVersion(2);

        // User 0's file is seeded so token and user-info reads for id 0 find values.
        SharedPreferences prefs = getUserPrefs(0);

        if (TextUtils.isEmpty(prefs.getString("PREF_TOKEN", null))) {
            // An empty or missing token is replaced by the device id from the default file, which
            // may itself be null.
            prefs.edit().putString("PREF_TOKEN", getDeviceId()).commit();
        }

        String userInfo = prefs.getString("PREFS_USER_INFO", null);
        if (TextUtils.isEmpty(userInfo)) {
            // Writes the JSON of a new User, so a later parse of this key has an object to read.
            prefs.edit().putString("PREFS_USER_INFO", new Gson().toJson(new User())).commit();
        }

    }

    private static void setPrefsVersion(int test) {
        // Static so detectPrefsVersion and both migrations can use it; it always writes to the
        // default file of TimiApplication.appContext.
        PreferenceManager.getDefaultSharedPreferences(TimiApplication.appContext).edit().putInt(
                "PREFS_VERSION", test).commit();
    }


    /**
     * Uses the stored version if it is non-zero. Otherwise: 1 if a file named after the stored
     * PREF_TOKEN exists, 0 if the legacy aldator.xml exists, and Integer.MAX_VALUE when neither
     * exists.
     */
    private static int detectPrefsVersion(Context context) {
        int test = PreferenceManager.getDefaultSharedPreferences(TimiApplication.appContext).getInt(
                "PREFS_VERSION", 0);
        // 0 means no version was ever stamped, so the files on disk decide.
        if (test == 0) {
            // 检测是否为以token为userId的版本,若是则为版本1
            File file = new File(context.getFilesDir().getParent(), "shared_prefs/" + PreferenceManager
                    .getDefaultSharedPreferences(TimiApplication.appContext).getString(
                    "PREF_TOKEN", "!@#$%^&*") + ".xml");
            // A file named after the stored token is what migrateLegacyPrefs creates, so its
            // presence means that step has already run.
            if (file.exists()) {
                test = 1;
            } else {
                // 不存在最早版本的文件则视为最新版本
                file = new File(context.getFilesDir().getParent(), "shared_prefs/" + "aldator.xml");
                // If aldator.xml exists, test stays 0 and the full legacy migration runs.
                if (!file.exists()) {
                    test = Integer.MAX_VALUE;
                }
            }
        }
        return test;
    }

    /**
     * Copies values from the legacy "aldator" file into defaultPrefs, and per-user values into a
     * file named by the legacy token. Version 1 is written only at the end.
     */
    private void migrateLegacyPrefs() {
        // 根据实际需要迁移原有的SharedPreferences中的数据.
        setDeviceId(Prefs.getDeviceId());
        // PREF_TOKEN is put into defaultPrefs so migrateUserPrefs and detectPrefsVersion can find
        // the token-named file later.
        defaultPrefs.edit().putString("PREF_TOKEN", Prefs.getToken()).commit();
        setHasShowDiscoverLaunch(Prefs.getHasShowDiscoverLaunch());
        setDiscoverList(Prefs.getDiscoverList());
        setMergeGuide(Prefs.getMergeGuide());
        // The guide is read from the legacy key "user_guide", not PREFS_GUIDE.
        setGuide(AppSharedPreferences.getInstance(TimiApplication
                .appContext).getString("user_guide"));

        // 用户相关数据,直接存储生成的json而不是原sp
        User user = Prefs.getUser();
        // Every per-user value goes into the file named by the current legacy token, and the
        // token-suffixed legacy keys become plain keys.
        getPrefsByName(Prefs.getToken()).edit().putString("PREFS_USER_INFO", new Gson().toJson(user))
                .commit();

        getPrefsByName(Prefs.getToken()).edit().putString("PREF_BOOK_LIST_ORDER", Prefs
                .getBookListOrder()).commit();
        getPrefsByName(Prefs.getToken()).edit().putString("PREF_INCOME_CATE_ORDER", Prefs
                .getIncomeCateOrder()).commit();
        getPrefsByName(Prefs.getToken()).edit().putString("PREF_OUTCOME_CATE_ORDER", Prefs
                .getOutcomeCateOrder()).commit();
        getPrefsByName(Prefs.getToken()).edit().putLong("PREFS_LAST_SYNC_TIME_IN_MILLIS", Prefs
                .getLastSyncTimeInMillis()).commit();
        getPrefsByName(Prefs.getToken()).edit().putInt("PREFS_CATEGORY_UPGRADE_VERSION", Prefs
                .getCategoryUpgradeVersion()).commit();
        getPrefsByName(Prefs.getToken()).edit().putInt("PREFS_ACCOUNTING_NOTIFICATION_MINUTE", Prefs
                .getAccountingNotificationMinute()).commit();
        getPrefsByName(Prefs.getToken()).edit().putString("PREFS_BOOT_PASSWORD", Prefs.getBootPassword()).commit();
        getPrefsByName(Prefs.getToken()).edit().putLong("PREFS_CURRENT_BOOK_LOCAL_ID", Prefs.getBookLocalId()).commit();

        // 锁定数据迁移为版本1
        setPrefsVersion(1);
    }

    private void migrateUserPrefs() {
        // 迁移按用户隔离后的sp存储
        String token = defaultPrefs.getString("PREF_TOKEN", null);
        // 获取用户id
        String rawUser = appContext.getSharedPreferences(token, Context.MODE_PRIVATE).getString(
                "PREFS_USER_INFO", "{}");
        User u = new Gson().fromJson(rawUser, User.class);
        // This id names the new per-user file and becomes the stored current user id.
        long currentUserId = u.getId();


        File folder = new File(appContext.getFilesDir().getParent(), "shared_prefs/");
        File to = new File(folder, currentUserId + ".xml");
        byte[] data = IoUtils.input(new File(folder, token + ".xml"));
        // Copied before setToken runs, so getUserPrefs first opens the id file only after it holds
        // the copied keys.
        IoUtils.output(to, data);

        // 设置UserId
        setUserId(currentUserId);
        // 设置token
        setToken(currentUserId, token);

        // 锁定数据迁移为版本2
        setPrefsVersion(2);
    }

    public static PrefsManager getInstance() {
        // The first call runs the constructor, and with it any pending migration.
        if (instance == null) {
            instance = new PrefsManager(TimiApplication.appContext);
        }
        return instance;
    }

    //以下为对外发布的共用接口
    public void setLongPref(String key, long value) {
        // These generic accessors read and write the legacy "aldator" file through Prefs, not
        // defaultPrefs or the per-user files.
        Prefs.putLong(key, value);
    }

    public long getLongPref(String key) {
        return Prefs.getLong(key);
    }

    public void setIntPref(String key, int value) {
        Prefs.putInt(key, value);
    }

    public int getIntPref(String key) {
        return Prefs.getInt(key);
    }

    public void setStringPref(String key, String value) {
        Prefs.putString(key, value);
    }

    public boolean getBoolPref(String key, boolean defaultValue) {
        // The default is also returned for a null key, because
        // AppSharedPreferences.getBooleanOrDefault checks for null first.
        return Prefs.getBoolean(key, defaultValue);
    }

    public void setBoolPref(String key, boolean value) {
        Prefs.putBoolean(key, value);
    }

    public String getStringPref(String key) {
        return Prefs.getString(key);
    }


    /**
     * Wraps the "aldator" file, the one whose presence detectPrefsVersion checks. A null key
     * returns the default or false without touching the file.
     */
    private static class AppSharedPreferences {

        private SharedPreferences prefs;
        private Context context;
        private static AppSharedPreferences instance;

        private AppSharedPreferences(Context context) {
            this.context = context;
            // MODE_MULTI_PROCESS is combined with MODE_PRIVATE; the file name "aldator" matches
            // aldator.xml checked in detectPrefsVersion.
            this.prefs = this.context.getSharedPreferences("aldator",
                    Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        }

        public static AppSharedPreferences getInstance(Context context) {
            if (instance == null) {
                // The context from the first call is kept; context arguments on later calls are
                // ignored.
                synchronized (AppSharedPreferences.class) {
                    if (instance == null) {
                        instance = new AppSharedPreferences(context);
                    }
                }
            }

            return instance;
        }

        public String getString(String key) {
            return getStringOrDefault(key, null);
        }

        public String getStringOrDefault(String key, String defaultValue) {
            // A null key gives null even when a defaultValue is passed, unlike
            // getBooleanOrDefault, which returns defaultValue.
            if (key == null) {
                return null;
            }
            return prefs.getString(key, defaultValue);
        }

        public boolean getBoolean(String key) {
            if (key != null) {
                return prefs.getBoolean(key, false);
            } else {
                return false;
            }
        }

        public boolean getBooleanOrDefault(String key, boolean defaultValue) {
            if (key != null) {
                return prefs.getBoolean(key, defaultValue);
            } else {
                return defaultValue;
            }
        }

        public int getInt(String key) {
            if (key != null) {
                return prefs.getInt(key, 0);
            } else {
                return 0;
            }
        }

        public long getLong(String key) {
            if (key != null) {
                return prefs.getLong(key, 0);
            } else {
                return 0;
            }
        }

        public boolean putString(String key, String value) {
            if (key != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, value);
                editor.commit();
                // Returns true whenever the key is non-null; the result of commit is not checked.
                return true;
            } else {
                return false;
            }
        }

        public boolean putBoolean(String key, boolean value) {
            if (key != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(key, value);
                editor.commit();
                return true;
            } else {
                return false;
            }
        }

        public boolean putLong(String key, long value) {
            if (key != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(key, value);
                editor.commit();
                return true;
            } else {
                return false;
            }
        }

        public boolean putInt(String key, int value) {
            if (key != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(key, value);
                editor.commit();
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Static readers of the legacy "aldator" file. Per-user legacy keys are the base key plus "_"
     * plus the current token, so each call re-reads the token.
     */
    private static class Prefs {

        public static boolean getHasShowDiscoverLaunch() {
            return getAppPrefs().getBoolean("PREF_HAS_SHOW_DISCOVER_LAUNCH");
        }

        public static User getUser() {
            User user = null;
            String userJson = getAppPrefs().getString("USER_INFO");
            // Stored user JSON wins; the individual legacy keys below are read only when USER_INFO
            // is absent or parses to null.
            if (userJson != null) {
                user = new Gson().fromJson(userJson, User.class);
            }

            if (user == null) {
                user = new User();
                // Stored as an int in the legacy file and passed to setId.
                user.setId(AppSharedPreferences.getInstance(TimiApplication.appContext).getInt("usersId"));
                user.setName(AppSharedPreferences.getInstance(TimiApplication.appContext).getString("name"));
                user.setNickname(AppSharedPreferences.getInstance(TimiApplication.appContext).getString("nickname"));
                user.setBirthday(AppSharedPreferences.getInstance(TimiApplication.appContext).getString("birthday"));
                user.setEmailVerify(AppSharedPreferences.getInstance(TimiApplication
                        .appContext).getBoolean("isEmail"));
                user.setMobileVerfy(AppSharedPreferences.getInstance(TimiApplication
                        .appContext).getBoolean("isPhone"));
                user.setMobile(AppSharedPreferences.getInstance(TimiApplication.appContext).getString("phone"));
                user.setSex(AppSharedPreferences.getInstance(TimiApplication.appContext).getInt("sex"));
                user.setEmail(AppSharedPreferences.getInstance(TimiApplication.appContext).getString("email"));
                user.setImgUrl(AppSharedPreferences.getInstance(TimiApplication
                        .appContext).getString("mycenter_imagepath"));
                user.setExpendCount(AppSharedPreferences.getInstance(TimiApplication
                        .appContext).getInt("expendCount"));
                // The sums are stored as strings; a missing key becomes "0", which parses to 0.0f.
                user.setIncomeSum(Float.valueOf(AppSharedPreferences.getInstance(TimiApplication
                        .appContext).getStringOrDefault("incomeSum", "0")));
                user.setExpendSum(Float.valueOf(AppSharedPreferences.getInstance(TimiApplication
                        .appContext).getStringOrDefault("expendSum", "0")));
                user.setHasPassword(AppSharedPreferences.getInstance(TimiApplication
                        .appContext).getInt("haspassword"));
            }

            return user;
        }

        public static int getBookLocalId() {
            return getAppPrefs().getInt("bookLocalId");
        }

        public static String getBootPassword() {
            return getAppPrefs().getString("boot_psd");
        }

        public static String getIncomeCateOrder() {
            // Without a login the order is null, so the migrated file then stores null for this
            // key.
            if (isLoggedIn()) {
                String key = String.format("PREF_INCOME_CATE_ORDER_%s", getToken());
                return getAppPrefs().getString(key);
            } else {
                return null;
            }
        }

        public static String getBookListOrder() {
            // There is no login check here; with a null token, String.format gives
            // "PREF_BOOK_LIST_ORDER_null".
            String key = String.format("PREF_BOOK_LIST_ORDER_%s", getToken());
            return getAppPrefs().getString(key);
        }

        public static String getOutcomeCateOrder() {
            if (isLoggedIn()) {
                String key = String.format("PREF_OUTCOME_CATE_ORDER_%s", getToken());
                String outcomeOrder = getAppPrefs().getString(key);
                // Both null and "" fall back to the default order.
                if (TextUtils.isEmpty(outcomeOrder)) {
                    return "1|2|4|27|13|28|7|37|3|22|8|35|34|36|20|18|19|23";
                }
                return outcomeOrder;
            } else {
                return "1|2|4|27|13|28|7|37|3|22|8|35|34|36|20|18|19|23";
            }
        }

        public static String getToken() {
            return getAppPrefs().getString("token");
        }

        public static String getDeviceId() {
            return getAppPrefs().getString("deviceId");
        }

        public static boolean isLoggedIn() {
            String token = getToken();
            // Counts as logged in only if the token is non-empty and has no '-'; for example "a-b"
            // counts as logged out.
            return !TextUtils.isEmpty(token) && !token.contains
                    ("-");
        }

        public static long getLastSyncTimeInMillis() {
            // With token "abc" the key becomes "PREFS_LAST_SYNC_TIME_IN_MILLIS_abc"; an absent key
            // reads as 0.
            String key = String.format("PREFS_LAST_SYNC_TIME_IN_MILLIS_%s", getToken());
            return getAppPrefs().getLong(key);
        }

        public static void putLong(String key, long value) {
            getAppPrefs().putLong(key, value);
        }

        public static long getLong(String key) {
            return getAppPrefs().getLong(key);
        }

        public static void putInt(String key, int value) {
            getAppPrefs().putInt(key, value);
        }

        public static int getInt(String key) {
            return getAppPrefs().getInt(key);
        }

        public static void putString(String key, String value) {
            getAppPrefs().putString(key, value);
        }

        public static String getString(String key) {
            return getAppPrefs().getString(key);
        }

        public static void putBoolean(String key, boolean value) {
            getAppPrefs().putBoolean(key, value);
        }

        public static boolean getBoolean(String key, boolean defaultValue) {
            return getAppPrefs().getBooleanOrDefault(key, defaultValue);
        }

        public static boolean getMergeGuide() {
            return getAppPrefs().getBoolean("PREFS_MERGE_GUIDE");
        }

        public static int getCategoryUpgradeVersion() {
            String key = String.format("PREFS_CATEGORY_UPGRADE_VERSION_%s", getToken());
            return getAppPrefs().getInt(key);
        }

        public static int getAccountingNotificationMinute() {
            String key = String.format("PREFS_ACCOUNTING_NOTIFICATION_MINUTE_%s", getToken());
            return getAppPrefs().getInt(key);
        }

        public static String getDiscoverList() {
            return getAppPrefs().getString("PREFS_DISCOVER_LIST");
        }

        private static AppSharedPreferences getAppPrefs() {
            // Every Prefs call goes through the one AppSharedPreferences instance bound to
            // TimiApplication.appContext.
            return AppSharedPreferences.getInstance(TimiApplication.appContext);
        }
    }

}
