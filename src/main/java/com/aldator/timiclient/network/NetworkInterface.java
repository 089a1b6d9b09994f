/*
 * Declares the client's HTTP endpoints as a Retrofit interface: Retrofit generates the
 * implementation and resolves each relative path against its base URL. Each method returns an
 * RxJava Observable of a Retrofit Response, so the request runs once subscribed, and the caller
 * sees the status code together with either the parsed body or the error body. The token goes in
 * the Auth-Token header on every call. GET methods send their map as query parameters, plain POST
 * and PUT methods convert their map or list into the request body, and multipart methods send one
 * part per map entry.
 */
package com.aldator.timiclient.network;

import com.aldator.timiclient.network.model.RequestBook;
import com.aldator.timiclient.network.model.RequestItem;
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
import com.aldator.timiclient.network.model.ResponseNewsList;
import com.aldator.timiclient.network.model.ResponseQiniuToken;
import com.aldator.timiclient.network.model.ResponseRedDot;
import com.aldator.timiclient.network.model.ResponseResetEMail;
import com.aldator.timiclient.network.model.ResponseStoreProducts;
import com.aldator.timiclient.network.model.ResponseStoreRecord;
import com.aldator.timiclient.network.model.ResponseStoreWelfares;
import com.aldator.timiclient.network.model.ResponseUploadImage;
import com.aldator.timiclient.network.model.ResponseUser;
import com.aldator.timiclient.network.model.ResponseWechatAuth;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 同步接口
 */
public interface NetworkInterface {

    /**
     * Header name shared by every method; each call places its token argument under it as passed,
     * and Retrofit leaves the header out when that token is null.
     */
    String HEADER_TOKEN = "Auth-Token";

    /**
     * Registration and the login calls below all return ResponseLogin and differ only in path and
     * in the keys the caller puts into params.
     */
    @POST("user/regist")
    Observable<Response<ResponseLogin>> register(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);

    /**
     * Password login; params become the request body through whatever converter the Retrofit
     * instance is built with.
     */
    @POST("user/login")
    Observable<Response<ResponseLogin>> loginPhone(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);

    /**
     * Same request and response types as loginPhone; only the path user/quick_login sets it apart.
     */
    @POST("user/quick_login")
    Observable<Response<ResponseLogin>> loginSMS(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);

    /**
     * Posts to user/local_login with the same request and response shapes as the other logins.
     */
    @POST("user/local_login")
    Observable<Response<ResponseLogin>> loginJGQuick(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);

    /**
     * Posts to user/loginSNS; like every method here, a non-2xx reply does not fail the Observable
     * but arrives as a Response whose body is null.
     */
    @POST("user/loginSNS")
    Observable<Response<ResponseLogin>> loginSns(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);

    /**
     * Posts to user/loginID yet returns ResponseLogin, so its result can be handled by the same
     * code as a login result.
     */
    @POST("user/loginID")
    Observable<Response<ResponseLogin>> refreshToken(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);

