/*
 * Wraps every ApiService call except getSpareUrl and testSpareUrl, which SplashLoader makes
 * itself. Each method fetches the current ApiService at call time and passes the call through one
 * of two helpers: checked, which schedules it and turns a refused envelope into ApiException, or
 * unwrap, which does the same and then strips the envelope. The singleton keeps no fields, and the
 * only shared state is the API client held by RetrofitServiceManager. A line switch therefore
 * applies to Observables built after it, while one built earlier keeps the old ApiService and its
 * old base URL.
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
import com.ld.sport.http.bean.UserInfoDetailsBean;
import com.ld.sport.http.bean.UserVipBaen;
import com.ld.sport.http.bean.VersionBean;
import com.ld.sport.http.bean.VipActivityRuleBean;
import com.ld.sport.http.core.ApiException;
import com.ld.sport.http.core.BaseResponse;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's calls to the backend. Each is subscribed on the io scheduler and observed on the main
 * thread; an answer whose code is not 200 arrives as ApiException(code, message, errorMessage).
 * Methods typed with a bean (not BaseResponse) hand over the answer's data.
 */
public class TicketControllerLoader {
    /**
     * This is the code inside the envelope, separate from the HTTP status. A non-2xx HTTP answer
     * already fails in Retrofit as HttpException and never reaches the code check in checked.
     */
    public static final int SUCCESS = 200;
    private static final TicketControllerLoader INSTANCE = new TicketControllerLoader();

    public static TicketControllerLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call instead of cached, because setBaseUrl replaces the ApiService; a
     * cached reference would keep calling the previous line.
     */
    private static ApiService api() {
        return RetrofitServiceManager.getInstance().getApiService();
    }

