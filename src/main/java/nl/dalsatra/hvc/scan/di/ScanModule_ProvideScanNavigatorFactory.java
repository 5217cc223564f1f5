/*
 * Produces the scan ScanContract.Navigator. It fetches an AppCompatActivity from its provider and
 * passes it to ScanModule.provideScanNavigator, which wraps it in a new ScanNavigator. The result
 * is checked for null before it is returned.
 */
package nl.dalsatra.hvc.scan.di;

import androidx.appcompat.app.AppCompatActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.dalsatra.android.ecoscan.core.presentation.scan.ScanContract;

public final class ScanModule_ProvideScanNavigatorFactory implements Factory<ScanContract.Navigator> {
  private final ScanModule module;

  private final Provider<AppCompatActivity> appCompatActivityProvider;

  public ScanModule_ProvideScanNavigatorFactory(ScanModule module,
      Provider<AppCompatActivity> appCompatActivityProvider) {
    this.module = module;
    this.appCompatActivityProvider = appCompatActivityProvider;
  }

  @Override
  public ScanContract.Navigator get() {
    // Nothing is cached in this class, so each call fetches the activity again and creates another
    // navigator through the module.
    return provideScanNavigator(module, appCompatActivityProvider.get());
  }

  public static ScanModule_ProvideScanNavigatorFactory create(ScanModule module,
      Provider<AppCompatActivity> appCompatActivityProvider) {
    return new ScanModule_ProvideScanNavigatorFactory(module, appCompatActivityProvider);
  }

  public static ScanContract.Navigator provideScanNavigator(ScanModule instance,
      AppCompatActivity activity) {
    return Preconditions.checkNotNullFromProvides(instance.provideScanNavigator(activity));
  }
}
