package com.wellavik.portsishaliyikama.network;

import java.net.Socket;

/**
 * Told by PrinterServer about each printer that connects. Called on the server's thread.
 */
public interface PrinterServerListener {
    void onConnect(Socket socket);
}
