package it.taldalor.edicola.utils

import it.taldalor.edicola.CustomDSApplication
import it.taldalor.edicola.repositories.HydraRepository

/** Authorization problems of this app flavour, for this device and the related apps' [devices]. */
class CustomAuthIssuesHandler(
    application: CustomDSApplication,
    private val hydraRepository: HydraRepository?,
    private val devices: List<Map<String, String>>
) : AuthIssuesHandler(application)
