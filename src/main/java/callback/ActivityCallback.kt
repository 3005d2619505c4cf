package callback

/** What a gallery host activity offers its pages: the private album's PIN and the theme. */
interface ActivityCallback {
    fun setPrivatePassword(password: String?)

    fun getPrivatePassword(): String?

    fun isNightMode(): Boolean

    /** The theme mode of the night-mode checker: 1 night, 0 day. */
    fun getAppTheme(): Int = if (isNightMode()) 1 else 0
}
