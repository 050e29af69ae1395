/*
 * Plays the other phone against the app's BlueFragment and BlueService through Robolectric's
 * Bluetooth shadows. blue() opens the screen as server or client with one bonded peer. As server,
 * the test makes the shadow listening socket accept the peer and then writes frames into the
 * link's input feeder. As client, it reads what the app wrote from the link's output sink. Frames
 * begin with LakaBe and split their fields on p and i, so "LakaBepCONFIGp1i2i4" carries CONFIG
 * with 1, 2 and 4.
 */
package com.brilalio.lakabe.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalio.lakabe.gs.bluetooth.BlueService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Two phones over Bluetooth: the test plays the other phone through Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest extends AppTest {
    private BluetoothDevice peer;
    /**
     * This is the app's socket as the peer sees it: the feeder holds what the app reads and the
     * sink what the app has written.
     */
    private BluetoothSocket link;

    /** What the two settings buttons leave behind them, past the licence check. */
    private BlueFragment blue(boolean server, int opponent) {
        startMain();
        peer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(peer).setName("Peer");
        // The bonded peer is the first row of the client's device list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(peer));
        MainActivity.isServer = server;
        MainActivity.currentGame = 1;
        MainActivity.currentColor = 2;
        MainActivity.currentOpponent = opponent;
        return open(new BlueFragment(activity));
    }

    /** The peer sends a frame, and the app reads it until its effect shows. */
    private void send(String frame, BooleanSupplier read) throws IOException, InterruptedException {
        // The bytes reach BlueService's reader thread, but its MESSAGE_READ is handled on the main
        // looper only while waitFor() idles it. The final idle lets the screen's delayed work
        // finish.
        shadowOf(link).getInputStreamFeeder().write(frame.getBytes());
        waitFor(read);
        idle(1000);
    }

    private String received() throws IOException {
        InputStream sink = shadowOf(link).getOutputStreamSink();
        // available() counts everything written since the last call, so each call drains the sink,
        // and "" means nothing was sent.
        byte[] frame = new byte[sink.available()];
        sink.read(frame);
        return new String(frame);
    }

    /** The server linked with the peer, which sent CONFIG: green, the peer, moves first in Riatra. */
    private void serverGame() throws Exception {
        blue(true, 3);
        BlueService service = BlueFragment.getBlueService();
        // No getter exposes the listening socket, so it is read by reflection.
        BluetoothServerSocket server = ReflectionHelpers.getField(service, "serverSocket");
        // This makes the pending accept() return, which moves the service to state 3,
        // STATE_CONNECTED.
        link = shadowOf(server).deviceConnected(peer);
        waitFor(() -> service.getState() == 3);
        send("LakaBepCONFIGp0i2i4", () -> shown() instanceof GameFragment);
        // Closes the new game's start dialog.
        press(R.id.btnOk);
    }

    @Test
    public void theServerWaitsStoresAReceivedConfigAndOpensTheGame() throws Exception {
        blue(true, 3);
        // While listening (state 1) a waiting dialog is shown.
        assertTrue(dialog().isShowing());
        assertEquals(1, BlueFragment.getBlueService().getState());
        BluetoothServerSocket server = ReflectionHelpers.getField(BlueFragment.getBlueService(), "serverSocket");
        link = shadowOf(server).deviceConnected(peer);
        waitFor(() -> BlueFragment.getBlueService().getState() == 3);
        send("LakaBepCONFIGp1i2i4", () -> shown() instanceof GameFragment);
        assertTrue(shown() instanceof GameFragment);
        SharedPreferences prefs = activity.getPrefs();
        // The three CONFIG fields land in the three prefs: 1 as the game, 2 as the colour and 4 as
        // the opponent. The 4 replaces the 3 this server set itself.
        assertEquals(1, prefs.getInt(MainActivity.GAME_LAKABE, 0));
        assertEquals(2, prefs.getInt(MainActivity.COLOR_LAKABE, 0));
        assertEquals(4, prefs.getInt(MainActivity.OPPONENT_LAKABE, 0));

        // Destroying the activity stops the service, which goes back to state 0.
        controller.destroy();
        assertEquals(0, BlueFragment.getBlueService().getState());
    }

    @Test
    public void aReopenedServerScreenTakesTheLinkAndRefusesAMalformedConfig() throws Exception {
        blue(true, 3);
        click(R.id.btnBack);
        // Leaving the screen unregistered its ACTION_FOUND receiver.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).isEmpty());
        // Reopening the screen listens again on a new server socket.
        open(new BlueFragment(activity));
        Dialog waiting = dialog();
        BluetoothServerSocket server = ReflectionHelpers.getField(BlueFragment.getBlueService(), "serverSocket");
        link = shadowOf(server).deviceConnected(peer);
        waitFor(() -> BlueFragment.getBlueService().getState() == 3);
        // Lets the connection messages run before any frame arrives.
        idle(0);
        // Three frames are each refused with the same toast while this screen stays: the header
        // alone, a CONFIG with only two fields, and a CONFIG whose middle field is not a number.
        for (String frame : new String[]{"LakaBe", "LakaBepCONFIGp1i2", "LakaBepCONFIGp1ixi4"}) {
            ShadowToast.reset();
            send(frame, () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Misy fasimbany ny Data Bluetooth!", ShadowToast.getTextOfLatestToast());
            assertTrue(shown() instanceof BlueFragment);
        }
        send("LakaBepCONFIGp1i2i4", () -> shown() instanceof GameFragment);
        assertTrue(shown() instanceof GameFragment);
        // The waiting dialog caught on reopening is gone once the game opens.
        assertFalse(waiting.isShowing());
    }

    @Test
    public void theClientListsConnectsAndSendsConfigOnceLinked() throws Exception {
        BlueFragment fragment = blue(false, 3);
        ListView devices = activity.findViewById(R.id.device_list);
        // Each row is the device name, a line break and the address.
        assertEquals("Peer\n00:11:22:33:44:55", devices.getAdapter().getItem(0));
        click(R.id.btnSearch);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertTrue(dialog().isShowing());
        idle(1000);
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(found).setName("Found");
        // The broadcast the system sends for a discovered device adds that device after the bonded
        // one.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        idle(0);
        assertEquals("Found\n66:77:88:99:AA:BB", devices.getAdapter().getItem(1));

        link = peer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Holds the app's connect() until unblockConnect(), so the state is still CONNECTING when
        // OK is pressed.
        shadowOf(link).blockConnect();
        shadowOf(devices).performItemClick(0);
        assertEquals("Mpifananadrina: Peer", dialogText());
        press(R.id.btnOk);
        // Before the link is up, OK sends nothing and only shows this toast.
        assertEquals("Mbola tsy mifandray ny finday roa!", ShadowToast.getTextOfLatestToast());
        shadowOf(link).unblockConnect();
        waitFor(() -> BlueFragment.getBlueService().getState() == 3);
        press(R.id.btnOk);
        // Once linked, OK sends CONFIG with 4 as its third field, while the client's own pref
        // below stays at the 3 it chose. The server test above stores the 4 it receives.
        assertEquals("LakaBepCONFIGp1i2i4", received());
        assertTrue(shown() instanceof GameFragment);
        assertEquals(3, activity.getPrefs().getInt(MainActivity.OPPONENT_LAKABE, 0));

        // The client's side, green, moves first: New sends CONFIG again, Undo is refused
        press(R.id.btnOk);
        // New sends the current config again.
        click(R.id.btnNew);
        assertEquals("LakaBepCONFIGp1i2i4", received());
        press(R.id.btnOk);
        click(R.id.btnUndo);
        assertEquals("Tsy hakamerina ny lalao Bluetooth.", ShadowToast.getTextOfLatestToast());

        // Play on the two-player settings screen also sends CONFIG while linked.
        open(new SettingsTwoFragment(activity));
        click(R.id.btnPlay);
        assertEquals("LakaBepCONFIGp1i2i4", received());
        assertTrue(shown() instanceof GameFragment);
    }

    @Test
    public void movesCrossMirroredEachWay() throws Exception {
        serverGame();
        // The peer's green (4,3) to (4,2) takes (4,1) and (4,0) on its own board
        send("LakaBepMOVEp4,3;4,2;4,1;4,0mi", () -> cell(4, 4).getColor() == 0);
        assertEquals(2, cell(4, 2).getColor());
        assertEquals(0, cell(4, 1).getColor());
        assertEquals(0, cell(4, 3).getColor());
        assertEquals(0, cell(4, 4).getColor());
        // Applying a received move sends nothing back.
        assertEquals("", received());

        // The server's own move goes out in its own coordinates. Its (5,3) to (4,4) withdraws from
        // (6,2), (7,1) and (8,0), and the chained step (4,4) to (4,3) takes (4,2) by approach.
        tap(5, 3);
        tap(4, 4);
        tap(4, 3);
        String frame = received();
        assertTrue(frame, frame.startsWith("LakaBepMOVEp5,3;4,4;6,2;7,1;8,0m"));
        assertTrue(frame, frame.contains("i4,4;4,3;4,2m"));
        assertEquals(0, cell(4, 2).getColor());
    }

    @Test
    public void aMalformedFrameIsRefusedAndChangesNothing() throws Exception {
        serverGame();
        // Three frames are each refused: a MOVE with no fields, one with the off-board point 9,9,
        // and a DRAW frame. The opening cells, (4,2) empty and (4,1) green, show the board is
        // untouched.
        for (String frame : new String[]{"LakaBepMOVE", "LakaBepMOVEp9,9;4,2mi", "LakaBepDRAWp1"}) {
            ShadowToast.reset();
            send(frame, () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Misy fasimbany ny Data Bluetooth!", ShadowToast.getTextOfLatestToast());
            assertEquals(0, cell(4, 2).getColor());
            assertEquals(2, cell(4, 1).getColor());
        }
    }
}
