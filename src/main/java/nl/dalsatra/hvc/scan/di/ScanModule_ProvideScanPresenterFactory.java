/*
 * Produces the scan ScanContract.Presenter through ScanModule rather than by calling the
 * constructor itself. get() gathers the view, navigator and two use cases from their providers,
 * and the static provideScanPresenter forwards them to the module, which constructs a
 * ScanPresenter. The @Singleton on the module method is not enforced inside this class: it keeps
 * no instance, so calling get() twice on the same factory yields two presenters.
 */
package nl.dalsatra.hvc.scan.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.dalsatra.android.ecoscan.core.domain.scan.GetTotalCreditsToday;
import nl.dalsatra.android.ecoscan.core.domain.scan.SaveImageData;
import nl.dalsatra.android.ecoscan.core.presentation.scan.ScanContract;

public final class ScanModule_ProvideScanPresenterFactory implements Factory<ScanContract.Presenter> {
  private final ScanModule module;

  private final Provider<ScanContract.View> viewProvider;

  private final Provider<ScanContract.Navigator> navigatorProvider;

  private final Provider<GetTotalCreditsToday> getTotalCreditsTodayProvider;

  private final Provider<SaveImageData> saveImageDataProvider;

  public ScanModule_ProvideScanPresenterFactory(ScanModule module,
      Provider<ScanContract.View> viewProvider,
      Provider<ScanContract.Navigator> navigatorProvider,
      Provider<GetTotalCreditsToday> getTotalCreditsTodayProvider,
      Provider<SaveImageData> saveImageDataProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.navigatorProvider = navigatorProvider;
    this.getTotalCreditsTodayProvider = getTotalCreditsTodayProvider;
    this.saveImageDataProvider = saveImageDataProvider;
  }

  @Override
  public ScanContract.Presenter get() {
    // Each provider is read once per call, in the order of the module method's parameters.
    return provideScanPresenter(module, viewProvider.get(), navigatorProvider.get(), getTotalCreditsTodayProvider.get(), saveImageDataProvider.get());
  }

  public static ScanModule_ProvideScanPresenterFactory create(ScanModule module,
      Provider<ScanContract.View> viewProvider,
      Provider<ScanContract.Navigator> navigatorProvider,
      Provider<GetTotalCreditsToday> getTotalCreditsTodayProvider,
      Provider<SaveImageData> saveImageDataProvider) {
    return new ScanModule_ProvideScanPresenterFactory(module, viewProvider, navigatorProvider, getTotalCreditsTodayProvider, saveImageDataProvider);
  }

  public static ScanContract.Presenter provideScanPresenter(ScanModule instance,
      ScanContract.View view, ScanContract.Navigator navigator,
      GetTotalCreditsToday getTotalCreditsToday, SaveImageData saveImageData) {
    // A null return from the module makes checkNotNullFromProvides throw a NullPointerException
    // instead of letting null reach the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideScanPresenter(view, navigator, getTotalCreditsToday, saveImageData));
  }
}
