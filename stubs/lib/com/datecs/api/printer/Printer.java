// Stand-in for the Datecs printer SDK's Printer: turns tagged receipt text into plain text
// lines and writes them to the printer's output stream.
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Printer {
    /** Turkish single-byte code page when the runtime has it, else UTF-8. */
    public static final Charset CHARSET = Charset.isSupported("ISO-8859-9")
            ? Charset.forName("ISO-8859-9") : StandardCharsets.UTF_8;

    /** Dots per text line, used by feedPaper. */
    public static final int DOTS_PER_LINE = 30;

    private final InputStream mIn;
    private final OutputStream mOut;

    public Printer(InputStream in, OutputStream out) {
        mIn = in;
        mOut = out;
    }

    /**
     * Converts tagged text to plain text: {br} becomes a new line, every other {tag}
     * (formatting such as {reset}, {b}, {w}, {/w}, {h}, {center}) is dropped. A "{" without
     * a closing "}" is kept as it is.
     */
    public static String toPlainText(String tagged) {
        StringBuilder sb = new StringBuilder(tagged.length());
        int i = 0;
        while (i < tagged.length()) {
            char c = tagged.charAt(i);
            int end = c == '{' ? tagged.indexOf('}', i) : -1;
            if (end < 0) {
                sb.append(c);
                i++;
                continue;
            }
            if (tagged.substring(i + 1, end).trim().equalsIgnoreCase("br")) {
                sb.append('\n');
            }
            i = end + 1;
        }
        return sb.toString();
    }

    public void printTaggedText(String text) throws IOException {
        if (text == null) {
            return;
        }
        mOut.write(toPlainText(text).getBytes(CHARSET));
    }

    /** Feeds the paper by the given number of dots, as blank lines. */
    public void feedPaper(int dots) throws IOException {
        int lines = Math.max(0, dots) / DOTS_PER_LINE + 1;
        for (int i = 0; i < lines; i++) {
            mOut.write('\n');
        }
    }

    public void flush() throws IOException {
        mOut.flush();
    }

    /** Nothing to free: the streams belong to the caller's socket. */
    public void release() {
    }
}
