package navigation

/** A screen that lays itself out by the system's navigation mode ([NavigationHelper]). */
interface NavigationModeProvider {
    fun getNavigationMode(): Int
}
