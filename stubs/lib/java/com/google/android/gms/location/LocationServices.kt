/*
 * Stand-in for Google Play services' fused location provider and location settings
 * (play-services-location: LocationServices, FusedLocationProviderClient, SettingsClient), which talk to
 * Google Play services, not on this host. The place comes from the platform's LocationManager (its GPS
 * provider), and the settings are met while the device's location is on.
 */
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

interface FusedLocationProviderClient {
    val lastLocation: Task<Location>

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void>

    fun removeLocationUpdates(callback: LocationCallback): Task<Void>
}

fun interface SettingsClient {
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse>
}

object LocationServices {

    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = PlatformLocationClient(locationManager(context))

    @JvmStatic
    fun getSettingsClient(context: Context) = SettingsClient {
        if (locationManager(context).isLocationEnabled) {
            Tasks.forResult(LocationSettingsResponse(LocationSettingsResult(Status.RESULT_SUCCESS, null)))
        } else {
            Tasks.forException(ApiException(Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)))
        }
    }

    private fun locationManager(context: Context) = context.getSystemService(LocationManager::class.java)
}

private class PlatformLocationClient(private val manager: LocationManager) : FusedLocationProviderClient {

    override val lastLocation: Task<Location>
        get() = Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER))

    override fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> {
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, listeners.getOrPut(callback) {
            LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
        }, looper)
        return Tasks.forResult(null)
    }

    override fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
        return Tasks.forResult(null)
    }

    private companion object {
        /** The platform listener standing for each callback, as the fused provider keeps them. */
        val listeners = HashMap<LocationCallback, LocationListener>()
    }
}
