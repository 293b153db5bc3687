package payment

/**
 * Told when the connection to the payment terminal's service is ready, before the ServiceListener.
 */
interface ReadyListener {
    fun onReady()
}
