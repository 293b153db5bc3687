/*
 * Connects a socket to host:port with a 5-second connect timeout and hands its streams to
 * StreamPort, which then does all writing, reading and closing.
 */
package ports;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Network printer reached over a raw TCP socket (port 9100 on most receipt printers).
 */
public class TcpPort extends StreamPort {

    private static final int CONNECT_TIMEOUT = 5000;

    private final String host;
    private final int port;

    public TcpPort(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public int open() {
        try {
            Socket socket = new Socket();
            // The socket is stored before connect so that close in the catch block also closes a
            // socket that never connected.
            connection = socket;
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            state = STATE_OPEN;
            return 0;
        } catch (IOException e) {
            Log.e("ZQPrinterSDK", "TCP connect failed: " + e.getMessage());
            close();
            return -1;
        }
    }
}
