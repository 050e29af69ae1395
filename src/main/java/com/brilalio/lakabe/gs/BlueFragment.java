/*
 * Connects two phones over Bluetooth for a game. It lists bonded and newly discovered devices,
 * connects as a client when one is tapped, or waits as a server. A single static BlueService is
 * created the first time onStart runs, and each fragment instance passes it this fragment's
 * main-thread handler. The handler logs state changes and turns an incoming CONFIG message into
 * saved settings. The client sends a CONFIG string after the user confirms a connection, and on
 * either side the container is then replaced with GameFragment. blueDev and arrayAdapter are kept
 * aligned by index, so list row i maps to blueDev[i].
 */
package com.brilalio.lakabe.gs;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilalio.lakabe.gs.bluetooth.BlueService;
import com.brilalio.lakabe.gs.engine.Constants;

import java.util.Arrays;
import java.util.Set;

public class BlueFragment extends Fragment {
    private static final String TAG = "BlueFragment";
    private BluetoothAdapter mBluetoothAdapter;
    private ArrayAdapter<String> arrayAdapter;
    /**
     * Parallel to the rows of arrayAdapter: queryPaired and the receiver fill both in the same
     * order, and the item click reads blueDev[i].
     */
    private BluetoothDevice[] blueDev;
    /**
     * Shared by the receiver, which stores each found device, and the item click, which stores the
     * chosen device; startClient connects to whatever it holds.
     */
    private BluetoothDevice device;
    private ListView deviceList;
    /**
     * Static so the connection outlives this fragment; later instances reuse it and only swap in
     * their handler.
     */
    public static BlueService blueService;

    private Dialog confirmDialog = null;
    private Dialog waitDialog = null;
    private MainActivity activity = null;

    private SharedPreferences settings;

    private Dialog progressDialog;

