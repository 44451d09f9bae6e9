package it.taldalor.edicola.services

import it.taldalor.edicola.models.remote.IssuePermission
import it.taldalor.edicola.models.remote.Newspaper
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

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
}
