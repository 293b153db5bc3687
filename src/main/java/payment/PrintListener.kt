package payment

import printer.PrintResult

/**
 * Called from onControllerResponse, on whatever thread delivers that reply.
 */
interface PrintListener {
    fun onPrintResult(result: PrintResult?)
}
