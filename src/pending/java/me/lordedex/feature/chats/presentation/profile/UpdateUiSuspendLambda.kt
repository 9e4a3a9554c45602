/*
 * Builds the next profile UI state from a stored profile entity and posts it to the view model's
 * UI live data. It starts from a copy of the current state, so fields not set here keep their
 * values, and edits held on the view model take priority over stored values.
 */
package me.lordedex.feature.chats.presentation.profile

import me.lordedex.core.utils.data.models.adapter.profile.ProfilePhoneNumberItem
import me.lordedex.core.utils.data.models.db.profile.NumberEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileNamePriority
import me.lordedex.core.utils.data.models.ui.LordedexImage
import me.lordedex.core.utils.image.AvatarUrlBuilder

/**
 * Every call clears nicknameError to an empty string and sets isDetectedAccountExist to false,
 * whatever the current state held.
 */
internal suspend fun updateUiSuspendLambda(
    viewModel: ProfileViewModel,
    profileEntity: ProfileEntity,
    selfUserNickname: String?,
    phoneNumbers: List<NumberEntity>?,
    statusText: String
)  {

                // Text fields prefer in-progress edits. If getFirstName returns null, the entity's
                // firstName is used, and the nickname falls back to selfUserNickname.
                getUiLiveData(viewModel).o(

                    uiStateOf(viewModel).copy(
                        fullName = profileEntity.fullName(ProfileNamePriority.LORDEDEX),
                        firstName = getFirstName(viewModel) ?: profileEntity.firstName,
                        lastName = getLastName(viewModel) ?: profileEntity.lastName,
                        lordedexNickname = getNickname(viewModel) ?: selfUserNickname,
                        avatarUrl = AvatarUrlBuilder.build(
                                    LordedexImage(
                                        localPath = profileEntity.avatarPath,
                                        fileId = profileEntity.avatarFileId,
                                        cookieString = getChatRepository(viewModel).getCookieString()
                                    )
                                ),
                        avatarColor = getColorUtils(viewModel).colorFor(profileEntity.avatarPath)
                            .value as Int?,
                        nicknameError = "",
                        phoneNumbers = phoneNumbers
                            ?.map {
                                // Each stored number becomes a confirmed item, and a null list
                                // yields an empty one. So two entities give two items, and null
                                // gives none.
                                ProfilePhoneNumberItem(
                                    phoneNumber = it.numberE164,
                                    isConfirm = true
                                )
                            }
                            .orEmpty(),
                        userStatus = statusText,
                        isDetectedAccountExist = false,
                        isEditMode = isEditMode(viewModel),
                        buttonTitleText = getButtonResource(viewModel),
                        titleResourceStatus = getTitleResource(viewModel)
                    )
                )
            }
