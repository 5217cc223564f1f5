/*
 * Empty interface for push notification data, with no members declared.
 */
package nl.dalsatra.android.core.domain.pushNotifications.data

interface PushNotificationDataRepository
