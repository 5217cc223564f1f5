/*
 * Turns a DalsaTraCoreModule plus three providers into a WebserviceApi: get() pulls an
 * OkHttpClient, WebserviceSettings and WebserviceConverterFactory from their providers and hands
 * them to the static provideWebserviceApi. That method calls the module's method of the same name
 * and rejects a null result. The static create and the public constructor take identical
 * arguments, so either can be used to set the factory up.
 */
package nl.dalsatra.hvc.config.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.dalsatra.android.core.data.config.WebserviceSettings;
import nl.dalsatra.android.core.data.network.api.WebserviceApi;
import nl.dalsatra.android.core.data.network.converter.WebserviceConverterFactory;

import okhttp3.OkHttpClient;

/**
 * Supplies WebserviceApi by delegating to DalsaTraCoreModule.provideWebserviceApi. It keeps no
 * built instance, so every get() creates a new one unless something outside caches it.
 */
public final class DalsaTraCoreModule_ProvideWebserviceApiFactory implements Factory<WebserviceApi> {
  /**
   * The module whose provideWebserviceApi does the actual construction; this class only gathers
   * its arguments.
   */
  private final DalsaTraCoreModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<WebserviceSettings> settingsProvider;

  private final Provider<WebserviceConverterFactory> webserviceConverterFactoryProvider;

  public DalsaTraCoreModule_ProvideWebserviceApiFactory(DalsaTraCoreModule module,
      Provider<OkHttpClient> okHttpClientProvider, Provider<WebserviceSettings> settingsProvider,
      Provider<WebserviceConverterFactory> webserviceConverterFactoryProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.settingsProvider = settingsProvider;
    this.webserviceConverterFactoryProvider = webserviceConverterFactoryProvider;
  }

  @Override
  public WebserviceApi get() {
    // The providers are read left to right on every call, so whether the client, settings and
    // converter factory are fresh or shared depends on each provider, not on this class.
    return provideWebserviceApi(module, okHttpClientProvider.get(), settingsProvider.get(), webserviceConverterFactoryProvider.get());
  }

  public static DalsaTraCoreModule_ProvideWebserviceApiFactory create(DalsaTraCoreModule module,
      Provider<OkHttpClient> okHttpClientProvider, Provider<WebserviceSettings> settingsProvider,
      Provider<WebserviceConverterFactory> webserviceConverterFactoryProvider) {
    return new DalsaTraCoreModule_ProvideWebserviceApiFactory(module, okHttpClientProvider, settingsProvider, webserviceConverterFactoryProvider);
  }

  public static WebserviceApi provideWebserviceApi(DalsaTraCoreModule instance,
      OkHttpClient okHttpClient, WebserviceSettings settings,
      WebserviceConverterFactory webserviceConverterFactory) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, so a
    // caller never receives a null WebserviceApi from here.
    return Preconditions.checkNotNullFromProvides(instance.provideWebserviceApi(okHttpClient, settings, webserviceConverterFactory));
  }
}
