package ports;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A port that talks through an input and an output stream. The kinds open the streams (and the
 * connection they come from); writing, reading and closing are shared here.
 */
abstract class StreamPort extends Port {

    protected InputStream in;
    protected OutputStream out;
    /** What the streams come from (a socket), closed with them; null when there is none. */
    protected Closeable connection;

    @Override
    public void close() {
        try {
            if (connection != null) {
                connection.close();
            }
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        connection = null;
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

    /**
     * Polls the stream until length bytes arrived or the timeout passed.
     */
    @Override
    public int read(byte[] buffer, int length, int timeout) {
        if (in == null) {
            return -1;
        }
        int count = 0;
        long end = System.currentTimeMillis() + timeout;
        try {
            while (count < length) {
                if (in.available() > 0) {
                    int n = in.read(buffer, count, Math.min(length - count, in.available()));
                    if (n < 0) {
                        break;
                    }
                    count += n;
                } else if (System.currentTimeMillis() >= end) {
                    break;
                } else {
                    Thread.sleep(10);
                }
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public void clearReadBuffer() {
        if (in == null) {
            return;
        }
        try {
            while (in.available() > 0) {
                in.skip(in.available());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
