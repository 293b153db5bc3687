/*
 * Wraps a single required integer printer status with no default.
 */
package app.terminal

data class PrinterStatusResponse(
    val printerStatus: Int,
)
