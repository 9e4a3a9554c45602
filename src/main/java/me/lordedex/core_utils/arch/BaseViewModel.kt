/*
 * An open, empty ViewModel subclass that view models can extend as a shared base.
 */
package me.lordedex.core_utils.arch

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
