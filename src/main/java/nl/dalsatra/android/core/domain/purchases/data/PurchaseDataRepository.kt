/*
 * Empty interface for purchase data; it declares no members.
 */
package nl.dalsatra.android.core.domain.purchases.data

interface PurchaseDataRepository
