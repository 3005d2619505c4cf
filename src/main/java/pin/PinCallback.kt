package pin

/**
 * Told by the PIN screen when the PIN was entered right (or a new one was set).
 */
interface PinCallback {
    fun onPinVerified()

    /** Whether going back from the PIN screen closes the whole activity. */
    fun isFinishOnBack(): Boolean = false
}
