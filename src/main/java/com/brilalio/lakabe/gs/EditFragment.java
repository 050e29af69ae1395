/*
 * Lets the user lay out a 9-by-5 board of pieces by hand before starting a game. onCreateView
 * places one Pion view per cell over a scaled board image and keeps the int grid tiles in step
 * with the pion colours. The colour buttons only set currentColor, and each cell tap then writes
 * that colour to the cell, limited to 22 pieces per team. The random, clear and full buttons
 * rewrite the whole grid, and onPlayerView refreshes the two player panels after each change. Play
 * checks the layout with isValideEdit and passes it on through MainActivity's static tiles and
 * stringTiles, which initialize reads back when the editor is opened again.
 */
package com.brilalio.lakabe.gs;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilalio.lakabe.gs.engine.Board;
import com.brilalio.lakabe.gs.engine.Constants;
import com.brilalio.lakabe.gs.engine.GameStatus;

import java.util.Random;

public class EditFragment extends Fragment
{
    /**
     * Owning activity, used for toasts and fragment navigation.
     */
    private MainActivity activity;
    private ImageView player1;
    /**
     * Label and piece count for the first player panel, refreshed by onPlayerView.
     */
    private TextView tmp1, tmp1Count;

    private ImageView player2;
    private TextView tmp2, tmp2Count;

    /**
     * Cell values indexed [column][row]: 0 for empty, 1 or 2 for a team. Each value mirrors the
     * colour of the Pion at the same index.
     */
    private int[][] tiles;
    /**
     * One view per cell, with the same [column][row] indexing as tiles. The views are created once
     * in onCreateView and recoloured in place afterwards.
     */
    private Pion[][] pions;
    /**
     * Colour that a cell tap applies: 1 after the red button, 2 after the green one, and 0 after
     * the remove button or before any button is pressed.
     */
    private int currentColor;
    /**
     * Container that holds the board image and, above it, all 45 pion views.
     */
    private ViewGroup boardMain;

    public EditFragment(MainActivity activity) {this.activity = activity;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit, container, false);

        // Panel size
        Point size = new Point();
        requireActivity().getWindowManager().getDefaultDisplay().getSize(size);
        // Cell side in pixels is the largest square that fits 9 across and 5 down, shrunk to 84
        // percent; the divisions are integer. On a 1920x1080 display, min(213, 216) = 213, and
        // 0.84*213 truncates to 178, giving a 1602x890 board.
        int spaceSize = (int)(0.84f*Math.min(size.x / 9, size.y / 5));

        // Board background
        boardMain = view.findViewById(R.id.layout_foreground);
        // Added before the pions so it is drawn beneath them.
        ImageView board = new ImageView(getActivity());
        board.setImageResource(R.drawable.board900x500);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(spaceSize*9, spaceSize*5);
        board.setLayoutParams(params);
        boardMain.addView(board);

        // Players
        player1 = view.findViewById(R.id.player1);
        tmp1 = view.findViewById(R.id.tmp1);
        tmp1Count = view.findViewById(R.id.tmp1Count);
        player2 = view.findViewById(R.id.player2);
        tmp2 = view.findViewById(R.id.tmp2);
        tmp2Count = view.findViewById(R.id.tmp2Count);

        // Init pions tiles
        int column = 9, rows = 5;
        tiles = new int[column][rows];
        pions = new Pion[column][rows];
        for (int c = 0; c < column; ++c)
        {
            for (int r = 0; r < rows; ++r)
            {
                // Each pion is placed at its column and row times the cell size, so its grid index
                // and its position on screen agree.
                pions[c][r] = new Pion(requireContext());
                pions[c][r].setColor(0);
                pions[c][r].setCol(c);
                pions[c][r].setRow(r);
                pions[c][r].setX(c * spaceSize);
                pions[c][r].setY(r * spaceSize);
                pions[c][r].setLayoutParams(new RelativeLayout.LayoutParams(spaceSize, spaceSize));
                // Colour 1 or 2 is applied only while that team has fewer than 22 pieces, so
                // tapping can place at most 22 of each; colour 0 always clears the cell. At the
                // limit the tap changes nothing and a toast is shown, even when the tapped cell
                // already holds that colour.
                pions[c][r].setOnClickListener(v -> {
                    Pion piece = (Pion)v;
                    int empty = 0;
                    int team = 1;
                    int number = GameStatus.getNumberVato(tiles, team);
                    // Team 1 is tested first; when that test fails because of the colour or the
                    // limit, the same test runs for team 2 and then for the empty colour.
                    if (number < 22 && currentColor == team)
                    {
                        piece.setColor(currentColor);
                        piece.invalidate();
                        tiles[piece.getCol()][piece.getRow()] = currentColor;
                    }
                    else
                    {
                        team = 2;
                        number = GameStatus.getNumberVato(tiles, team);
                        if (number < 22 && currentColor == team)
                        {
                            piece.setColor(currentColor);
                            piece.invalidate();
                            tiles[piece.getCol()][piece.getRow()] = currentColor;
                        }
                        else
                        {
                            if(currentColor == empty)
                            {
                                piece.setColor(currentColor);
                                piece.invalidate();
                                tiles[piece.getCol()][piece.getRow()] = currentColor;
                            }
                            else
                            {
                                // Reached only with currentColor 1 or 2 whose team already has 22
                                // pieces, so the message is chosen from currentColor.
                                String msg = (currentColor == 1) ? "mena" : "maitso";
                                activity.toastMessage("Feno ny vato " + msg);
                            }
                        }
                    }
                    // The panel counts are refreshed after every tap, including refused ones.
                    onPlayerView();
                });
                boardMain.addView(pions[c][r]);
                // tiles is filled in the same loop as the views, so both start all empty.
                tiles[c][r] = 0;
            }
        }
        boardMain.invalidate();

