/*
 * Callback for asynchronous print results; printBitmap registers it and onControllerResponse
 * invokes it.
 */
package payment

import payment.model.PrintResponse

interface PrintListener {
    fun onPrintResult(result: PrintResponse?)
}
