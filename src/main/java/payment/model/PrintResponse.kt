package payment.model

/**
 * Result of a print job on the payment terminal's printer; resultCode "0" means printed.
 */
data class PrintResponse(
    val resultCode: String,
    val message: String,
    val actionCode: String,
)
