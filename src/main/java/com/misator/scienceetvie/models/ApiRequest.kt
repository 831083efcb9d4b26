/*
 * Declares the Retrofit endpoints the app uses to fetch article feeds, rubrics, search results and
 * comments, to post comments, and to run account connect, register, password-reminder and rights
 * calls. Each method only builds a Call, and nothing is sent until the caller runs execute or
 * enqueue; each Call runs once. Typed results are parsed into the models classes by the configured
 * converter, while ResponseBody results come back unparsed.
 */
package com.misator.scienceetvie.models

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface ApiRequest {

    /**
     * The leading slash resolves this path from the host root and drops any path in the base URL;
     * paths without it, such as the comment ones, are appended to the base URL.
     */
    @GET("/feed/content/app-mobile-home/{article_id}")
    fun getSpecificArticle(@Path("article_id") id: String): Call<ArticlesResponse>

    @GET("api/ezcomment/comment/list/{comment_id}")
    fun reportComment(@Path("comment_id") commentId: String): Call<ResponseBody>

    /**
     * FormUrlEncoded requires at least one Field. The body is sent as CommentContent=<commentContent>.
     */
    @POST("api/ezcomment/comment/addcomment/{article_id}")
    @FormUrlEncoded
    fun postComment(@Path("article_id") articleId: String,
                    @Field("CommentContent") commentContent: String): Call<ResponseBody>

    /**
     * The Url parameter replaces the base URL for this call, and RightRequest is serialised to
     * JSON with the token under auth_token.
     */
    @Headers("Content-Type: application/json")
    @POST
    fun postAccountRight(@Url url: String,
                         @Header("Authorization") authorizationHeader: String,
                         @Body postData: RightRequest): Call<RightResponse>

    @Headers("Content-Type: application/json")
    @POST
    fun postAccountRegister(@Url url: String,
                            @Header("Authorization") authorizationHeader: String,
                            @Body postData: RegisterRequest): Call<ConnectResponse>

    /**
     * Returns the raw body, which callers must close to free the connection.
     */
    @Headers("Content-Type: application/json")
    @POST
    fun postAccountForgotten(@Url url: String,
                             @Header("Authorization") authorizationHeader: String,
                             @Body postData: ForgottenRequest): Call<ResponseBody>

    @Headers("Content-Type: application/json")
    @POST
    fun postAccountConnect(@Url url: String,
                           @Header("Authorization") authorizationHeader: String,
                           @Body postData: ConnectRequest): Call<ConnectResponse>

    @GET
    fun getPaying(@Url url: String): Call<PayingResponse>

    @GET
    fun getRubrics(@Url url: String): Call<RubricResponse>

    @GET("api/ezcomment/comment/list/{article_id}")
    fun getComments(@Path("article_id") articleId: String): Call<CommentResponse>

    @GET
    fun getArticles(@Url url: String): Call<ArticlesResponse>

    @GET
    fun getSearchResult(@Url url: String): Call<SearchResponse>

    /**
     * The parentheses are sent literally, since Retrofit only substitutes brace placeholders, and
     * the trailing number is a fixed path segment.
     */
    @GET("/feed/list/app-mobile-lune/(limit)/8")
    fun getFront(): Call<ArticlesResponse>

    @GET("/feed/list/app-mobile-stories/(limit)/50")
    fun getStories(): Call<ArticlesResponse>

    @GET("/feed/list/app-mobile-questions-reponses/(limit)/50")
    fun getQuestion(): Call<ArticlesResponse>

    @GET("/feed/list/app-mobile-ciel-du-mois/(limit)/1")
    fun getCiel(): Call<ArticlesResponse>

    @GET("/feed/list/app-mobile-chroniques-de-science-et-vie-tv/(limit)/50")
    fun getVideos(): Call<ArticlesResponse>

    @GET("/feed/list/app-mobile-vertiges-theoriques/(limit)/50")
    fun getTheories(): Call<ArticlesResponse>

    @GET("/feed/list/app-mobile-paroles-experts/(limit)/50")
    fun getExperts(): Call<ArticlesResponse>

    @GET("/feed/list/app-mobile-archives/(limit)/4")
    fun getArchives(): Call<ArticlesResponse>

    @GET("/feed/list/app-mobile-definition/(limit)/50")
    fun getDefinitions(): Call<ArticlesResponse>

    @GET("/feed/list/app-mobile-podcasts/(limit)/50")
    fun getPodcast(): Call<ArticlesResponse>

}
