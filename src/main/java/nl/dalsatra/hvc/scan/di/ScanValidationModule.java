/*
 * Declares the bindings for the scan validation screen. The constructor takes the view, navigator
 * and image repository, and each matching @Provides method returns the stored object, so these
 * stay fixed for the module's lifetime. The presenter binding combines the view and navigator with
 * GetImageData, ImproveProduct, IsAllowedToValidateObject, UserScanDataRepository, ValidateBarcode
 * and ValidateImage. This module provides none of those six, so the component must obtain them
 * from another source.
 */
package nl.dalsatra.hvc.scan.di;

import dagger.Provides;

import javax.inject.Singleton;

import nl.dalsatra.android.ecoscan.core.domain.scan.GetImageData;
import nl.dalsatra.android.ecoscan.core.domain.scan.ImproveProduct;
import nl.dalsatra.android.ecoscan.core.domain.scan.IsAllowedToValidateObject;
import nl.dalsatra.android.ecoscan.core.domain.scan.ValidateBarcode;
import nl.dalsatra.android.ecoscan.core.domain.scan.ValidateImage;
import nl.dalsatra.android.ecoscan.core.domain.scan.data.ImageDataRepository;
import nl.dalsatra.android.ecoscan.core.domain.scan.data.UserScanDataRepository;
import nl.dalsatra.android.ecoscan.core.presentation.scan.validation.ScanValidationContract;
import nl.dalsatra.hvc.scan.validation.ScanValidationPresenter;

@dagger.Module
public class ScanValidationModule {

    private ScanValidationContract.View view;
    private ImageDataRepository imageDataRepository;
    private ScanValidationContract.Navigator navigator;

    public ScanValidationModule(ScanValidationContract.View view, ScanValidationContract.Navigator navigator, ImageDataRepository imageDataRepository) {
        this.view = view;
        this.navigator = navigator;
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
    public ScanValidationContract.View provideScanView() {
        return this.view;
    }

    /**
     * ScanModule builds its navigator from an activity, but here the navigator arrives ready-made
     * from whoever constructs the module.
     */
    @Singleton
    @Provides
    public ScanValidationContract.Navigator provideScanNavigator() {
        return navigator;
    }

    @Singleton
    @Provides
    public ScanValidationContract.Presenter provideScanPresenter(ScanValidationContract.View view,
            ScanValidationContract.Navigator navigator,
            GetImageData getImageData,
            ImproveProduct improveProduct,
            IsAllowedToValidateObject isAllowedToValidateObject,
            UserScanDataRepository userScanDataRepository,
            ValidateBarcode validateBarcode,
            ValidateImage validateImage){
        // The presenter is returned as the ScanValidationContract.Presenter interface, so
        // consumers depend only on the contract. The eight constructor arguments are passed in the
        // order they are declared in this method.
        return new ScanValidationPresenter(view, navigator, getImageData, improveProduct, isAllowedToValidateObject, userScanDataRepository, validateBarcode, validateImage);
    }
}
