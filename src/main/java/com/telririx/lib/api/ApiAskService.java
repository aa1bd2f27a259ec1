/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Each method returns a Call; the
 * caller runs it, and the reply body is converted into the named bean. Many requests come in guest
 * and user pairs, such as order/create and user/order/create. The guest form sends the project as
 * its own field, while the user form drops it and sends the token map as headers. Form posts merge
 * fixed @Field values with a @FieldMap, so a map key equal to a fixed field name would send that
 * field twice.
 */
package com.telririx.lib.api;

import com.telririx.lib.bean.AliOssAuthStsTokenBean;
import com.telririx.lib.bean.BetaVerifyBean;
import com.telririx.lib.bean.CityListsBean;
import com.telririx.lib.bean.CommonBean;
import com.telririx.lib.bean.CreateOrderBean;
import com.telririx.lib.bean.ExpressListsBean;
import com.telririx.lib.bean.IdphotoColorListsBean;
import com.telririx.lib.bean.IdphotoListsBean;
import com.telririx.lib.bean.IdphotoPrintListsBean;
import com.telririx.lib.bean.IdphotoStrategyBean;
import com.telririx.lib.bean.IdphotoUpdateAddrBean;
import com.telririx.lib.bean.OrderDetailsBean;
import com.telririx.lib.bean.OrderPrintInfoBean;
import com.telririx.lib.bean.PayUrlBean;
import com.telririx.lib.bean.ProjectInfoBean;
import com.telririx.lib.bean.UserBindingInfoBean;
import com.telririx.lib.bean.UserCostomerBean;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.bean.WithdrawBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's requests. Every request also carries the token and photoId headers that the
 * screens' interceptor adds. The parameter maps hold numbers and Chinese text, so they go as form
 * fields (OkHttp refuses non-ASCII header values); the maps holding only the user token are
 * headers. Signed maps carry sys, timestamp and state (NativeUtils).
 */
public interface ApiAskService {

    /**
     * The project code goes as a query parameter, so this GET has no form body.
     */
    @GET("project/info")
    Call<ProjectInfoBean> appInfo(@Query("project") String project);

    /**
     * userStart, userLogin and userSession have the same shape: the project as a separate field,
     * and every other field from the map. Only their paths differ.
     */
    @FormUrlEncoded
    @POST("user/start")
    Call<UserLoginBean> userStart(@Field("project") String project, @FieldMap Map<String, Object> fields);

    @FormUrlEncoded
    @POST("user/login")
    Call<UserLoginBean> userLogin(@Field("project") String project, @FieldMap Map<String, Object> fields);

    @FormUrlEncoded
    @POST("user/session")
    Call<UserLoginBean> userSession(@Field("project") String project, @FieldMap Map<String, Object> fields);

    @FormUrlEncoded
    @POST("user/binding")
    Call<UserBindingInfoBean> userBinding(@Field("mobile") String mobile, @Header("token") String token);

    @FormUrlEncoded
    @POST("user/feedback")
    Call<CommonBean> userFeedback(@FieldMap Map<String, Object> fields);

    /**
     * Takes no parameters at all; the user is known only from the headers added to every request.
     */
    @POST("user/withdraw")
    Call<WithdrawBean> withdraw();

    @POST("user/signOut")
    Call<CommonBean> signOut();

    /**
     * The package name and the code go as two form fields. BetaVerifyBean's stateCode reports
     * whether the code was accepted.
     */
    @FormUrlEncoded
    @POST("beta/verify")
    Call<BetaVerifyBean> betaVerify(@Field("packageName") String packageName, @Field("code") String code);

    @GET("customer")
    Call<UserCostomerBean> customer();

    @GET("idphoto/lists")
    Call<IdphotoListsBean> idphotoLists();

    @GET("idphoto/colors")
    Call<IdphotoColorListsBean> idphotoColorLists();

    @GET("idphoto/prints")
    Call<IdphotoPrintListsBean> idphotoPrintLists();

    @GET("express/lists")
    Call<ExpressListsBean> expressLists();

    @GET("idphoto/strategys")
    Call<IdphotoStrategyBean> idphotoStrategys(@Query("type") String type);

    @FormUrlEncoded
    @POST("oss/stsToken")
    Call<AliOssAuthStsTokenBean> aliStsToken(@Field("project") String project, @FieldMap Map<String, Object> fields);

    @GET("city/lists")
    Call<CityListsBean> cityLists();

    @FormUrlEncoded
    @POST("order/create")
    Call<CreateOrderBean> createOrder(@Field("project") String project, @FieldMap Map<String, Object> fields);

    /**
     * The user form of createOrder. It has no project field, and the map holding only the token is
     * sent as headers.
     */
    @FormUrlEncoded
    @POST("user/order/create")
    Call<CreateOrderBean> createUserOrder(@FieldMap Map<String, Object> fields, @HeaderMap Map<String, String> token);

    /**
     * updateOrderInfo and idphotoUpdateAddr follow the guest pattern with a project field. Their
     * user forms, updateUserOrderInfo and updateUserAddr, send the token map instead.
     */
    @FormUrlEncoded
    @POST("order/info/update")
    Call<OrderPrintInfoBean> updateOrderInfo(@Field("project") String project, @FieldMap Map<String, Object> fields);

    @FormUrlEncoded
    @POST("user/order/info/update")
    Call<OrderPrintInfoBean> updateUserOrderInfo(@FieldMap Map<String, Object> fields, @HeaderMap Map<String, String> token);

    @FormUrlEncoded
    @POST("addr/update")
    Call<IdphotoUpdateAddrBean> idphotoUpdateAddr(@Field("project") String project, @FieldMap Map<String, Object> fields);

    @FormUrlEncoded
    @POST("user/addr/update")
    Call<IdphotoUpdateAddrBean> updateUserAddr(@FieldMap Map<String, Object> fields, @HeaderMap Map<String, String> token);

    /**
     * The guest lookup needs the id alone; the user form below also sends the order number.
     */
    @GET("order/details")
    Call<OrderDetailsBean> orderDetails(@Query("id") Long id);

    @GET("user/order/details")
    Call<OrderDetailsBean> orderUserDetails(@Query("id") Long id, @Query("no") String orderNo);

    /**
     * channel and merchant are fixed fields sent ahead of the map's fields in the same form body.
     */
    @FormUrlEncoded
    @POST("pay/url")
    Call<PayUrlBean> payUrl(@Field("channel") String channel, @Field("merchant") String merchant, @FieldMap Map<String, Object> fields);
}
