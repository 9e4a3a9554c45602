package com.zalrebex.lordedex.presentation

import com.google.android.play.core.appupdate.AppUpdateInfo

data class UpdateAppData(val appUpdateInfo: AppUpdateInfo, val updateType: Int)
