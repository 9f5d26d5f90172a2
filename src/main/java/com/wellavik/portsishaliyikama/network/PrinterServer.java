package com.wellavik.portsishaliyikama.network;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens for a network printer that connects to this device and hands each connection to the
 * listener. The port is the system property "yazici.port" if set, else 9100.
 */
public class PrinterServer {
    private final ServerSocket mServerSocket;

    public PrinterServer(final PrinterServerListener listener) throws IOException {
        mServerSocket = new ServerSocket(Integer.parseInt(System.getProperty("yazici.port", "9100")));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket socket = mServerSocket.accept();
                        listener.onConnect(socket);
                    }
                } catch (IOException e) {
                    // close() ends accept() with an exception, which ends the server.
                }
            }
        }, "PrinterServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** The port the server listens on. */
    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    public void close() throws IOException {
        mServerSocket.close();
    }
}
