/*
 * Stand-in for com.zj.btsdk.BluetoothService, the Bluetooth link class of the receipt printer
 * maker's SDK, which no package registry serves. Written from the app's own call sites
 * (ProductSales, StoreProductSales, Hotspotproductsales, Resivoucherview, Reprint); it has only
 * the members they use.
 *
 * The link is checked against the phone's Bluetooth adapter: a device counts as reachable when
 * the adapter lists it as bonded (paired). Instead of a printer, what is printed is appended, in
 * order, to the text file target/stubs/printer.txt (relative to the working directory), one
 * receipt line per file line.
 */
package com.zj.btsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Set;

public class BluetoothService {
    // Message kinds sent to the Handler (msg.what)
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_CONNECTION_LOST = 5;
    public static final int MESSAGE_UNABLE_CONNECT = 6;

    // Link states (msg.arg1 of MESSAGE_STATE_CHANGE)
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    static final String OUTPUT = "target/stubs/printer.txt";

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private int mState;

    public BluetoothService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
        mState = STATE_NONE;
    }

    public boolean isAvailable() {
        return mAdapter != null;
    }

    public boolean isBTopen() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    public BluetoothDevice getDevByMac(String mac) {
        return mAdapter.getRemoteDevice(mac);
    }

    public synchronized void connect(BluetoothDevice device) {
        Set<BluetoothDevice> bonded = mAdapter == null ? null : mAdapter.getBondedDevices();
        if (device != null && bonded != null && bonded.contains(device)) {
            mState = STATE_CONNECTED;
            mHandler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTED, -1).sendToTarget();
        } else {
            mState = STATE_NONE;
            mHandler.obtainMessage(MESSAGE_UNABLE_CONNECT).sendToTarget();
        }
    }

    public synchronized void stop() {
        mState = STATE_NONE;
    }

    /** Sends raw bytes; printer commands are recorded as readable marker lines. */
    public synchronized void write(byte[] out) {
        print(describe(out));
    }

    /** Sends text in the given charset ("" for the default one) and ends the line. */
    public synchronized void sendMessage(String message, String charset) {
        String text = message;
        try {
            text = charset.length() == 0 ? new String(message.getBytes())
                    : new String(message.getBytes(charset), charset);
        } catch (UnsupportedEncodingException e) {
            // the text goes out as it is
        }
        print(text.endsWith("\n") ? text : text + "\n");
    }

    // Appends to the output file while linked; a failed write ends the link like a lost connection.
    private void print(String text) {
        if (mState != STATE_CONNECTED || text.length() == 0)
            return;
        File file = new File(OUTPUT);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            w.write(text);
        } catch (IOException e) {
            mState = STATE_NONE;
            mHandler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
        }
    }

    // ESC ! n (print mode) -> "[ESC ! n]", GS v 0 (raster image) -> "[IMAGE w x h]",
    // printable text as it is, other bytes as "[0xNN]"; each command on its own line.
    static String describe(byte[] b) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < b.length) {
            int c = b[i] & 0xFF;
            if (c == 0x1B && i + 2 < b.length && b[i + 1] == 0x21) {
                line(sb, "[ESC ! " + (b[i + 2] & 0xFF) + "]");
                i += 3;
            } else if (c == 0x1D && i + 7 < b.length && b[i + 1] == 0x76 && b[i + 2] == 0x30) {
                int bytesWide = (b[i + 4] & 0xFF) | (b[i + 5] & 0xFF) << 8;
                int high = (b[i + 6] & 0xFF) | (b[i + 7] & 0xFF) << 8;
                line(sb, "[IMAGE " + bytesWide * 8 + " x " + high + "]");
                i += 8 + bytesWide * high;
            } else if (c == '\n' || c >= 0x20 && c < 0x7F) {
                sb.append((char) c);
                i++;
            } else {
                sb.append(String.format("[0x%02X]", c));
                i++;
            }
        }
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
            sb.append('\n');
        return sb.toString();
    }

    private static void line(StringBuilder sb, String s) {
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
            sb.append('\n');
        sb.append(s).append('\n');
    }
}
