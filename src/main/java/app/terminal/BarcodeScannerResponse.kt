/*
 * Holds a scan's result code, format and content; none have defaults.
 */
package app.terminal

data class BarcodeScannerResponse(
    val resultCode: String,
    val format: String,
    val content: String
)
