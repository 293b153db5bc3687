/*
 * Holds POS serial number, model and OS name, each defaulting empty.
 */
package app.terminal

data class PosInformationResponse(
    val posSerialNumber: String = "",
    val posModelName: String = "",
    val posOSName: String = "",
)
