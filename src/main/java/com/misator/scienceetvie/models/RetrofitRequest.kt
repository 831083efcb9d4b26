/*
 * Fetches rubrics, article lists, single articles, comments, paying data and search results from a
 * server, and sends comments, reports and account requests, handing each outcome to a small
 * listener interface. Every request is built from one shared stack: an OkHttp client with a disk
 * cache, a Moshi instance that turns JSON nulls into defaults, and a lazily created Retrofit
 * service. Calls are enqueued asynchronously, and each callback ends in one listener method:
 * onSuccess only for a success status with the expected non-null payload, otherwise onError.
 * Article-list calls are also kept in listCallArticle until they finish, so cleanCallArticle can
 * cancel those still running.
 */
package com.misator.scienceetvie.models

import com.misator.scienceetvie.App
import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.objects.Comment
import com.misator.scienceetvie.objects.Paying
import com.misator.scienceetvie.objects.Rubric
import com.misator.scienceetvie.objects.SearchResult
import com.misator.scienceetvie.objects.User
import com.misator.scienceetvie.util.MyLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory


/**
 * Object regroupering retrofit request that transform json to object
 */

object RetrofitRequest {

    /**
     * Resolves to the object's simple class name and tags every MyLog line written here.
     */
    private val LOG_TAG = this::class.java.simpleName

    // Cache for retrofit (10 mo)
    private const val DISK_CACHE_SIZE = (10 * 1024 * 1024).toLong()
    // details for retrofit
    private const val REQUEST_TIMEOUT = 10L // in s
    /**
     * Passed whole as the argument of api.getRubrics rather than built from Constant.URL_BASE.
     */
    private val urlRubrics : String = "http://content.example/science-vie/sections/v2/index.json"

    // Cache client
    private val okHttpClient = OkHttpClient.Builder()
            .readTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
            .connectTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
            .cache(getCache())
            .build()
    // Json adapter
    private val moshi : Moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .add(NullStringAdapter)
            .add(NullIntAdapter)
            .add(NullLongAdapter)
            .add(NullBooleanAdapter)
            .build()
    // retrofit object
    internal val retrofit : Retrofit by lazy {
        // Built on first use of retrofit or api, and its converter is made from the moshi above,
        // so every parsed response body goes through the null adapters registered there.
        Retrofit.Builder()
                .baseUrl(Constant.URL_BASE)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .client(okHttpClient)
                .build()
    }
    // Api request
    private val api : ApiRequest by lazy { retrofit.create(ApiRequest::class.java) }
    // Pending article calls, cancelled by cleanCallArticle
    private val listCallArticle = ArrayList<Call<ArticlesResponse>>()

    /**
     * interface to listen call
     */
    interface ListenerRubric{
        // Receives the body's list as is, which may be empty.
        fun onSuccess(rubricsList: List<Rubric>)
        fun onError()
    }
    interface ListenerArticle{
        fun onSuccess(article: Article)
        fun onError()
        /**
         * Called when the request succeeded and the list was present but held no article, which is
         * distinct from onError.
         */
        fun onNoArticle()
    }
    interface ListenerListArticle{
        fun onSuccess(articleList: List<Article>)
        fun onError()
    }
    interface ListenerPaying{
        fun onSuccess(paying: Paying)
        fun onError()
    }
    interface ListenerRight{
        /**
         * The two arguments are the rights flag and user taken from one RightResponse.
         */
        fun onSuccess(right: Boolean, user: User)
        fun onError()
    }
    interface ListenerComment{
        fun onSuccess(commentList: List<Comment>)
        fun onError()
    }
    interface ListenerConnect{
        fun onSuccess(connectResponse: ConnectResponse)
        fun onError()
    }
    interface ListenerForgotten{
        fun onSuccess()
        fun onError()
    }
    interface ListenerSearch{
        fun onSuccess(searchList: List<SearchResult>)
        fun onError()
    }

    interface ListenerPostComment{
        fun onSuccess()
        fun onError()
    }

