/*
 * Declares the backend endpoints as Retrofit methods. RetrofitServiceManager builds the app's
 * client from them, and SplashLoader builds a second one on its own OkHttp client for the line
 * calls. Relative paths such as "member/login" are appended to the base URL after its trailing
 * slash, which is why setBaseUrl adds one; re-pointing the base moves every relative endpoint at
 * once, while @Url methods take whatever URL they are given. Each method returns a cold Observable
 * that sends its request only when subscribed, and again on each new subscription. Every answer
 * except testSpareUrl's is a BaseResponse envelope decoded by Gson.
 */
package com.ld.sport.http;

import com.ld.sport.http.bean.BusinessAgentBean;
import com.ld.sport.http.bean.ButtonTemplatebean;
import com.ld.sport.http.bean.CoinBean;
import com.ld.sport.http.bean.ConnenctRechageBean;
import com.ld.sport.http.bean.HelpActBean;
import com.ld.sport.http.bean.HighBonusBean;
import com.ld.sport.http.bean.LuckyBean;
import com.ld.sport.http.bean.LuckyRuleBean;
import com.ld.sport.http.bean.MessageBean;
import com.ld.sport.http.bean.PerformanceQueryBean;
import com.ld.sport.http.bean.PersonalInfoRequestBean;
import com.ld.sport.http.bean.PromotionBean;
import com.ld.sport.http.bean.RebateQueryBean;
import com.ld.sport.http.bean.RebateRateBean;
import com.ld.sport.http.bean.RedEnvelopeBean;
import com.ld.sport.http.bean.RedRainPromotionBean;
import com.ld.sport.http.bean.ShareQrCodeBean;
import com.ld.sport.http.bean.SiteConfigBean;
import com.ld.sport.http.bean.SpareUrlBean;
import com.ld.sport.http.bean.UserInfoDetailsBean;
import com.ld.sport.http.bean.UserVipBaen;
import com.ld.sport.http.bean.VersionBean;
import com.ld.sport.http.bean.VipActivityRuleBean;
import com.ld.sport.http.core.BaseResponse;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Tag;
import retrofit2.http.Url;

/** The backend's endpoints (paths relative to the base URL; @Url ones take full URLs). */
public interface ApiService {
    /**
     * Form-encoded POST: account and password go in the request body as form fields, not in the
     * URL, and a null value is left out of the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("member/login")
    Observable<BaseResponse<UserInfoDetailsBean>> login(@Field("account") String account, @Field("password") String password);

    /**
     * Takes no parameters. The member is identified only by the "token" header that
     * RetrofitServiceManager's interceptor adds when a token is stored, so without one the call
     * carries no login.
     */
    @GET("member/info")
    Observable<BaseResponse<UserInfoDetailsBean>> queryUserDetails();

    @POST("member/update")
    Observable<BaseResponse<Object>> updateBaseMember(@Body PersonalInfoRequestBean bean);

    @FormUrlEncoded
    @POST("member/password")
    Observable<BaseResponse<Object>> updatePassword(@Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);

    @GET("member/coins")
    Observable<BaseResponse<List<CoinBean>>> queryCoinList();

    @GET("message/unread")
    Observable<BaseResponse<Integer>> queryReadMessage();

    @GET("message/list")
    Observable<BaseResponse<List<MessageBean>>> queryMessageList();

    @GET("agent/cooperate")
    Observable<BaseResponse<BusinessAgentBean>> queryIsCooperate();

    @GET("agent/performance")
    Observable<BaseResponse<List<PerformanceQueryBean>>> queryPerformance();

    @GET("agent/rebateRate")
    Observable<BaseResponse<List<RebateRateBean>>> queryRebateRate();

    @GET("vip/info")
    Observable<BaseResponse<UserVipBaen>> queryVip();

    @GET("vip/rule")
    Observable<BaseResponse<List<VipActivityRuleBean>>> queryVipRule();

    @GET("share/game")
    Observable<BaseResponse<List<ShareQrCodeBean>>> queryShareGame();

    @GET("site/config")
    Observable<BaseResponse<SiteConfigBean>> querySiteConfig();

    @GET("app/version")
    Observable<BaseResponse<VersionBean>> queryVersion();

