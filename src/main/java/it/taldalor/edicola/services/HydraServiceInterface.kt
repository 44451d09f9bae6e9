package it.taldalor.edicola.services

import it.taldalor.edicola.models.remote.AuthResponse
import it.taldalor.edicola.models.remote.IssuePermission
import it.taldalor.edicola.models.remote.Newspaper
import it.taldalor.edicola.models.remote.SSOTransactionAnswer
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The app's backend (Hydra), relative to Settings.hydraServiceUrl.
 */
interface HydraServiceInterface {

    /**
     * The services configuration: the service vars, name to value.
     */
    @GET("services")
    suspend fun getServicesConfig(): Response<Map<String, String>>

    /**
     * The newsstand: each publication with its editions and their issues, newest first.
     */
    @GET("issues")
    suspend fun getIssues(): Response<List<Newspaper>>

    /**
     * Whether the account uid (null: nobody signed in) may read the issue.
     */
    @GET("issues/{newspaper}/{edition}/{issue}/permission")
    suspend fun getIssuePermission(
        @Path("newspaper") newspaper: String,
        @Path("edition") edition: String,
        @Path("issue") issue: String,
        @Query("uid") uid: String?
    ): Response<IssuePermission>

    /**
     * Sign-in (the stand-in of the sign-in service): the account's user data, or 401 with
     * {"error": message}.
     */
    @FormUrlEncoded
    @POST("accounts/login")
    suspend fun login(@Field("email") email: String, @Field("password") password: String): Response<HashMap<String, String>>

    /** The authorization answer for the account uid (profile, subscription). */
    @GET("auth")
    suspend fun getAuth(@Query("uid") uid: String): Response<AuthResponse>

    /**
     * Validates a store purchase (its JSON) at the SSO transaction URL of the services config.
     */
    @POST
    fun ssoTransaction(@Url url: String, @Body purchase: RequestBody): Call<SSOTransactionAnswer>
}
