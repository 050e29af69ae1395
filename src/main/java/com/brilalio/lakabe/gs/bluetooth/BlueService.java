/*
 * Keeps one RFCOMM link between two phones and reports everything about it to a Handler. start()
 * waits in accept() on a listening socket, and connect() opens and connects a client socket, each
 * on its own thread. Both paths end in connected(), which stores the socket and streams under the
 * object's lock, posts the peer's name and STATE_CONNECTED, and starts a thread that reads the
 * link. The state field, guarded by the same lock, lets linkEnded() tell a real drop from a socket
 * that stop(), start() or connect() closed on purpose.
 */
package com.brilalio.lakabe.gs.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brilalio.lakabe.gs.engine.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The Bluetooth link between two phones, on one RFCOMM socket. start() listens as the server and
 * connect() reaches the server as the client; one thread accepts or connects, another reads the
 * link. Each event goes to the handler as a Constants.MESSAGE_* message.
 */
public class BlueService {
    private static final String TAG = "BlueService";
    private static final String NAME = "LakaBe";
    /**
     * The server publishes this UUID and the client's socket asks for it, so both sides must use
     * the same value.
     */
    private static final UUID LAKABE_UUID = UUID.fromString("fa7aeffa-80f4-46a8-8e00-ee0ce7c4e040");

    // The states that getState() returns
    private static final int STATE_NONE = 0;
    private static final int STATE_LISTEN = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter adapter;
    /**
     * Not final because putNewHandler() swaps it; the reader thread fetches it through
     * getHandler() under the lock on each read.
     */
    private Handler handler;
    private int state = STATE_NONE;
    /**
     * closeAll() closes and clears these sockets, and that is how a blocked accept(), connect() or
     * read() is made to end.
     */
    private BluetoothServerSocket serverSocket;
    private BluetoothSocket socket;
    private OutputStream outStream;

    public BlueService(Context context, Handler handler) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int newState) {
        state = newState;
        // arg1 carries the new state and arg2 is unused.
        handler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }

    /**
     * Later messages go to this handler, so the screen that shows the game reads the link.
     */
    public synchronized void putNewHandler(Handler newHandler) {
        handler = newHandler;
    }

    /**
     * Listens as the server until one peer connects.
     */
    public synchronized void start() {
        // Closing the old socket makes its accept or read throw; by the time that thread reaches
        // linkEnded() the state has changed, so it reports nothing.
        closeAll();
        try {
            serverSocket = adapter.listenUsingRfcommWithServiceRecord(NAME, LAKABE_UUID);
        } catch (IOException e) {
            toast("Tsy afaka miandry finday hafa!");
            // No thread is started and the state is left as it was.
            return;
        }
        // The thread keeps this socket even if a later call clears or replaces the field.
        final BluetoothServerSocket server = serverSocket;
        setState(STATE_LISTEN);
        new Thread(() -> {
            try {
                BluetoothSocket accepted = server.accept();
                connected(accepted, accepted.getRemoteDevice());
            } catch (IOException e) {
                Log.d(TAG, "accept ended: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Connects as the client to the server on device.
     */
    public synchronized void connect(BluetoothDevice device) {
        closeAll();
        setState(STATE_CONNECTING);
        new Thread(() -> {
            try {
                BluetoothSocket client = device.createRfcommSocketToServiceRecord(LAKABE_UUID);
                // Stored before the blocking connect(), so stop() or a new start() can close it
                // and make connect() throw.
                synchronized (this) {
                    socket = client;
                }
                adapter.cancelDiscovery();
                client.connect();
                connected(client, device);
            } catch (IOException e) {
                // If stop() or start() closed the socket, the state is no longer CONNECTING and
                // linkEnded() does nothing.
                linkEnded(STATE_CONNECTING, "Tsy tafiditra ny fifandraisana!");
            }
        }).start();
    }

    /**
     * Runs on the accept or connect thread. On the server side the socket field is still null, so
     * closeAll() shuts the listening socket and no second peer is taken. On the client side the
     * field already holds linked and nothing is closed. An IOException from the streams goes back
     * to the calling thread.
     */
    private void connected(BluetoothSocket linked, BluetoothDevice device) throws IOException {
        final InputStream inStream;
        synchronized (this) {
            if (socket != linked) closeAll();
            socket = linked;
            inStream = linked.getInputStream();
            outStream = linked.getOutputStream();
            // The name is queued before the state change, so the handler already has it when
            // STATE_CONNECTED arrives.
            Message msg = handler.obtainMessage(Constants.MESSAGE_DEVICE_NAME);
            Bundle bundle = new Bundle();
            bundle.putString(Constants.DEVICE_NAME, device.getName());
            msg.setData(bundle);
            msg.sendToTarget();
            setState(STATE_CONNECTED);
        }
        new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                int bytes;
                // read() returns whatever bytes have arrived, so one MESSAGE_READ may hold part of
                // a frame or several frames. A 19-byte read gives arg1 19 and a 19-byte array.
                while ((bytes = inStream.read(buffer)) != -1) {
                    // The copy stops the next read into the shared buffer from overwriting a
                    // message that is still queued.
                    getHandler().obtainMessage(Constants.MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                }
            } catch (IOException e) {
                Log.d(TAG, "read ended: " + e.getMessage());
            }
            linkEnded(STATE_CONNECTED, "Tapaka ny fifandraisana!");
        }).start();
    }

    private synchronized Handler getHandler() {
        return handler;
    }

    /**
     * A link that fails or drops while in its state ends here; one that stop() closed does not.
     */
    private synchronized void linkEnded(int whileState, String message) {
        // A link closed on purpose has already moved to another state, so it is not closed twice
        // and no toast is shown.
        if (state == whileState) {
            closeAll();
            setState(STATE_NONE);
            toast(message);
        }
    }

    public void write(byte[] out) {
        OutputStream stream;
        synchronized (this) {
            // Outside CONNECTED the bytes are dropped without notice. Only the stream is taken
            // under the lock, so a blocking write does not hold the lock.
            if (state != STATE_CONNECTED) return;
            stream = outStream;
        }
        try {
            stream.write(out);
            stream.flush();
            // The array that was written is posted as it is, not copied.
            getHandler().obtainMessage(Constants.MESSAGE_WRITE, -1, -1, out).sendToTarget();
        } catch (IOException e) {
            linkEnded(STATE_CONNECTED, "Tapaka ny fifandraisana!");
        }
    }

    public synchronized void stop() {
        closeAll();
        setState(STATE_NONE);
    }

    /**
     * Every caller holds the lock. If serverSocket.close() throws, socket.close() is skipped, but
     * all three fields are cleared either way.
     */
    private void closeAll() {
        try {
            if (serverSocket != null) serverSocket.close();
            if (socket != null) socket.close();
        } catch (IOException e) {
            Log.d(TAG, "close: " + e.getMessage());
        }
        serverSocket = null;
        socket = null;
        outStream = null;
    }

    private void toast(String text) {
        Message msg = handler.obtainMessage(Constants.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.TOAST, text);
        msg.setData(bundle);
        msg.sendToTarget();
    }
}
