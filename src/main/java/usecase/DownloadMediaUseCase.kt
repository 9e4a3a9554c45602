package usecase

import android.app.DownloadManager
import android.content.Context
import android.os.Environment
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import me.lordedex.core.utils.data.models.adapter.DownloadInfo

/**
 * Saves a post's media to the device's downloads through the system's download manager.
 */
class DownloadMediaUseCase @Inject constructor(@ApplicationContext private val context: Context) {

    operator fun invoke(info: DownloadInfo) {
        val request = DownloadManager.Request(info.fileUri)
            .setTitle(info.targetFilename)
            .setDescription(info.description)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, info.targetFilename)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
