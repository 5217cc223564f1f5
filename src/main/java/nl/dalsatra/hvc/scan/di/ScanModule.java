/*
 * Declares how the scan screen's dependencies are bound. The view, activity and image repository
 * are captured once in the constructor and handed back unchanged. The navigator and presenter are
 * built from other bindings: the navigator from the activity binding, and the presenter from the
 * view and navigator bindings plus GetTotalCreditsToday and SaveImageData. This module does not
 * provide those two, so something else in the component has to bind them.
 */
package nl.dalsatra.hvc.scan.di;

import androidx.appcompat.app.AppCompatActivity;

import dagger.Provides;

import javax.inject.Singleton;

import nl.dalsatra.android.ecoscan.core.domain.scan.GetTotalCreditsToday;
import nl.dalsatra.android.ecoscan.core.domain.scan.SaveImageData;
import nl.dalsatra.android.ecoscan.core.domain.scan.data.ImageDataRepository;
import nl.dalsatra.android.ecoscan.core.presentation.scan.ScanContract;
import nl.dalsatra.hvc.scan.ScanNavigator;
import nl.dalsatra.hvc.scan.ScanPresenter;

@dagger.Module
public class ScanModule {


    private ScanContract.View view;
    private AppCompatActivity scanActivity;
    private ImageDataRepository imageDataRepository;

    public ScanModule(ScanContract.View view, AppCompatActivity scanActivity, ImageDataRepository imageDataRepository) {
        this.view = view;
        this.scanActivity = scanActivity;
        this.imageDataRepository = imageDataRepository;
    }

    @Provides
    @Singleton
    public ImageDataRepository getImageDataRepository()
    {
        return imageDataRepository;
    }

    @Provides
    @Singleton
    public ScanContract.View provideScanView() {
        return this.view;
    }

    /**
     * This binding has no scope, but it always returns the one activity given to the constructor,
     * so every request sees the same object.
     */
    @Provides
    public AppCompatActivity provideActivity()
    {
        return scanActivity;
    }

    @Singleton
    @Provides
    public ScanContract.Navigator provideScanNavigator(AppCompatActivity activity) {
        return new ScanNavigator(activity);
    }

    @Singleton
    @Provides
    public ScanContract.Presenter provideScanPresenter(ScanContract.View view,
                                                       ScanContract.Navigator navigator,
                                                       GetTotalCreditsToday getTotalCreditsToday,
                                                       SaveImageData saveImageData){
        return new ScanPresenter(view, navigator, getTotalCreditsToday, saveImageData);
    }
}
