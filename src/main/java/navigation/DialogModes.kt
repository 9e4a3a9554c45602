package navigation

/**
 * The screens a call's dialog screen hands the app on to, by the navigation broadcast's direction.
 */
enum class DialogModes(val direction: String) {
    Main(Direction.Main.tag),
    Billing("BILLING")
}
