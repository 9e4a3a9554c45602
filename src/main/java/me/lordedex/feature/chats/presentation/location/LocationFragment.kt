/*
 * Shows a map for picking or sharing a location in a conversation, with all data and decisions
 * coming from LocationViewModel. bindViews caches the views, setupViews wires clicks, search and
 * the async map, and initModel renders each UI state and reacts to intents, LatLng pushes, events
 * and effects. Each resume asks for fine location permission; a grant leads through exitScreen to
 * the exit event, which checks location settings, and a successful check starts location requests.
 * Camera idle positions go back to the view model for address lookup, and a pushed LatLng redraws
 * the marker and saves a map snapshot.
 */
package me.lordedex.feature.chats.presentation.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.coroutines.sendSuspend
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.ui.custom_views.SearchView
import me.lordedex.feature.chats.presentation.location.LocationViewModel.ViewEvent
import navigation.ChatsFragmentHelper
import presentation.BaseFragment
import presentation.LocationArgs
import extensions.ScreenRouter
import resources.R
import utils.setClickListener
import utils.setSearchCloseListener
import utils.setTextOrGone
import utils.setVisible
import utils.showToast

@AndroidEntryPoint
class LocationFragment : BaseFragment() {

    /**
     * Read through navArgs and consumed once in onCreate to seed the view model.
     */
    private val args: LocationArgs      by navArgs()

    private val viewModel: LocationViewModel by viewModels()

    /**
     * Stays null until the getMapAsync callback runs, so states rendered before that skip all
     * camera and marker work.
     */
    private          var googleMap              : GoogleMap? = null
    private lateinit var fabCenter              : View
    /**
     * At most one marker is tracked; addPositionMarker removes the previous one before adding
     * another.
     */
    private          var selectedMarker         : Marker? = null
    private lateinit var btnShareLocation       : ViewGroup
    private lateinit var vSearch                : SearchView
    private lateinit var debugLayoutView        : View
    private lateinit var addressTextView        : TextView
    private lateinit var selectedLocationLayout : ViewGroup
    private lateinit var selectedLocationIcon   : ImageView
    private lateinit var selectedAddressText    : TextView
    private lateinit var selectedDistanceText   : TextView
    private lateinit var openMapAppIcon         : ImageView
    private lateinit var shareSelectedIcon      : ImageView
    private lateinit var vPositionPoint         : ViewGroup
    /**
     * Set only when a settings check succeeds and never cleared here, so after the first success
     * every onPause stops updates.
     */
    private var locationUpdatesStarted: Boolean = false

    override fun bindViews(view: View) {
        btnShareLocation        = view.findViewById(R.id.lButtonShareLocation)
        fabCenter               = view.findViewById(R.id.fabCenter)
        vSearch                 = view.findViewById(R.id.vSearch)
        view.findViewById<ImageView>(R.id.ivDebug)
        debugLayoutView         = view.findViewById(R.id.lDebug)
        addressTextView         = view.findViewById(R.id.tvAddress)
        selectedLocationLayout  = view.findViewById(R.id.lSelectedLocation)
        selectedLocationIcon    = view.findViewById(R.id.ivSelectedLocationIcon)
        selectedAddressText     = view.findViewById(R.id.tvSelectedAddress)
        selectedDistanceText    = view.findViewById(R.id.tvSelectedDistance)
        openMapAppIcon          = view.findViewById(R.id.ivOpenMapAppIcon)
        shareSelectedIcon       = view.findViewById(R.id.ivShareSelectedLocation)
        vPositionPoint          = view.findViewById(R.id.vPositionPoint)
    }

    override fun getProgressView(view: View): View = view.findViewById(R.id.vProgress)

