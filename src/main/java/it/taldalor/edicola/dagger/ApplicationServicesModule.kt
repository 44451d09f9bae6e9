/*
 * A Dagger module that builds the app's network services and repositories as singletons. Both
 * Retrofit services start from the OkHttpClient.Builder injected here and each gets its own
 * lenient Gson converter. Their base URL is DSApplication.settings.hydraServiceUrl, read when the
 * provider runs. The one ConfigurationDB instance goes to all three repositories, and
 * HydraRepository also gets the Hydra service and the Application.
 */
package it.taldalor.edicola.dagger

import android.app.Application
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.db.ConfigurationDB
import it.taldalor.edicola.repositories.BookmarksRepository
import it.taldalor.edicola.repositories.FavoriteArticlesRepository
import it.taldalor.edicola.repositories.HydraRepository
import it.taldalor.edicola.services.BaseServiceInterface
import it.taldalor.edicola.services.HydraServiceInterface
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Dagger module
@Module
class ApplicationServicesModule {

    /**
     * Calling build() on the injected builder makes a new OkHttpClient here, so this service and
     * BaseServiceInterface get separate clients that share the builder's cookie jar, interceptor
     * and redirect settings.
     */
    @Singleton
    @Provides
    fun provideHydraService(okHttpClientBuilder: OkHttpClient.Builder): HydraServiceInterface {

        // Lenient Gson accepts slightly malformed JSON, such as unquoted names, that strict
        // parsing would reject.
        val gson = GsonBuilder()
            .setLenient()
            .create()
        val retrofit = Retrofit.Builder()
            .baseUrl(DSApplication.settings.hydraServiceUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClientBuilder.build())
            .build()

        // Retrofit builds the implementation of the interface from its annotations at run time.
        return retrofit.create(HydraServiceInterface::class.java)
    }

    @Singleton
    @Provides
    fun provideConfigurationDb(app: Application): ConfigurationDB = ConfigurationDB.getInstance(app)

    /**
     * The database parameter is declared nullable, while provideConfigurationDb supplies the
     * instance returned by ConfigurationDB.getInstance.
     */
    @Singleton
    @Provides
    fun provideHydraRepository(hydraServiceInterface: HydraServiceInterface, db: ConfigurationDB?, app: Application): HydraRepository = HydraRepository(hydraServiceInterface, db, app)

    @Singleton
    @Provides
    fun provideBookmarkRepository(db: ConfigurationDB?): BookmarksRepository = BookmarksRepository(db)

    @Singleton
    @Provides
    fun provideFavoriteArticlesRepository(db: ConfigurationDB?): FavoriteArticlesRepository = FavoriteArticlesRepository(db)

    @Singleton
    @Provides
    fun provideBaseService(okHttpClientBuilder: OkHttpClient.Builder): BaseServiceInterface {

        val gson = GsonBuilder()
            .setLenient()
            .create()
        // This uses the same base URL and converter setup as the Hydra service; only the interface
        // passed to create differs.
        val retrofit = Retrofit.Builder()
            .baseUrl(DSApplication.settings.hydraServiceUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClientBuilder.build())
            .build()

        return retrofit.create(BaseServiceInterface::class.java)
    }

}