    interface ListenerReportComment{
        fun onSuccess()
        fun onError()
    }

    /**
     * The cache lives in a directory named cache under the app's cache dir, capped at 10 * 1024 *
     * 1024 = 10,485,760 bytes. It runs while okHttpClient is initialised, so App.getInstance()
     * must already work the first time RetrofitRequest is touched.
     */
    private fun getCache() : Cache {
        val cacheFile = File(App.getInstance().cacheDir, "cache")
        return Cache(cacheFile, DISK_CACHE_SIZE)
    }



    /**
     * Get rubrics request to server
     */
    fun getRubrics(listenerRubric: ListenerRubric) {
        MyLog.d(LOG_TAG, "Rubric: Send request")
        api.getRubrics(urlRubrics).enqueue(object : Callback<RubricResponse>{
            override fun onResponse(call: Call<RubricResponse>, response: Response<RubricResponse>) {
                MyLog.d(LOG_TAG, "Rubric: Receive successful response")
                // onResponse runs for every HTTP status, so this test decides the outcome: a 2xx
                // with a null body or null list still goes to onError.
                if(response.isSuccessful && response.body()?.list != null){
                    // The !! operators cannot throw here, because body() returns the same parsed
                    // object that the condition just found non-null with a non-null list.
                    listenerRubric.onSuccess(response.body()!!.list!!)
                }else {listenerRubric.onError()}
            }

            override fun onFailure(call: Call<RubricResponse>, t: Throwable) {
                MyLog.d(LOG_TAG, "Rubric: Receive error response")
                listenerRubric.onError()
            }

        })
    }

    fun getPaying(listenerPaying: ListenerPaying) {
        MyLog.d(LOG_TAG, "Paying: Send request")
        // A fixed absolute address, used in place of Constant.URL_BASE, in the same way as
        // urlRubrics.
        val url = "http://content.example/science-vie/paying.json"
        api.getPaying(url).enqueue(object : Callback<PayingResponse>{
            override fun onResponse(call: Call<PayingResponse>, response: Response<PayingResponse>) {
                MyLog.d(LOG_TAG, "Paying: Receive successful response")
                // As with rubrics, success needs both a 2xx status and a non-null paying field.
                if (response.isSuccessful && response.body()?.paying != null) {
                    listenerPaying.onSuccess(response.body()!!.paying!!)
                } else {
                    listenerPaying.onError()
                }
            }

            override fun onFailure(call: Call<PayingResponse>, t: Throwable) {
                MyLog.d(LOG_TAG, "Paying: Receive error response")
                listenerPaying.onError()
            }
        })
    }

    /**
     * The caller supplies the full search url, and nothing is logged. Any status outside 2xx, a
     * null body or a null list gives onError.
     */
    fun getSearchResult(url: String, listenerSearch: ListenerSearch) {
        api.getSearchResult(url).enqueue(object : Callback<SearchResponse> {
            override fun onResponse(call: Call<SearchResponse>, response: Response<SearchResponse>) {

                if (response.isSuccessful && response.body()?.list != null) {
                    if (response.body()!!.list != null) {
                        listenerSearch.onSuccess(response.body()!!.list!!)
                    }else{
                        listenerSearch.onError()
                    }
                }else {listenerSearch.onError()}
            }

            override fun onFailure(call: Call<SearchResponse>, t: Throwable) {
                listenerSearch.onError()
            }

        })
    }

    /**
     * Get articles request to server
     */
    fun getArticles(rubric: Rubric, listenerListArticle: ListenerListArticle) {
        // Goes through the list overload, so this call is tracked and can be cancelled by
        // cleanCallArticle.
        enqueueCallArticle(api.getArticles(rubric.url), listenerListArticle)
    }

    /**
     * The ListenerArticle argument selects the single-article overload, so this request is not
     * tracked for cancellation.
     */
    fun getSpecificArticle(articleId: String, listenerArticle: ListenerArticle) {
        enqueueCallArticle(api.getSpecificArticle(articleId), listenerArticle)
    }

