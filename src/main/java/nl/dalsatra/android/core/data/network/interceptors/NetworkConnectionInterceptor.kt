/*
 * Checks the active network before each call proceeds. Because NoConnectivityException is an
 * IOException, Retrofit callers receive it like any other network failure.
 */
package nl.dalsatra.android.core.data.network.interceptors

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import nl.dalsatra.android.core.data.exceptions.NoConnectivityException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Fails a call at once with NoConnectivityException when the device has no connection.
 */
class NetworkConnectionInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isConnected()) throw NoConnectivityException()
        return chain.proceed(chain.request())
    }

    private fun isConnected(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as not connected.
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
        // Only the internet capability is checked, not validation, so a network behind a captive
        // portal still passes.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
