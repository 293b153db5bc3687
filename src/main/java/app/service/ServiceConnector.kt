/*
 * Binds to a print service through the IPrintService binder interface, then forwards synchronous
 * requests and print jobs to it. serviceConnection sets the connected flag, stores the service
 * proxy, registers an asynchronous listener tagged with the bind time and notifies the
 * ServiceCallback; disconnection clears the flag and proxy. Until the connection callback has
 * arrived, sendSyncRequest and sendPrintRequest only log and return. The constructor is private,
 * so instances come from ServiceConnectorBuilder.
 */
package app.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log

import gr.sysatix.airtime.R

import app.model.ControllerASyncResponse
import app.model.ControllerSyncRequest
import app.model.ControllerSyncResponse

import app.printing.PrintRequest

class ServiceConnector private constructor(private val context: Context) {
    private val tag = ServiceConnector::class.java.simpleName
    /**
     * True looks the service up in this app's own package; false uses the package named by
     * R.string.service_package.
     */
    private var interApp = false
    private var service: IPrintService? = null
    private var callback: ServiceCallback? = null
    /**
     * Gates both send methods, and can also be changed directly through setConnected without any
     * binding.
     */
    private var connected = false
    /**
     * Stays zero until the first onServiceConnected.
     */
    private var lastBindTime = 0L
    /**
     * Reads callback when each response arrives, so a later setCallback takes effect without
     * registering again.
     */
    private val controllerListener: ControllerResponseListener.ControllerResponseListenerAdapter =
        object : ControllerResponseListener.ControllerResponseListenerAdapter() {
            override fun onControllerResponse(controllerASyncResponse: ControllerASyncResponse) {
                callback?.onControllerResponse(controllerASyncResponse)
            }
        }
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, serviceBinder: IBinder) {
            Log.d(tag, "onServiceConnected")
            // Set before registration, so a RemoteException from registerListener still leaves
            // connected true and onControllerConnected still fires.
            connected = true
            service = IPrintService.Stub.asInterface(serviceBinder)

            // Register the listener for asynchronous responses
            try {
                // This bind's timestamp is the id passed with every later sendSync and print call
                // and to onControllerConnected.
                lastBindTime = System.currentTimeMillis()
                service?.registerListener(lastBindTime, controllerListener)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            callback?.onControllerConnected(lastBindTime)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(tag, "onServiceDisconnected")
            connected = false
            service = null
            callback?.onControllerDisconnected()
        }
    }

    fun connectService() {
        // The guard relies on connected, which turns true only when onServiceConnected runs.
        if (connected) {
            Log.w(tag, "connectService: service was already connected. Ignoring...")
            return
        }
        try {
            val extService = Intent()
            if (interApp) {
                Log.d(tag, "Inter. Pkg=[" + context.packageName + "]")
                extService.component = ComponentName(
                    context.packageName, context
                        .getString(R.string.bind_service_class)
                )
                extService.action = context.getString(R.string
                    .bind_service_action)
            } else {
                Log.d(tag, "No Inter.")
                extService.component = ComponentName(
                    context.getString(R.string.service_package),
                    context.getString(R.string.bind_service_class)
                )
                extService.action = context.getString(R.string
                    .bind_service_action)
            }
            // The outcome arrives later through serviceConnection, and BIND_AUTO_CREATE starts the
            // service if it is not running.
            context.bindService(extService, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(tag, "Cannot load the bind service. Please check your " +
                    "permissions!")
        }
    }

    /**
     * Runs a blocking binder call on the caller's thread. It returns an empty response when not
     * connected, when the service is null, when it replies null or when it throws RemoteException,
     * so these cases look the same to the caller.
     */
    fun sendSyncRequest(controllerSyncRequest: ControllerSyncRequest): ControllerSyncResponse {
        if (!connected) {
            Log.w(tag, "controllerSyncRequest: service was not connected. Ignoring...")
            return ControllerSyncResponse("")
        }
        var controllerSyncResponse = ControllerSyncResponse("")
        try {
            val syncResponse: ControllerSyncResponse? = service?.sendSync(lastBindTime,
                controllerSyncRequest
            )
            if (syncResponse != null) {
                controllerSyncResponse = syncResponse
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return controllerSyncResponse
    }

    fun sendPrintRequest(printRequest: PrintRequest) {
        if (!connected) {
            Log.w(tag, "printRequest: service was not connected. Ignoring...")
            return
        }
        try {
            // Needed because connected can be true while service is null after setConnected(true).
            if (service != null) {
                service!!.print(lastBindTime, printRequest)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    fun setCallback(callback: ServiceCallback?) {
        this.callback = callback
    }

    /**
     * Creates the connector at construction, so build returns the same instance each time it is
     * called.
     */
    class ServiceConnectorBuilder(context: Context) {
        private val connector: ServiceConnector = ServiceConnector(context)
        fun setCallback(cb: ServiceCallback): ServiceConnectorBuilder {
            connector.setCallback(cb)
            return this
        }

        fun build(): ServiceConnector {
            return connector
        }
    }

    fun getCallback(): ServiceCallback? {
        return callback
    }

    /**
     * Changes only the flag; it neither binds nor unbinds the service.
     */
    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    interface ServiceCallback {
        fun onControllerDisconnected()
        fun onControllerConnected(bindTime: Long)
        /**
         * The empty default lets implementers handle only the two connection events.
         */
        fun onControllerResponse(controllerASyncResponse: ControllerASyncResponse) {}
    }
}