    /**
     * Query values go into the URL, so currencyType "CNY" gives deposit/types?currencyType=CNY; a
     * null value leaves the parameter out.
     */
    @GET("deposit/types")
    Observable<BaseResponse<List<Beans.DepositTypeBean>>> queryDepositTypes(@Query("currencyType") String currencyType);

    @GET("deposit/limit")
    Observable<BaseResponse<Beans.OfficeDepositPrant>> queryDepositLimit(@Query("type") String type, @Query("depositType") String depositType, @Query("currencyType") String currencyType);

    /**
     * The server matches form fields by name, not by parameter position; a null couponId or
     * bankCode is omitted from the form.
     */
    @FormUrlEncoded
    @POST("deposit/order")
    Observable<BaseResponse<Beans.BankChargeBean>> saveMoneyOrderCurrency(@Field("amount") String amount, @Field("currencyType") String currencyType, @Field("depositorName") String depositorName, @Field("bankCode") String bankCode, @Field("type") String type, @Field("couponId") String couponId);

    @FormUrlEncoded
    @POST("deposit/three")
    Observable<BaseResponse<Beans.BankChargeBean>> saveThreeOrder(@Field("amount") String amount, @Field("currencyType") String currencyType, @Field("channelId") String channelId, @Field("bankCode") String bankCode, @Field("couponId") String couponId);

    @GET("deposit/coupons")
    Observable<BaseResponse<ConnenctRechageBean>> queryContinueDeposit(@Query("currencyType") String currencyType);

    @GET("activity/list")
    Observable<BaseResponse<List<PromotionBean>>> queryPromotionList();

    @GET("activity/detail")
    Observable<BaseResponse<PromotionBean>> queryBannerById(@Query("id") String id);

    @GET("activity/helpAct")
    Observable<BaseResponse<HelpActBean>> queryHelpAct(@Query("id") String id);

    @GET("activity/redRain")
    Observable<BaseResponse<RedRainPromotionBean>> queryRedRain();

    @GET("activity/highBonus")
    Observable<BaseResponse<List<HighBonusBean>>> queryHighBonus(@Query("type") String type);

    @FormUrlEncoded
    @POST("activity/highBonus/apply")
    Observable<BaseResponse<Object>> applyHighBonus(@Field("amount") String amount, @Field("type") String type);

    @GET("activity/cjzp/times")
    Observable<BaseResponse<LuckyRuleBean>> cjzpNumberOfTimes();

    @GET("activity/cjzp/record")
    Observable<BaseResponse<LuckyRuleBean>> queryCjzpRecord(@Query("type") String type);

    @GET("activity/cjzp/items")
    Observable<BaseResponse<List<LuckyBean>>> cjzpItems();

    /**
     * POST with neither fields nor a body: Retrofit sends an empty request body, so the token
     * header is the only input.
     */
    @POST("activity/cjzp")
    Observable<BaseResponse<Object>> cjzp();

    @GET
    Observable<BaseResponse<ButtonTemplatebean>> queryButtonTemplateRecord(@Url String url);

    @POST
    Observable<BaseResponse<Object>> receiveImagePreferential(@Url String url);

    @GET("rebate/list")
    Observable<BaseResponse<List<RebateQueryBean>>> queryRebateList();

    @FormUrlEncoded
    @POST("rebate/receive")
    Observable<BaseResponse<Object>> receiveRebate(@Field("venueCode") String venueCode);

    @GET("red/query")
    Observable<BaseResponse<RedEnvelopeBean>> queryRedEnvelope();

    @POST("red/receive")
    Observable<BaseResponse<RedEnvelopeBean>> receiveRed();

    @GET("red/record")
    Observable<BaseResponse<List<Beans.TaskRecordBean>>> queryRedRecord();

    /**
     * Not wrapped by TicketControllerLoader. SplashLoader calls it on its short-timeout client,
     * which adds no token header, to read a line list.
     */
    @GET
    Observable<BaseResponse<SpareUrlBean>> getSpareUrl(@Url String url);

    /** The tag carries the URL as written, the key ResponseLineInterceptor looks for. */
    @GET
    Observable<ResponseBody> testSpareUrl(@Url String url, @Tag String key);
}
