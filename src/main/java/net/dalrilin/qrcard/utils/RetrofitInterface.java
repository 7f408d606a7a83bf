/*
 * Declares the service's HTTP endpoints for Retrofit, which generates their implementation. Paths
 * are relative to the configured base URL, and most of them reuse Config.URL_* constants. Form
 * POSTs send a field map as a url-encoded body, while GET calls send query parameters. Responses
 * decode either into UsersResult or into a raw Gson JsonObject for the caller to pick apart.
 */
package net.dalrilin.qrcard.utils;

import com.google.gson.JsonObject;

import java.util.Map;

import net.dalrilin.qrcard.pojo.UsersResult;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * UpdateUserInfo mixes both styles: type and id travel in the query string, while the field map
 * goes in the form body.
 */
public interface RetrofitInterface {

    // REGISTER USER
    @FormUrlEncoded
    @POST(Config.URL_REGISTER)
    Call<JsonObject> RegisterUser(@FieldMap Map<String, String> params);

    // LOGIN
    @FormUrlEncoded
    @POST(Config.URL_LOGIN)
    Call<JsonObject> Login(@FieldMap Map<String, String> params);

    // FORGET
    @FormUrlEncoded
    @POST("mail.asp")
    Call<JsonObject> Forget(@FieldMap Map<String, String> params);

    // GET USER INFO
    @GET(Config.URL_INFO_SHOW)
    Call<UsersResult> GetUserInfo(@Query("id")String id);

    // REMOVE USER INFO
    @GET(Config.URL_REMOVE_USER)
    Call<JsonObject> RemoveUserInfo(@Query("id")String id);

    // UPDATE USER INFO
    @FormUrlEncoded
    @POST(Config.URL_INFO_UPDATE)
    Call<UsersResult> UpdateUserInfo(
            @Query("type") String type,
            @Query("id") String id,
            @FieldMap Map<String, String> params
    );

    // GET CONTACTS
    @GET(Config.URL_CONTACTS)
    Call<JsonObject> GetContacts(@Query("id")String id,
                                 @Query("category")String category);

    // GET REFERENCES
    @GET("references.asp")
    Call<JsonObject> GetReferences(@Query("id")String id);

    // ADD CONTACTS
    @GET(Config.URL_CONTACTS_ADD)
    Call<JsonObject> AddContact(@Query("id") String id,
                                @Query("contact") String contactId);

    // GET ADVERT
    @GET(Config.URL_ADVERT)
    Call<JsonObject> GetAdvert(@Query("type") String type);

    // GET ADVERT LINKS
    @GET("reclame_link.asp")
    Call<JsonObject> GetAdvertLinks();

    // GET YELLOW PAGES
    @GET("yellow_pages.asp")
    Call<JsonObject> GetYellow(@Query("category") String cat);
}
