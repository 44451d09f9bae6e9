package it.taldalor.edicola.services

import it.taldalor.edicola.models.remote.Newspaper
import retrofit2.Response
import retrofit2.http.GET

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
}
