/*
 * Builds ScanPresenter objects straight from the ScanPresenter constructor, with no module
 * involved: get() asks each of the four providers for a value and passes them to newInstance. No
 * instance is retained, so each get() yields a new presenter. ScanModule.provideScanPresenter
 * constructs the same class from the same four kinds of argument, so both routes give equivalent
 * presenters for the same inputs.
 */
package nl.dalsatra.hvc.scan;

import dagger.internal.Factory;

import javax.inject.Provider;

import nl.dalsatra.android.ecoscan.core.domain.scan.GetTotalCreditsToday;
import nl.dalsatra.android.ecoscan.core.domain.scan.SaveImageData;
import nl.dalsatra.android.ecoscan.core.presentation.scan.ScanContract;

public final class ScanPresenter_Factory implements Factory<ScanPresenter> {
  private final Provider<ScanContract.View> viewProvider;

  private final Provider<ScanContract.Navigator> navigatorProvider;

  private final Provider<GetTotalCreditsToday> getTotalCreditsTodayProvider;

  private final Provider<SaveImageData> saveImageDataProvider;

  public ScanPresenter_Factory(Provider<ScanContract.View> viewProvider,
      Provider<ScanContract.Navigator> navigatorProvider,
      Provider<GetTotalCreditsToday> getTotalCreditsTodayProvider,
      Provider<SaveImageData> saveImageDataProvider) {
    this.viewProvider = viewProvider;
    this.navigatorProvider = navigatorProvider;
    this.getTotalCreditsTodayProvider = getTotalCreditsTodayProvider;
    this.saveImageDataProvider = saveImageDataProvider;
  }

  @Override
  public ScanPresenter get() {
    // Argument order must match the ScanPresenter constructor: view, navigator,
    // GetTotalCreditsToday, then SaveImageData.
    return newInstance(viewProvider.get(), navigatorProvider.get(), getTotalCreditsTodayProvider.get(), saveImageDataProvider.get());
  }

  public static ScanPresenter_Factory create(Provider<ScanContract.View> viewProvider,
      Provider<ScanContract.Navigator> navigatorProvider,
      Provider<GetTotalCreditsToday> getTotalCreditsTodayProvider,
      Provider<SaveImageData> saveImageDataProvider) {
    return new ScanPresenter_Factory(viewProvider, navigatorProvider, getTotalCreditsTodayProvider, saveImageDataProvider);
  }

  public static ScanPresenter newInstance(ScanContract.View view, ScanContract.Navigator navigator,
      GetTotalCreditsToday getTotalCreditsToday, SaveImageData saveImageData) {
    // There is no null check here, unlike the module-backed factories, because a constructor call
    // cannot yield null.
    return new ScanPresenter(view, navigator, getTotalCreditsToday, saveImageData);
  }
}
