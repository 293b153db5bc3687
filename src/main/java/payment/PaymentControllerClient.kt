package payment

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import controller.ControllerASyncResponse
import controller.ControllerSyncResponse
import la.b_2
import printer.PrintResult
import scanner.BarcodeListener
import service.ServiceClient
import app.service.ServiceConnector
import app.support.Settings
import app.terminal.AppInformationResponse
import app.terminal.BarcodeScannerResponse
import app.terminal.PosInformationResponse
import app.terminal.PrinterStatusResponse

/**
 * Single process-wide instance from getInstance. connect must run first: until then client is
 * null, so requests get an empty reply and printBitmap sends nothing.
 */
class PaymentControllerClient: ServiceConnector.ServiceCallback {

    private var client: ServiceClient? = null
    private var barcodeListener: BarcodeListener? = null
    private var printListener: PrintListener? = null
    private var serviceListener: ServiceListener? = null
    private var readyListener: ReadyListener? = null
    /**
     * Set when the service connects. Barcode replies carrying any other clientId are dropped in
     * onControllerResponse.
     */
    private var clientId: Long = 0
    /**
     * Reading context before connect throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    companion object {
        private val TAG = PaymentControllerClient::class.java.simpleName
        @Volatile
        private var instance: PaymentControllerClient? = null

        fun getInstance(): PaymentControllerClient {
            // Double-checked locking. The volatile read skips the lock once an instance exists,
            // and the second check inside synchronized stops two threads from each creating one.
            return instance ?: synchronized(this) {
                Companion.instance ?: run {
                    val instance = PaymentControllerClient()
                    Companion.instance = instance
                    instance
                }
            }
        }
    }

    /**
     * Never returns null. With no client, or a null reply, it returns a response wrapping an empty
     * string, which callers parse like any other reply.
     */
    private fun sendRequest(requestString: String): ControllerSyncResponse {
        client?.let {
            val controllerSyncResponse: ControllerSyncResponse? = it.sendRequest(requestString)
            if (controllerSyncResponse != null) {
                return controllerSyncResponse
            }
        }
        return ControllerSyncResponse("")
    }

    override fun onServiceConnected2(clientId: Long) {
        Log.i(TAG, "onServiceConnected")
        // Stored before listeners fire, so replies handled from then on are matched against this
        // connection.
        this.clientId = clientId
        this.readyListener?.onReady()
        serviceListener?.onServiceReady()
    }

    override fun onServiceDisconnected2() {
        Log.i(TAG, "onServiceDisconnected")
    }

    /**
     * Context, listener and client are all set before this registers as listener, so connection
     * callbacks find them in place. A second call replaces the previous client.
     */
    fun connect(context: Context, paymentServiceListener: ServiceListener) {
        this.context = context
        serviceListener = paymentServiceListener
        val serviceClient = ServiceClient(context)
        client = serviceClient
        serviceClient.addListener(this)
    }

