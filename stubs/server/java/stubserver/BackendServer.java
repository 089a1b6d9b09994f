/*
 * Stand-in for the app's own backend, which can't be had here: the API network/BillApiClient calls
 * (<app.server.url>/bill/V4/...), the update check of com/lanbelio/update/IUpdate (.../v2/check,
 * .../v2/install), the Qiniu upload host (POST / on <app.upload.url> = 127.0.0.1:PORT), the image CDN
 * (<app.cdn.url> = <url>/cdn/) and the customer-service websocket of com/lanbelio/feedback/CustService
 * (<app.custservice.url>, see CustServiceChat). Built on okhttp's MockWebServer on 127.0.0.1.
 *
 * It keeps users, tokens, books, items, budgets, item types, notices, credits, products, orders,
 * purchases and uploaded files in memory and answers from what it holds and what the app sent.
 * Every answer carries the HTTP Date header (the app's server clock); writes answer 204; errors are
 * 4xx with {"message": ...}. SMS codes and mails are "sent" to this server's log. Payment never
 * completes here: orders stay unpaid.
 *
 * Start: mvn -B -q test-compile exec:java -Dexec.mainClass=stubserver.BackendServer -Dexec.classpathScope=test
 * (port: -Dstubserver.port=PORT or the first argument, default 8123). A second server answers for
 * the ad SDK with AdServer (port + 1).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.internal.http.HttpDate;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;

import stubserver.Records.Ad;
import stubserver.Records.Book;
import stubserver.Records.Item;
import stubserver.Records.Notice;
import stubserver.Records.Order;
import stubserver.Records.Product;
import stubserver.Records.Purchase;
import stubserver.Records.Release;
import stubserver.Records.Synced;
import stubserver.Records.User;

public class BackendServer {
    static final String API = "/bill/V4/";
    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());

    /** Credits (她币 / 10) per task id, from the app's credit screens; task 7 is the daily one. */
    private static final Map<Integer, Integer> TASK_CREDITS = new HashMap<>();
    static {
        int[][] tasks = {{1, 10}, {2, 10}, {3, 10}, {5, 50}, {6, 10}, {7, 1}, {8, 10},
                {11, 10}, {12, 20}, {13, 30}, {14, 50}, {15, 10}, {16, 10}, {17, 10}, {18, 20},
                {19, 20}, {20, 20}, {21, 30}, {22, 30}, {23, 30}, {24, 50}, {25, 50}};
        for (int[] task : tasks) {
            TASK_CREDITS.put(task[0], task[1]);
        }
    }
    private static final int DAILY_TASK = 7;

    /** Thrown by a handler: answered as this status with {"message": ...}. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final MockWebServer http = new MockWebServer();
    private final MockWebServer adServer = new MockWebServer();
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final CustServiceChat chat = new CustServiceChat(this);

    final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> mailLinks = new HashMap<>();
    private final Map<String, String> lastMailLink = new HashMap<>();
    private final Map<Long, Book> books = new LinkedHashMap<>();
    private final Map<Long, Item> items = new LinkedHashMap<>();
    private final Map<Long, JsonArray> budgets = new LinkedHashMap<>();
    private final Map<Long, JsonArray> incomeTypes = new HashMap<>();
    private final Map<Long, JsonArray> expendTypes = new HashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Ad> ads = new ArrayList<>();
    private final List<Product> products = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();
    private final Map<String, Release> releases = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Long> uploadTokens = new HashMap<>();
    private final JsonObject config = new JsonObject();
    private long nextUserId = 10001;
    private long nextBookId = 1;
    private long nextItemId = 1;
    private long nextNoticeId = 1;
    private long nextAdId = 1;
    private long lastTick;

    private BackendServer() {
        long now = System.currentTimeMillis();
        Product adFree = new Product();
        adFree.product_id = 1;
        adFree.product_name = "去广告特权";
        adFree.product_intro = "开通后不再展示广告";
        adFree.product_month = 600;
        adFree.product_month_discount = 300;
        adFree.product_year = 6000;
        adFree.product_year_discount = 3000;
        adFree.product_year_extension = 30;
        adFree.product_forever = 12800;
        adFree.product_forever_discount = 6800;
        adFree.create_time = now;
        adFree.update_time = now;
        products.add(adFree);

        String[][] settings = {{"isShare", "0"}, {"showType", "0"}, {"bonusRate", ""}, {"shareRate", ""},
                {"debug", "0"}, {"upload", "0"}, {"isPopupAd", "1"}, {"isPopupBudget", "1"},
                {"isPopupSumDays", "1"}, {"isPopupNew", "1"}, {"isPopupLastMonth", "1"},
                {"isThirdAd", "0"}, {"loadAdOrder", ""}};
        for (String[] setting : settings) {
            config.addProperty(setting[0], setting[1]);
        }
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts the server on 127.0.0.1 (port 0 = any free port), and the ad server (port + 1, or any). */
    public static BackendServer start(int port) {
        MOCK_LOG.setLevel(Level.WARNING);
        BackendServer server = new BackendServer();
        try {
            server.http.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return server.answer(request);
                }
            });
            server.http.start(InetAddress.getByName("127.0.0.1"), port);
            server.startAdServer(port == 0 ? 0 : port + 1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return server;
    }

    private void startAdServer(int port) throws IOException {
        adServer.setDispatcher(new AdServer());
        adServer.start(InetAddress.getByName("127.0.0.1"), port);
    }

    /** Base URL, e.g. http://127.0.0.1:8123 (the value of app.server.url). */
    public String url() {
        return "http://127.0.0.1:" + http.getPort();
    }

    /** The customer-service websocket base (app.custservice.url). */
    public String custServiceUrl() {
        return "ws://127.0.0.1:" + http.getPort();
    }

    /** The Qiniu upload host as host:port (app.upload.url, a FixedZone domain); uploads post to its root. */
    public String uploadUrl() {
        return "127.0.0.1:" + http.getPort();
    }

    /** The image CDN base, ending in "/" (app.cdn.url): an uploaded key is read at cdnUrl() + key. */
    public String cdnUrl() {
        return url() + "/cdn/";
    }

    /** The ad stand-in's base URL (ad.server.url). */
    public String adUrl() {
        return "http://127.0.0.1:" + adServer.getPort();
    }

    /** Sets the app's settings (system properties) to this server. */
    public void applyAppSettings() {
        System.setProperty("app.server.url", url());
        System.setProperty("app.custservice.url", custServiceUrl());
        System.setProperty("app.upload.url", uploadUrl());
        System.setProperty("app.cdn.url", cdnUrl());
        System.setProperty("ad.server.url", adUrl());
    }

    public void shutdown() {
        try {
            http.shutdown();
            adServer.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        // -Dexec.args would also replace the aapt execution's arguments: the port comes as
        // -Dstubserver.port=N there (exec:java runs in Maven's JVM)
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stubserver.port", "8123"));
        BackendServer server = start(port);
        System.out.println("backend stand-in: " + server.url() + "  (API " + server.url() + API + ")");
        System.out.println("ad stand-in: " + server.adUrl());
        System.out.println("app settings: -Dapp.server.url=" + server.url()
                + " -Dapp.custservice.url=" + server.custServiceUrl()
                + " -Dapp.upload.url=" + server.uploadUrl()
                + " -Dapp.cdn.url=" + server.cdnUrl());
        System.out.println("running until killed");
        Thread.currentThread().join();
    }

    void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    // ---------------------------------------------------------------- test hooks

    /** Registers a user with a verified mobile and a password (as SMS sign-up then set password). */
    public synchronized long addUser(String mobile, String password) {
        User user = newUser(mobile);
        user.setPassword(password);
        return user.id;
    }

    /** The SMS code last "sent" to this mobile and not yet used, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The link in the mail last "sent" to this address (verify or reset), or null. */
    public synchronized String mailLink(String email) {
        return lastMailLink.get(email);
    }

    /** Posts a notice to one user (userId 0: to everyone); returns its id. */
    public synchronized long addNotification(long userId, int type, String category, String title, String url) {
        Notice notice = new Notice();
        notice.id = nextNoticeId++;
        notice.userId = userId;
        notice.type = type;
        notice.category = category;
        notice.title = title;
        notice.url = url;
        notice.publish_time = System.currentTimeMillis();
        notices.add(notice);
        return notice.id;
    }

    /** Adds one of the app's own ads (book/ad); location 1 splash, 4 popup, 5 bill popup, 6 timeline. */
    public synchronized long addAd(int location, String title, String image, String link) {
        Ad ad = new Ad();
        ad.id = nextAdId++;
        ad.location = location;
        ad.title = title;
        ad.image = image;
        ad.link = link;
        ads.add(ad);
        return ad.id;
    }

    /** Publishes a release the update check offers to older versions of the package. */
    public synchronized void addRelease(String pkg, String version, String url, String desc) {
        Release release = new Release();
        release.version = version;
        release.url = url;
        release.desc = desc;
        releases.put(pkg, release);
    }

    /** Sends a customer-service message from the service side to a customer (e.g. "TIMI_10001"). */
    public synchronized void replyInChat(String fromUserName, String topic, String content) {
        chat.replyFromService(fromUserName, topic, content);
    }

    /** Sets one value of the config that GET config answers (e.g. "isThirdAd" "1"). */
    public synchronized void setConfig(String key, String value) {
        config.addProperty(key, value);
    }

    /** Keeps a file on the image CDN: it is served at cdnUrl() + key (e.g. an ad's image). */
    public synchronized void putFile(String key, byte[] data) {
        files.put(key, data);
    }

    // ---------------------------------------------------------------- dispatch

    private MockResponse answer(RecordedRequest request) {
        MockResponse response;
        synchronized (this) {
            try {
                response = route(request);
            } catch (ApiError e) {
                response = json(e.code, message(e.getMessage()));
            } catch (JsonParseException | IllegalStateException | UnsupportedOperationException
                     | NumberFormatException | ClassCastException e) {
                response = json(400, message("请求格式错误: " + e.getMessage()));
            }
        }
        log("[http] " + request.getMethod() + " " + request.getPath() + " -> " + response.getStatus());
        return response.setHeader("Date", HttpDate.format(new Date()));
    }

    private MockResponse route(RecordedRequest r) {
        HttpUrl url = r.getRequestUrl();
        String path = url.encodedPath();
        String method = r.getMethod();
        if (path.startsWith("/fxop/web/socket/custsrv/")) {
            return chat.upgrade(url);
        }
        if (path.startsWith("/cdn/") && method.equals("GET")) {
            return cdn(String.join("/", url.pathSegments().subList(1, url.pathSegments().size())));
        }
        if (path.equals("/") && method.equals("POST")) {
            return qiniuUpload(r);
        }
        if (path.endsWith("/v2/check") && method.equals("GET")) {
            return checkUpdate(url);
        }
        if (path.endsWith("/v2/install") && method.equals("GET")) {
            // the install report is only checked, nothing reads it
            needQ(url, "package");
            needQ(url, "version");
            return noContent();
        }
        if (path.equals("/mail") && method.equals("GET")) {
            return mailLink(url);
        }
        if (!path.startsWith(API)) {
            throw new ApiError(404, "没有这个地址: " + path);
        }
        String api = path.substring(API.length());
        switch (method + " " + api) {
            case "POST user/login": return login(r);
            case "POST user/quick_login": return quickLogin(r);
            case "POST user/local_login":
                need(body(r), "loginToken");
                throw new ApiError(400, "本机号码一键登录不可用，请用短信验证码登录");
            case "POST user/loginSNS": {
                JsonObject b = body(r);
                need(b, "uid");
                need(b, "accessToken");
                need(b, "type");
                throw new ApiError(400, "第三方登录不可用，请用手机号登录");
            }
            case "GET user/logout":
                tokens.remove(tokenOf(r));
                return noContent();
            case "GET user/info": return json(200, gson.toJsonTree(needUser(r)));
            case "POST user/info": return setUserInfo(r);
            case "POST user/verifyCode": return sendSmsCode(r);
            case "POST user/verifyMobile": return bindMobile(r);
            case "POST user/updatePassword": return updatePassword(r);
            case "POST user/mobileResetPassword": return resetPasswordByMobile(r);
            case "POST user/verifyEmail": return bindEmail(r);
            case "POST user/emailResetPassword": return resetPasswordByEmail(r);

            case "POST book/operation": return bookOperation(r);
            case "PUT book/transfer": return bookTransfer(r);
            case "GET book/item/allList": return allList(r);
            case "POST book/item/operation": return itemOperation(r);
            case "GET book/budget": return getBudgets(r);
            case "POST book/budget": return setBudgets(r);
            case "GET book/item/type": return getItemTypes(r);
            case "POST book/item/type": return setItemTypes(r);
            case "GET book/ad": return json(200, gson.toJsonTree(ads));
            case "GET config": return json(200, config);
            case "POST export": return export(r);
            case "POST debug": return debugUpload(r);

            case "GET notification/new": return newNoticeCount(r);
            case "GET notification/list": return noticeList(r);
            case "GET new/since": return redDots(r);
            case "GET upload/token": return uploadToken(r);

            case "GET user/wechat": return wechatAuth(needUser(r));
            case "POST user/wechat":
                needUser(r);
                need(body(r), "code");
                throw new ApiError(400, "微信授权不可用");
            case "GET user/withdraw": return withdraw(needUser(r));

            case "GET store/products": return storeProducts(r, true);
            case "GET store/purchases": return storeProducts(r, false);
            case "POST store/purchases": return createOrder(r);
            case "GET store/orders": return storeOrders(r);
            case "GET store/list": return json(200, data(new JsonArray())); // no welfare is ever listed
            case "GET user/credit/shop": {
                needUser(r);
                JsonObject shop = new JsonObject();
                shop.addProperty("alert", "积分商城暂未开放");
                return json(200, shop);
            }
            case "GET bank/assets": return bankAssets(needUser(r));
            case "GET user/credit": return json(200, data(gson.toJsonTree(needUser(r).doneTasks)));
            default:
                break;
        }
        if (method.equals("DELETE") && api.matches("book/\\d+")) {
            return bookDelete(r, Long.parseLong(api.substring("book/".length())));
        }
        if (method.equals("POST") && api.matches("user/credit/\\d+")) {
            return collectCredit(r, Integer.parseInt(api.substring("user/credit/".length())));
        }
        throw new ApiError(404, "没有这个接口: " + method + " " + api);
    }

    // ---------------------------------------------------------------- users

    private MockResponse login(RecordedRequest r) {
        JsonObject b = body(r);
        String username = need(b, "username");
        String password = need(b, "passwd");
        User user = null;
        for (User u : users.values()) {
            if (username.equals(u.name) || username.equals(u.mobile) || username.equals(u.email)) {
                user = u;
            }
        }
        if (user == null) {
            throw new ApiError(404, "用户不存在");
        }
        if (user.password == null || !user.password.equals(password)) {
            throw new ApiError(400, "密码错误");
        }
        return json(200, session(user, false));
    }

    private MockResponse quickLogin(RecordedRequest r) {
        JsonObject b = body(r);
        String mobile = need(b, "mobile");
        useSmsCode(mobile, need(b, "code"));
        User user = userBy(u -> u.mobile, mobile);
        boolean register = user == null;
        if (register) {
            user = newUser(mobile);
        }
        return json(200, session(user, register));
    }

    private JsonObject session(User user, boolean register) {
        String token = randomHex(16);
        tokens.put(token, user.id);
        JsonObject login = new JsonObject();
        login.add("user", gson.toJsonTree(user));
        login.addProperty("authToken", token);
        login.addProperty("register", register);
        return login;
    }

    private User newUser(String mobile) {
        User user = new User();
        user.id = nextUserId++;
        user.name = mobile;
        user.mobile = mobile;
        user.mobileVerify = true;
        user.nickname = mobile.length() > 7 ? mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4) : mobile;
        users.put(user.id, user);
        addNotification(user.id, 3, "通知", "注册成功，欢迎使用", null);
        log("[user] registered " + user.id + " (" + mobile + ")");
        return user;
    }

    /** The first user whose field (e.g. u -> u.mobile) is this value, or null. */
    private User userBy(Function<User, String> field, String value) {
        for (User u : users.values()) {
            if (value.equals(field.apply(u))) {
                return u;
            }
        }
        return null;
    }

    private MockResponse sendSmsCode(RecordedRequest r) {
        JsonObject b = body(r);
        String mobile = need(b, "mobile");
        int type = Integer.parseInt(need(b, "type"));
        User owner = userBy(u -> u.mobile, mobile);
        if (type == 2 && owner == null) {
            throw new ApiError(404, "该手机号未注册");
        }
        if (type == 3 && owner != null && owner != needUser(r)) {
            throw new ApiError(400, "该手机号已绑定其他账号");
        }
        String code = String.format("%04d", random.nextInt(10000)); // the app takes 4-digit codes
        smsCodes.put(mobile, code);
        log("[sms] to " + mobile + ": 验证码 " + code + " (type " + type + ")");
        return noContent();
    }

    private void useSmsCode(String mobile, String code) {
        if (!code.equals(smsCodes.get(mobile))) {
            throw new ApiError(400, "验证码错误");
        }
        smsCodes.remove(mobile);
    }

    private MockResponse setUserInfo(RecordedRequest r) {
        User user = needUser(r);
        JsonObject b = body(r);
        String name = str(b, "name");
        if (name != null && !name.equals(user.name)) {
            if (userBy(u -> u.name, name) != null) {
                throw new ApiError(400, "用户名已被使用");
            }
            user.name = name;
            user.isNameChange = 1;
        }
        if (str(b, "nickname") != null) {
            user.nickname = str(b, "nickname");
        }
        if (str(b, "remark") != null) {
            user.remark = str(b, "remark");
        }
        if (str(b, "sex") != null) {
            user.sex = b.get("sex").getAsInt();
        }
        if (str(b, "birthday") != null) {
            user.birthday = str(b, "birthday");
        }
        if (str(b, "imgUrl") != null) {
            user.imgUrl = str(b, "imgUrl");
        }
        return noContent();
    }

    private MockResponse bindMobile(RecordedRequest r) {
        User user = needUser(r);
        JsonObject b = body(r);
        String mobile = need(b, "mobile");
        useSmsCode(mobile, need(b, "code"));
        User owner = userBy(u -> u.mobile, mobile);
        if (owner != null && owner != user) {
            throw new ApiError(400, "该手机号已绑定其他账号");
        }
        user.mobile = mobile;
        user.mobileVerify = true;
        return noContent();
    }

    private MockResponse updatePassword(RecordedRequest r) {
        User user = needUser(r);
        JsonObject b = body(r);
        String password = need(b, "new");
        if ("1".equals(need(b, "type"))) {
            if (user.password == null || !user.password.equals(need(b, "old"))) {
                throw new ApiError(400, "原密码错误");
            }
        } else if (user.password != null) {
            throw new ApiError(400, "已设置过密码，请用原密码修改");
        }
        user.setPassword(password);
        return noContent();
    }

    private MockResponse resetPasswordByMobile(RecordedRequest r) {
        JsonObject b = body(r);
        String mobile = need(b, "mobile");
        String password = need(b, "password");
        String code = need(b, "code");
        User user = userBy(u -> u.mobile, mobile);
        if (user == null) {
            throw new ApiError(404, "该手机号未注册");
        }
        useSmsCode(mobile, code);
        user.setPassword(password);
        return noContent();
    }

    private MockResponse bindEmail(RecordedRequest r) {
        User user = needUser(r);
        String email = need(body(r), "email");
        // an email is bound to one user at most (checked here, the only place it is set)
        User owner = userBy(u -> u.email, email);
        if (owner != null && owner != user) {
            throw new ApiError(400, "该邮箱已绑定其他账号");
        }
        user.email = email;
        user.emailVerify = false;
        sendMailLink(email, "verify", user.id, "请验证邮箱");
        return noContent();
    }

    private MockResponse resetPasswordByEmail(RecordedRequest r) {
        String email = need(body(r), "email");
        User user = userBy(u -> u.email, email);
        if (user == null) {
            throw new ApiError(404, "该邮箱未绑定账号");
        }
        sendMailLink(email, "reset", user.id, "重置密码");
        return json(200, message("重置密码的邮件已发送到 " + email));
    }

    /** "Mails" a link of this kind ("verify" or "reset") for the user: kept, logged and returned by mailLink(email). */
    private void sendMailLink(String email, String kind, long userId, String subject) {
        String link = randomHex(12);
        mailLinks.put(kind + ":" + link, userId);
        String address = url() + "/mail?" + kind + "=" + link;
        lastMailLink.put(email, address);
        log("[mail] to " + email + ": " + subject + " " + address);
    }

    /** The links the "mails" carry: verify an email, or reset the password to a new random one. */
    private MockResponse mailLink(HttpUrl url) {
        String verify = url.queryParameter("verify");
        String reset = url.queryParameter("reset");
        Long userId = verify != null ? mailLinks.remove("verify:" + verify)
                : reset != null ? mailLinks.remove("reset:" + reset) : null;
        if (userId == null) {
            throw new ApiError(404, "链接无效或已使用");
        }
        User user = users.get(userId);
        String page;
        if (verify != null) {
            user.emailVerify = true;
            page = "邮箱验证成功";
        } else {
            user.setPassword(String.format("%08d", random.nextInt(100000000)));
            page = "新密码: " + user.password;
        }
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(page);
    }

    private MockResponse wechatAuth(User user) {
        JsonObject auth = new JsonObject();
        auth.addProperty("amount", user.wechatAmount);
        auth.addProperty("nickname", user.wechatNickname);
        return json(200, auth);
    }

    private MockResponse withdraw(User user) {
        if (user.wechatNickname == null) {
            throw new ApiError(400, "请先绑定微信");
        }
        if (user.wechatAmount <= 0) {
            throw new ApiError(400, "没有可提现的金额");
        }
        user.wechatAmount = 0;
        return noContent();
    }

    private MockResponse bankAssets(User user) {
        // no bank account is opened through this server: the user is not signed
        JsonObject assets = new JsonObject();
        assets.addProperty("sign_flag", "N");
        assets.addProperty("total_inv_amt", "0.00");
        assets.addProperty("cur_income", "0.00");
        assets.addProperty("total_income", "0.00");
        return json(200, data(assets));
    }

    // ---------------------------------------------------------------- books and items

    /** Server clock for updateTime: strictly increasing, so "updateTime > sinceTime" never misses one. */
    private long tick() {
        lastTick = Math.max(System.currentTimeMillis(), lastTick + 1);
        return lastTick;
    }

    private MockResponse bookOperation(RecordedRequest r) {
        User user = needUser(r);
        List<Book> sent = new ArrayList<>();
        for (JsonElement e : bodyArray(r)) {
            Book in = gson.fromJson(e, Book.class);
            if (in.globalId == 0) {
                throw new ApiError(400, "缺少参数 globalId");
            }
            sent.add(in);
        }
        JsonArray answer = new JsonArray();
        for (Book in : sent) {
            Book book = ownRecord(books, in.bookId, in.globalId, user);
            if (book == null) {
                book = new Book();
                book.bookId = nextBookId++;
                book.userId = user.id;
                books.put(book.bookId, book);
            }
            book.copyFrom(in);
            book.updateTime = tick();
            if (book.isDelete == 1) {
                deleteItemsOf(book.bookId);
            }
            answer.add(gson.toJsonTree(book));
        }
        return json(200, answer);
    }

    /** The user's record with this server id, else the user's (last) record with this globalId, or null. */
    private static <T extends Synced> T ownRecord(Map<Long, T> records, long id, long globalId, User user) {
        T record = records.get(id);
        if (record != null && record.userId == user.id) {
            return record;
        }
        record = null;
        for (T t : records.values()) {
            if (t.userId == user.id && t.globalId == globalId) {
                record = t;
            }
        }
        return record;
    }

    private MockResponse itemOperation(RecordedRequest r) {
        User user = needUser(r);
        List<Item> sent = new ArrayList<>();
        for (JsonElement e : bodyArray(r)) {
            Item in = gson.fromJson(e, Item.class);
            if (in.globalId == 0) {
                throw new ApiError(400, "缺少参数 globalId");
            }
            if (in.bookId == 0) {
                throw new ApiError(400, "缺少参数 bookId");
            }
            sent.add(in);
        }
        JsonArray answer = new JsonArray();
        for (Item in : sent) {
            Book book = books.get(in.bookId);
            if (book == null || book.userId != user.id) {
                // the item's book is not this user's on the server: not taken (globalId 0 in the answer)
                JsonObject rejected = new JsonObject();
                rejected.addProperty("globalId", 0);
                rejected.addProperty("itemId", in.itemId);
                answer.add(rejected);
                continue;
            }
            Item item = ownRecord(items, in.itemId, in.globalId, user);
            if (item == null) {
                item = new Item();
                item.itemId = nextItemId++;
                item.userId = user.id;
                items.put(item.itemId, item);
            }
            item.copyFrom(in);
            item.updateTime = tick();
            answer.add(gson.toJsonTree(item));
        }
        return json(200, answer);
    }

    private MockResponse allList(RecordedRequest r) {
        User user = needUser(r);
        long since = Long.parseLong(needQ(r.getRequestUrl(), "sinceTime"));
        JsonArray bookList = new JsonArray();
        for (Book book : books.values()) {
            if (book.userId == user.id && book.updateTime > since) {
                bookList.add(gson.toJsonTree(book));
            }
        }
        JsonArray itemList = new JsonArray();
        for (Item item : items.values()) {
            if (item.userId == user.id && item.updateTime > since) {
                itemList.add(gson.toJsonTree(item));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("book", bookList);
        answer.add("item", itemList);
        return json(200, answer);
    }

    private Book userBook(User user, long bookId) {
        Book book = books.get(bookId);
        if (book == null || book.userId != user.id || book.isDelete == 1) {
            throw new ApiError(404, "账本不存在");
        }
        return book;
    }

    private void deleteItemsOf(long bookId) {
        for (Item item : items.values()) {
            if (item.bookId == bookId && item.isDelete == 0) {
                item.isDelete = 1;
                item.updateTime = tick();
            }
        }
    }

    private MockResponse bookDelete(RecordedRequest r, long bookId) {
        Book book = userBook(needUser(r), bookId);
        book.isDelete = 1;
        book.updateTime = tick();
        deleteItemsOf(bookId);
        return json(200, result("账本已删除"));
    }

    private MockResponse bookTransfer(RecordedRequest r) {
        User user = needUser(r);
        JsonObject b = body(r);
        Book from = userBook(user, Long.parseLong(need(b, "from")));
        Book to = userBook(user, Long.parseLong(need(b, "to")));
        if (from == to) {
            throw new ApiError(400, "不能合并到同一个账本");
        }
        for (Item item : items.values()) {
            if (item.bookId == from.bookId) {
                item.bookId = to.bookId;
                item.updateTime = tick();
            }
        }
        from.isDelete = 1;
        from.updateTime = tick();
        return json(200, result("已合并到「" + to.bookName + "」"));
    }

    private MockResponse getBudgets(RecordedRequest r) {
        User user = needUser(r);
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, JsonArray> e : budgets.entrySet()) {
            Book book = books.get(e.getKey());
            if (book.userId == user.id && book.isDelete == 0) {
                JsonObject entry = new JsonObject();
                entry.addProperty("book_id", book.bookId);
                entry.add("budget", e.getValue());
                list.add(entry);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("book_budget_list", list);
        return json(200, answer);
    }

    private MockResponse setBudgets(RecordedRequest r) {
        User user = needUser(r);
        JsonElement list = body(r).get("book_budget_list");
        if (list == null || !list.isJsonArray()) {
            throw new ApiError(400, "缺少参数 book_budget_list");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            long bookId = Long.parseLong(need(entry, "book_id"));
            JsonElement budget = entry.get("budget");
            if (budget == null || !budget.isJsonArray()) {
                throw new ApiError(400, "缺少参数 budget");
            }
            Book book = books.get(bookId);
            if (book != null && book.userId == user.id) {
                budgets.put(bookId, budget.getAsJsonArray());
            } else {
                log("[budget] book " + bookId + " is not user " + user.id + "'s: skipped");
            }
        }
        return noContent();
    }

    private MockResponse getItemTypes(RecordedRequest r) {
        User user = needUser(r);
        JsonObject answer = new JsonObject();
        answer.add("income", incomeTypes.getOrDefault(user.id, new JsonArray()));
        answer.add("expend", expendTypes.getOrDefault(user.id, new JsonArray()));
        return json(200, answer);
    }

    private MockResponse setItemTypes(RecordedRequest r) {
        User user = needUser(r);
        JsonObject b = body(r);
        JsonElement income = b.get("income");
        JsonElement expend = b.get("expend");
        if ((income == null || !income.isJsonArray()) && (expend == null || !expend.isJsonArray())) {
            throw new ApiError(400, "缺少参数 income / expend");
        }
        // the app sends an empty list for a side whose order it has not set: that side is kept
        if (income != null && income.isJsonArray() && income.getAsJsonArray().size() > 0) {
            incomeTypes.put(user.id, income.getAsJsonArray());
        }
        if (expend != null && expend.isJsonArray() && expend.getAsJsonArray().size() > 0) {
            expendTypes.put(user.id, expend.getAsJsonArray());
        }
        return noContent();
    }

    private MockResponse export(RecordedRequest r) {
        User user = needUser(r);
        String email = null;
        List<String> attachments = new ArrayList<>();
        for (Multipart.Part part : multipart(r)) {
            if ("email".equals(part.name)) {
                email = part.text().trim();
            } else if (part.filename != null) {
                String key = "export/" + user.id + "/" + part.filename;
                files.put(key, part.body);
                attachments.add(key + " (" + part.body.length + " bytes)");
            }
        }
        if (email == null || email.isEmpty()) {
            throw new ApiError(400, "缺少参数 email");
        }
        if (attachments.isEmpty()) {
            throw new ApiError(400, "缺少账单文件");
        }
        log("[mail] to " + email + ": 账单导出, 附件 " + String.join(", ", attachments));
        return json(200, message("账单已发送到 " + email));
    }

    private MockResponse debugUpload(RecordedRequest r) {
        int stored = 0;
        for (Multipart.Part part : multipart(r)) {
            if (part.filename != null) {
                String key = "debug/" + System.currentTimeMillis() + "-" + part.filename;
                files.put(key, part.body);
                log("[debug] kept " + key + " (" + part.body.length + " bytes)");
                stored++;
            }
        }
        if (stored == 0) {
            throw new ApiError(400, "缺少文件");
        }
        return noContent();
    }

    // ---------------------------------------------------------------- notices, credits, store

    private List<Notice> noticesAfter(User user, long sinceId) {
        List<Notice> list = new ArrayList<>();
        for (Notice notice : notices) {
            if (notice.id > sinceId && (notice.userId == 0 || (user != null && notice.userId == user.id))) {
                list.add(notice);
            }
        }
        return list;
    }

    private MockResponse newNoticeCount(RecordedRequest r) {
        User user = needUser(r);
        JsonObject answer = new JsonObject();
        answer.addProperty("new_count", noticesAfter(user, Long.parseLong(needQ(r.getRequestUrl(), "since_id"))).size());
        return json(200, answer);
    }

    private MockResponse noticeList(RecordedRequest r) {
        User user = needUser(r);
        return json(200, data(gson.toJsonTree(noticesAfter(user, Long.parseLong(needQ(r.getRequestUrl(), "since_id"))))));
    }

    private MockResponse redDots(RecordedRequest r) {
        User user = user(r);
        HttpUrl url = r.getRequestUrl();
        long noticeId = Long.parseLong(needQ(url, "notice"));
        Long.parseLong(needQ(url, "welfare")); // checked only: no welfare is ever listed
        int productCount = 0;
        for (Product product : products) {
            if (user == null || product.update_time > user.storeVisitTime) {
                productCount++;
            }
        }
        JsonObject dots = new JsonObject();
        dots.addProperty("notice", noticesAfter(user, noticeId).size());
        dots.addProperty("product", productCount);
        dots.addProperty("welfare", 0);
        return json(200, data(dots));
    }

    private MockResponse collectCredit(RecordedRequest r, int taskId) {
        User user = needUser(r);
        Integer credit = TASK_CREDITS.get(taskId);
        if (credit == null) {
            throw new ApiError(404, "任务不存在");
        }
        if (taskId == 1 && !user.mobileVerify) {
            throw new ApiError(400, "请先绑定手机号");
        }
        if (taskId != DAILY_TASK && !user.doneTasks.add(taskId)) {
            throw new ApiError(400, "已经领取过了");
        }
        user.credits += credit;
        log("[credit] user " + user.id + " task " + taskId + ": +" + credit + " -> " + user.credits);
        return noContent();
    }

    Purchase purchaseOf(long userId, int productId, boolean create) {
        String key = userId + ":" + productId;
        Purchase purchase = purchases.get(key);
        if (purchase == null && create) {
            purchase = new Purchase();
            purchase.product_id = productId;
            purchase.create_time = System.currentTimeMillis();
            purchases.put(key, purchase);
        }
        return purchase;
    }

    /** store/products (the catalogue, seen by the user) and store/purchases: each with the user's state. */
    private MockResponse storeProducts(RecordedRequest r, boolean visit) {
        User user = user(r);
        JsonArray list = new JsonArray();
        for (Product product : products) {
            JsonObject entry = gson.toJsonTree(product).getAsJsonObject();
            Purchase purchase = user == null ? null : purchaseOf(user.id, product.product_id, false);
            entry.addProperty("is_purchased", purchase == null ? 0 : purchase.is_purchased);
            entry.addProperty("expire_time", purchase == null ? 0 : purchase.expire_time);
            list.add(entry);
        }
        if (visit && user != null) {
            user.storeVisitTime = System.currentTimeMillis();
        }
        return json(200, data(list));
    }

    private MockResponse createOrder(RecordedRequest r) {
        User user = needUser(r);
        JsonObject b = body(r);
        int productId = Integer.parseInt(need(b, "product_id"));
        String period = need(b, "period");
        String channel = need(b, "channel");
        Product product = null;
        for (Product p : products) {
            if (p.product_id == productId) {
                product = p;
            }
        }
        if (product == null) {
            throw new ApiError(404, "商品不存在");
        }
        Order order = new Order();
        switch (period) {
            case "month":
                order.order_price = product.product_month_discount > 0 ? product.product_month_discount : product.product_month;
                order.extend_days = product.product_month_extension;
                order.order_name = product.product_name + "（月）";
                break;
            case "year":
                order.order_price = product.product_year_discount > 0 ? product.product_year_discount : product.product_year;
                order.extend_days = product.product_year_extension;
                order.order_name = product.product_name + "（年）";
                break;
            case "forever":
                order.order_price = product.product_forever_discount > 0 ? product.product_forever_discount : product.product_forever;
                order.extend_days = product.product_forever_extension;
                order.order_name = product.product_name + "（永久）";
                break;
            default:
                throw new ApiError(400, "无效的购买周期 " + period);
        }
        long now = System.currentTimeMillis();
        order.order_code = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%06d", random.nextInt(1000000));
        order.pay_channel = channel;
        order.pay_peroid = period;
        order.create_time = now;
        order.update_time = now;
        order.userId = user.id;
        order.productId = productId;
        orders.put(order.order_code, order);
        log("[pay] order " + order.order_code + " for user " + user.id + ": " + order.order_name + " "
                + order.order_price + " cents via " + channel + " (stays unpaid)");
        Map<String, String> answer = new HashMap<>();
        answer.put("tn", order.order_code);
        return json(200, gson.toJsonTree(answer));
    }

    private MockResponse storeOrders(RecordedRequest r) {
        User user = needUser(r);
        int productId = Integer.parseInt(needQ(r.getRequestUrl(), "product_id"));
        List<Order> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.userId == user.id && order.productId == productId) {
                list.add(order);
            }
        }
        return json(200, data(gson.toJsonTree(list)));
    }

    // ---------------------------------------------------------------- upload, cdn, update

    private MockResponse uploadToken(RecordedRequest r) {
        needUser(r);
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "ledger");
        policy.addProperty("deadline", deadline);
        Base64.Encoder b64 = Base64.getUrlEncoder();
        // The token has the three colon-separated parts of a Qiniu upload token, but its middle
        // part is random hex rather than an HMAC-SHA1 signature of the put policy. qiniuUpload
        // accepts a token only by finding it in uploadTokens and checking its deadline. The Qiniu
        // upload host instead verifies the signature with the account's key.
        String token = "stub:" + b64.encodeToString(randomHex(10).getBytes(StandardCharsets.UTF_8)) + ":"
                + b64.encodeToString(gson.toJson(policy).getBytes(StandardCharsets.UTF_8));
        uploadTokens.put(token, deadline);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        return json(200, answer);
    }

    /** The Qiniu SDK's form upload: multipart token, key, file; answers {key, hash} with X-Reqid. */
    private MockResponse qiniuUpload(RecordedRequest r) {
        String token = null;
        String key = null;
        byte[] file = null;
        for (Multipart.Part part : multipart(r)) {
            if ("token".equals(part.name)) {
                token = part.text();
            } else if ("key".equals(part.name)) {
                key = part.text();
            } else if ("file".equals(part.name)) {
                file = part.body;
            }
        }
        // errors in the upload host's own shape: {"error": ...}
        Long deadline = token == null ? null : uploadTokens.get(token);
        if (deadline == null || deadline < System.currentTimeMillis() / 1000) {
            return json(401, uploadError("bad token"));
        }
        if (file == null) {
            return json(400, uploadError("file is missing"));
        }
        // This hash is the hex of Arrays.hashCode over the bytes, not Qiniu's etag (a SHA-1 based
        // digest in URL-safe Base64). So the "hash" answered here never equals the one the Qiniu
        // host gives for the same file. When no key is sent, this value also becomes the stored
        // key, much as Qiniu names a keyless upload by its hash.
        String hash = Integer.toHexString(Arrays.hashCode(file));
        if (key == null || key.isEmpty()) {
            key = hash;
        }
        files.put(key, file);
        log("[upload] kept " + key + " (" + file.length + " bytes)");
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        answer.addProperty("hash", hash);
        return json(200, answer).setHeader("X-Reqid", randomHex(8));
    }

    private static JsonObject uploadError(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return o;
    }

    private MockResponse cdn(String key) {
        byte[] file = files.get(key);
        if (file == null) {
            throw new ApiError(404, "no file " + key);
        }
        return new MockResponse().setHeader("Content-Type", "application/octet-stream")
                .setBody(new Buffer().write(file));
    }

    private MockResponse checkUpdate(HttpUrl url) {
        String pkg = needQ(url, "package");
        String version = needQ(url, "version");
        Release release = releases.get(pkg);
        JsonObject answer = new JsonObject();
        boolean newer = release != null && compareVersions(release.version, version) > 0;
        answer.addProperty("hasUpdate", newer);
        answer.addProperty("unreleased", release != null && compareVersions(version, release.version) > 0);
        answer.addProperty("version", newer ? release.version : version);
        if (newer) {
            answer.addProperty("url", release.url);
            answer.addProperty("desc", release.desc);
        }
        return json(200, answer);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parseVersionPart(x[i]) : 0;
            long q = i < y.length ? parseVersionPart(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static long parseVersionPart(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    // ---------------------------------------------------------------- helpers

    private String tokenOf(RecordedRequest r) {
        String header = r.getHeader("Auth-Token");
        return header == null ? null : header.replaceFirst("^\\d[:|]", "");
    }

    /** The signed-in user of the request, or null (no token, or a device id instead of a token). */
    private User user(RecordedRequest r) {
        String token = tokenOf(r);
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    private User needUser(RecordedRequest r) {
        User user = user(r);
        if (user == null) {
            throw new ApiError(401, "登录已失效，请重新登录");
        }
        return user;
    }

    private JsonObject body(RecordedRequest r) {
        String text = r.getBody().readUtf8();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private JsonArray bodyArray(RecordedRequest r) {
        String text = r.getBody().readUtf8();
        if (text.isEmpty()) {
            throw new ApiError(400, "缺少请求内容");
        }
        return JsonParser.parseString(text).getAsJsonArray();
    }

    private List<Multipart.Part> multipart(RecordedRequest r) {
        return Multipart.parse(r.getHeader("Content-Type"), r.getBody().readByteArray());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    private static String need(JsonObject o, String key) {
        String value = str(o, key);
        if (value == null) {
            throw new ApiError(400, "缺少参数 " + key);
        }
        return value;
    }

    static String needQ(HttpUrl url, String key) {
        String value = url.queryParameter(key);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, "缺少参数 " + key);
        }
        return value;
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject result(String message) {
        JsonObject o = message(message);
        o.addProperty("result", true);
        return o;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(body));
    }

    private static MockResponse noContent() {
        return new MockResponse().setResponseCode(204);
    }
}
