package it.taldalor.edicola.dagger

import android.app.Application
import dagger.BindsInstance
import dagger.Component
import it.taldalor.edicola.adv.AdvManager
import it.taldalor.edicola.db.ConfigurationDB
import it.taldalor.edicola.repositories.HydraRepository
import it.taldalor.edicola.services.HydraServiceInterface
import it.taldalor.edicola.viewmodels.ArticleViewModel
import it.taldalor.edicola.viewmodels.CheckOpenIssueViewModel
import it.taldalor.edicola.viewmodels.FavoritesViewModel
import it.taldalor.edicola.viewmodels.MemoryManagerViewModel
import it.taldalor.edicola.viewmodels.SplashpageViewModel
import javax.inject.Singleton
import okhttp3.OkHttpClient

/**
 * The app's dependency graph, built once by DSApplication, which binds the application instance.
 * AdvManager comes from its @Inject constructor.
 */
@Singleton
@Component(modules = [ApplicationServicesModule::class, OkHttpClientBuilderModule::class])
interface AppComponent {

    fun provideOkHttpClientBuilder(): OkHttpClient.Builder
    fun provideHydraService(): HydraServiceInterface
    fun provideHydraRepository(): HydraRepository
    fun provideConfigurationDb(): ConfigurationDB
    fun provideAdvManager(): AdvManager

    fun inject(viewModel: ArticleViewModel)
    fun inject(viewModel: CheckOpenIssueViewModel)
    fun inject(viewModel: SplashpageViewModel)
    fun inject(viewModel: MemoryManagerViewModel)
    fun inject(viewModel: FavoritesViewModel)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): AppComponent
    }
}
