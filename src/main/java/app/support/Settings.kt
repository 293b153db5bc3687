/*
 * Keeps a serial number and model name as write-only, process-wide state in a singleton object.
 */
package app.support

object Settings {
    private var serialNumber: String = ""
    private var modelName: String = ""

    fun setModelName(modelName: String) {
        this.modelName = modelName
    }

    fun setSerialNumber(serialNumber: String) {
        this.serialNumber = serialNumber
    }
}
