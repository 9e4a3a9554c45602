/*
 * Runs the recent-calls tab. It pages recent calls from the call repository as RecentItem rows,
 * and turns taps into navigation actions, call starts, or a price lookup for Lordedex-out numbers.
 * Screen state lives in uiLiveData, which init seeds so the non-null read in uiState holds.
 * showMessage writes errors into that state and onErrorDismissed clears them. One-shot results go
 * out as Event-wrapped LiveData or as Action effects through sendAction. Call starts go through
 * callState, and its result is passed to callActions, which posts dialogs into the shared dialog
 * LiveData.
 */
package me.lordedex.feature.chats.presentation.recents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import dagger.hilt.android.lifecycle.HiltViewModel
import dialog.DialogTypes.Type as DialogMode
import dialogs.DialogData
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.call.RecentItem
import me.lordedex.core.utils.data.models.ui.LordedexOutPriceUI
import me.lordedex.core.utils.ui.base.BaseViewModel
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.feature.chats.presentation.users.SelectionOptions
import permissions.ContactPermissionsUseCase
import base.XmppBaseViewModel
import base.XmppStatusProvider
import resources.ResourceManager
import resources.StringResources as Strings
import utils.JidUtils
import calls.CallActions
import calls.CallActionsImpl
import repository.CallRepository
import repository.ChatRepository
import callstate.CallState
import callstab.TabUiData as UiState

