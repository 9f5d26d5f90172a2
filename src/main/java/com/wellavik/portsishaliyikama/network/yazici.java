package com.wellavik.portsishaliyikama.network;

import android.bluetooth.BluetoothSocket;

import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;

import java.net.Socket;

/**
 * Receipt printer state shared by bilgiler, sepet and tahsilat. A connection made on one
 * screen is used by the others; yaziciBagli is true only while mPrinter is usable.
 */
public class yazici {
    /** When true, a failed connect or print reopens the device chooser. */
    public static volatile boolean mRestart;
    /** Set after mPrinter is created; cleared before every reconnect. */
    public static volatile boolean yaziciBagli;

    public static volatile Printer mPrinter;
    public static volatile ProtocolAdapter mProtocolAdapter;
    /** Network printer socket, outgoing or accepted by mPrinterServer. */
    public static volatile Socket mPrinterSocket;
    public static volatile BluetoothSocket mBluetoothSocket;
    /** Listens for a printer connecting to this device while the chooser is open. */
    public static volatile PrinterServer mPrinterServer;

    private yazici() {
    }
}
