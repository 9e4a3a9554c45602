package me.lordedex.feature.chats.presentation.call.call_fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import logging.Logger
import presentation.BaseFragment

/**
 * The frame of the call screens: the back key minimizes the call (finishAndPip) instead of
 * closing it, and other screens open over it as activities.
 */
abstract class BaseCallFragment : BaseFragment() {

    abstract fun finishAndPip()

    abstract fun findAnchorView(view: View): View?

    override fun onBackPressed() = finishAndPip()

    fun openActivity(activityClass: Class<out Activity>, from: String, extras: Bundle = Bundle()) {
        Logger.debug("-> open %s from %s", activityClass.simpleName, from)
        startActivity(Intent(requireContext(), activityClass).putExtras(extras))
    }
}
