/*
 * Function object that takes a Bitmap and hands it unchanged to the view model's
 * doSaveCroppedBitmap.
 */
package me.lordedex.feature.chats.presentation.users

import android.graphics.Bitmap

class SaveBitmapAction(
    private val model: MultipleSelectUsersViewModel
) : (Bitmap) -> Unit {

    override fun invoke(bitmap: Bitmap) {
        model.doSaveCroppedBitmap(bitmap)
    }
}
