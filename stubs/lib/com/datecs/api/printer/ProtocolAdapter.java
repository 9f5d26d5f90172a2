// Stand-in for the Datecs printer SDK's ProtocolAdapter: wraps a printer's streams. This
// stand-in never switches the printer into protocol mode, so callers use the raw streams.
package com.datecs.api.printer;

import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {

    /** Printer status events delivered by Channel.pullEvent(). */
    public interface ChannelListener {
        void onReadBarcode();

        void onReadCard();

        void onReadEncryptedCard();

        void onPaperReady(boolean state);

        void onOverHeated(boolean state);

        void onLowBattery(boolean state);
    }

    /** A logical channel of the adapter; here it shares the adapter's streams. */
    public static class Channel {
        private final InputStream mIn;
        private final OutputStream mOut;
        private ChannelListener mListener;

        Channel(int number, InputStream in, OutputStream out) {
            mIn = in;
            mOut = out;
        }

        public void setListener(ChannelListener listener) {
            mListener = listener;
        }

        /** Reads pending status events. Without the protocol there are none. */
        public void pullEvent() throws java.io.IOException {
        }

        public InputStream getInputStream() {
            return mIn;
        }

        public OutputStream getOutputStream() {
            return mOut;
        }
    }

    private final InputStream mIn;
    private final OutputStream mOut;

    public ProtocolAdapter(InputStream in, OutputStream out) {
        mIn = in;
        mOut = out;
    }

    /** Always false: the stand-in talks to the printer directly. */
    public boolean isProtocolEnabled() {
        return false;
    }

    public InputStream getRawInputStream() {
        return mIn;
    }

    public OutputStream getRawOutputStream() {
        return mOut;
    }

    public Channel getChannel(int number) {
        return new Channel(number, mIn, mOut);
    }

    /** Nothing to free: the streams belong to the caller's socket. */
    public void release() {
    }
}
