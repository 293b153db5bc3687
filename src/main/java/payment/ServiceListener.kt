package payment

/**
 * Told once the payment terminal's service is bound, after connect.
 */
interface ServiceListener {
    fun onServiceReady()
}
