/*
 * A Dagger module that supplies the singleton OkHttpClient.Builder that other modules turn into
 * clients. The builder shares cookies with the WebView CookieManager through CustomCookieJar and
 * carries the logging interceptor provided below.
 */
package it.taldalor.edicola.dagger

import android.webkit.CookieManager
import dagger.Module
import dagger.Provides
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.services.CustomCookieJar
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

// Dagger module
@Module
class OkHttpClientBuilderModule {
    @Singleton
    @Provides
    fun provideOkHttpClientBuilder(interceptor: HttpLoggingInterceptor): OkHttpClient.Builder {
        return OkHttpClient().newBuilder()
                .cookieJar(CustomCookieJar(CookieManager.getInstance()))
                .addInterceptor(interceptor)
                .followRedirects(true)
                .followSslRedirects(true)
    }

    @Singleton
    @Provides
    fun provideHttpClientLoggingInterceptor(): HttpLoggingInterceptor {
        val interceptor = HttpLoggingInterceptor()
        // The interceptor is always added, but unless DEBUG_HTTP_REQUESTS is set its level stays
        // at the library default, NONE, which logs nothing.
        if (DSApplication.settings.DEBUG_HTTP_REQUESTS) {
            interceptor.level = HttpLoggingInterceptor.Level.BODY
        }

        return interceptor
    }
}
