package engine

interface EngineApi {

    fun start()

    fun onAppBackground()

    fun onAppForeground()
}
