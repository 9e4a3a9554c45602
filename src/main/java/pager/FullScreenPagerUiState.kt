package pager

/**
 * The full screen viewer's video at a page: stopped, playing, paused or its page just changed to.
 * Equal states are equal values, so a repeated state reaches the screen once.
 */
sealed class FullScreenPagerUiState {
    data class Stopped(val position: Int) : FullScreenPagerUiState()
    data class Playing(val position: Int) : FullScreenPagerUiState()
    data class Paused(val position: Int) : FullScreenPagerUiState()
    data class PageChanged(val position: Int) : FullScreenPagerUiState()
}