    /**
     * Logout is a GET, so params go into the query string, with each value written in its string
     * form.
     */
    @GET("user/logout")
    Observable<Response<ResponseBase>> logout(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // 个人信息
    @GET("user/info")
    Observable<Response<ResponseUser>> getUserInfo(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // 更改个人信息
    @POST("user/info")
    Observable<Response<ResponseBase>> setUserInfo(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);

    // 验证码
    @POST("user/verifyCode")
    Observable<Response<ResponseBase>> getVerifyCode(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);

    // 验证手机
    @POST("user/verifyMobile")
    Observable<Response<ResponseBase>> bindPhoneNum(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);

    // 更改密码
    @POST("user/updatePassword")
    Observable<Response<ResponseBase>> resetPassword(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);

    // 手机找回密码
    @POST("user/mobileResetPassword")
    Observable<Response<ResponseBase>> getPasswordByPhoneNum(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);


    // 邮箱验证
    @POST("user/verifyEmail")
    Observable<Response<ResponseBase>> bindEMail(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);

    //邮箱找回密码
    @POST("user/emailResetPassword")
    Observable<Response<ResponseResetEMail>> getPasswordByEMail(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);


    // ----------------------------------------------------------------------

    @POST("book/operation")
    Observable<Response<List<ResponseBook>>> bookOp(@Header(HEADER_TOKEN) String token, @Body List<RequestBook> datas);

    /**
     * bookId is written into the path, so an id of 42 requests book/42; the reply body is typed as
     * ResponseError.
     */
    @DELETE("book/{bookId}")
    Observable<Response<ResponseError>> bookDelete(@Header(HEADER_TOKEN) String token, @Path("bookId") long bookId);

    /**
     * The only PUT here; its map goes in the request body.
     */
    @PUT("book/transfer")
    Observable<Response<ResponseError>> bookTransfer(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);

    // 上传图片
    @Multipart
    @POST("uploadImage")
    Observable<Response<ResponseUploadImage>> setImage(@Header(HEADER_TOKEN) String token, @PartMap Map<String, RequestBody> params);

    // ----------------------------------------------------------------------

    @GET("config")
    Observable<Response<ResponseConfig>> getConfig(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    /**
     * The body is a bare list of ads rather than a wrapping response object; params go into the
     * query string.
     */
    @GET("book/ad")
    Observable<Response<List<ResponseAd>>> getAd(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // ----------------------------------------------------------------------

    @GET("book/item/allList")
    Observable<Response<ResponseBookItem>> getBookItem(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    /**
     * Multipart upload: each map key names one form part, and its RequestBody supplies that part's
     * content and media type.
     */
    @Multipart
    @POST("export")
    Observable<Response<ResponseExportBookItem>> exportBookItem(@Header(HEADER_TOKEN) String token, @PartMap Map<String, RequestBody> params);

    /**
     * Same multipart form as exportBookItem, but the reply carries only ResponseBase.
     */
    @Multipart
    @POST("debug")
    Observable<Response<ResponseBase>> debug(@Header(HEADER_TOKEN) String token, @PartMap Map<String, RequestBody> params);

    /**
     * Sends a batch of item operations as one list body and receives a list of ResponseItem, as
     * bookOp does for books.
     */
    @POST("book/item/operation")
    Observable<Response<List<ResponseItem>>> itemOp(@Header(HEADER_TOKEN) String token, @Body List<RequestItem> datas);

    // -------------------------预算--------------------------

    // 预算信息
    @GET("book/budget")
    Observable<Response<ResponseBookBudget>> getBookBudget(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // 设置预算
    @POST("book/budget")
    Observable<Response<ResponseBase>> setBookBudget(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);

    // ----------------------------------------------------------------------

    @POST("book/item/type")
    Observable<Response<ResponseBase>> setItemTypeCollection(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);

    /**
     * Shares its path with setItemTypeCollection: GET reads the collection while POST writes it.
     */
    @GET("book/item/type")
    Observable<Response<ResponseItemTypeCollection>> getItemTypeCollection(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // -------------------------消息--------------------------

    // 有无新消息
    @GET("notification/new")
    Observable<Response<ResponseHasNew>> getHasNews(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // 消息列表
    @GET("notification/list")
    Observable<Response<ResponseNewsList>> getNewsList(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // -------------------------七牛--------------------------

    // 上传凭证
    @GET("upload/token")
    Observable<Response<ResponseQiniuToken>> getQiniuToken(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // -------------------------微信--------------------------

    // 获取绑定状态
    @GET("user/wechat")
    Observable<Response<ResponseWechatAuth>> getWechatAuth(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // 设置绑定状态
    @POST("user/wechat")
    Observable<Response<ResponseWechatAuth>> setWechatAuth(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);

    // 微信提现
    @GET("user/withdraw")
    Observable<Response<ResponseBase>> wechatWithdraw(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // -------------------------商城--------------------------

    // 商品列表
    @GET("store/purchases")
    Observable<Response<ResponseStoreProducts>> getStorePurchases(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    //商城列表
    @GET("store/products")
    Observable<Response<ResponseStoreProducts>> getStoreProducts(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // 兑换记录
    @GET("store/orders")
    Observable<Response<ResponseStoreRecord>> getStoreOrders(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // 获取活动
    @GET("store/list")
    Observable<Response<ResponseStoreWelfares>> getStoreWelfares(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // 获取购买参数
    @POST("store/purchases")
    Observable<Response<Map<String, String>>> getStorePurchasesValue(@Header(HEADER_TOKEN) String token, @Body Map<String, Object> params);

    // 获取丰币商城地址
    @GET("user/credit/shop")
    Observable<Response<ResponseCreditShopUrl>> getCreditShopUrl(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // 获取活动
    @GET("store/welfares")
    Observable<Response<ResponseStoreWelfares>> getStoreWelfaresold(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // ----------------------------------------------------------------------

    // 获取银行账户
    @GET("bank/assets")
    Observable<Response<ResponseBankAssets>> getBankFinancialAssets(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // 获取丰币事件信息
    @GET("user/credit")
    Observable<Response<ResponseCompletedCredit>> getCompletedCredits(@Header(HEADER_TOKEN) String token, @QueryMap Map<String, Object> params);

    // 领取丰币
    @POST("user/credit/{taskId}")
    Observable<Response<ResponseBase>> collectCredits(@Header(HEADER_TOKEN) String token, @Path("taskId") long taskId,
                                                      @Body Map<String, Object> bodys);

    //改版状态接口
    @GET("new/since")
    Observable<Response<ResponseRedDot>> getNewSince(@Header(HEADER_TOKEN) String token, @QueryMap Map<String,Object> params);

}
