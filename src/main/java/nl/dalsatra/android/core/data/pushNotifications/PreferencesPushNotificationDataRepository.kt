/*
 * Injectable implementation of PushNotificationDataRepository with an empty body; the interface
 * declares no members.
 */
package nl.dalsatra.android.core.data.pushNotifications

import javax.inject.Inject
import nl.dalsatra.android.core.domain.pushNotifications.data.PushNotificationDataRepository

class PreferencesPushNotificationDataRepository @Inject constructor() : PushNotificationDataRepository
