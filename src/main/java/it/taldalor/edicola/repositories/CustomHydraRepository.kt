package it.taldalor.edicola.repositories

import it.taldalor.edicola.CustomDSApplication
import it.taldalor.edicola.db.ConfigurationDB
import it.taldalor.edicola.services.HydraServiceInterface

/**
 * The flavour's repository (used by its subscription handler): the base one plus the flavour's
 * own calls.
 */
class CustomHydraRepository(
    hydraService: HydraServiceInterface,
    db: ConfigurationDB,
    application: CustomDSApplication
) : HydraRepository(hydraService, db, application)