    //  Handler
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
              @Override
              public boolean handleMessage(Message msg) {
                      // msg.what selects the kind of event that BlueService reports; any other
                      // value returns false so the message is not consumed.
                      switch (msg.what) {
                              case Constants.MESSAGE_STATE_CHANGE: // state change
                                      // arg1 holds the service state: 0 and 1 are logged as not
                                      // connected, 2 as connecting and 3 as connected, the same 3
                                      // that the other state checks test for.
                                      switch (msg.arg1) {
                                              case 1:
                                              case 0:
                                                      Log.v(TAG, "not connected!");
                                                      break;
                                              case 2:
                                                      Log.v(TAG, "connecting!");
                                                      break;
                                              case 3:
                                                      Log.v(TAG, "connected!");
                                                      break;
                                      }
                                      return true;
                              case Constants.MESSAGE_WRITE: // message written
                                      byte[] writeMessage = (byte[]) msg.obj;
                                      // construct a string from the buffer
                                      String writeBuf = new String(writeMessage);
                                      Log.v(TAG, "write message: " + writeBuf);
                                      return true;
                              case Constants.MESSAGE_READ: // message read
                                      byte[] readBuf = (byte[]) msg.obj;
                                      // construct a string from the valid bytes in the buffer
                                      String readMessage = new String(readBuf, 0, msg.arg1);
                                      Log.d(TAG, "read message: " + readMessage);
                                      // The expected form is name p CONFIG p game i color i
                                      // opponent. For example, if app_name were Game,
                                      // "GamepCONFIGp1i0i3" splits into Game, CONFIG and 1i0i3,
                                      // and infoData becomes 1, 0 and 3.
                                      String[] allInfo = readMessage.split("p");
                                      // With fewer than three parts, a toast is shown and the
                                      // message is dropped.
                                      if (allInfo.length < 3) {
                                             activity.toastMessage("Misy fasimbany ny Data Bluetooth!");
                                             return true;
                                      }
                                      String[] infoData = allInfo[2].split("i");
                                      //correct data
                                      if (allInfo[0].equals(getString(R.string.app_name)) &&
                                                 allInfo[1].equals("CONFIG")) {
                                             SharedPreferences.Editor editor = settings.edit();
                                             // A bad number or a short infoData returns before
                                             // apply(), so no setting changes.
                                             try {
                                                    editor.putInt(MainActivity.GAME_LAKABE, Integer.parseInt(infoData[0]));
                                                    editor.putInt(MainActivity.COLOR_LAKABE, Integer.parseInt(infoData[1]));
                                                    editor.putInt(MainActivity.OPPONENT_LAKABE, Integer.parseInt(infoData[2]));
                                             } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                                                    activity.toastMessage("Misy fasimbany ny Data Bluetooth!");
                                                    return true;
                                             }
                                             editor.apply();
                                             MainActivity.isConnectedBlue = true;
                                             // Closes the server's wait dialog before the game
                                             // screen replaces this one.
                                             if(waitDialog.isShowing()) waitDialog.dismiss();
                                                activity.getFragmentActivity().beginTransaction()
                                                        .replace(R.id.container, new GameFragment(activity))
                                                        .setReorderingAllowed(true)
                                                        .commit();
                                      }
                                      return true;
                             case Constants.MESSAGE_TOAST: // toast
                                     // The activity is checked for null here, unlike in the read
                                     // branch.
                                     if(activity != null)
                                        activity.toastMessage(msg.getData().getString(Constants.TOAST));
                                     return true;
                              // This event is only reported to the user as a toast; no state
                              // changes.
                              case Constants.MESSAGE_DEVICE_NAME: // already connected
                                        if(activity != null)
                                           activity.toastMessage("Efa mifandray tsara ny finday roa!");
                                        return true;
                      }
                      return false;
                  }
              });

     // Receiver
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Handles both registered actions: devices found during discovery, and the end of
        // discovery.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // si trouve un nouveau device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //Recuperation de l'object bluetooth devvice
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are skipped because queryPaired already lists them.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    int i = arrayAdapter.getCount();
                    // Grows the array by one, matching the adapter count. With 2 rows it is copied
                    // to length 3 and the new device goes to index 2. At 0 rows it starts from an
                    // empty array, dropping any old entries.
                    blueDev = Arrays.copyOf(i == 0 ? new BluetoothDevice[0] : blueDev, i + 1);
                    blueDev[i] = device;
                    // Uses the same name, newline and address label as queryPaired.
                    arrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                //Since its already added in array adapter we check it
                if (arrayAdapter.getCount() == 0){
                    // No devices found
                    arrayAdapter.clear();
                }
            }
        }
    };

    public BlueFragment(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_blue, container, false);

        settings = activity.getPrefs();

        ImageView btnBack = v.findViewById(R.id.btnBack);
        // Back only pops the stack; the receiver is unregistered later in onDestroyView.
        btnBack.setOnClickListener(view -> activity.getFragmentActivity().popBackStack());

        ImageView btnSearch = v.findViewById(R.id.btnSearch);
        // Search shows a progress dialog for one second and restarts discovery; results arrive
        // later through mReceiver.
        btnSearch.setOnClickListener(view -> {
            //dialog
            progressDialog = new Dialog(activity, R.style.progress_dialog);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            //hide navigation bar
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            TextView txtContent = progressDialog.findViewById(R.id.txtContent);
            txtContent.setText("Miandry kely...");

            progressDialog.show();
            //hide navigation bar
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                progressDialog.getWindow().getDecorView().getWindowInsetsController().hide(WindowInsets.Type.statusBars()
                        | WindowInsets.Type.navigationBars());
            } else {
                progressDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        |  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // A running discovery is cancelled first so startDiscovery begins a new scan.
            if(mBluetoothAdapter.isDiscovering())
                mBluetoothAdapter.cancelDiscovery();
            // Request discover from BluetoothAdapter
            mBluetoothAdapter.startDiscovery();
            //dismiss
            new Handler().postDelayed(() -> progressDialog.dismiss(), 1000);
        });

        //registration du broadcast ACTION_FOUND
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One receiver is registered for two actions, and the single unregisterReceiver call in
        // onDestroyView removes both registrations.
        activity.registerReceiver(mReceiver, filter);
        //Register Discover finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        activity.registerReceiver(mReceiver, filter);

        //initialise bluetooth
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //init
        arrayAdapter =	new ArrayAdapter<>(requireActivity(),R.layout.layout_device);
        // The adapter and mBluetoothAdapter are set here, before onStart calls queryPaired, which
        // needs both.
        deviceList = v.findViewById(R.id.device_list);
        deviceList.setAdapter(arrayAdapter);
        // Tapping a row starts the client connection at once, then asks for confirmation. The OK
        // button proceeds only if the connection has reached state 3 by the time it is pressed.
        deviceList.setOnItemClickListener((adapterView, view, i, l) -> {
            device = blueDev[i];
            startClient();
            Log.v(TAG,"connecting with: " + device.getName());

            //dialog
            confirmDialog = new Dialog(activity, R.style.custom_dialog);
            confirmDialog.setContentView(R.layout.dialog_custom);
            confirmDialog.setCancelable(false);
            //hide navigation bar
            confirmDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            TextView txtTitle = confirmDialog.findViewById(R.id.txtTitle);
            txtTitle.setText("LakaBe");
            TextView txtContent = confirmDialog.findViewById(R.id.txtContent);
            txtContent.setText("Mpifananadrina: " + device.getName());

            TextView btnOk = confirmDialog.findViewById(R.id.btnOk);
            // This is the client side of the handshake: it sends the configuration the server
            // waits for in MESSAGE_READ.
            btnOk.setOnClickListener(v1 -> {
                // 3: connected
                if (blueService.getState() != 3) {
                    activity.toastMessage("Mbola tsy mifandray ny finday roa!");
                    return;
                }
                MainActivity.isConnectedBlue = true;

                // The opponent value is swapped for the peer: a local 4 is sent as 3, and any
                // other value is sent as 4, so the two phones store opposite sides.
                String messageS = getString(R.string.app_name) + "p" +
                        "CONFIG" + "p" +
                        MainActivity.currentGame + "i" +
                        MainActivity.currentColor + "i" +
                        (MainActivity.currentOpponent == 4 ? 3: 4);

                // sendMessage checks the state again and shows a toast instead of writing if the
                // link is down.
                sendMessage(messageS);
                Log.v(TAG,"send message: " + messageS);

                // The local side stores its own values unswapped, matching what the peer rebuilds
                // from the message.
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt(MainActivity.GAME_LAKABE, MainActivity.currentGame);
                editor.putInt(MainActivity.COLOR_LAKABE, MainActivity.currentColor);
                editor.putInt(MainActivity.OPPONENT_LAKABE, MainActivity.currentOpponent);
                editor.apply();

                activity.getFragmentActivity().beginTransaction()
                        .replace(R.id.container, new GameFragment(activity))
                        .setReorderingAllowed(true)
                        .commit();
                confirmDialog.dismiss();
            });

            TextView btnCancel = confirmDialog.findViewById(R.id.btnCancel);
            // Cancel only closes the dialog; the connection begun by startClient is left running.
            btnCancel.setOnClickListener(v1 -> confirmDialog.dismiss());

            confirmDialog.show();
            //hide navigation bar
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                confirmDialog.getWindow().getDecorView().getWindowInsetsController().hide(WindowInsets.Type.statusBars()
                        | WindowInsets.Type.navigationBars());
            } else {
                confirmDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        |  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            confirmDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        });

        // A server shows the wait dialog, which only the handler dismisses once a valid CONFIG
        // message arrives.
        if(MainActivity.isServer) {
            dialogWait(); //wait dialog
        }

        return v;
    }

    //wait dialog
    private void dialogWait() {
        // The dialog is not cancellable and has no button, so it stays until the handler closes
        // it.
        waitDialog = new Dialog(activity, R.style.progress_dialog);
        waitDialog.setContentView(R.layout.dialog_progress);
        waitDialog.setCancelable(false);
        //hide navigation bar
        waitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        TextView txtContent = waitDialog.findViewById(R.id.txtContent);
        txtContent.setText("Miandry kely...");

        waitDialog.show();
        //hide navigation bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            waitDialog.getWindow().getDecorView().getWindowInsetsController().hide(WindowInsets.Type.statusBars()
                    | WindowInsets.Type.navigationBars());
        } else {
            waitDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        waitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }


    @Override
    public void onStart() {
        super.onStart();
        // The first onStart creates the shared service; later instances call putNewHandler so
        // events reach the current fragment instead of a destroyed one.
        if(blueService == null) {
            //Init bluetooth service
            blueService = new BlueService(requireActivity(), handler);
        } else {
            blueService.putNewHandler(handler);
        }
        //Look for paired device
        queryPaired();
    }



    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // The service is started as a server only when this phone is the server and the state is
        // still 0, so a running service is not restarted on every resume.
        if (blueService != null) {
            // Only if the state is 0 (none), do we know that we haven't started already
            if (MainActivity.isServer && blueService.getState() == 0) {
                // Start the Bluetooth services
                blueService.start();
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the two registrations in onCreateView; without it the receiver would keep
        // writing into a destroyed view's adapter.
        activity.unregisterReceiver(mReceiver);
    }

    /**
     * Rebuilds blueDev and the list from the bonded set in iteration order. With no bonded
     * devices, both are left unchanged.
     */
    public void queryPaired() {

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // If there are paired devices
        if (!pairedDevices.isEmpty()) {
            // Loop through paired devices
            blueDev = new BluetoothDevice[pairedDevices.size()];
            arrayAdapter.clear();
            int i = 0;
            for (BluetoothDevice device : pairedDevices) {
                blueDev[i] = device;
                // Add the name and address to an array adapter to show in a ListView
                arrayAdapter.add(blueDev[i].getName() + "\n" + blueDev[i].getAddress());
                i++;
            }
        }
    }

    /**
     * connect starts the link, and the state check right after it only logs if the state is
     * already 3; the OK button performs the real check.
     */
    public void startClient() {
        // server's devices (ACTION_FOUND or query)
        if(device != null){
            blueService.connect(device);

            if(blueService.getState() == 3) {
                Log.v(TAG, "connected with: " + device.getName());
            }

        } else {
            Log.v(TAG, "device is null");
        }
    }

    /**
     * Writes are refused unless the state is 3. getBytes and the new String in the handler both
     * use the platform default charset, so both sides must share it.
     */
    public void sendMessage(String message) {
        if (blueService.getState() != 3) {
            activity.toastMessage("Tsy Konekte ianao!");
            return;
        }
        // Get the message bytes and tell the BlueService to write
        byte[] send = message.getBytes();
        blueService.write(send);
    }

    /**
     * Gives other classes the shared service; this returns null until the first onStart has run.
     */
    public static BlueService getBlueService() {
        return blueService;
    }

}
