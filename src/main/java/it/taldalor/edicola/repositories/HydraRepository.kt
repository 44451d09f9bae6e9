package it.taldalor.edicola.repositories

import android.app.Application
import androidx.lifecycle.MutableLiveData
import it.taldalor.edicola.cache.ApiResponseHandler
import it.taldalor.edicola.db.ConfigurationDB
import it.taldalor.edicola.models.mappers.toViewEditions
import it.taldalor.edicola.models.remote.Newspaper
import it.taldalor.edicola.models.remote.SSOTransactionAnswer
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.ViewEdition
import it.taldalor.edicola.services.HydraServiceInterface
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Data of the backend (Hydra) and of the local database, for the view models and handlers. The
 * backend's answers are cached, so the last ones stand in when it can't be reached.
 */
open class HydraRepository(
    protected val hydraService: HydraServiceInterface,
    protected val db: ConfigurationDB?,
    protected val application: Application
) {
    private val apiResponseHandler = ApiResponseHandler(application)

    /** The newsstand: for each publication its editions with their issues; null until loaded. */
    val newsstand = MutableLiveData<List<List<ViewEdition>>?>()

    /** The service vars; null when the backend can't be reached and none were ever received. */
    @Suppress("UNCHECKED_CAST")
    suspend fun getServicesConfig(): Map<String, String>? {
        val services = try {
            hydraService.getServicesConfig().body()
        } catch (e: IOException) {
            null
        }
        return apiResponseHandler.handleResponse("services", services, Map::class.java) as Map<String, String>?
    }

    /** Loads the issue list into [newsstand]; it stays as it was when there is none to be had. */
    suspend fun updateIssues() {
        val issues = try {
            hydraService.getIssues().body()?.toTypedArray()
        } catch (e: IOException) {
            null
        }
        apiResponseHandler.handleResponse("issues", issues, Array<Newspaper>::class.java)?.let {
            newsstand.value = it.toList().toViewEditions()
        }
    }

    /** Whether the account uid may read the issue; not when the backend can't be reached. */
    suspend fun checkIssuePermission(issue: CompactViewIssue, uid: String?): Boolean {
        return try {
            hydraService.getIssuePermission(issue.newspaper, issue.edition, issue.issue, uid).body()?.authorized == true
        } catch (e: IOException) {
            false
        }
    }

    /** Signs in: the account's user data, or the failure with the sign-in service's message. */
    suspend fun login(email: String, password: String): Result<HashMap<String, String>> = try {
        val response = hydraService.login(email, password)
        response.body()?.let { Result.success(it) } ?: Result.failure(IOException(
            runCatching { JSONObject(response.errorBody()!!.string()).getString("error") }.getOrElse { response.message() }
        ))
    } catch (e: IOException) {
        Result.failure(e)
    }

    /** Validates a store purchase at the SSO transaction URL, blocking; null when it can't be reached. */
    fun ssoTransaction(url: String, purchaseJson: String): SSOTransactionAnswer? = try {
        hydraService.ssoTransaction(url, purchaseJson.toRequestBody("application/json".toMediaType())).execute().body()
    } catch (e: IOException) {
        null
    }

    fun resetCache() {
        newsstand.value = null
    }
}