        // Event
        Animation shake = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_bounce);
        ImageView btnRed = view.findViewById(R.id.btnRed);
        btnRed.setOnClickListener(v -> {
            currentColor = 1;
            activity.toastMessage("Nisafidy ny hanampy vato mena");
        });

        ImageView btnRemove = view.findViewById(R.id.btnRemove);
        btnRemove.setOnClickListener(v -> {
            currentColor = 0;
            activity.toastMessage("Nisafidy ny hamono vato");
        });

        ImageView btnGreen = view.findViewById(R.id.btnGreen);
        btnGreen.setOnClickListener(v -> {
            currentColor = 2;
            activity.toastMessage("Nisafidy ny hanampy vato maitso");
        });

        ImageView btnRandom = view.findViewById(R.id.btnRandom);
        btnRandom.setOnClickListener(v -> {
            v.startAnimation(shake);
            onRandom();
            onPlayerView();
        });

        ImageView btnClear = view.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(v -> {
            v.startAnimation(shake);
            onClear();
            onPlayerView();
        });

        ImageView btnFull = view.findViewById(R.id.btnFull);
        btnFull.setOnClickListener(v -> {
            v.startAnimation(shake);
            onFull();
            onPlayerView();
        });

        ImageView btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> {
            v.startAnimation(shake);
            activity.getFragmentActivity().popBackStack();
        });

        ImageView btnPlay = view.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(v -> {
            v.startAnimation(shake);
            if (isValideEdit())
            {
                // The grid goes out as a separate copy plus its string form. initialize reads that
                // string form back when the editor is reopened.
                MainActivity.isEditGame = true;
                MainActivity.tiles = Constants.copyArray(tiles);
                MainActivity.stringTiles = Board.boardToString(tiles);
                // The game is added to the back stack, so going back from it returns to this
                // editor.
                activity.getFragmentActivity().beginTransaction()
                        .replace(R.id.container, new GameFragment(activity))
                        .setReorderingAllowed(true)
                        .addToBackStack("GAME").commit();
            }
            else
            {
                dialogInfo("LakaBe", "Tsy mety ny isam-bato!");
            }
        });

        onPlayerView();
        // Runs after all the views exist because it recolours the pions. A non-empty
        // MainActivity.stringTiles replaces the all-empty grid built above.
        initialize();
        return view;
    }

    /**
     * Restores the layout stored in MainActivity.stringTiles by converting it to a grid and
     * recolouring each of the 45 pions to match. An empty string leaves the board unchanged.
     */
    private void initialize()
    {
        if(!MainActivity.stringTiles.isEmpty())
        {
            tiles = Board.stringToBoard(MainActivity.stringTiles);
            for (int c = 0; c < 9; ++c)
            {
                for (int r = 0; r < 5; ++r)
                {
                    pions[c][r].setColor(tiles[c][r]);
                    pions[c][r].invalidate();
                }
            }
        }
        onPlayerView();
    }

    /**
     * Cells alternate between forced-empty and random in column order. onoff flips after every
     * cell and is not reset per column, so with 5 rows the pattern shifts by one each column. The
     * 23 random cells each get 0, 1 or 2 with equal chance, so a single team can end up with up to
     * 23 pieces.
     */
    private void onRandom()
    {
        boolean onoff = true;
        Random generator = new Random();
        for (int i = 0; i < 9; i++)
        {
            for (int j = 0; j < 5; j++)
            {
                int team = generator.nextInt(3);
                if(team == 0 || !onoff)
                {
                    pions[i][j].setColor(0);
                    pions[i][j].invalidate();
                    tiles[i][j] = 0;
                }
                else
                {
                    pions[i][j].setColor(team);
                    pions[i][j].invalidate();
                    tiles[i][j] = team;
                }
                onoff = !onoff;
            }
        }
    }

    /**
     * Empties every cell, both in tiles and on screen; currentColor is left as it is.
     */
    private void onClear()
    {
        for (int c = 0; c < 9; ++c)
        {
            for (int r = 0; r < 5; ++r)
            {
                pions[c][r].setColor(0);
                pions[c][r].invalidate();
                tiles[c][r] = 0;
            }
        }
    }

    /**
     * Replaces the grid with the tiles of a new Board. The flag passed to it is currentColor == 1
     * in mode 0, false in mode 1 and true in any other mode. The array from getTiles becomes tiles
     * itself, and each pion is recoloured from it.
     */
    private void onFull()
    {
        boolean isRed = true;
        if(MainActivity.currentOpponent == 0)
            isRed = (currentColor == 1);
        else if(MainActivity.currentOpponent == 1)
            isRed = false;

        Board board = new Board(isRed);
        tiles = board.getTiles();
        for (int c = 0; c < 9; ++c)
        {
            for (int r = 0; r < 5; ++r)
            {
                pions[c][r].setColor(tiles[c][r]);
                pions[c][r].invalidate();
            }
        }
    }

    /**
     * Player images and counts depend on MainActivity.currentOpponent. In mode 0 the first panel
     * shows the team currentColor picks, and team 2 when currentColor is 0. Mode 1 always puts
     * team 2 first and mode 2 puts team 1 first. Any other mode leaves the images and counts
     * unchanged, while the labels always follow currentGame.
     */
    public void onPlayerView()
    {
        if(MainActivity.currentOpponent == 0)
        {
            if (currentColor == 1)
            {
                player1.setImageResource(R.drawable.hu_red);
                player2.setImageResource(R.drawable.hu_green);
                tmp1Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 1)));
                tmp2Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 2)));
            }
            else
            {
                player1.setImageResource(R.drawable.hu_green);
                player2.setImageResource(R.drawable.hu_red);
                tmp1Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 2)));
                tmp2Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 1)));
            }
        }
        else if(MainActivity.currentOpponent == 1)
        {
            player1.setImageResource(R.drawable.hu_green);
            player2.setImageResource(R.drawable.ai_red);
            tmp1Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 2)));
            tmp2Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 1)));
        }
        else if(MainActivity.currentOpponent == 2)
        {
            player1.setImageResource(R.drawable.hu_red);
            player2.setImageResource(R.drawable.ai_green);
            tmp1Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 1)));
            tmp2Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 2)));
        }

        // Game type label for both players
        if (MainActivity.currentGame == 0)
        {
            tmp1.setText("RIATRA");
            tmp2.setText("RIATRA");
        }
        else
        {
            tmp1.setText("VELA");
            tmp2.setText("VELA");
        }
    }

    /**
     * Accepts a layout only when its string form contains each of the characters 0, 1 and 2 and,
     * once split on commas, has at most 22 entries equal to "1" and at most 22 equal to "2". For
     * example, 22 red and 23 green pieces fails, and so does a string with no 0 character.
     */
    private boolean isValideEdit()
    {
        boolean valide = false;
        String stringTiles = Board.boardToString(tiles);
        boolean isTiles0 = stringTiles.contains("0");
        boolean isTiles1 = stringTiles.contains("1");
        boolean isTiles2 = stringTiles.contains("2");
        if(isTiles0 && isTiles1 && isTiles2)
        {
            // This local array shadows the field tiles inside this block.
            String[] tiles = stringTiles.split(",");
            int count1 = 0;
            int count2 = 0;
            for(String tile : tiles)
            {
                if(tile.equals("1"))
                    count1++;
                if(tile.equals("2"))
                    count2++;
            }
            if(count1 <= 22 &&  count2 <= 22)
                valide = true;
        }
        return valide;
    }

    /**
     * Shows a message with a single OK button that only dismisses it. Because of
     * setCancelable(false), back or outside taps do not close it.
     */
    private void dialogInfo(String title, String content)
    {
        Dialog dialog = new Dialog(requireContext(), R.style.info_dialog);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(false);
        // The dialog stays unfocusable while it is shown, so showing it does not bring back the
        // system bars. Once the bars are hidden on its window the flag is cleared so the OK button
        // can take input.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        TextView txtContent = dialog.findViewById(R.id.txtContent);
        txtContent.setText(content);

        TextView btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v -> dialog.dismiss());
        dialog.show();

        // API 30 and later use the insets controller; older versions use the sticky immersive
        // system UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            dialog.getWindow().getDecorView().getWindowInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        else
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
