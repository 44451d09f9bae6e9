package it.taldalor.edicola.repositories

import android.app.Application
import it.taldalor.edicola.db.ConfigurationDB
import it.taldalor.edicola.services.HydraServiceInterface

/**
 * Data of the backend (Hydra) and of the local database, for the view models and handlers.
 */
open class HydraRepository(
    protected val hydraService: HydraServiceInterface,
    protected val db: ConfigurationDB?,
    protected val application: Application
)
