/*
 * Receives the permission-name-to-granted map from CallActivity's multiple-permission request; it
 * keeps no state, so one companion instance serves every launcher, and no entry changes anything
 * here.
 */
package me.lordedex.feature_chats_impl.presentation.call

import androidx.activity.result.ActivityResultCallback

internal class PermissionResultCallback : ActivityResultCallback<Map<String, Boolean>> {

    companion object {
        val instance = PermissionResultCallback()
    }

    override fun onActivityResult(result: Map<String, Boolean>) {
        result.map { entry ->              //Iterate through the Map entries
            //corresponding to the requested permissions
            q.a.a.a("-> implement permission result: ${entry.key}/${entry.value} here if needed")
        }
    }
}