    /** Refusals become ApiException; the envelope is kept. */
    static <T> Observable<BaseResponse<T>> checked(Observable<BaseResponse<T>> call) {
        // subscribeOn applies to the whole chain wherever it sits, so the request and this map run
        // on the io thread, and observeOn moves only the delivery. A thrown ApiException becomes
        // onError on the main thread, so a body with code 530 never reaches onNext.
        return call.map(response -> {
                    if (response.code != SUCCESS) {
                        throw new ApiException(response.code, response.message, response.errorMessage);
                    }
                    return response;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Refusals become ApiException; the data is handed over. */
    static <T> Observable<T> unwrap(Observable<BaseResponse<T>> call) {
        // The second map is chained after checked's observeOn, so it runs on the main thread.
        return checked(call).map(response -> {
            // RxJava 2 does not accept a null item, so a success with null data is turned into
            // ApiException carrying code 200 and no errorMessage. Subscribers of unwrap therefore
            // never receive null.
            if (response.data == null) throw new ApiException(response.code, response.message, null);
            return response.data;
        });
    }

    /**
     * Goes through unwrap, so the subscriber gets the member bean directly, and a refused login
     * arrives in onError instead of as an envelope to inspect.
     */
    public Observable<UserInfoDetailsBean> login(String account, String password) {
        return unwrap(api().login(account, password));
    }

    public Observable<UserInfoDetailsBean> queryUserDetails() {
        return unwrap(api().queryUserDetails());
    }

    /**
     * Uses checked, not unwrap: with Object data, a success whose data is null would otherwise be
     * reported as an error.
     */
    public Observable<BaseResponse<Object>> updateBaseMember(PersonalInfoRequestBean bean) {
        return checked(api().updateBaseMember(bean));
    }

    /** Changes the password (the old one is checked); clears the forced-change flag. */
    public Observable<BaseResponse<Object>> updatePassword(String oldPassword, String newPassword) {
        return checked(api().updatePassword(oldPassword, newPassword));
    }

    public Observable<List<CoinBean>> queryCoinList() {
        return unwrap(api().queryCoinList());
    }

    /**
     * The envelope is kept, so the caller reads the Integer from data itself and must allow for it
     * being null.
     */
    public Observable<BaseResponse<Integer>> queryReadMessage() {
        return checked(api().queryReadMessage());
    }

    public Observable<BaseResponse<List<MessageBean>>> queryMessageList() {
        return checked(api().queryMessageList());
    }

    public Observable<BusinessAgentBean> queryIsCooperate() {
        return unwrap(api().queryIsCooperate());
    }

    public Observable<BaseResponse<List<PerformanceQueryBean>>> queryPerformance() {
        return checked(api().queryPerformance());
    }

    public Observable<BaseResponse<List<RebateRateBean>>> queryRebateRate() {
        return checked(api().queryRebateRate());
    }

    public Observable<BaseResponse<UserVipBaen>> queryVip() {
        return checked(api().queryVip());
    }

    public Observable<BaseResponse<List<VipActivityRuleBean>>> queryVipRule() {
        return checked(api().queryVipRule());
    }

    public Observable<BaseResponse<List<ShareQrCodeBean>>> queryShareGame() {
        return checked(api().queryShareGame());
    }

    public Observable<SiteConfigBean> querySiteConfig() {
        return unwrap(api().querySiteConfig());
    }

    public Observable<BaseResponse<VersionBean>> queryVersion() {
        return checked(api().queryVersion());
    }

    /** The deposit types (tabs) offered for the currency, bank transfer "0" first. */
    public Observable<List<Beans.DepositTypeBean>> queryDepositTypes(String currencyType) {
        // An empty list passes through as a normal result; only a null list becomes an error.
        return unwrap(api().queryDepositTypes(currencyType));
    }

    /** type is "1"; depositType "0" = bank deposit, others = channel types. */
    public Observable<Beans.OfficeDepositPrant> queryDepositLimit(String type, String depositType, String currencyType) {
        return unwrap(api().queryDepositLimit(type, depositType, currencyType));
    }

    /** Bank deposit order; refusals 530 (errorMessage = adjusted amount) and 300 (bind a withdrawal way). */
    public Observable<Beans.BankChargeBean> saveMoneyOrderCurrency(String amount, String currencyType, String depositorName,
                                                                   String bankCode, String type, String couponId) {
        // The order is placed once per subscription, so subscribing twice to the returned
        // Observable sends two orders.
        return unwrap(api().saveMoneyOrderCurrency(amount, currencyType, depositorName, bankCode, type, couponId));
    }

    /** Third-party channel deposit order. */
    public Observable<Beans.BankChargeBean> saveThreeOrder(String amount, String currencyType, String channelId,
                                                           String bankCode, String couponId) {
        return unwrap(api().saveThreeOrder(amount, currencyType, channelId, bankCode, couponId));
    }

    public Observable<BaseResponse<ConnenctRechageBean>> queryContinueDeposit(String currencyType) {
        return checked(api().queryContinueDeposit(currencyType));
    }

    public Observable<BaseResponse<List<PromotionBean>>> queryPromotionList() {
        return checked(api().queryPromotionList());
    }

    public Observable<BaseResponse<PromotionBean>> queryBannerById(String id) {
        return checked(api().queryBannerById(id));
    }

    public Observable<BaseResponse<HelpActBean>> queryHelpAct(String id) {
        return checked(api().queryHelpAct(id));
    }

    public Observable<BaseResponse<RedRainPromotionBean>> queryRedRain() {
        return checked(api().queryRedRain());
    }

    public Observable<BaseResponse<List<HighBonusBean>>> queryHighBonus(String type) {
        return checked(api().queryHighBonus(type));
    }

    public Observable<BaseResponse<Object>> applyHighBonus(String amount, String type) {
        return checked(api().applyHighBonus(amount, type));
    }

    public Observable<BaseResponse<LuckyRuleBean>> cjzpNumberOfTimes() {
        return checked(api().cjzpNumberOfTimes());
    }

    /** type "1" = the user's own draws, "2" = everybody's (marquee). */
    public Observable<BaseResponse<LuckyRuleBean>> queryCjzpRecord(String type) {
        return checked(api().queryCjzpRecord(type));
    }

    public Observable<BaseResponse<List<LuckyBean>>> cjzpItems() {
        return checked(api().cjzpItems());
    }

    /** One draw; the answer's id / tip / remark name the prize. */
    public Observable<BaseResponse<Object>> cjzp() {
        // The data is untyped Object, so Gson decodes a JSON object into a map, and the caller
        // reads the prize fields by key.
        return checked(api().cjzp());
    }

    public Observable<BaseResponse<ButtonTemplatebean>> queryButtonTemplateRecord(String fullUrl) {
        return checked(api().queryButtonTemplateRecord(fullUrl));
    }

    public Observable<BaseResponse<Object>> receiveImagePreferential(String fullUrl) {
        return checked(api().receiveImagePreferential(fullUrl));
    }

    public Observable<BaseResponse<List<RebateQueryBean>>> queryRebateList() {
        return checked(api().queryRebateList());
    }

    public Observable<BaseResponse<Object>> receiveRebate(String venueCode) {
        return checked(api().receiveRebate(venueCode));
    }

    public Observable<BaseResponse<RedEnvelopeBean>> queryRedEnvelope() {
        return checked(api().queryRedEnvelope());
    }

    public Observable<BaseResponse<RedEnvelopeBean>> receiveRed() {
        return checked(api().receiveRed());
    }

    public Observable<BaseResponse<List<Beans.TaskRecordBean>>> queryRedRecord() {
        return checked(api().queryRedRecord());
    }
}
