package com.wellavik.portsishaliyikama.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens for network printers that connect to this device and hands each connection to the
 * listener. The port is the system property "yazici.port" if set, else DEFAULT_PORT.
 */
public class PrinterServer {
    public static final int DEFAULT_PORT = 9100;

    private final ServerSocket mServerSocket;
    private final PrinterServerListener mListener;
    private final Thread mThread;
    private volatile boolean mClosed;

    public PrinterServer(PrinterServerListener listener) throws IOException {
        this(listener, configuredPort());
    }

    /** Port 0 picks a free port; see getPort(). */
    public PrinterServer(PrinterServerListener listener, int port) throws IOException {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        mListener = listener;
        mServerSocket = new ServerSocket();
        try {
            mServerSocket.setReuseAddress(true);
            mServerSocket.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            mServerSocket.close();
            throw e;
        }

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "PrinterServer");
        mThread.setDaemon(true);
        mThread.start();
    }

    static int configuredPort() {
        String value = System.getProperty("yazici.port");
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // fall back to the default port
            }
        }
        return DEFAULT_PORT;
    }

    private void acceptLoop() {
        while (!mClosed) {
            Socket socket;
            try {
                socket = mServerSocket.accept();
            } catch (IOException e) {
                // close() ends accept with an exception; any other error also stops the server.
                break;
            }
            try {
                mListener.onConnect(socket);
            } catch (RuntimeException e) {
                e.printStackTrace();
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // nothing more to do
                }
            }
        }
    }

    /** The port the server listens on. */
    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    public boolean isClosed() {
        return mClosed;
    }

    /** Stops listening; sockets already handed to the listener stay open. */
    public void close() throws IOException {
        mClosed = true;
        try {
            mServerSocket.close();
        } finally {
            mThread.interrupt();
        }
    }
}
