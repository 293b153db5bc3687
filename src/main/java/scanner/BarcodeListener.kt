package scanner

import app.terminal.BarcodeScannerResponse

/**
 * Receives the barcodes scanned by the payment terminal for this connection.
 */
interface BarcodeListener {
    fun onBarcodeScanned(response: BarcodeScannerResponse)
}