    fun getTheoryArticles(listenerListArticle: ListenerListArticle) {
        enqueueCallArticle(api.getTheories(), listenerListArticle)
    }

    fun getVideoArticles(listenerListArticle: ListenerListArticle) {
        enqueueCallArticle(api.getVideos(), listenerListArticle)
    }

    fun getDefinitionsArticles(listenerListArticle: ListenerListArticle) {
        enqueueCallArticle(api.getDefinitions(), listenerListArticle)
    }

    fun getStoriesArticles(listenerListArticle: ListenerListArticle) {
        enqueueCallArticle(api.getStories(), listenerListArticle)
    }

    fun getPodcastArticles(listenerListArticle: ListenerListArticle) {
        enqueueCallArticle(api.getPodcast(), listenerListArticle)
    }

    fun getQuestionArticles(listenerListArticle: ListenerListArticle) {
        enqueueCallArticle(api.getQuestion(), listenerListArticle)
    }

    fun getArchiveArticles(listenerListArticle: ListenerListArticle) {
        enqueueCallArticle(api.getArchives(), listenerListArticle)
    }

    fun getExpertArticles(listenerListArticle: ListenerListArticle) {
        enqueueCallArticle(api.getExperts(), listenerListArticle)
    }

    /**
     * Same endpoint as getArticles, but it takes a caller-supplied url in place of rubric.url.
     */
    fun getMoreArticle(url: String, listenerListArticle: ListenerListArticle) {
        enqueueCallArticle(api.getArticles(url), listenerListArticle)
    }

    fun getCielArticles(listenerListArticle: ListenerListArticle) {
        enqueueCallArticle(api.getCiel(), listenerListArticle)
    }

    fun getFrontArticles(listenerListArticle: ListenerListArticle) {
        enqueueCallArticle(api.getFront(), listenerListArticle)
    }

    /**
     * The overload is picked by the listener type at compile time, and every list-type getter
     * above lands here.
     */
    private fun enqueueCallArticle(call: Call<ArticlesResponse>, listenerListArticle: ListenerListArticle){
        // The call is recorded before it is enqueued, so cleanCallArticle can reach it even before
        // any response arrives.
        listCallArticle.add(call)
        call.enqueue(object : Callback<ArticlesResponse> {
            override fun onResponse(call: Call<ArticlesResponse>, response: Response<ArticlesResponse>) {
                // Removing the call in both callbacks keeps the list limited to calls still in
                // flight.
                listCallArticle.remove(call)
                if (response.isSuccessful && response.body()?.list != null) {
                    listenerListArticle.onSuccess(response.body()!!.list!!)
                }else {listenerListArticle.onError()}
            }

            // A call cancelled by cleanCallArticle also arrives here, so its listener receives
            // onError.
            override fun onFailure(call: Call<ArticlesResponse>, t: Throwable) {
                listCallArticle.remove(call)
                listenerListArticle.onError()
            }
        })
    }

    /**
     * Single-article variant: the endpoint returns a list, but only its first element is used.
     * It is not put in listCallArticle, so a rubric load does not cancel an article being opened.
     */
    private fun enqueueCallArticle(call: Call<ArticlesResponse>, listenerArticle: ListenerArticle){
        call.enqueue(object : Callback<ArticlesResponse> {
            override fun onResponse(call: Call<ArticlesResponse>, response: Response<ArticlesResponse>) {
                listCallArticle.remove(call)
                // For example, a body list of [a, b] gives onSuccess(a), [] gives onNoArticle, and
                // a null list or an error status gives onError.
                if (response.isSuccessful && response.body()?.list != null) {
                    val listArticle = response.body()!!.list!!
                    if (listArticle.isNotEmpty()) {
                        listenerArticle.onSuccess(listArticle[0])
                    }else{
                        listenerArticle.onNoArticle()
                    }
                }else {listenerArticle.onError()}
            }

            // Transport failures and cancellations end here; since this call was never added, the
            // remove finds nothing.
            override fun onFailure(call: Call<ArticlesResponse>, t: Throwable) {
                listCallArticle.remove(call)
                listenerArticle.onError()
            }
        })
    }

