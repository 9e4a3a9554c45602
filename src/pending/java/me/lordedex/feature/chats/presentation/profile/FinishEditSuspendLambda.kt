/*
 * Finishes profile editing. With no edit body it only refreshes the profile. Otherwise it uploads
 * any cached avatar first, then sends the edited fields.
 */
package me.lordedex.feature.chats.presentation.profile

internal suspend fun finishEditSuspendLambda(viewModel: ProfileViewModel)  {

            val body = getEditBody(viewModel)
            if (body == null) {
                doProfileOf(viewModel)
                return
            }

            val select = getCachedAvatarPath(viewModel)
            // An empty path counts as no avatar, so the updates go out without an upload.
            if (!select.isNullOrEmpty()) {
                val result = doUploadOf(viewModel, select)
                if (result) {
                    sendProfileUpdates(viewModel, body)
                } else {
                    showDefaultError(viewModel)
                }
            } else {
                sendProfileUpdates(viewModel, body)
            }
        }
