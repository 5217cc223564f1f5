/*
 * Produces the scan validation ScanValidationContract.Presenter. It holds the ScanValidationModule
 * and eight providers, and each get() draws one value from every provider and passes them through
 * the static provideScanPresenter to the module, which builds a ScanValidationPresenter. The
 * result is null-checked and no instance is kept, so repeated get() calls produce separate
 * presenters. The constructor and create take the same arguments in the same order, and either can
 * be used to set the factory up.
 */
package nl.dalsatra.hvc.scan.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.dalsatra.android.ecoscan.core.domain.scan.GetImageData;
import nl.dalsatra.android.ecoscan.core.domain.scan.ImproveProduct;
import nl.dalsatra.android.ecoscan.core.domain.scan.IsAllowedToValidateObject;
import nl.dalsatra.android.ecoscan.core.domain.scan.ValidateBarcode;
import nl.dalsatra.android.ecoscan.core.domain.scan.ValidateImage;
import nl.dalsatra.android.ecoscan.core.domain.scan.data.UserScanDataRepository;
import nl.dalsatra.android.ecoscan.core.presentation.scan.validation.ScanValidationContract;

public final class ScanValidationModule_ProvideScanPresenterFactory implements Factory<ScanValidationContract.Presenter> {
  /**
   * This class never reads the module's stored view or navigator directly; those values arrive
   * through viewProvider and navigatorProvider instead.
   */
  private final ScanValidationModule module;

  private final Provider<ScanValidationContract.View> viewProvider;

  private final Provider<ScanValidationContract.Navigator> navigatorProvider;

  private final Provider<GetImageData> getImageDataProvider;

  private final Provider<ImproveProduct> improveProductProvider;

  /**
   * Supplies the IsAllowedToValidateObject argument; this field name is shorter than the matching
   * constructor parameter name.
   */
  private final Provider<IsAllowedToValidateObject> isAllowedProvider;

  private final Provider<UserScanDataRepository> userScanDataRepositoryProvider;

  private final Provider<ValidateBarcode> validateBarcodeProvider;

  private final Provider<ValidateImage> validateImageProvider;

  public ScanValidationModule_ProvideScanPresenterFactory(ScanValidationModule module,
      Provider<ScanValidationContract.View> viewProvider,
      Provider<ScanValidationContract.Navigator> navigatorProvider,
      Provider<GetImageData> getImageDataProvider,
      Provider<ImproveProduct> improveProductProvider,
      Provider<IsAllowedToValidateObject> isAllowedProvider,
      Provider<UserScanDataRepository> userScanDataRepositoryProvider,
      Provider<ValidateBarcode> validateBarcodeProvider,
      Provider<ValidateImage> validateImageProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.navigatorProvider = navigatorProvider;
    this.getImageDataProvider = getImageDataProvider;
    this.improveProductProvider = improveProductProvider;
    this.isAllowedProvider = isAllowedProvider;
    this.userScanDataRepositoryProvider = userScanDataRepositoryProvider;
    this.validateBarcodeProvider = validateBarcodeProvider;
    this.validateImageProvider = validateImageProvider;
  }

  @Override
  public ScanValidationContract.Presenter get() {
    // All eight providers are read on every call, left to right, in the parameter order of the
    // module method; this class does not skip any of them or reuse a value from an earlier call.
    return provideScanPresenter(module, viewProvider.get(), navigatorProvider.get(), getImageDataProvider.get(), improveProductProvider.get(), isAllowedProvider.get(), userScanDataRepositoryProvider.get(), validateBarcodeProvider.get(), validateImageProvider.get());
  }

  public static ScanValidationModule_ProvideScanPresenterFactory create(
      ScanValidationModule module, Provider<ScanValidationContract.View> viewProvider,
      Provider<ScanValidationContract.Navigator> navigatorProvider,
      Provider<GetImageData> getImageDataProvider,
      Provider<ImproveProduct> improveProductProvider,
      Provider<IsAllowedToValidateObject> isAllowedProvider,
      Provider<UserScanDataRepository> userScanDataRepositoryProvider,
      Provider<ValidateBarcode> validateBarcodeProvider,
      Provider<ValidateImage> validateImageProvider) {
    // Only calls the constructor and adds no checks on the providers, so a null provider fails
    // later, when get() dereferences it.
    return new ScanValidationModule_ProvideScanPresenterFactory(module, viewProvider, navigatorProvider, getImageDataProvider, improveProductProvider, isAllowedProvider, userScanDataRepositoryProvider, validateBarcodeProvider, validateImageProvider);
  }

  public static ScanValidationContract.Presenter provideScanPresenter(ScanValidationModule instance,
      ScanValidationContract.View view, ScanValidationContract.Navigator navigator,
      GetImageData getImageData, ImproveProduct improveProduct,
      IsAllowedToValidateObject isAllowedToValidateObject,
      UserScanDataRepository userScanDataRepository, ValidateBarcode validateBarcode,
      ValidateImage validateImage) {
    // checkNotNullFromProvides turns a null from the module into a NullPointerException, so a
    // presenter returned here is never null.
    return Preconditions.checkNotNullFromProvides(instance.provideScanPresenter(view, navigator, getImageData, improveProduct, isAllowedToValidateObject, userScanDataRepository, validateBarcode, validateImage));
  }
}
