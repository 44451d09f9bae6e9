package it.taldalor.edicola.utils

import it.taldalor.edicola.CustomDSApplication

/** In-app purchases of this app flavour. */
class CustomPaymentsHandler(application: CustomDSApplication, settings: CustomSettings) : PaymentsHandler(application, settings)
