package state

import com.google.android.gms.maps.model.LatLng
import presentation.UiData

/**
 * The location screen's state. With no point selected (isCurrentLocation) the screen offers to
 * share the device's position; title and distance describe a selected point.
 */
data class UiState(
    val latLng: LatLng? = null,
    val isCurrentLocation: Boolean = true,
    override val isLoading: Boolean = false,
    val address: String? = null,
    val title: String? = null,
    val distance: String? = null,
    val message: String? = null,
    val isSnapshotRequested: Boolean = false,
) : UiData {

    override val error: String? get() = message

    val progressVisible: Boolean get() = isLoading

    val isShareMode: Boolean get() = isCurrentLocation

    val selectedAddress: String? get() = title

    val distanceText: String? get() = distance

    /**
     * Set by the screen once it has moved the camera for this state.
     */
    var shouldMoveCamera: Boolean = isSnapshotRequested
}
