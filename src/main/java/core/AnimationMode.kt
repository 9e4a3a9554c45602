package core

/**
 * How animateView changes a view: SHOW fades it in, HIDE fades it out.
 */
enum class AnimationMode {
    SHOW, HIDE
}
