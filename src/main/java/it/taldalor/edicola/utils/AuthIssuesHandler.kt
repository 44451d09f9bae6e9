package it.taldalor.edicola.utils

import android.app.Application

/** Handles the authorization problems the backend reports (e.g. too many devices on one account). */
open class AuthIssuesHandler(protected val application: Application)