    /**
     * Sends an empty posInformationRequest nested under controllerRequest. If parsing throws or
     * the branch below is skipped, an empty PosInformationResponse() is returned.
     */
    fun getPosInformation(): PosInformationResponse {
        val controllerRequest: b_2 = b_2()
        val posInfoRequest: b_2 = b_2()
        controllerRequest.x("posInformationRequest", posInfoRequest)
        val mainObj: b_2 = b_2()
        mainObj.x("controllerRequest", controllerRequest)
        val controllerResponse: ControllerSyncResponse = sendRequest(mainObj.toString())
        try {
            val mainObjResponse: b_2 =
                b_2(controllerResponse.getResponse()).f("controllerResponse")
            if (!mainObjResponse.j("posInformationResponse")) {
                val posInfoObj: b_2 = mainObjResponse.f(
                    "posInformationResponse"
                )
                val posSerialNumber = posInfoObj.h("posSerialNumber")
                val posModelName = posInfoObj.h("posModelName")
                val posOSName = posInfoObj.h("posOSName")
                // Side effect: serial number and model name are also written to Settings.label and
                // Settings.endpoint.
                Settings.label = posSerialNumber
                Settings.endpoint = posModelName
                return PosInformationResponse(posSerialNumber, posModelName, posOSName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return PosInformationResponse()
    }

    /**
     * Same request shape as getPosInformation. Merchant fields are read from the merchantData
     * object nested inside appInformationResponse.
     */
    fun getAppInformation(): AppInformationResponse {
        val controllerRequest: b_2 = b_2()
        val appInfoRequest: b_2 = b_2()
        controllerRequest.x("appInformationRequest", appInfoRequest)
        val mainObj: b_2 = b_2()
        mainObj.x("controllerRequest", controllerRequest)
        val controllerResponse: ControllerSyncResponse = sendRequest(mainObj.toString())
        // Logs the whole raw reply, merchant data included.
        Log.d(
            TAG,
            "controllerResponse.response=[" + controllerResponse.getResponse() + "]"
        )
        try {
            val mainObjResponse: b_2 =
                b_2(controllerResponse.getResponse()).f("controllerResponse")
            if (!mainObjResponse.j("appInformationResponse")) {
                val appInfoObj = mainObjResponse.f("appInformationResponse")
                val etid = appInfoObj.h("etid")
                val eid = appInfoObj.h("eid")
                val tid = appInfoObj.h("tid")
                val merchantDataObj = appInfoObj.f("merchantData")
                val name = merchantDataObj.h("name")
                val address = merchantDataObj.h("address")
                val city = merchantDataObj.h("city")
                val postCode = merchantDataObj.h("postCode")
                val country = merchantDataObj.h("country")
                val merchantPhone = merchantDataObj.h("phone")
                val versionName = appInfoObj.h("versionName")
                val versionCode = appInfoObj.h("versionCode")
                return AppInformationResponse(
                    etid, eid, tid,
                    AppInformationResponse.MerchantData(
                        name, address, city,
                        postCode, country, merchantPhone
                    ),
                    versionName, versionCode
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return AppInformationResponse()
    }

    /**
     * Print a bitmap on the POS printer
     * @param bitmap Bitmap
     * @param burnValue Int
     * @param actionCode String
     * @param cutPaperIfSupport Boolean
     */
    fun printBitmap(
        bitmap: Bitmap,
        burnValue: Int,
        actionCode: String,
        cutPaperIfSupport: Boolean,
        paymentPrintListener: PrintListener
    ) {
        // Only one print listener is kept. A later call replaces it, so a result for an earlier
        // job reaches the newest listener.
        printListener = paymentPrintListener
        val printPropertieObj = b_2()
        printPropertieObj.v("burnValue", burnValue)
        printPropertieObj.x("actionCode", actionCode)
        printPropertieObj.y("cutPaperIfSupport", cutPaperIfSupport)

        val mainObj = b_2()
        mainObj.x("printPropertiesRequest", printPropertieObj)
        // With no client nothing is sent and the listener is never called.
        client?.printBitmap(bitmap, mainObj.toString())
    }

    /**
     * Get the status of the POS printer
     * @return PrinterStatusResponse The status of the printer
     */
    fun getPrinterStatus(): PrinterStatusResponse {
        // When no status can be read, the result is PrinterStatusResponse(-1000) rather than an
        // empty default.
        val controllerRequest: b_2 = b_2()
        val printerStatusRequest: b_2 = b_2()
        controllerRequest.x("printerStatusRequest", printerStatusRequest)
        val mainObj: b_2 = b_2()
        mainObj.x("controllerRequest", controllerRequest)
        val controllerResponse: ControllerSyncResponse = sendRequest(
            mainObj.toString()
        )
        try {
            val mainObjResponse: b_2 =
                b_2(controllerResponse.getResponse()).f("controllerResponse")
            if (!mainObjResponse.j("printerStatusResponse")) {
                val printerStatusObj: b_2 = mainObjResponse
                    .f("printerStatusResponse")
                val printerStatus: Int = printerStatusObj.d("printerStatus")
                return PrinterStatusResponse(printerStatus)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return PrinterStatusResponse(-1000)
    }

    /**
     * Barcode is tested before print, so a reply holding both only reaches the barcode listener.
     */
    override fun onControllerResponse(response: ControllerASyncResponse) {
        super.onControllerResponse(response)
        try {
            val mainObj: b_2 =
                b_2(response.getResponse()).f("controllerASyncResponse")
            if (!mainObj.j("barcodeScannerResponse")) {
                val barcodeScannerObj: b_2 = mainObj.f("barcodeScannerResponse")
                val clientId: Long = barcodeScannerObj.g("clientId")
                val resultCode: String = barcodeScannerObj.h("resultCode")
                val format: String = barcodeScannerObj.h("format")
                val barcodeContent: String = barcodeScannerObj.h("content")
                // Only scans tagged with this connection's clientId are forwarded. Print results
                // below get no such filter.
                if (this.clientId == clientId) {
                    barcodeListener?.onBarcodeScanned(
                        BarcodeScannerResponse(
                            resultCode, format,
                            barcodeContent
                        )
                    )
                }
            } else if (!mainObj.j("printResponse")) {
                val printResponseObj: b_2 =
                    mainObj.f("printResponse")
                val resultCode: String = printResponseObj.h("resultCode")
                val resultMessage: String = printResponseObj.h("resultMessage")
                val actionCode: String = printResponseObj.h("actionCode")

                printListener?.onPrintResult(
                    PrintResult(
                        resultCode,
                        resultMessage, actionCode
                    )
                )
            }
        } catch (e: Exception) {
            // Parse failures are only printed, and no listener is notified.
            e.printStackTrace()
        }
    }
}
