package uifeatures

import android.app.Application
import android.content.Context
import engine.EngineApi
import language.LanguageManager
import me.lordedex.core.utils.lifecycle.AppLifecycleObserver
import javax.inject.Inject

class SetupUiRelatedFeaturesInteractor @Inject constructor(private val engineApi: EngineApi) {

    fun setup(context: Context) {
        LanguageManager.init(context)
    }

    fun attach(application: Application) {
        AppLifecycleObserver(engineApi).register()
    }
}
