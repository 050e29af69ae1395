/*
 * Lists the saved game files in the app's external files directory and loads one into
 * MainActivity's static game settings. searchFiles collects the file names and loadFiles puts them
 * into LoadListAdapter, whose rows act on the file behind them. Tapping a name reads the file,
 * decrypts it with Caesar.decrypt and parses it in setFileDataBoard, which stores the settings in
 * SharedPreferences; the tap then sets MainActivity.isFileGame and pops back. The close button
 * saves the current settings before leaving, and the refresh button rescans the directory.
 */
package com.brilalio.lakabe.gs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brilalio.lakabe.gs.engine.Board;
import com.brilalio.lakabe.gs.engine.Constants;
import com.brilalio.lakabe.gs.security.Caesar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class LoadGameFragment extends Fragment
{
    private static final String TAG = "LoadGameFragment";
    /**
     * Preferences from the activity, holding the game, colour, opponent, level and mpihinana
     * settings.
     */
    private SharedPreferences settings;
    private File dataDirectory;
    /**
     * Created on each refresh tap and dismissed by the delayed rescan.
     */
    private Dialog progressDialog;
    private ListView listView;
    private MainActivity activity;
    private LoadListAdapter loadListAdapter;

    public LoadGameFragment(MainActivity activity) {this.activity = activity;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_load_game, container, false);

        settings = activity.getPrefs();
        listView = view.findViewById(R.id.listView);
        loadListAdapter = new LoadListAdapter();
        // The adapter starts empty; the scan below fills it before the view is returned.
        loadListAdapter.resetItems();
        listView.setAdapter(loadListAdapter);
        listView.setItemsCanFocus(false);

        // Close(X)
        ImageView btnBack = view.findViewById(R.id.btnBack);
        // Writes the current static settings under the same keys that setFileDataBoard uses and
        // marks a file game before popping back.
        btnBack.setOnClickListener(v -> {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(MainActivity.GAME_LAKABE, MainActivity.currentGame);
            editor.putInt(MainActivity.COLOR_LAKABE, MainActivity.currentColor);
            editor.putInt(MainActivity.OPPONENT_LAKABE, MainActivity.currentOpponent);
            editor.putInt(MainActivity.LEVEL_LAKABE, MainActivity.currentLevel);
            editor.putBoolean(MainActivity.MPIHINANA_LAKABE, MainActivity.isMpihinana);
            editor.apply();
            MainActivity.isFileGame = true;
            activity.getFragmentActivity().popBackStack();
        });

        // Refresh
        ImageView refresh = view.findViewById(R.id.btnRefresh);
        refresh.setOnClickListener(v -> {
            progressDialog = new Dialog(activity, R.style.progress_dialog);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            TextView txtContent = progressDialog.findViewById(R.id.txtContent);
            txtContent.setText("Miandry kely...");
            progressDialog.show();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                progressDialog.getWindow().getDecorView().getWindowInsetsController().hide(WindowInsets.Type.statusBars() |
                        WindowInsets.Type.navigationBars());
            }
            else
                progressDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // A Handler built this way binds to the current (main) thread's looper, so the rescan
            // runs on the main thread one second later while the progress dialog is showing.
            new Handler().postDelayed(() ->
            {
                List<String> listFiles = searchFiles();
                loadFiles(listFiles);
                progressDialog.dismiss();
            }, 1000);
        });

        // The initial scan runs synchronously before the list is shown.
        List<String> listFiles = searchFiles();
        loadFiles(listFiles);

        return view;
    }

    /**
     * Returns names, not paths, of visible regular files directly in the external files directory
     * whose names end in ".LKB"; the match is case-sensitive and subdirectories are not searched.
     * A location that cannot be read gives an empty list.
     */
    private List<String> searchFiles()
    {
        List<String> inFile = new ArrayList<>();
        dataDirectory = new File(activity.getExternalFilesDir(null).getPath());
        if(dataDirectory.canRead())
        {
            if(dataDirectory.isDirectory())
            {
                for(File file : dataDirectory.listFiles())
                {
                    if(file.isFile() && !file.isHidden())
                    {
                        if(file.getName().endsWith(".LKB"))
                        {
                            inFile.add(file.getName());
                            Log.d(TAG, "filename search: " + file.getName());
                        }
                    }
                }
            }
        }
        return inFile;
    }

    /**
     * Replaces the list contents with the given names in order. Each insert notifies the list, so
     * it updates once per name.
     */
    private void loadFiles(List<String> strings)
    {
        loadListAdapter.resetItems();
        for(String item : strings)
            loadListAdapter.insert(item);
    }

    /**
     * Expects seven fields separated by semicolons: the marker LakaBe, then opponent, level,
     * colour and game as integers, the mpihinana flag and the board string. A wrong field count
     * shows one toast, and a wrong marker or a parse error shows another. For example, an empty
     * decoded text splits into one field and is rejected by the count.
     */
    private void setFileDataBoard(String board)
    {
        String[] data = board.split(";");
        Log.d(TAG, "board: " + data.length);
        if(data.length == 7)
        {
            if(data[0].trim().equals("LakaBe"))
            {
                try {
                    MainActivity.currentOpponent = Integer.parseInt(data[1].trim());
                    MainActivity.currentLevel = Integer.parseInt(data[2].trim());
                    MainActivity.currentColor = Integer.parseInt(data[3].trim());
                    MainActivity.currentGame = Integer.parseInt(data[4].trim());
                    // Boolean.parseBoolean never throws; any text other than true (case ignored)
                    // gives false.
                    MainActivity.isMpihinana = Boolean.parseBoolean(data[5].trim());
                    // Fields assigned before a failing parse keep their new values; the catch only
                    // skips the preference save below.
                    MainActivity.tiles = Constants.copyArray(Board.stringToBoard(data[6]));
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    Toast.makeText(requireActivity(), "Misy fahasimbany ny tahiry!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d(TAG, "board load: " + data[6]);

                // Persists the loaded settings under the same keys the close button writes; the
                // board is not stored here.
                SharedPreferences.Editor edit = settings.edit();
                {
                    edit.putInt(MainActivity.GAME_LAKABE, MainActivity.currentGame);
                    edit.putInt(MainActivity.COLOR_LAKABE, MainActivity.currentColor);
                    edit.putInt(MainActivity.OPPONENT_LAKABE, MainActivity.currentOpponent);
                    edit.putInt(MainActivity.LEVEL_LAKABE, MainActivity.currentLevel);
                    edit.putBoolean(MainActivity.MPIHINANA_LAKABE, MainActivity.isMpihinana);
                }
                edit.apply();
            }
            else
            { Toast.makeText(requireActivity(), "Misy fahasimbany ny tahiry!", Toast.LENGTH_SHORT).show(); }
        }
        else
        { Toast.makeText(requireActivity(), "Tsy tahiry lakaBe!", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Rows are recycled, and getView updates each row's ViewHolder with its current position. The
     * click handlers, set once at inflation, therefore act on the entry the row shows now.
     */
    private class LoadListAdapter extends BaseAdapter
    {
        private List<String> mItems = new ArrayList<>();
        private class ViewHolder
        {
            TextView mTextView;
            int position;
        }

        void resetItems()
        {
            mItems.clear();
            notifyDataSetChanged();
        }

        /**
         * Removes by index, using the int overload of List.remove.
         */
        public void remove(int index)
        {
            mItems.remove(index);
            notifyDataSetChanged();
        }

        public void insert(String text)
        {
            mItems.add(text);
            notifyDataSetChanged();
        }

        public String items(int position)
        { return mItems.get(position); }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final View row;
            ViewHolder viewHolder;

            // Only a freshly inflated row gets listeners; a recycled row keeps its listeners and
            // receives a new position below.
            if (convertView == null) {
                row = getLayoutInflater().inflate(R.layout.layout_row, parent, false);
                row.findViewById(R.id.delete_button).setOnClickListener(v -> {
                    // The file is deleted first, and the entry is removed only when deletion
                    // succeeds. A missing file or a failed delete leaves the list unchanged and
                    // shows a toast.
                    int rowPosition = ((ViewHolder) row.getTag()).position;
                    String filename = mItems.get(rowPosition);
                    File fileName = new File(requireActivity().getExternalFilesDir(null), filename);
                    if (fileName.exists()) {
                        if (fileName.delete()) {
                            remove(rowPosition);
                        } else {
                            Toast.makeText(requireActivity(), "Tsy mety fafana!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(requireActivity(), "Tsy misy!", Toast.LENGTH_SHORT).show();
                    }
                });

                viewHolder = new ViewHolder();
                viewHolder.mTextView = row.findViewById(R.id.filename_textview);
                viewHolder.mTextView.setOnClickListener(v -> {
                    int rowPosition = ((ViewHolder) row.getTag()).position;
                    String filename = mItems.get(rowPosition);

                    File file = new File(activity.getExternalFilesDir(null), filename);

                    StringBuilder text = new StringBuilder();
                    // Lines are joined without their line breaks. A read error is only logged, and
                    // whatever was read, possibly nothing, is still decrypted and parsed.
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(file));
                        String line;

                        while ((line = br.readLine()) != null) {
                            text.append(line);
                        }
                        br.close();

                    } catch (Exception e) {
                        Log.e(TAG, "Simba ny tahiry: " + e.getMessage());
                    }

                    // Decrypted with a fixed key; the result must be in the semicolon format that
                    // setFileDataBoard expects.
                    String decode = Caesar.decrypt(text.toString(), "CAESAR_KEY_PLACEHOLDER");
                    Log.d(TAG, "tahiry vita decrypt: " + decode);
                    setFileDataBoard(decode);
                    // The flag is set and the screen popped whether or not the parse was accepted.
                    MainActivity.isFileGame = true;
                    activity.getFragmentActivity().popBackStack();
                });
                row.setTag(viewHolder);

            } else {
                row = convertView;
                viewHolder = (ViewHolder) row.getTag();
            }

            // Updated on every call because recycled rows carry the position they last showed.
            viewHolder.position = position;
            viewHolder.mTextView.setText(mItems.get(position));

            return row;
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids shift when an entry is removed.
            return position;
        }
    }
}