    /**
     * Only cancels. Entries leave the list through the onFailure removal that each cancelled
     * callback performs, and calls that have already completed are no longer in it.
     */
    fun cleanCallArticle(){
        for (call in listCallArticle){
            call.cancel()
        }
    }

    /**
     * Get comment request to server by object id of article
     */
    fun getComments(article: Article, listenerComment: ListenerComment) {

        // Comments are looked up by the article's objectId; a null comments field is reported as
        // onError even if the status is 2xx.
        api.getComments(article.objectId).enqueue(object : Callback<CommentResponse> {
            override fun onResponse(call: Call<CommentResponse>, response: Response<CommentResponse>) {
                if (response.isSuccessful && response.body()?.comments != null) {
                    listenerComment.onSuccess(response.body()!!.comments!!)
                }else {listenerComment.onError()}
            }

            override fun onFailure(call: Call<CommentResponse>, t: Throwable) {
                listenerComment.onError()
            }
        })
    }



    /**
     * The reply body is never parsed; only the status decides which listener method runs.
     */
    fun postComment(articleId: String, body: String, listener: ListenerPostComment){
        // An error status, like a transport failure (timeout, cancellation, no network), reaches
        // onError.
        api.postComment(articleId,body).enqueue(object : Callback<ResponseBody>{
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                MyLog.d(LOG_TAG, "success sending post comment")
                if (response.isSuccessful) listener.onSuccess() else listener.onError()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                MyLog.d(LOG_TAG, "failure sending post comment: ${t.localizedMessage}")
                listener.onError()
            }

        })
    }

    /**
     * The report is sent with comment.id alone.
     */
    fun reportComment(comment: Comment, listener: ListenerReportComment){
        // As with postComment, only a success status gives onSuccess.
        api.reportComment(comment.id).enqueue(object : Callback<ResponseBody>{
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                MyLog.d(LOG_TAG, "success sending report comment")
                if (response.isSuccessful) listener.onSuccess() else listener.onError()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                MyLog.d(LOG_TAG, "failure sending post comment: ${t.localizedMessage}")
                listener.onError()
            }

        })
    }

    /**
     * Connect user request to server
     */
    fun connectUser(connectRequest: ConnectRequest, authorization: String, listener: ListenerConnect) {
        // The authorization value is passed to api.postAccountConnect unchanged, together with
        // Constant.URL_LOGIN and the request object.
        MyLog.d(LOG_TAG, "Connect: Send request")
        api.postAccountConnect(Constant.URL_LOGIN, authorization, connectRequest)
                .enqueue(object : Callback<ConnectResponse> {
                    override fun onResponse(call: Call<ConnectResponse>, response: Response<ConnectResponse>) {
                        MyLog.d(LOG_TAG, "Connect: Receive successful response")
                        val connectResponse = response.body()
                        // A 2xx with an empty body gives onError, so onSuccess always gets a
                        // non-null ConnectResponse.
                        if (response.isSuccessful && connectResponse != null) {
                            listener.onSuccess(connectResponse)
                        } else {
                            listener.onError()
                        }
                    }

                    override fun onFailure(call: Call<ConnectResponse>, t: Throwable) {
                        MyLog.d(LOG_TAG, "Connect: Receive error response")
                        listener.onError()
                    }
                })
    }

    /**
     * Follows the same flow as connectUser but with Constant.URL_REGISTER. It shares
     * ListenerConnect and ConnectResponse, so callers handle login and registration replies the
     * same way.
     */
    fun registerUser(registerRequest: RegisterRequest, authorization: String, listener: ListenerConnect) {
        MyLog.d(LOG_TAG, "Register: Send request")
        api.postAccountRegister(Constant.URL_REGISTER, authorization, registerRequest)
                .enqueue(object : Callback<ConnectResponse> {
                    override fun onResponse(call: Call<ConnectResponse>, response: Response<ConnectResponse>) {
                        MyLog.d(LOG_TAG, "Register: Receive successful response")
                        val connectResponse = response.body()
                        if (response.isSuccessful && connectResponse != null) {
                            listener.onSuccess(connectResponse)
                        } else {
                            listener.onError()
                        }
                    }

                    override fun onFailure(call: Call<ConnectResponse>, t: Throwable) {
                        MyLog.d(LOG_TAG, "Register: Receive error response")
                        listener.onError()
                    }
                })
    }

    /**
     * Posts to Constant.URL_RIGHTS, then splits the parsed RightResponse into its rights flag and
     * user for the listener.
     */
    fun userRight(rightRequest: RightRequest, authorization: String, listener: ListenerRight) {
        MyLog.d(LOG_TAG, "Rights: Send request")
        api.postAccountRight(Constant.URL_RIGHTS, authorization, rightRequest)
                .enqueue(object : Callback<RightResponse> {
                    override fun onResponse(call: Call<RightResponse>, response: Response<RightResponse>) {
                        MyLog.d(LOG_TAG, "Rights: Receive successful response")
                        val rightResponse = response.body()
                        if (response.isSuccessful && rightResponse != null) {
                            listener.onSuccess(rightResponse.rights, rightResponse.user)
                        } else {
                            listener.onError()
                        }
                    }

                    override fun onFailure(call: Call<RightResponse>, t: Throwable) {
                        MyLog.d(LOG_TAG, "Rights: Receive error response")
                        listener.onError()
                    }
                })
    }

    /**
     * As with postComment, the reply is read as a raw ResponseBody and only the HTTP status
     * matters.
     */
    fun forgottenPassword(forgottenRequest: ForgottenRequest, authorization: String, listener: ListenerForgotten) {
        MyLog.d(LOG_TAG, "Retrieve: Send request")
        api.postAccountForgotten(Constant.URL_RETRIEVE, authorization, forgottenRequest)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        MyLog.d(LOG_TAG, "Retrieve: Receive successful response")
                        if (response.isSuccessful) {
                            listener.onSuccess()
                        } else {
                            listener.onError()
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        MyLog.d(LOG_TAG, "Retrieve: Receive error response")
                        listener.onError()
                    }
                })
    }

    object NullStringAdapter {
        @FromJson
        fun fromJson(reader: JsonReader): String {
            // peek looks at the token without consuming it, so a non-null value is still there for
            // nextString to read.
            if (reader.peek() !== JsonReader.Token.NULL) {
                return reader.nextString()
            }
            // Consuming the null is needed: if it were skipped, the reader would still sit on the
            // null token and the next read would fail.
            reader.nextNull<Unit>()
            return ""
        }
    }

    /**
     * A JSON null becomes -1 wherever Moshi uses this adapter for an Int.
     */
    object NullIntAdapter {
        @FromJson
        fun fromJson(reader: JsonReader): Int {
            if (reader.peek() !== JsonReader.Token.NULL) {
                // Throws on numbers that do not fit in an Int or have a fraction, for example
                // 3000000000 or 1.5.
                return reader.nextInt()
            }
            reader.nextNull<Unit>()
            return -1
        }
    }


    /**
     * Same pattern as NullIntAdapter, but for Long values: a JSON null becomes -1L.
     */
    object NullLongAdapter {
        @FromJson
        fun fromJson(reader: JsonReader): Long {
            if (reader.peek() !== JsonReader.Token.NULL) {
                return reader.nextLong()
            }
            reader.nextNull<Unit>()
            return -1
        }
    }

    /**
     * A JSON null becomes false, so a missing flag reads the same as an explicit false.
     */
    object NullBooleanAdapter {
        @FromJson
        fun fromJson(reader: JsonReader): Boolean {
            // Only a JSON true or false passes here; any other non-null token makes nextBoolean
            // throw.
            if (reader.peek() !== JsonReader.Token.NULL) {
                return reader.nextBoolean()
            }
            reader.nextNull<Unit>()
            return false
        }
    }


}
