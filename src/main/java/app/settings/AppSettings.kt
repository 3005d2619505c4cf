package app.settings

/** App-wide settings kept for the running process; the splash clears [firstLaunch] once the user starts. */
object AppSettings {
    @JvmStatic
    var firstLaunch: Boolean = true
}
