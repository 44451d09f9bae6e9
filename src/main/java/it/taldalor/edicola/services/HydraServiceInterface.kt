package it.taldalor.edicola.services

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
}
