/*
 * Holds app identifiers, version fields and nested merchant details; every field defaults to an
 * empty string.
 */
package app.terminal

data class AppInformationResponse(
    val etid: String = "",
    val eid: String = "",
    val tid: String = "",
    val merchantData: MerchantData = MerchantData(),
    val versionName: String = "",
    val versionCode: String = "",
) {
    /**
     * Groups the merchant's contact fields under the parent response.
     */
    data class MerchantData(
        val name: String = "",
        val address: String = "",
        val city: String = "",
        val postCode: String = "",
        val country: String = "",
        val phone: String = "",
    )
}
