/*
 * Declares the app server's endpoints for Retrofit; each is a POST whose relative path resolves
 * against the base URL that RestClient gives the client. Most send a form-encoded field map such
 * as CommonParams builds. updateProfile and uploadFile are multipart and take a part map such as
 * MultipartParams builds, so files can travel with the text values. Every call answers with a
 * BaseModel, which ResponseResolver treats as failed unless its status is 200.
 */
package com.mivalio.retrofit2;

import com.mivalio.models.BaseModel;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * The app server's calls.
 */
public interface ApiInterface {

    /**
     * Retrofit writes each map entry as one key=value form field and rejects a null key or value;
     * CommonParams keeps such maps free of null values by leaving them out.
     */
    @FormUrlEncoded
    @POST("fetch_app_configuration")
    Call<BaseModel> fetchAppConfig(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("customer/login_via_access_token")
    Call<BaseModel> loginViaAccessToken(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("customer/signup")
    Call<BaseModel> signup(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("customer/login")
    Call<BaseModel> login(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("customer/forgot_password")
    Call<BaseModel> forgotPassword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("customer/change_password")
    Call<BaseModel> changePassword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("customer/user_exist")
    Call<BaseModel> userExist(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("customer/social_login")
    Call<BaseModel> socialLogin(@FieldMap Map<String, String> map);

    /**
     * Each entry becomes one part named by its key. A key that carries a filename, as
     * MultipartParams.addFile builds it, sends that part as a file, which is how a profile picture
     * can go with the text fields.
     */
    @Multipart
    @POST("customer/update_profile")
    Call<BaseModel> updateProfile(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("get_super_categories")
    Call<BaseModel> getSuperCategories(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("get_app_catalogue")
    Call<BaseModel> getAppCatalogue(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("get_custom_fields_for_template")
    Call<BaseModel> getCustomFieldsForTemplate(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("create_task_via_vendor")
    Call<BaseModel> createTaskViaVendor(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("create_recurring_task_via_vendor")
    Call<BaseModel> createRecurringTaskViaVendor(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("send_payment_for_task")
    Call<BaseModel> sendPaymentForTask(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("get_service_providers")
    Call<BaseModel> getServiceProviders(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("get_all_tasks")
    Call<BaseModel> getAllTasks(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("get_job_details")
    Call<BaseModel> getJobDetails(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("set_customer_masking")
    Call<BaseModel> setCustomerMasking(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("export_task_pdf")
    Call<BaseModel> exportTaskPdf(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("rate_task")
    Call<BaseModel> rateTask(@FieldMap Map<String, String> map);

    /**
     * Takes the same kind of part map as updateProfile, so a file added with
     * MultipartParams.addFile is uploaded under its key.
     */
    @Multipart
    @POST("upload_file")
    Call<BaseModel> uploadFile(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("customer/verify_otp")
    Call<BaseModel> verifyOtp(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("customer/resend_otp")
    Call<BaseModel> resendOtp(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("customer/save_signup_fields")
    Call<BaseModel> saveSignupFields(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("get_bill_breakdowns")
    Call<BaseModel> getBillBreakdowns(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("get_payment_methods")
    Call<BaseModel> getPaymentMethods(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("make_payment")
    Call<BaseModel> makePayment(@FieldMap Map<String, String> map);
}