@HiltViewModel
class TabCallsViewModel @Inject constructor(
	xmppStatusProvider: XmppStatusProvider,
	private val chatRepository: ChatRepository,
	private val resourceManager: ResourceManager,
	private val callRepository: CallRepository,
	private val callState: CallState,
	private val batteryOptimizationsUseCase: BatteryOptimizationsUseCase,
	private val contactPermissionsUseCase: ContactPermissionsUseCase
): XmppBaseViewModel<TabCallsViewModel.Action>(xmppStatusProvider) {

	companion object {}

	/**
	 * Effects sent through sendAction for the screen to act on, such as navigation, the contact
	 * picker, or permission and settings prompts.
	 */
	interface Action: BaseViewModel.Effect {
		class SelectContacts(val options: SelectionOptions): Action
		class OpenUserChat(val userId: String): Action
		class OpenGroupChat(val groupId: String): Action
		object RequestContactPermissions: Action
		object DisableBatteryOptimizations: Action
	}

	var uiLiveData: MutableLiveData<UiState> = MutableLiveData()
		private set
	/**
	 * Posted only by doLordedexOutDialog, with the number already stamped into the price.
	 */
	val lordedexOutPriceLiveData: MutableLiveData<Event<LordedexOutPriceUI>> = MutableLiveData()
	private val _dialogEvents: MutableLiveData<Event<DialogData>> = MutableLiveData()
	val dialogEvents: LiveData<Event<DialogData>> get() = _dialogEvents
	private val _fabVisibleEvents: MutableLiveData<Event<Boolean>> = MutableLiveData()
	val fabVisibleEvents: LiveData<Event<Boolean>> get() = _fabVisibleEvents
	/**
	 * Pages of 20. The factory is called each time a new paging source is needed. cachedIn keeps
	 * loaded pages in viewModelScope, so collecting again reuses them instead of reloading.
	 */
	val recentCalls: Flow<PagingData<RecentItem>> = Pager(
		config = PagingConfig(
			pageSize = 20,
		),
		pagingSourceFactory = {
			callRepository.getRecentCallsPagingSource()
		}
	)
		.flow
		.map { pagingData ->
			pagingData.map { call ->
				RecentItem.fromCall(call)
			}
		}
		.cachedIn(viewModelScope)
		.flowOn(Dispatchers.IO)
	/**
	 * Throws if read while the LiveData is empty. init sets it before any other member can be
	 * called.
	 */
	val uiState get() = uiLiveData.value!!
	/**
	 * Built on the first call start, and it shares _dialogEvents with this class.
	 */
	private val callActions: CallActions by lazy { CallActionsImpl(_dialogEvents, resourceManager) }

	init {
		uiLiveData.value = UiState()
	}

	private fun showMessage(message: String = resourceManager.getString(Strings.defaultErrorMessage)) {
		// postValue applies later on the main thread, so two quick calls both copy the same old
		// state and the last post wins. The Lordedex-number flag is cleared on every error.
		uiLiveData.postValue(uiState.copy(
			isLordedexNumber = false,
			error = message
		))
	}

	/**
	 * Fetches the out-call price. A request error goes through handleMessage, and missing data
	 * shows the default error. Otherwise the price is posted for the dialog.
	 */
	private fun doLordedexOutDialog(number: String) {
		viewModelScope.launch {
			val webRequest = callRepository.getLordedexOutPrice(
				userId = number
			)
			if (webRequest.isError) {
				handleMessage(
					message = webRequest.error?.message ?: ""
				)
				return@launch
			}
			val lordedexOutPrice = webRequest.data
			if (lordedexOutPrice == null) {
				showMessage()
				return@launch
			}
			// The number is kept in the result so the price dialog can pass it back to
			// onAcceptLordedexOutCall.
			lordedexOutPrice.number = number
			lordedexOutPriceLiveData.postValue(Event(lordedexOutPrice))
		}
	}

	/**
	 * Maps a server message to user text. A blank message or an unknown one shows the default
	 * error, and the raw text is only logged. A known error shows one fixed known-error string.
	 */
	private fun handleMessage(
		message: String?
	) {
		Logger.w("-> args: message: $message")
		if (message.isNullOrBlank()) {
			showMessage()
			return
		}
		if (resourceManager.isKnownError(message)) {
			showMessage(message = resourceManager.getString(Strings.knownErrorMessage))
		} else {
			Logger.w("-> implement message: $message here if needed")
			showMessage()
		}
	}

	/**
	 * A blank number shows the default error and starts nothing. Otherwise the number is converted
	 * to a JID and an audio call is started, flagged as coming from a Lordedex-out contact.
	 */
	fun onAcceptLordedexOutCall(number: String) {
		if (number.isBlank()) {
			showMessage()
			return
		}
		viewModelScope.launch {
			val userJid = JidUtils.toJid(number)
			val action = callState.startCall(
				userJid = userJid,
				startVideoCall = false,
				fromLordedexOutContact = true
			)
			callActions.handle(action)
		}
	}

	/**
	 * The deleted-user check comes first. Non-conference calls to Lordedex-out contacts or
	 * non-Lordedex users show the price dialog instead of dialing.
	 */
	fun onAudioCallClicked(
		conversationId: String,
		isConferenceCall: Boolean,
		isDeletedRosterUser: Boolean,
		isLordedexUser: Boolean,
		fromLordedexOutContact: Boolean
	) {
		viewModelScope.launch {
			if (isDeletedRosterUser) {
				showMessage(message = resourceManager.getString(Strings.deletedUserMessage))
				return@launch
			} else if (!isConferenceCall) {
				if (fromLordedexOutContact) {
					doLordedexOutDialog(
						number = conversationId
					)
					return@launch
				}
				if (!isLordedexUser) {
					doLordedexOutDialog(
						number = conversationId
					)
					return@launch
				}
			}
			// Reached for conferences only. The local participant id is looked up before the call
			// actions are asked to start.
			if (isConferenceCall) {
				val localParticipantId = callRepository.getLocalParticipantId(
					conferenceId = conversationId
				)
				// the conference call is created only once the call actions allow it
				callActions.startConference(localParticipantId) {
					val action = callState.startGroupCall(
						conferenceId = conversationId
					)
					callActions.handle(action)
				}
				return@launch
			}
			// Reaching here means a one-to-one call to a Lordedex user. conversationId is used as
			// the JID as it stands, with no JidUtils conversion.
			Logger.d("-> creating a call $conversationId")
			val action = callState.startCall(
				userJid = conversationId,
				startVideoCall = false,
				fromLordedexOutContact = false
			)
			callActions.handle(action)
		}
	}

	/**
	 * Only a positive answer to CREATE_NEW_CONFERENCE_CALL does anything: it opens the contact
	 * picker with conference limits. Every other result is only logged.
	 */
	fun onDialogResult(
		dialogResult: DialogResult
	) {
		Logger.d("-> args: dialogResult: $dialogResult")
		when (dialogResult.type) {
			DialogMode.CREATE_NEW_CONFERENCE_CALL -> {
				if (dialogResult.isPositive) {
					sendAction(Action.SelectContacts(
						options = SelectionOptions.ConferenceLimitOptions()
					))
				}
			}
			else -> {
				Logger.w("-> implement here: ${dialogResult.type} - now do nothing")
			}
		}
	}

	fun onBatteryOptimizationsAccepted() {
		batteryOptimizationsUseCase.onRequestAccepted()
	}

	/**
	 * setValue must run on the main thread. errorContent is only logged.
	 */
	fun onErrorDismissed(
		errorContent: String
	) {
		Logger.d("-> args: errorContent: $errorContent")
		uiLiveData.value = uiState.copy(
			error = null
		)
	}

	/**
	 * Checks run in this order: deleted user, then conference, then Lordedex user, then the price
	 * dialog. For example, an item that is not deleted, not a conference and not a Lordedex user
	 * ends in doLordedexOutDialog.
	 */
	fun onRecentItemClicked(
		conversationId: String,
		isConferenceCall: Boolean,
		isDeletedRosterUser: Boolean,
		isLordedexUser: Boolean
	) {
		Logger.d("-> args: conversationId: $conversationId, isConference: $isConferenceCall, isDeleted: $isDeletedRosterUser")
		if (isDeletedRosterUser) {
			showMessage(message = resourceManager.getString(Strings.deletedUserMessage))
			return
		}
		if (isConferenceCall) {
			sendAction(Action.OpenGroupChat(
				groupId = conversationId
			))
			return
		}
		if (isLordedexUser) {
			sendAction(Action.OpenUserChat(
				userId = conversationId
			))
			return
		}
		doLordedexOutDialog(
			number = conversationId
		)
	}

	/**
	 * Both calls run in one coroutine, so the sync starts only after the import returns.
	 */
	fun onPermissionReadContactsGranted() {
		viewModelScope.launch {
			chatRepository.importContacts()
			chatRepository.syncContacts()
		}
	}

	fun onContactPermissionsRequested() {
		contactPermissionsUseCase.requestPermission("calls")
	}

	/**
	 * The FAB is shown only for position 0. Any other position sends nothing.
	 */
	fun onTabScrolled(
		tabPosition: Int
	) {
		if (tabPosition == 0) {
			_fabVisibleEvents.setValue(Event(true))
		}
	}

	/**
	 * The FAB is hidden for any position except 0. setValue requires the main thread.
	 */
	fun onTabScrolledBack(
		tabPosition: Int
	) {
		if (tabPosition != 0) {
			_fabVisibleEvents.setValue(Event(false))
		}
	}

	/**
	 * Unlike the audio path, this skips the deleted-user and Lordedex-out checks and always starts
	 * a direct video call.
	 */
	fun onVideoCallClicked(
		conversationId: String
	) {
		viewModelScope.launch {
			val action = callState.startCall(
				userJid = conversationId,
				startVideoCall = true,
				fromLordedexOutContact = false
			)
			callActions.handle(action)
		}
	}

	/**
	 * The contact permission is checked first. The battery prompt is considered only once that
	 * permission is granted, so each call sends at most one action.
	 */
	fun onCallsTabOpened() {
		if (!contactPermissionsUseCase.isPermissionGranted("calls")) {
			Logger.i("show contact permissions dialog")
			sendAction(Action.RequestContactPermissions)
			return
		}
		if (batteryOptimizationsUseCase.shouldRequest()) {
			Logger.i("show disable battery optimizations dialog")
			sendAction(Action.DisableBatteryOptimizations)
		}
	}

}
