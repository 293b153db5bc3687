package app.support

/**
 * Single process-wide holder; each setter overwrites the previous value.
 */
object Settings {
    private var label: String = ""
    private var endpoint: String = ""

    fun setEndpoint(endpoint: String) {
        this.endpoint = endpoint
    }

    fun setLabel(label: String) {
        this.label = label
    }
}
