package navigation

enum class Destinations(private val direction: String) {
    Main(Direction.Main.tag),
    Logout("LOGOUT");

    fun get(): String = direction
}
