/*
 * Wraps a Retrofit service behind one lazily created instance that builds every ledger API call.
 * Each public method packs its arguments, mostly into a parameter map, and hands them with an
 * endpoint name to request. request looks that name up by reflection, prepends the prefixed auth
 * token or device id, and invokes it. The shared OkHttp client records server time from each
 * response's Date header, turns empty success bodies into "{}", and stamps device and user-agent
 * headers on every request. Results are unwrapped on the io scheduler, where non-2xx responses and
 * responses for a user who is no longer the session user become RuntimeExceptions, and they are
 * delivered on the Android main thread. Social logins first block on the SDK's authorization
 * callback and then chain into the server login call.
 */
package com.aldator.timiclient.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanbelio.lang.Transformer;
import com.lanbelio.network.NetworkUtils;
import com.aldator.socialkit.LoginUtil;
import com.aldator.socialkit.SocialKitFacade;
import com.aldator.timiclient.AppConfig;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.domain.Book;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.network.model.RequestBook;
import com.aldator.timiclient.network.model.RequestBookBudget;
import com.aldator.timiclient.network.model.RequestItem;
import com.aldator.timiclient.network.model.RequestItemType;
import com.aldator.timiclient.network.model.ResponseAd;
import com.aldator.timiclient.network.model.ResponseBankAssets;
import com.aldator.timiclient.network.model.ResponseBase;
import com.aldator.timiclient.network.model.ResponseBook;
import com.aldator.timiclient.network.model.ResponseBookBudget;
import com.aldator.timiclient.network.model.ResponseBookItem;
import com.aldator.timiclient.network.model.ResponseCompletedCredit;
import com.aldator.timiclient.network.model.ResponseConfig;
import com.aldator.timiclient.network.model.ResponseCreditShopUrl;
import com.aldator.timiclient.network.model.ResponseError;
import com.aldator.timiclient.network.model.ResponseExportBookItem;
import com.aldator.timiclient.network.model.ResponseHasNew;
import com.aldator.timiclient.network.model.ResponseItem;
import com.aldator.timiclient.network.model.ResponseItemTypeCollection;
import com.aldator.timiclient.network.model.ResponseLogin;
import com.aldator.timiclient.network.model.ResponseLoginSns;
import com.aldator.timiclient.network.model.ResponseNewsList;
import com.aldator.timiclient.network.model.ResponseQiniuToken;
import com.aldator.timiclient.network.model.ResponseRedDot;
import com.aldator.timiclient.network.model.ResponseResetEMail;
import com.aldator.timiclient.network.model.ResponseStoreProducts;
import com.aldator.timiclient.network.model.ResponseStoreRecord;
import com.aldator.timiclient.network.model.ResponseStoreWelfares;
import com.aldator.timiclient.network.model.ResponseUser;
import com.aldator.timiclient.network.model.ResponseWechatAuth;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpDate;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BillApiClient {
    /**
     * Created by getInstance on first use and then reused. It holds the one HTTP client, its disk
     * cache and the reflective method table.
     */
    private static BillApiClient instance;
    private NetworkInterface service;
    private OkHttpClient httpClient;
    private Retrofit retrofit;
    /**
     * Maps each NetworkInterface method name to its Method so request can call an endpoint by a
     * string name. The names passed by the public methods below must match these keys exactly.
     */
    private Map<String, Method> methodsByName;

    private BillApiClient() {
        // Connect, read and write timeouts are each 60 000 ms (60 seconds), and failed connections
        // are not retried. Responses are cached up to 10 MiB (10 * 1024 * 1024 bytes) in a
        // timi_cache folder under the external cache dir.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(60l * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(60l * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(60l * 1000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .cache(new Cache(new File(TimiApplication.appContext.getExternalCacheDir(), "timi_cache"), 10 * 1024 * 1024))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Interceptors run in the order they are added, so this proceed call
                        // passes through the header interceptor below before reaching the cache
                        // and network; everything after it sees the final response.
                        Response response = chain.proceed(request);

                        // Runs for every response, error and cached ones included, whenever a Date
                        // header is present.
                        syncServerTime(response);

                        // 204 或空响应体时, 改为返回 200 和 "{}"
                        if (response.isSuccessful() && (response.code() == 204 || StringUtils.isEmpty(response.peekBody(1).string()))) {
                            // peekBody(1) reads at most one byte without consuming the body, so a
                            // non-empty body still reaches the converter intact. The replacement
                            // "{}" gives the Gson converter a parseable JSON object instead of
                            // nothing.
                            response = response.newBuilder()
                                    .code(HttpURLConnection.HTTP_OK).message("OK")
                                    .body(ResponseBody.create(MediaType.parse("text/plain"), "{}"))
                                    .build();
                        }

                        // on response not modified status-code 304
                        else if (response.networkResponse() != null && response.networkResponse().code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                            // networkResponse is non-null only when the network was contacted, so
                            // a 304 there means the cache revalidated its stored copy. Only the V4
                            // activity list path switches AppConfig.enabled off; other 304s pass
                            // through unchanged.
                            HttpUrl url = request.url();
                            String urlV4ActivityList = String.format("/bill/V%s/activity/list", "4");

                            if (url != null && url.url() != null && urlV4ActivityList.equals(url.url().getPath())) {
                                AppConfig.enabled = false;
                            }
                        }

                        return response;
                    }

                    private void syncServerTime(Response response) {
                        // A missing header skips the update, and a parse failure is printed and
                        // leaves both time fields as they were.
                        String dateString = response.header("Date");
                        if (! TextUtils.isEmpty(dateString)) {
                            try {
                                Date serverTime = HttpDate.parse(dateString);
                                if (serverTime != null) {
                                    // The delta is local minus server. A device clock at 1 000 500
                                    // ms against a server Date of 1 000 000 ms gives 500, so the
                                    // delta is positive when the device is ahead. HTTP dates have
                                    // one-second resolution, so the delta includes up to about a
                                    // second of truncation.
                                    TimiApplication.serverTimeDelta = new Date().getTime() - serverTime.getTime();
                                    TimiApplication.serverTime = serverTime.getTime();
                                }
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                    }
                })
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // header() replaces any existing value with the same name, so these two
                        // always override what an endpoint set. The device id is read from prefs
                        // again on every request.
                        Request finalRequest = request.newBuilder()
                                .header("X-Device-Info", NetworkUtils.getXDeviceInfo(PrefsManager.getInstance().getDeviceId()))
                                .header("User-Agent", TimiApplication.uaAppend)
                                .build();

                        return chain.proceed(finalRequest);
                    }
                })
                .build();
        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(String.format("%s/bill/V%s/", System.getProperty("app.server.url", "https://www.ledger-service.example"), "4"))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(NetworkInterface.class);

        // Built once here from the interface's public methods so that request needs no per-call
        // reflection lookup beyond a map get.
        methodsByName = new HashMap<>();
        Method[] methods = NetworkInterface.class.getMethods();
        for (Method method: methods) {
            methodsByName.put(method.getName(), method);
        }
    }

    /**
     * The first call builds the client, which reads TimiApplication.appContext's external cache
     * dir, so the application context must already be set.
     */
    public static BillApiClient getInstance() {
        if (instance == null) {
            instance = new BillApiClient();
        }
        return instance;
    }

    public Observable<ResponseLogin> loginSms(long userId, String mobile, String code) {
        return request("loginSMS", userId, Transformer.asMap("mobile", mobile, "code", code));
    }

    public Observable<ResponseLogin> loginQuick(long userId, String loginToken) {
        // app is the last character of the package name as a string; a package ending in "2", for
        // example, sends "2".
        return request("loginJGQuick", userId, Transformer.asMap("loginToken", loginToken,
                "app", String.valueOf(TimiApplication.appContext.getPackageName().substring(TimiApplication.appContext.getPackageName().length() - 1))));
    }

    public Observable<ResponseLogin> loginPhone(long userId, String account, String password) {
        return request("loginPhone", userId, Transformer.asMap("username", account, "passwd", password));
    }

    public Observable<ResponseLogin> loginWeibo(long userId) {
        // The int given to socialLogin selects the SDK call (1 Weibo, 2 WeChat, 3 QQ), and the
        // same value is sent to the server as type.
        return socialLogin(userId, 1);
    }

    public Observable<ResponseLogin> loginWechat(long userId) {
        return socialLogin(userId, 2);
    }

    public Observable<ResponseLogin> loginQq(long userId) {
        return socialLogin(userId, 3);
    }

    /**
     * Runs the SDK authorization on the io scheduler and blocks that thread until the callback
     * fires. It then feeds the uid and access token into the server's loginSns call, and the
     * result is observed on the main thread.
     */
    private Observable<ResponseLogin> socialLogin(final long userId, final int type) {
        return Observable.create(new Observable.OnSubscribe<ResponseLoginSns>() {
                    // Set only by a successful callback. Because it lives on the OnSubscribe
                    // object, it is shared by every subscription to the returned Observable.
                    private ResponseLoginSns loginSns;

                    @Override
                    public void call(Subscriber<? super ResponseLoginSns> subscriber) {
                        // The latch turns the SDK's asynchronous callback into a blocking wait;
                        // without it the null check below would run before the SDK answers.
                        final CountDownLatch latch = new CountDownLatch(1);
                        LoginUtil.SocialLoginListener listener = new LoginUtil.SocialLoginListener() {
                            @Override
                            public void onFinish(boolean successful, String uid, String accessToken) {
                                if (successful) {
                                    loginSns = new ResponseLoginSns();
                                    loginSns.type = type;
                                    loginSns.accessToken = accessToken;
                                    loginSns.uid = uid;
                                }
                                // Counted down on both success and failure, so the wait ends
                                // either way; a failure leaves loginSns null.
                                latch.countDown();
                            }
                        };
                        switch (type) {
                            case 1:
                                SocialKitFacade.loginWeibo(listener);
                                break;

                            case 2:
                                SocialKitFacade.loginWechat(listener);
                                break;

                            case 3:
                                SocialKitFacade.loginQQ(listener);
                                break;

                            default:
                                // An unknown type throws before any SDK call or wait.
                                throw new RuntimeException("不支持的第三方登录");
                        }

                        try {
                            // Waits with no timeout, so this io thread stays blocked until
                            // onFinish runs. An interrupt is only printed, and the null check
                            // below then decides the outcome.
                            latch.await();
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                        if (loginSns == null) {
                            throw new RuntimeException("第三方授权失败");
                        }
                        // The caller's userId rides on the result so concatMap can pass it to
                        // request, whose user check compares it against the session.
                        loginSns.requestUserId = userId;
                        subscriber.onNext(loginSns);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.immediate())
                .concatMap(new Func1<ResponseLoginSns, Observable<ResponseLogin>>() {
                    @Override
                    public Observable<ResponseLogin> call(ResponseLoginSns loginSns) {
                        // merge is always false here; uid, access token and type all come from the
                        // SDK step.
                        Map params = Transformer.asMap("merge", false, "uid", loginSns.uid,
                                "accessToken", loginSns.accessToken, "type", loginSns.type);
                        return request("loginSns", loginSns.requestUserId, params);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBase> logout(final long userId) {
        // Any error from the call is replaced by an empty ResponseBase stamped with userId, so
        // network and HTTP failures reach subscribers as a normal value rather than as onError.
        return this.<ResponseBase>request("logout", userId, new HashMap())
                .onErrorReturn(new Func1<Throwable, ResponseBase>() {
                    @Override
                    public ResponseBase call(Throwable throwable) {
                        ResponseBase response = new ResponseBase();
                        response.requestUserId = userId;
                        return response;
                    }
                });
    }

    public Observable<ResponseBase> getVerifyCode(long userId, String mobile, int type) {
        return request("getVerifyCode", userId, Transformer.asMap("mobile", mobile, "type", type));
    }

    public Observable<ResponseBase> recoverPasswordByPhone(long userId, String mobile, String password, String code) {
        return request("getPasswordByPhoneNum", userId, Transformer.asMap("mobile", mobile, "password", password, "code", code));
    }

    public Observable<ResponseResetEMail> recoverPasswordByEmail(long userId, String email) {
        return request("getPasswordByEMail", userId, Transformer.asMap("email", email));
    }

    public Observable<ResponseBase> changePassword(long userId, String oldPassword, String newPassword) {
        // Both password methods use the resetPassword endpoint: type 1 sends the old and new
        // passwords, and type 2 (setPassword) sends only the new one.
        return request("resetPassword", userId, Transformer.asMap("new", newPassword, "old", oldPassword, "type", 1));
    }

    public Observable<ResponseBase> setPassword(long userId, String password) {
        return request("resetPassword", userId, Transformer.asMap("new", password, "type", 2));
    }

    public Observable<ResponseUser> getUserInfo(long userId) {
        return request("getUserInfo", userId, new HashMap());
    }

    public Observable<ResponseBase> setUserName(long userId, String name) {
        // Each setter passes null, or -1 for sex, for the fields it leaves alone.
        return updateUserInfo(userId, name, null, null, -1, null, null);
    }

    public Observable<ResponseBase> setNickname(long userId, String nickname) {
        return updateUserInfo(userId, null, nickname, null, -1, null, null);
    }

    public Observable<ResponseBase> setSex(long userId, int sex) {
        return updateUserInfo(userId, null, null, null, sex, null, null);
    }

    public Observable<ResponseBase> setBirthday(long userId, String birthday) {
        return updateUserInfo(userId, null, null, null, -1, birthday, null);
    }

    public Observable<ResponseBase> setImgUrl(long userId, String imgUrl) {
        return updateUserInfo(userId, null, null, null, -1, null, imgUrl);
    }

    /**
     * Builds a partial update in which null or empty strings and a sex of -1 are left out of the
     * map, so each setter sends only its own key. An empty name is never sent, -1 cannot be set as
     * a sex, and no setter here passes a remark.
     */
    private Observable<ResponseBase> updateUserInfo(long userId, String name, String nickname, String remark, int sex, String birthday, String imgUrl) {
        Map<String, Object> params = new HashMap<>();
        if (!StringUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!StringUtils.isEmpty(nickname)) {
            params.put("nickname", nickname);
        }
        if (!StringUtils.isEmpty(remark)) {
            params.put("remark", remark);
        }
        if (sex != -1) {
            params.put("sex", sex);
        }
        if (!StringUtils.isEmpty(birthday)) {
            params.put("birthday", birthday);
        }
        if (!StringUtils.isEmpty(imgUrl)) {
            params.put("imgUrl", imgUrl);
        }
        return request("setUserInfo", userId, params);
    }

    public Observable<ResponseError> transferBook(long userId, long fromBookId, long toBookId) {
        Map<String, Object> params = new HashMap<>();
        params.put("from", fromBookId);
        params.put("to", toBookId);
        return request("bookTransfer", userId, params);
    }

    public Observable<ResponseError> deleteBook(long userId, long bookId) {
        // The bookId is passed as a bare argument rather than in a map, so it becomes the
        // interface method's second parameter after the token.
        return request("bookDelete", userId, bookId);
    }

    public Observable<ResponseBase> bindPhone(long userId, String mobile, String code) {
        return request("bindPhoneNum", userId, Transformer.asMap("mobile", mobile, "code", code));
    }

    public Observable<ResponseBase> bindEmail(long userId, String email) {
        return request("bindEMail", userId, Transformer.asMap("email", email));
    }

    public Observable<ResponseBookItem> getBookItems(long userId, long sinceTime) {
        return request("getBookItem", userId, Transformer.asMap("sinceTime", sinceTime));
    }

    public Observable<ResponseItemTypeCollection> getItemTypeCollection(long userId) {
        return request("getItemTypeCollection", userId, new HashMap());
    }

    public Observable<ResponseQiniuToken> getQiniuToken(long userId) {
        return request("getQiniuToken", userId, new HashMap());
    }

    public Observable<ResponseBase> setItemTypeCollection(long userId, List<RequestItemType> incomeItemTypes, List<RequestItemType> expendItemTypes) {
        Map<String, Object> map = new HashMap<>();
        map.put("income", incomeItemTypes);
        map.put("expend", expendItemTypes);
        return request("setItemTypeCollection", userId, map);
    }

    public Observable<List<ResponseAd>> getAds(long userId) {
        return request("getAd", userId, new HashMap());
    }

    /**
     * Sends the converted book list and pairs each returned entry with its request by position.
     * The server must therefore answer in request order, with one entry per book.
     */
    public Observable<List<ResponseBook>> operateBooks(long userId, final List<Book> books) {
        final List<RequestBook> requestBooks = RequestBook.parse(books);
        return this.<List<ResponseBook>>request("bookOp", userId, requestBooks)
                .map(new Func1<List<ResponseBook>, List<ResponseBook>>() {
                    @Override
                    public List<ResponseBook> call(List<ResponseBook> add) {
                        return attachRequestBooks(add);
                    }

                    public List<ResponseBook> attachRequestBooks(List<ResponseBook> add) {
                        // If three books are sent and two entries come back, for example, this
                        // throws and fails the stream instead of attaching the wrong request.
                        if (books.size() != add.size()) {
                            throw new RuntimeException("`book/operation` 中, 服务器返回了错误数量的 add 列表");
                        }

                        for (int i = 0; i < add.size(); ++i) {
                            RequestBook request = requestBooks.get(i);
                            ResponseBook response = add.get(i);
                            response.requestBook = request;
                        }

                        return add;
                    }
                });
    }

    public Observable<List<ResponseItem>> operateItems(long userId, final List<Item> items) {
        // Uses the same positional pairing as operateBooks: the i-th returned item gets the i-th
        // converted request.
        final List<RequestItem> requestItems = RequestItem.parse(items);
        return this.<List<ResponseItem>>request("itemOp", userId, requestItems)
                .map(new Func1<List<ResponseItem>, List<ResponseItem>>() {
                    @Override
                    public List<ResponseItem> call(List<ResponseItem> add) {
                        return attachRequestItems(add);
                    }

                    public List<ResponseItem> attachRequestItems(List<ResponseItem> add) {
                        // A count mismatch throws rather than leaving some responses without their
                        // request.
                        if (items.size() != add.size()) {
                            throw new RuntimeException("`item/operation` 中, 服务器返回了错误数量的 add 列表");
                        }

                        for (int i = 0; i < add.size(); ++i) {
                            RequestItem request = requestItems.get(i);
                            ResponseItem response = add.get(i);
                            response.requestItem = request;
                        }

                        return add;
                    }
                });
    }

    public Observable<ResponseBase> uploadDebugFile(long userId, String filepath) {
        // The key closes the quoted part name and appends a filename attribute. A multipart header
        // written as name="key" therefore reads name="filename"; filename="nofilename", which
        // marks the part as a file.
        return request("debug", userId, Transformer.asMap("filename\"; filename=\"nofilename", RequestBody.create(MediaType.parse("multipart/form-data"), new File(filepath))));
    }

    public Observable<ResponseConfig> getConfig(long userId) {
        return request("getConfig", userId, new HashMap());
    }

    public Observable<ResponseBase> setBookBudget(long userId, List<RequestBookBudget> budgets) {
        return request("setBookBudget", userId, Transformer.asMap("book_budget_list", budgets));
    }

    public Observable<ResponseBookBudget> getBookBudget(long userId) {
        return request("getBookBudget", userId, new HashMap());
    }

    public  Observable<ResponseExportBookItem> exportBookItems(long userId,
                                                               String email,
                                                               File itemFile, File bookFile) {
        // The email goes as a plain text part. Each file uses the same filename trick with its
        // real name, so a file named items.csv yields filename="items.csv".
        RequestBody part = RequestBody.create(MediaType.parse("text/plain"), email);
        RequestBody itemPart = RequestBody.create(MediaType.parse("multipart/form-data"), itemFile);
        RequestBody bookPart = RequestBody.create(MediaType.parse("multipart/form-data"), bookFile);
        return request("exportBookItem", userId, Transformer.asMap("email", part,
                "filename\"; filename=\"" + itemFile.getName(), itemPart,
                "filename\"; filename=\"" + bookFile.getName(), bookPart));
    }

    public Observable<ResponseHasNew> getHasNews(long userId, long sinceId) {
        // since_id is sent as a string, not a number; 15 becomes "15".
        return request("getHasNews", userId, Transformer.asMap("since_id", String.valueOf(sinceId)));
    }

    public Observable<ResponseNewsList> getNewsList(long userId, long sinceId) {
        return request("getNewsList", userId, Transformer.asMap("since_id", String.valueOf(sinceId)));
    }

    public Observable<ResponseCompletedCredit> getCompletedCredits(long userId) {
        return request("getCompletedCredits", userId, new HashMap());
    }

    public Observable<ResponseBase> collectCredits(long userId, long id) {
        HashMap<String, Object> map = new HashMap<>();
        // id is passed as its own argument before the empty map, so the interface method receives
        // token, id and map in that order.
        return request("collectCredits", userId, id, map);
    }

    public Observable<ResponseCreditShopUrl> getCreditShopUrl(long userId) {
        return request("getCreditShopUrl", userId, new HashMap());
    }

    public Observable<ResponseWechatAuth> getWechatAuth(long userId) {
        HashMap<String, Object> map = new HashMap<>();
        // All three WeChat calls fix app to 1; only setWechatAuth adds the code.
        map.put("app", 1);
        return request("getWechatAuth", userId, map);
    }

    public Observable<ResponseWechatAuth> setWechatAuth(long userId, String code) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("app", 1);
        map.put("code", code);
        return request("setWechatAuth", userId, map);
    }

    public Observable<ResponseBase> wechatWithdraw(long userId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("app", 1);
        return request("wechatWithdraw", userId, map);
    }

    public Observable<ResponseStoreProducts> getStoreProducts(long userId) {
        return request("getStoreProducts", userId, new HashMap());
    }

    public Observable<ResponseStoreWelfares> getStoreWelfares(long userId) {
        return request("getStoreWelfares", userId, new HashMap());
    }

    public Observable<ResponseStoreProducts> getStorePurchases(long userId) {
        return request("getStorePurchases", userId, new HashMap());
    }

    public Observable<ResponseRedDot> getNewSince(long userId, int welfareId, long noticeId) {
        HashMap<String, Object> params  = new HashMap<>();
        params.put("notice", noticeId);
        params.put("welfare", welfareId);
        return request("getNewSince", userId, params);
    }

    public Observable<ResponseStoreRecord> getStoreOrders(long userId, int productId) {
        HashMap<String, Object> params  = new HashMap<>();
        params.put("product_id", productId);
        return request("getStoreOrders", userId, params);
    }

    public Observable<Map<String, String>> getStorePurchasesValue(long userId, int productId, String period, String channel) {
        HashMap<String, Object> params  = new HashMap<>();
        params.put("product_id", productId);
        params.put("period", period);
        params.put("channel", channel);
        return request("getStorePurchasesValue", userId, params);
    }

    public Observable<ResponseBankAssets> getBankFinancialAssets() {
        // Uses the current session user's id, so the user check in request passes unless the
        // session changes before the response arrives.
        return request("getBankFinancialAssets", UserSession.getInstance().getUserId(), new HashMap());
    }

    /**
     * Builds the reflective argument array, invokes the named interface method, and adapts the
     * Retrofit Response into its body of type T, with HTTP and user checks.
     */
    private <T> Observable<T> request(final String apiName, final long userId, @NotNull Object... args) {
        Observable<T> observable = null;
        try {
            Object[] allArgs = new Object[1 + args.length];
            // Logged-in users send their auth token and everyone else sends the stored device id.
            // Either value is prefixed by addColonPrefix and placed first, so every interface
            // method must take it as its first parameter.
            String tokenOrDeviceId = UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getAuthToken() : PrefsManager.getInstance().getDeviceId();
            allArgs[0] = BillApiClient.addColonPrefix(tokenOrDeviceId);

            // Caller arguments follow in their original order: a single map or list becomes one
            // extra parameter, and two arguments, as in collectCredits, become two.
            for (int i = 0; i < args.length; ++i) {
                allArgs[i+1] = args[i];
            }
            Method method = methodsByName.get(apiName);
            // The cast assumes the endpoint returns Observable<retrofit2.Response<T>>. An unknown
            // name leaves method null and mismatched arguments make invoke throw, and both are
            // caught below.
            Observable<retrofit2.Response<T>> originObservable = (Observable<retrofit2.Response<T>>) method.invoke(service, allArgs);
            observable = originObservable
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<retrofit2.Response<T>, T>() {
                        @Override
                        public T call(retrofit2.Response<T> response) {
                            return extractBody(response);
                        }

                        public <T> T extractBody(retrofit2.Response<T> response)  {
                            // Non-2xx responses throw here before the body is touched.
                            checkResponse(response);

                            // userId was captured when the call was built. If the session user
                            // changed in the meantime, for example when a request for user 42
                            // returns after the session switched to another id, the response is
                            // rejected rather than applied to the wrong account.
                            if (UserSession.getInstance().getUserId() == userId) {
                                T data = response.body();
                                // Only ResponseBase bodies are stamped; lists and maps pass
                                // through as they are.
                                if (data instanceof ResponseBase) {
                                    ((ResponseBase)data).requestUserId = userId;
                                }
                                return data;
                            } else {
                                throw new RuntimeException("请求与响应不是同一个 user");
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread());
        } catch (Exception err) {
            // A failure while building the call is printed, and the method then returns null
            // rather than an Observable.
            err.printStackTrace();
        }

        return observable;
    }

    /**
     * Tags a token by its shape. A value that parses as an int gets "3:" ("12345" becomes
     * "3:12345", "-7" becomes "3:-7"); otherwise a value containing '-' gets "2:" and any other
     * value gets "1:" ("ab-cd" becomes "2:ab-cd", "abcd" becomes "1:abcd"). Digit strings beyond
     * int range, such as "9999999999", fail parseInt and fall through to the dash test, giving
     * "1:9999999999". Null or empty input is returned unchanged.
     */
    public static String addColonPrefix(String authToken) {
        if (!TextUtils.isEmpty(authToken)) {
            try {
                Integer.parseInt(authToken);
                authToken = "3:" + authToken;
            } catch (Exception err) {
                if (!authToken.contains("-")) {
                    authToken = "1:" + authToken;
                } else {
                    authToken = "2:" + authToken;
                }
            }
        }

        return authToken;
    }

    /**
     * Applies the same classification as addColonPrefix, with '|' as the separator: "12345"
     * becomes "3|12345" and "ab-cd" becomes "2|ab-cd".
     */
    public static String addPipePrefix(String authToken) {
        if (!TextUtils.isEmpty(authToken)) {
            try {
                Integer.parseInt(authToken);
                authToken = "3|" + authToken;
            } catch (Exception err) {
                if (!authToken.contains("-")) {
                    authToken = "1|" + authToken;
                } else {
                    authToken = "2|" + authToken;
                }
            }
        }

        return authToken;
    }

    /**
     * Returns quietly on any 2xx status and otherwise always throws.
     */
    private <T> void checkResponse(retrofit2.Response<T> response) {
        if (response.isSuccessful()) {
            return;
        }

        String frontendMessage = null;
        try {
            // The error body is read only once here; an empty body parses to null, and the
            // resulting exception is caught below.
            String errorJson = response.errorBody().string();
            // handle error
            ResponseError error = new Gson().fromJson(errorJson, ResponseError.class);
            // Only 4xx responses supply the user-facing message; for 5xx the parsed error is
            // ignored. A 401 with {"message":"expired"} throws "expired", while a 500 or an
            // unparseable body throws the generic network-error text.
            if (response.code() >= 400 && response.code() < 500) {
                frontendMessage = error.message;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        // Also covers a 4xx whose JSON has no message field, since error.message is then null.
        if (frontendMessage == null) {
            frontendMessage = "网络错误";
        }

        throw new RuntimeException(frontendMessage);
    }

}