    override fun getLayoutResId(): Int = R.layout.fragment_location

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before any observer is attached in initModel, so the first emitted state already
        // reflects the conversation and initial address.
        viewModel.initFromArgs(args.conversationId, args.initialAddress)
    }

    override fun onResume() {
        super.onResume()
        // Asked on every resume, so granting the permission elsewhere and coming back restarts the
        // flow.
        requestLocationPermission()
    }

    override fun onPause() {
        super.onPause()
        if (locationUpdatesStarted) {
            viewModel.stopLocationUpdates()
        }
    }

    /**
     * Observers use viewLifecycleOwner, so they detach with the view while the view model keeps
     * its state.
     */
    override fun initModel(): Unit = with(viewModel) {
        getUiStateLiveData().observe(viewLifecycleOwner) { state ->
            state ?: return@observe
            handleState(state)
            setProgressVisible(state.progressVisible)
            state.latLng?.let { target ->
                googleMap?.let { map ->
                    if (selectedMarker == null || state.shouldMoveCamera) {
                        map.animateCamera(
                            CameraUpdateFactory.newCameraPosition(
                                CameraPosition.Builder()
                                    .target(target)
                                    .zoom(getZoomLevel(map, shouldReset = state.shouldMoveCamera))
                                    .build()
                            )
                        )
                        // The flag is cleared on the state object itself, so a re-delivered state
                        // does not animate the camera again.
                        state.shouldMoveCamera = false
                    }
                    // The marker is redrawn for every state that carries a position, even when the
                    // camera stays put.
                    addPositionMarker(map, location = target)
                }
            }
            vSearch.setTitle(if (state.isShareMode) R.string.share_location_title
                             else                   R.string.search_location_title)

            fabCenter.setVisible(state.latLng != null)

            // Share mode shows the share button and centre pin; otherwise the selected-location
            // panel and its share icon are shown.
            selectedLocationLayout.setVisible(!state.isShareMode)
            btnShareLocation      .setVisible(state.isShareMode)
            vPositionPoint        .setVisible(state.isShareMode)
            shareSelectedIcon     .setVisible(!state.isShareMode)

            addressTextView.setTextOrGone(state.address)

            selectedAddressText.text       = state.selectedAddress
            selectedAddressText.isSelected = true
            selectedDistanceText.setTextOrGone(state.distanceText)

            // Re-evaluated on every state because the my-location layer depends on
            // isCurrentLocation.
            updateMyLocationLayer()
        }

        getLatLngLiveData().observe(viewLifecycleOwner) { latLng ->
            latLng?.let { showLocation(latLng = it) }
        }

        getIntentLiveData().observe(viewLifecycleOwner) { intent -> startIntentIfAvailable(intent) }
        // The exit event starts the settings check with the resolution dialog allowed.
        getExitEvent().observe(viewLifecycleOwner, EventObserver { checkLocationSettings() })
        getNoConversationEvent().observe(viewLifecycleOwner) { showNoConversation() }

        // Effects are collected only while the view is resumed; collection suspends in other
        // states.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            effects.collect { handleViewEvent(event = it) }
        }
    }

    private fun handleViewEvent(event: ViewEvent) {
        // Only CloseScreen has a reaction; every other event is ignored.
        when (event) {
            is ViewEvent.CloseScreen -> navigateBack()
            else -> Unit
        }
    }

    override fun setupViews() {
        setupMapFragment()

        // publishTarget shares the map target in share mode; shareLocation(true) opens a map app
        // and shareLocation(false) shares the selection.
        btnShareLocation   .setClickListener { viewModel.publishTarget() }
        shareSelectedIcon  .setClickListener { viewModel.shareLocation(false) }
        openMapAppIcon     .setClickListener { viewModel.shareLocation(true) }
        selectedLocationIcon.setClickListener { viewModel.confirmSelection() }
        fabCenter          .setClickListener { viewModel.focusLocation() }

        vSearch.apply {
            setSearchCloseListener { navigateBack() }
            setSearchTextChangeListener(
                object : SearchView.OnQueryTextListener {
                    override fun onQueryChanged(query: CharSequence) {
                        viewModel.onTextChanged(query)
                    }
                }
            )
        }
    }

    private fun requestLocationPermission() {
        lifecycleScope.launch {
            // Uses the fragment's lifecycleScope, so a pending request outlives a recreated view.
            val result = permissionsBuilder(Manifest.permission.ACCESS_FINE_LOCATION).build().sendSuspend()
            // A grant calls exitScreen, whose exit event leads to checkLocationSettings; a denial
            // resets the location instead.
            if (result.allGranted()) viewModel.exitScreen() else viewModel.resetLocation()
        }
    }

    override fun navigateBack() {
        ScreenRouter.back(fragment = this)
        ChatsFragmentHelper.back(fragment = this)
    }

    override fun showError(errorContent: String) {
        viewModel.showError(errorContent)
    }

    private fun setupMapFragment() {
        // The map is a child fragment from the layout; if it is missing, the view model is told
        // and no map callbacks are ever set.
        val fragment = childFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        if (fragment != null) {
            fragment.getMapAsync { googleMap ->
                this.googleMap = googleMap
                // Each time the camera stops, its centre is sent for address lookup; this is what
                // fills the address in share mode.
                googleMap.setOnCameraIdleListener {
                    viewModel.searchAddressFor(
                        target = googleMap.cameraPosition.target
                    )
                }
            }
        } else {
            Logger.debug("-> failed to find map fragment")
            viewModel.onMapNotFound()
        }
    }

    @SuppressLint("MissingPermission")
    private fun updateMyLocationLayer() {
        // Both fine and coarse permissions must be granted before the my-location layer is
        // touched.
        val isLocationAccessGranted =
            ContextCompat.checkSelfPermission(
                /* context      = */ requireContext(),
                /* permission   = */ Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            &&
            ContextCompat.checkSelfPermission(
                /* context      = */ requireContext(),
                /* permission   = */ Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

        if (isLocationAccessGranted) {
            googleMap?.let { map ->
                map.isMyLocationEnabled = !viewModel.isCurrentLocation()
                // The built-in button stays hidden; recentring goes through fabCenter and
                // focusLocation.
                map.uiSettings.isMyLocationButtonEnabled = false
            }
        }
    }

    /**
     * Example: with the camera at max zoom 21, the result is 13 whatever the flag; with
     * shouldReset false it is 13; with shouldReset true at zoom 16 (max 21) the current 16 is
     * kept.
     */
    private fun getZoomLevel(map: GoogleMap, shouldReset: Boolean): Float {
        val currentZoom = map.cameraPosition.zoom
        return when {
            currentZoom == map.maxZoomLevel -> DEFAULT_ZOOM
            !shouldReset -> DEFAULT_ZOOM
            else -> currentZoom
        }
    }

    private fun addPositionMarker(map: GoogleMap, location: LatLng) {
        // The old marker is removed first, so if the icon cannot be built the map is left with no
        // marker.
        selectedMarker?.remove()

        val markerIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_location_marker)
        val markerIconBitmap = markerIcon?.toBitmapDescriptor() ?: return

        selectedMarker = map.addMarker(MarkerOptions().position(location))?.apply {
            setIcon(markerIconBitmap)
        }
    }

    /**
     * Rasterises the drawable at its intrinsic size, for example 48×64 gives a 48×64 ARGB_8888
     * bitmap.
     */
    private fun Drawable.toBitmapDescriptor(): BitmapDescriptor? {
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes of zero or
        // less, so null is returned instead.
        if (this.intrinsicWidth <= 0 || this.intrinsicHeight <= 0) return null
        val bitmap = Bitmap.createBitmap(
            this.intrinsicWidth,
            this.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas()
        canvas.setBitmap(bitmap)
        // Bounds must be set before draw, or the drawable paints into its previous or empty
        // bounds.
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    @SuppressLint("MissingPermission")
    private fun checkLocationSettings(showResolutionDialog: Boolean = true) {
        // Asks whether device settings satisfy a high-accuracy request; no location is requested
        // here.
        val locationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)

        LocationServices.getSettingsClient(/* context    = */ requireContext())
            .checkLocationSettings(builder.build())
            .addOnFailureListener { exception ->
                Logger.debug("Share location -> addOnFailureListener: %s", exception.message)
                // A resolvable failure shows the system dialog under REQUEST_CODE_CHECK_SETTINGS,
                // unless showResolutionDialog is false.
                if (exception is ResolvableApiException && showResolutionDialog){
                    try {
                        exception.startResolutionForResult(
                            /* activity        = */ requireActivity(),
                            /* requestCode     = */ REQUEST_CODE_CHECK_SETTINGS)
                    } catch (sendException: IntentSender.SendIntentException) {
                        Logger.debug("Error getting location settings resolution: %s", sendException.message)
                    }
                } else if (exception is ApiException && exception.statusCode != CommonStatusCodes.API_NOT_CONNECTED) {
                    getString(R.string.set_location_manually).showToast(
                        context = requireContext()
                    )
                }
            }
            .addOnCompleteListener {
                Logger.debug("Share location -> addOnCompleteListener: %s", it)
                if (it.isSuccessful) {
                    locationUpdatesStarted = true
                    viewModel.requestLocation()
                }
            }
    }

    private fun showLocation(latLng: LatLng) {
        val map = googleMap ?: return
        // clear removes every marker and overlay, including selectedMarker, before the new
        // position is drawn.
        map.clear()

        addPositionMarker(map, location = latLng)

        // The progress view is hidden again only by a later UI state's progressVisible value.
        setProgressVisible(true)
        map.snapshot { bitmap ->
            bitmap ?: return@snapshot
            viewModel.saveSnapshot(bitmap = bitmap)
        }
    }

    private fun showNoConversation() {
        showNoConversationDialog { navigateBack() }
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun startIntentIfAvailable(intent: Intent) {
        // Starts the intent only when some activity can handle it; otherwise it is only logged.
        if (intent.resolveActivity(requireContext().packageManager) != null) startActivity(intent) else {
            Logger.error("No Intent available to handle action")
        }
    }

    companion object {

        /**
         * Passed to startResolutionForResult to identify the settings dialog result.
         */
        private const val REQUEST_CODE_CHECK_SETTINGS = 10129

        /**
         * Zoom returned by getZoomLevel when the camera is at max zoom or no reset is asked for.
         */
        private const val DEFAULT_ZOOM = 13.0f
    }
}
