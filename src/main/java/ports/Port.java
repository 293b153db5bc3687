package ports;

/**
 * One connection to a printer, as printer.Printer uses it: open it, write command bytes, read the
 * printer's replies, close it. getState() is -1 while closed and 0 while open.
 */
public abstract class Port {

    public static final int STATE_CLOSED = -1;
    public static final int STATE_OPEN = 0;

    protected int state = STATE_CLOSED;

    /**
     * Returns 0 when the port is open, a negative code otherwise.
     */
    public abstract int open();

    public abstract void close();

    /**
     * Returns the number of bytes written, or -1 when the port is not open or the write fails.
     */
    public abstract int write(byte[] data);

    /**
     * Reads up to length bytes into buffer, waiting at most timeout ms. Returns the number of bytes
     * read, or -1 when the port is not open.
     */
    public abstract int read(byte[] buffer, int length, int timeout);

    /**
     * The addresses this kind of port can connect to, or null when it cannot list them.
     */
    public String[] listDevices(boolean blocking) {
        return null;
    }

    public boolean isBle() {
        return false;
    }

    public int getState() {
        return state;
    }

    public void clearReadBuffer() {
    }
}
