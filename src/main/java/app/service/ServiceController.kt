/*
 * Fans ServiceConnector events out to registered ServiceCallback listeners, and wraps strings and
 * bitmaps into the connector's request types. It registers itself as the connector's callback.
 * Each event is relaunched on the Main dispatcher, so listeners run on the main thread after the
 * connector's callback has returned. Adding a listener starts a connection attempt.
 */
package app.service

import android.content.Context
import android.graphics.Bitmap

import app.support.ItemCollector

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlinx.coroutines.Dispatchers

import app.model.ControllerASyncResponse
import app.model.ControllerSyncRequest
import app.model.ControllerSyncResponse

import app.printing.PrintRequest

import java.util.ArrayList

class ServiceController(context: Context) : ServiceConnector.ServiceCallback, ItemCollector<ServiceConnector.ServiceCallback> {

    private val scope = CoroutineScope(Dispatchers.Main)
    private val connector: ServiceConnector = ServiceConnector.ServiceConnectorBuilder(context).setCallback(this).build()
    /**
     * Holds every listener added, with no removal and no duplicate check, so a listener added
     * twice is called twice per event.
     */
    private val listeners = arrayListOf<ServiceConnector.ServiceCallback>()

    private fun connect(){
        connector.connectService()
    }

    override fun items(): ArrayList<ServiceConnector.ServiceCallback> {
        return this.listeners
    }

    override fun onControllerDisconnected() {
        scope.launch {
            for (item in items()){
                item.onControllerDisconnected()
            }
        }
    }

    override fun onControllerConnected(bindTime: Long) {
        scope.launch {
            for (item in items()){
                item.onControllerConnected(bindTime)
            }
        }
    }

    fun addListener(cb: ServiceConnector.ServiceCallback){
        addItem(cb)
        // This check is always true right after addItem, so each addListener calls connect;
        // connectService's own guard stops binding again once connected.
        if (items().size > 0){
            connect()
        }
    }

    /**
     * Blocks the calling thread for the length of the binder call.
     */
    fun sendRequest(request: String): ControllerSyncResponse {
        val controllerSyncRequest = ControllerSyncRequest(request)
        return connector.sendSyncRequest(controllerSyncRequest)
    }

    fun printBitmap(bitmap: Bitmap, printProperties: String){
        val printRequest = PrintRequest(bitmap, printProperties)
        connector.sendPrintRequest(printRequest)
    }

    override fun onControllerResponse(controllerASyncResponse: ControllerASyncResponse) {
        scope.launch {
            for (item in items()){
                item.onControllerResponse(controllerASyncResponse)
            }
        }
    }
}
