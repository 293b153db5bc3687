package ports;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Network printer reached over a raw TCP socket (port 9100 on most receipt printers).
 */
public class TcpPort extends Port {

    private static final int CONNECT_TIMEOUT = 5000;

    private final String host;
    private final int port;
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    public TcpPort(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public int open() {
        try {
            socket = new Socket();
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

    @Override
    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
        in = null;
        out = null;
        state = STATE_CLOSED;
    }

    @Override
    public int write(byte[] data) {
        if (out == null) {
            return -1;
        }
        try {
            out.write(data);
            out.flush();
            return data.length;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer, int length, int timeout) {
        return readStream(in, buffer, length, timeout);
    }

    @Override
    public void clearReadBuffer() {
        skipAvailable(in);
    }
}
