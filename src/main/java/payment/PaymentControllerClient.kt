/*
 * Singleton client for a payment service reached through a ServiceController: the POS information,
 * app information and printer status queries each build a nested JSON request, send it through
 * sendRequest and parse the reply into a response object, returning a default object if anything
 * fails. connect must run first; it stores the context and service listener, creates the
 * ServiceController and registers this object as its callback. The controller then calls
 * onControllerConnected, which records the client id and notifies the listeners, and
 * onControllerResponse, which routes asynchronous barcode and print results to barcodeListener and
 * to the listener given by the latest printBitmap call.
 */
package payment

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import app.model.ControllerASyncResponse
import app.model.ControllerSyncResponse
import org.json.JSONObject
import payment.model.PrintResponse
import scanner.BarcodeListener
import app.service.ServiceController
import app.service.ServiceConnector
import app.support.Settings
import app.terminal.AppInformationResponse
import app.terminal.BarcodeScannerResponse
import app.terminal.PosInformationResponse
import app.terminal.PrinterStatusResponse

class PaymentControllerClient: ServiceConnector.ServiceCallback {

    /**
     * Stays null until connect; while it is null, sendRequest returns an empty response and
     * printBitmap sends nothing.
     */
    private var client: ServiceController? = null
    /**
     * Set directly by callers; it receives a scan only when the response's clientId matches
     * clientId.
     */
    var barcodeListener: BarcodeListener? = null
    /**
     * Each printBitmap call replaces this, so only the most recent caller receives print results.
     */
    private var printListener: PrintListener? = null
    private var serviceListener: ServiceListener? = null
    private var readyListener: ReadyListener? = null
    /**
     * Stays 0 until onControllerConnected stores the id the controller assigns; incoming barcode
     * responses are filtered against it.
     */
    private var clientId: Long = 0
    /**
     * Set only by connect; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    companion object {
        private val TAG = PaymentControllerClient::class.java.simpleName
        @Volatile
        private var instance: PaymentControllerClient? = null

        /**
         * Double-checked locking: the volatile field gives a lock-free fast path, and the second
         * check under the lock ensures that two threads racing here create just one instance.
         */
        fun getInstance(): PaymentControllerClient {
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
     * Returns the controller's reply, or a response wrapping an empty string when not connected or
     * when the controller returns null; callers fail to parse that string as JSON and fall back to
     * their default results.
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

    /**
     * clientId is stored before any listener is notified, so work started from onReady or
     * onServiceReady already filters barcode responses with the new id.
     */
    override fun onControllerConnected(clientId: Long) {
        Log.i(TAG, "onServiceConnected")
        this.clientId = clientId
        this.readyListener?.onReady()
        serviceListener?.onServiceReady()
    }

    /**
     * Only logs; client, clientId and the listeners are kept unchanged.
     */
    override fun onControllerDisconnected() {
        Log.i(TAG, "onServiceDisconnected")
    }

    /**
     * Every call creates and registers a new ServiceController in place of the previous one;
     * readiness is reported later through onControllerConnected, not on return.
     */
    fun connect(context: Context, paymentServiceListener: ServiceListener) {
        this.context = context
        serviceListener = paymentServiceListener
        val serviceClient = ServiceController(context)
        client = serviceClient
        serviceClient.addListener(this)
    }

    /**
     * Sends {"controllerRequest":{"posInformationRequest":{}}} and expects
     * controllerResponse.posInformationResponse to carry three strings; a missing key makes
     * getString throw, which is caught and yields the default PosInformationResponse.
     */
    fun getPosInformation(): PosInformationResponse {
        val controllerRequest: JSONObject = JSONObject()
        val posInfoRequest: JSONObject = JSONObject()
        controllerRequest.put("posInformationRequest", posInfoRequest)
        val mainObj: JSONObject = JSONObject()
        mainObj.put("controllerRequest", controllerRequest)
        val controllerResponse: ControllerSyncResponse = sendRequest(mainObj.toString())
        try {
            val mainObjResponse: JSONObject =
                JSONObject(controllerResponse.getResponse()).getJSONObject("controllerResponse")
            // isNull is true for an absent key and for a JSON null, and both cases fall through to
            // the default result.
            if (!mainObjResponse.isNull("posInformationResponse")) {
                val posInfoObj: JSONObject = mainObjResponse.getJSONObject(
                    "posInformationResponse"
                )
                // All three fields are read before Settings is written, so a reply missing any of
                // them leaves Settings unchanged.
                val posSerialNumber = posInfoObj.getString("posSerialNumber")
                val posModelName = posInfoObj.getString("posModelName")
                val posOSName = posInfoObj.getString("posOSName")
                // Side effect: serial number and model name are also written to Settings.serialNumber
                // and Settings.modelName.
                Settings.setSerialNumber(posSerialNumber)
                Settings.setModelName(posModelName)
                return PosInformationResponse(posSerialNumber, posModelName, posOSName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return PosInformationResponse()
    }

    /**
     * Uses the same envelope with appInformationRequest; every field, including all six inside
     * merchantData, is required, and any missing one throws, which is caught and yields an empty
     * AppInformationResponse.
     */
    fun getAppInformation(): AppInformationResponse {
        val controllerRequest: JSONObject = JSONObject()
        val appInfoRequest: JSONObject = JSONObject()
        controllerRequest.put("appInformationRequest", appInfoRequest)
        val mainObj: JSONObject = JSONObject()
        mainObj.put("controllerRequest", controllerRequest)
        val controllerResponse: ControllerSyncResponse = sendRequest(mainObj.toString())
        Log.d(
            TAG,
            "controllerResponse.response=[" + controllerResponse.getResponse() + "]"
        )
        try {
            val mainObjResponse: JSONObject =
                JSONObject(controllerResponse.getResponse()).getJSONObject("controllerResponse")
            if (!mainObjResponse.isNull("appInformationResponse")) {
                val appInfoObj = mainObjResponse.getJSONObject("appInformationResponse")
                val etid = appInfoObj.getString("etid")
                val eid = appInfoObj.getString("eid")
                val tid = appInfoObj.getString("tid")
                // merchantData is a nested object, and its six strings become the MerchantData
                // passed to the response.
                val merchantDataObj = appInfoObj.getJSONObject("merchantData")
                val name = merchantDataObj.getString("name")
                val address = merchantDataObj.getString("address")
                val city = merchantDataObj.getString("city")
                val postCode = merchantDataObj.getString("postCode")
                val country = merchantDataObj.getString("country")
                val merchantPhone = merchantDataObj.getString("phone")
                val versionName = appInfoObj.getString("versionName")
                val versionCode = appInfoObj.getString("versionCode")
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
        // Fire-and-forget: this stores the listener and returns, and the result arrives later as a
        // printResponse in onControllerResponse; if not connected, nothing is sent and the
        // listener is never called.
        printListener = paymentPrintListener
        val printPropertieObj = JSONObject()
        printPropertieObj.put("burnValue", burnValue)
        printPropertieObj.put("actionCode", actionCode)
        printPropertieObj.put("cutPaperIfSupport", cutPaperIfSupport)

        // Unlike the queries, this puts printPropertiesRequest at the top level with no
        // controllerRequest wrapper, and the bitmap travels separately; for example, burnValue 3,
        // actionCode "A1" and cutPaperIfSupport true serialise to
        // {"printPropertiesRequest":{"burnValue":3,"actionCode":"A1","cutPaperIfSupport":true}}.
        val mainObj = JSONObject()
        mainObj.put("printPropertiesRequest", printPropertieObj)
        client?.printBitmap(bitmap, mainObj.toString())
    }

    /**
     * Get the status of the POS printer
     * @return PrinterStatusResponse The status of the printer
     */
    fun getPrinterStatus(): PrinterStatusResponse {
        // Reads printerStatusResponse.printerStatus as an Int; -1000 is returned whenever no
        // status can be read, whether because the service is not connected, the reply is malformed
        // or the key is absent.
        val controllerRequest: JSONObject = JSONObject()
        val printerStatusRequest: JSONObject = JSONObject()
        controllerRequest.put("printerStatusRequest", printerStatusRequest)
        val mainObj: JSONObject = JSONObject()
        mainObj.put("controllerRequest", controllerRequest)
        val controllerResponse: ControllerSyncResponse = sendRequest(
            mainObj.toString()
        )
        try {
            val mainObjResponse: JSONObject =
                JSONObject(controllerResponse.getResponse()).getJSONObject("controllerResponse")
            if (!mainObjResponse.isNull("printerStatusResponse")) {
                val printerStatusObj: JSONObject = mainObjResponse
                    .getJSONObject("printerStatusResponse")
                val printerStatus: Int = printerStatusObj.getInt("printerStatus")
                return PrinterStatusResponse(printerStatus)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return PrinterStatusResponse(-1000)
    }

    /**
     * The interface's default handler runs first, then the reply is parsed under
     * controllerASyncResponse; barcodeScannerResponse is checked before printResponse, so a
     * message carrying both is handled as a barcode only, and any parse error is printed and
     * swallowed.
     */
    override fun onControllerResponse(response: ControllerASyncResponse) {
        super.onControllerResponse(response)
        try {
            val mainObj: JSONObject =
                JSONObject(response.getResponse()).getJSONObject("controllerASyncResponse")
            if (!mainObj.isNull("barcodeScannerResponse")) {
                val barcodeScannerObj: JSONObject = mainObj.getJSONObject("barcodeScannerResponse")
                val clientId: Long = barcodeScannerObj.getLong("clientId")
                val resultCode: String = barcodeScannerObj.getString("resultCode")
                val format: String = barcodeScannerObj.getString("format")
                val barcodeContent: String = barcodeScannerObj.getString("content")
                // Scans for other clients are dropped: if this client is connected as 42 and the
                // response carries clientId 7, no callback fires; before connecting, only
                // responses with clientId 0 pass.
                if (this.clientId == clientId) {
                    barcodeListener?.onBarcodeScanned(
                        BarcodeScannerResponse(
                            resultCode, format,
                            barcodeContent
                        )
                    )
                }
            } else if (!mainObj.isNull("printResponse")) {
                // Print results are not filtered by clientId; each one goes to whichever listener
                // the last printBitmap call stored.
                val printResponseObj: JSONObject =
                    mainObj.getJSONObject("printResponse")
                val resultCode: String = printResponseObj.getString("resultCode")
                val resultMessage: String = printResponseObj.getString("resultMessage")
                val actionCode: String = printResponseObj.getString("actionCode")

                // If no print has been requested yet, printListener is null and the result is
                // discarded.
                printListener?.onPrintResult(
                    PrintResponse(
                        resultCode,
                        resultMessage, actionCode
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
