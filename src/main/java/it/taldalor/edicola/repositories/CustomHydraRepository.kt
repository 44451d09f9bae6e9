package it.taldalor.edicola.repositories

import it.taldalor.edicola.CustomDSApplication
import it.taldalor.edicola.db.ConfigurationDB
import it.taldalor.edicola.models.remote.AuthResponse
import it.taldalor.edicola.services.HydraServiceInterface
import java.io.IOException

/**
 * The flavour's repository (used by its subscription handler): the base one plus the flavour's
 * own calls.
 */
class CustomHydraRepository(
    hydraService: HydraServiceInterface,
    db: ConfigurationDB,
    application: CustomDSApplication
) : HydraRepository(hydraService, db, application) {

    /** The backend's authorization answer for the account uid; null when there is none to be had. */
    suspend fun getAuth(uid: String): AuthResponse? = try {
        hydraService.getAuth(uid).body()
    } catch (e: IOException) {
        null
    }
}
