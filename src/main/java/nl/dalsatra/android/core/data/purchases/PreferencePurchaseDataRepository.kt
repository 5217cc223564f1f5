/*
 * Injectable implementation of PurchaseDataRepository, which declares no members.
 */
package nl.dalsatra.android.core.data.purchases

import javax.inject.Inject
import nl.dalsatra.android.core.domain.purchases.data.PurchaseDataRepository

class PreferencePurchaseDataRepository @Inject constructor() : PurchaseDataRepository
