/*
 * Drives a map screen that either tracks the device position or shows one location parsed from a
 * message, looks up addresses and distances, and turns a map snapshot into an outgoing location
 * message. Position fixes enter through requestLocation, as a last known fix plus periodic updates
 * via locationCallback, pass through updateLocation into notifyUIWithCoordinates, and end as a
 * copied UiState in uiLiveData. selectedLatLng, currentLatLng and targetLatLng are shared by these
 * paths: a non-null selectedLatLng switches the screen out of current-location mode, and
 * saveSnapshot reads targetLatLng and conversation, so initFromArgs and searchAddressFor need to
 * run before it. Background work runs in viewModelScope on the IO dispatcher and writes its
 * results on Main, while one-off outcomes go out through Event LiveData or sendEffect.
 */
package me.lordedex.feature.chats.presentation.location

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.location.Address
import android.location.Location
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cache.CacheInteractor
import dagger.hilt.android.lifecycle.HiltViewModel
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng
import java.io.File
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.R
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.location.ServerLocation
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.FileType
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.ui.base.BaseViewModel
import repository.MessageRepository
import parsing.ServerLocationParser
import resources.ResourceManager
import state.UiState

/**
 * ViewModel for the location screen.
 */
@HiltViewModel
class LocationViewModel @Inject constructor(
    private val resourceManager: ResourceManager,
    private val cacheInteractor: CacheInteractor,
    private val repository: MessageRepository,
) : BaseViewModel<LocationViewModel.ViewEvent>() {

    /**
     * Starts with a default UiState so readUiState can dereference value; every update copies the
     * current state, so fields not named in a copy keep their earlier values.
     */
    private val uiLiveData = MutableLiveData(UiState())
    /**
     * Receives targetLatLng only when publishTarget is called, and it may carry null.
     */
    private val latLngLiveData = MutableLiveData<LatLng?>()
    /**
     * Holds the geo: view intent built by shareLocation for the view to start.
     */
    private val intentLiveData = MutableLiveData<Intent>()
    /**
     * Set by exitScreen after the UI state is updated, and exposed read-only through getExitEvent.
     */
    private val exitEvent = MutableLiveData<Event<Unit>>()
    /**
     * Fired by initFromArgs when neither a conversation id nor message info is given.
     */
    private val noConversationEvent = MutableLiveData<Event<Unit>>()
    /**
     * Loaded asynchronously by initConversation; saveSnapshot reads it to address the message and
     * falls back to an empty recipient while it is still null.
     */
    private var conversation: Conversation? = null

    /**
     * Non-null because uiLiveData starts with a value and is only ever assigned copies of the
     * current state.
     */
    private val readUiState: UiState get() = uiLiveData.value!!

    /**
     * Latest device fix, written by updateLocation; it is one end of the distance and the point
     * focusLocation uses in current-location mode.
     */
    private var currentLatLng: LatLng? = null
    /**
     * Address for the location parsed in initMsgInfo; notifyUIWithCoordinates uses it as the
     * title, or an empty title when it is null.
     */
    private var address: String? = null
    /**
     * Map point passed to searchAddressFor; its address and coordinates go into the saved message,
     * with 0.0 for each coordinate if it is null.
     */
    private var targetLatLng: LatLng? = null

    /**
     * Location selected by the user, if any.
     */
    private var selectedLatLng: LatLng? = null

    /**
     * Handle updates from service.
     */
    private val locationCallback: LocationCallback = object : LocationCallback() {
        // Runs on the main looper given in startLocationUpdates; only the newest fix in the batch
        // is used, and a batch without one is ignored.
        override fun onLocationResult(result: LocationResult) {
            Logger.debug("Share location -> onLocationResult: %s", result)
            result.lastLocation?.let { location -> updateLocation(location) }
        }
    }

    /**
     * Does nothing when no location is selected. For a selection of 12.5, -3.25 and title Cafe
     * with isPartnerLocation true, the uri becomes geo:12.5,-3.25?q=12.5,-3.25(Cafe); an empty
     * title or isPartnerLocation false drops the label.
     */
    fun shareLocation(isPartnerLocation: Boolean) {
        selectedLatLng?.let { currentLatLng ->
            val latitude = currentLatLng.latitude.toString()
            val longitude = currentLatLng.longitude.toString()
            val coordinates = "$latitude,$longitude" // comma separated
            val addressName: String = readUiState.title ?: ""

            val gmmIntentUri = if (isPartnerLocation && addressName.isNotEmpty()) { // show the address as a label
                Uri.parse("geo:$coordinates?q=$coordinates($addressName)")
            } else {
                Uri.parse("geo:$coordinates?q=$coordinates")
            }

            val intent = Intent(Intent.ACTION_VIEW, gmmIntentUri)

            // Assigned directly rather than posted, so shareLocation has to be called on the main
            // thread.
            intentLiveData.value = intent
        }
    }

    /**
     * Copies the selection into the UI state; isCurrentLocation is false here because
     * selectedLatLng is non-null in this branch, and postValue lets it be called off the main
     * thread.
     */
    fun confirmSelection() {
        this.selectedLatLng?.let { selectedLatLng ->
            uiLiveData.postValue(
                readUiState.copy(
                    latLng = selectedLatLng,
                    isCurrentLocation = isCurrentLocation(),
                ),
            )
        }
    }

    /**
     * Reruns the UI refresh with no coordinates; selectedLatLng itself is left as it is, so the
     * shown point falls back to the selection when one exists.
     */
    fun clearSelection() {
        notifyUIWithCoordinates(null)
    }

    fun getNoConversationEvent(): MutableLiveData<Event<Unit>> = noConversationEvent

    fun getIntentLiveData(): LiveData<Intent> = intentLiveData

    /**
     * Looks up the address of targetLatLng and the distance between fix and selection off the main
     * thread, then clears the loading flag; it returns without any change if no target has been
     * set yet.
     */
    private fun doSearchAddress() {
        Logger.debug("Share location -> doSearchAddress")

        viewModelScope.launch(Dispatchers.IO) {
            val coordinate = targetLatLng ?: return@launch
            val address = getAddressByLatLng(coordinate)
            val distance = doSearchDistance()

            withContext(Dispatchers.Main) {
                uiLiveData.value = readUiState.copy(isLoading = false, address = address, distance = distance)
            }
        }
    }

    /**
     * Returns display text rather than a number; if either end is missing, or distanceBetween
     * throws, it returns the unknown-distance text.
     */
    private fun doSearchDistance(): String {
        try {
            // distanceBetween writes the metres into index 0 and the initial bearing into index 1,
            // so two slots are allocated.
            val distance = FloatArray(2)
            val targetLatLng = currentLatLng
            val sourceLatLng = selectedLatLng
            return if (targetLatLng == null || sourceLatLng == null) {
                Logger.warn("-> Get distance error, resultLatLng or selectedLatLng null or empty")
                resourceManager.getString(R.string.unknown_distance)
            } else {
                val startLatitude = targetLatLng.latitude
                val startLongitude = targetLatLng.longitude
                val endLatitude = sourceLatLng.latitude
                val endLongitude = sourceLatLng.longitude
                Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, distance)
                // Rounds to whole metres before formatting, so 1234.6 becomes "1235".
                val formattedDistance = distance[0].roundToInt().toString()
                resourceManager.formatString(R.string.distance_format, formattedDistance)
                    .also {
                        Logger.debug("Share location -> doSearchDistance: %s", it)
                    }
            }
        } catch (e: Exception) {
            Logger.error(e, "-> Get distance error")
            return resourceManager.getString(R.string.unknown_distance)
        }
    }

    /**
     * Returns the unknown-address text for a null point or any geocoder failure, so callers always
     * get a display string; the blocking geocoder call runs on IO and asks for at most one result.
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun getAddressByLatLng(latLng: LatLng?): String {
        if (latLng == null) return resourceManager.getString(R.string.unknown_address)

        return try {
            val addresses = withContext(Dispatchers.IO) {
                resourceManager.geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
            }
            addressToText(addresses)
        } catch (e: Exception) {
            Logger.error(e)
            resourceManager.getString(R.string.unknown_address)
        }
    }

    /**
     * Prefers "locality, thoroughfare featureName" when the first two exist, for example
     * "Springfield, Elm Street 12"; otherwise it uses the first address line, and an empty list
     * gives the unknown-address text.
     */
    private fun addressToText(addresses: List<Address>): String {
        val address = addresses.getOrNull(0)

        return when {
            address == null -> resourceManager.getString(R.string.unknown_address)
            address.locality != null && address.thoroughfare != null -> {
                address.locality + ", " + address.thoroughfare + " " + (address.featureName ?: "")
            }
            else -> address.getAddressLine(0) // here we can get anything
        }
    }

    /**
     * Takes only the first emission of the conversation flow; a null one closes the screen through
     * sendEffect instead of firing noConversationEvent.
     */
    private fun initConversation(conversationId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.conversationFlow(conversationId)
                .first()
                ?.let { conversation ->
                    this@LocationViewModel.conversation = conversation
                }
                ?: run {
                    Logger.info("-> we got no conversation here for id: $conversationId")
                    sendEffect(ViewEvent.CloseScreen)
                }
        }
    }

    /**
     * Runs on the main dispatcher; the address lookup itself moves to IO inside
     * getAddressByLatLng.
     */
    private fun initMsgInfo(msgInfo: String) {
        viewModelScope.launch {
            // Text that contains an asterisk is read as latitude*longitude, so " 12.5 * -3.25 "
            // gives LatLng(12.5, -3.25); parts after the second are ignored, and a non-numeric
            // part logs the error and yields null. All other text goes to ServerLocationParser.
            val latLng: LatLng? = if (msgInfo.contains("*")) { // * used as separator
                runCatching {
                    val coordinates = msgInfo.split("*")

                    if (coordinates.size >= 2) {
                        LatLng(
                            coordinates[0].trim().toDouble(), // latitude
                            coordinates[1].trim().toDouble(), // longitude
                        )
                    } else {
                        null
                    }
                }.onFailure { error ->
                    Logger.error(error, "-> Failed split msg info")
                }.getOrNull()
            } else {
                ServerLocationParser.parse(msgInfo)
            }

            // A null result leaves the screen in current-location mode, and no address is looked
            // up.
            selectedLatLng = latLng
            // request address
            if (selectedLatLng != null) {
                address = getAddressByLatLng(selectedLatLng)
            }
        }
    }

    /**
     * A conversation id takes precedence over message info; when both are null or empty the
     * no-conversation event is set directly, so this must run on the main thread.
     */
    fun initFromArgs(conversationId: String?, msgInfo: String?) {
        if (!conversationId.isNullOrEmpty()) {
            initConversation(conversationId)
        } else if (!msgInfo.isNullOrEmpty()) {
            initMsgInfo(msgInfo)
        } else {
            Logger.info("-> we got no conversation id and message info  here!")
            noConversationEvent.value = Event(Unit)
        }
    }

    /**
     * Current-location mode is just the absence of a selection, so every caller sees it change as
     * soon as initMsgInfo assigns selectedLatLng.
     */
    fun isCurrentLocation() = selectedLatLng == null

    fun getExitEvent(): LiveData<Event<Unit>> = exitEvent

    /**
     * Skipped entirely while a selection exists. A null target keeps the previous targetLatLng,
     * and the search still runs with that value.
     */
    fun searchAddressFor(target: LatLng?) {
        Logger.debug("-> args: target: $target")

        // a selected location is shown, nothing to search
        if (selectedLatLng != null) {
            return
        }

        if (target == null) {
            Logger.warn("-> Coordinate is null or empty")
        } else {
            targetLatLng = target
        }

        doSearchAddress()
    }

    /**
     * Uses the device fix in current-location mode and the selection otherwise, returns without
     * change when that point is not known yet, and also sets isSnapshotRequested in the posted
     * state.
     */
    fun focusLocation() {
        // Focus current or selected.
        val newLatLng = if (isCurrentLocation()) currentLatLng else selectedLatLng

        if (newLatLng == null) {
            return
        }

        uiLiveData.postValue(
            readUiState.copy(
                latLng = newLatLng,
                isCurrentLocation = isCurrentLocation(),
                isSnapshotRequested = true,
            ),
        )
    }

    fun onMapNotFound() {
        uiLiveData.value = readUiState.copy(isLoading = false, message = resourceManager.getString(R.string.map_not_available))
    }

    fun showError(errorContent: String) {
        Logger.debug("-> args: errorContent: $errorContent")
        uiLiveData.value = readUiState.copy(message = null)
    }

    /**
     * Reads the mode before clearSelection, whose asynchronous refresh later overwrites latLng,
     * address, title and distance but keeps this message.
     */
    fun resetLocation() {
        val isCurrentLocation = isCurrentLocation()
        uiLiveData.value = readUiState.copy(
            message = resourceManager.getString(R.string.reset_location_message),
            isLoading = false,
            isCurrentLocation = isCurrentLocation,
        )
        clearSelection()
    }

    /**
     * The UI state is set first, so its observers are notified before those of exitEvent.
     */
    fun exitScreen() {
        uiLiveData.value = readUiState.copy(isLoading = false, isCurrentLocation = isCurrentLocation())
        exitEvent.value = Event(Unit)
    }

    fun onTextChanged(newText: CharSequence?) {
        Logger.debug("-> args: newText: $newText")
    }

    /**
     * Copies whatever targetLatLng holds, null included, and has to be called on the main thread.
     */
    fun publishTarget() {
        this.latLngLiveData.value = targetLatLng
    }

    /**
     * Scales the bitmap to a 500 by 300 thumbnail, caches it, and stores a LOCATION message in the
     * repository that points at the cached file; a failed save shows an error and stops, and a
     * success closes the screen.
     */
    fun saveSnapshot(bitmap: Bitmap) {
        Logger.debug("-> args: bitmap: ${bitmap.byteCount}")
        viewModelScope.launch(Dispatchers.IO) {
            val scaled = ThumbnailUtils.extractThumbnail(bitmap, 500, 300)
            val savedBitmap = cacheInteractor.saveBitmap(scaled)
            // The source bitmap is recycled once the thumbnail exists, so the caller must not draw
            // it afterwards.
            bitmap.recycle()
            val file: File = savedBitmap ?: run {
                Logger.debug("-> save bitmap with size: ${bitmap.byteCount} error")
                withContext(Dispatchers.Main) {
                    uiLiveData.value = readUiState.copy(
                        isLoading = false,
                        message = resourceManager.getString(R.string.snapshot_save_error),
                    )
                }
                return@launch
            }
            // One timestamp builds the message id shared by the file entity and the message,
            // "msgId" followed by the milliseconds, for example msgId123.
            val msgTs = System.currentTimeMillis()
            val currentMsgId = "msgId$msgTs"
            // previewPath is a uri string that resourceManager builds from the cached file's
            // absolute path.
            val previewPath: String = resourceManager.toFileUri(file.absolutePath)
            val createTs = System.currentTimeMillis()
            // Looked up for targetLatLng at save time; a null target gives the unknown-address
            // text.
            val address = getAddressByLatLng(targetLatLng)

            // Records the cached thumbnail as a local, downloaded IMAGE file that carries the same
            // message id and creation time.
            val fileEntity = FileEntity("", FileType.IMAGE.type).apply {
                fileName = file.name
                fileSize = file.length()
                fileLocalPath = file.absolutePath
                isDownloaded = true
                msgType = MessageType.LOCATION.ordinal
                tsCreation = msgTs
                canBeRemoved = true
                msgId = currentMsgId
            }
            val content = ServerLocationParser.serialize(
                ServerLocation(
                    latitude = targetLatLng?.latitude ?: 0.0,
                    longitude = targetLatLng?.longitude ?: 0.0,
                    address = address,
                    previewBase64 = previewPath,
                ),
            )
            // Starts as not delivered and waiting for preparation, with the cached file as its
            // preparation source.
            val messageEntity = MessageEntity(
                date = createTs,
                msgInfo = content,
                type = MessageType.LOCATION.ordinal,
                msgId = currentMsgId,
                statusDelivery = StatusDelivery.NOT_DELIVERED,
                statusPreparing = StatusPreparing.WAITING,
            ).apply {
                sourcePreparing = file.absolutePath
                msgFrom = repository.getCurrentUserId()

                // The chat partner's profile id is tried first, then the group id; with no
                // conversation loaded, msgTo and chatWith both become empty.
                val serverId = conversation?.profileEntity?.idProfile
                    ?: conversation?.groupEntity?.groupId
                    ?: ""
                msgTo = serverId
                chatWith = serverId
            }

            val message = Message(messageEntity, fileEntity)

            // Called inside the IO coroutine, and the screen closes only after it returns.
            repository.saveMessage(message)

            Logger.debug("-> exit from location screen")
            sendEffect(ViewEvent.CloseScreen)
        }
    }

    /**
     * Passes the same callback object that startLocationUpdates registered, which is what removal
     * matches on.
     */
    fun stopLocationUpdates() {
        resourceManager.getLocationClient()?.removeLocationUpdates(locationCallback)
    }

    /**
     * Permission is assumed to be granted already. The last known fix is shown when the task
     * succeeds with one, and periodic updates start right away without waiting for it.
     */
    @SuppressLint("MissingPermission")
    fun requestLocation() {
        val fusedLocationProviderClient = resourceManager.getLocationClient()

        fusedLocationProviderClient?.lastLocation
            ?.addOnSuccessListener { location: Location? ->
                onLastLocation(location)
            }

        startLocationUpdates()
    }

    fun getLatLngLiveData(): LiveData<LatLng?> = latLngLiveData

    fun getUiStateLiveData(): LiveData<UiState> = uiLiveData

    private fun onLastLocation(location: Location?) {
        Logger.debug("Share location -> lastLocation: %s", location)
        updateLocation(location)
    }

    /**
     * Null locations are dropped; the UI refresh is launched before currentLatLng is written.
     */
    private fun updateLocation(location: Location?) {
        location?.let {
            val latLng = LatLng(it.latitude, it.longitude)
            notifyUIWithCoordinates(latLng)
            currentLatLng = latLng
        }
    }

    /**
     * Requests high-accuracy fixes about every 10 seconds, accepts them as often as every 5
     * seconds, and delivers them on the main looper; nothing happens without a location client.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        resourceManager.getLocationClient()?.run {
            val locationRequest = LocationRequest.create().apply {
                interval = 10_000
                fastestInterval = 5_000
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            }
            requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
        }
    }

    /**
     * Works out the address, title and distance off the main thread and publishes them together on
     * Main.
     */
    private fun notifyUIWithCoordinates(latLng: LatLng?) {
        Logger.debug("Share location -> notifyUIWithCoordinates: %s", latLng)
        viewModelScope.launch(Dispatchers.IO) {
            // a selected location always gets its address looked up
            val newAddress: String = if (!isCurrentLocation()) {
                getAddressByLatLng(latLng)
            } else { // user want's see current location
                // In current-location mode the shown address is reused unless it is empty or the
                // unknown-address text, which avoids a geocoder call on every fix.
                val addressText: String = readUiState.address.orEmpty()

                if (addressText.isEmpty() ||
                    addressText == resourceManager.getString(R.string.unknown_address)
                ) {
                    getAddressByLatLng(latLng)
                } else {
                    addressText
                }
            }

            // A selection always stays on the map; latLng is shown only when nothing is selected.
            val shownLatLng = selectedLatLng ?: latLng
            val title = address ?: ""
            // The distance stays blank while the device position is shown, because it measures
            // from the fix to the selection.
            val distance: String = if (isCurrentLocation()) "" else doSearchDistance()

            withContext(Dispatchers.Main) {
                uiLiveData.value = readUiState.copy(
                    latLng = shownLatLng,
                    isCurrentLocation = isCurrentLocation(),
                    address = newAddress,
                    title = title,
                    distance = distance,
                )
            }
        }
    }

    /**
     * One-shot effects sent through sendEffect; CloseScreen is emitted after a message is saved or
     * when no conversation is found.
     */
    interface ViewEvent : BaseViewModel.Effect {
        object CloseScreen : ViewEvent
    }
}
