/*
 * Runs one game on a 9-by-5 board, keeping an int model in tiles and a matching grid of Pion views
 * that draw the pieces and the select, square, choice and trail markers. A turn begins in
 * onSelectColorActived, which highlights the pieces that may play. Taps, a background search for
 * the computer side, or a move read from Bluetooth then lead to animated steps: onMovedHuman for
 * single taps and onMoveReceived for whole sequences. These steps update tiles, remove captured
 * pieces and hand over to onChangedColor when the turn is over. onChangedColor records the turn
 * for undo, flips the side to move, sends the move over Bluetooth when the peer plays next, and
 * starts the next turn or ends the game. Much turn state lives in static MainActivity flags shared
 * with the rest of the app, and initialize must run before play because it reads the settings and
 * builds the board.
 */
package com.brilalio.lakabe.gs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brilalio.lakabe.gs.bluetooth.BlueService;
import com.brilalio.lakabe.gs.engine.Board;
import com.brilalio.lakabe.gs.engine.BoardHelper;
import com.brilalio.lakabe.gs.engine.Constants;
import com.brilalio.lakabe.gs.engine.GameStatus;
import com.brilalio.lakabe.gs.engine.Move;
import com.brilalio.lakabe.gs.engine.MoveHelper;
import com.brilalio.lakabe.gs.engine.Point;
import com.brilalio.lakabe.gs.search.AlphaBeta;
import com.brilalio.lakabe.gs.search.MonteCarlo;
import com.brilalio.lakabe.gs.security.Caesar;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Stack;

/**
 * currentOpponent selects the pairing. 0 is two players on this device, 1 and 2 put the computer
 * on color 1 and color 2, and 3 and 4 put the Bluetooth peer on color 1 and color 2. isTurnHuman,
 * onSelectComputer, setTurnNetwork and onPlayerView all read it this way. Colors are 1 and 2, 0 is
 * an empty cell, and 3 - c gives the other side.
 */
public class GameFragment extends Fragment {
    private MainActivity activity;
    private SharedPreferences settings;

    private ViewGroup boardMain;
    /**
     * Milliseconds for each piece slide. Each step also waits a further 100 ms before the next one
     * is handled, so a three-step chain takes about 1050 ms.
     */
    private final int DURATION_ANIMATION = 250;
    /**
     * One view per cell, indexed [col][row] like tiles. The views never change cells: a move
     * slides the source view, then snaps it back and moves only the color.
     */
    private Pion[][] pions;
    /**
     * Cells the moving piece has left during the current turn. It is passed to BoardHelper when
     * targets are looked up, cleared by onChangedColor, and non-empty while a capture chain is in
     * progress.
     */
    private ArrayList<Point> paths;
    /**
     * The two candidate capture sets of the last step, from getCapturedEats with the flag true and
     * false. One non-empty set is applied directly; two non-empty sets make the player choose.
     */
    private ArrayList<Point> eat1, eat2;
    /**
     * Finished turns as Move trees. Undo pops from here and pushes onto the redo stack, and redo
     * does the reverse; initialize empties both.
     */
    private Stack<Move> moveUndoList = new Stack<>();
    private Stack<Move> moveRedoList = new Stack<>();
    /**
     * Start and end of the latest human step, used when that step is appended to moveUndo after
     * its captures are known.
     */
    private Point from, to;
    /**
     * The model grid: 0 for empty, otherwise the owning color. It is written before each animation
     * starts, so it can run ahead of the views until the animation ends.
     */
    private int[][] tiles;
    /**
     * currentCol and currentRow track the piece currently in play, so a capture chain can carry on
     * from where the last step landed.
     */
    private int currentCol, currentRow, currentOpponent, currentLevel, currentGame;
    /**
     * The side to move. It is flipped to 3 - currentColor at every turn change.
     */
    public int currentColor;
    private ImageView player1, player2, btnPause;
    private TextView tmp1, tmp2, tmp1Count, tmp2Count;
    private String fileDataBoard;
    /**
     * The sequence of steps for the turn just played. The computer search result is played from
     * it, and onChangedColor sends its children over Bluetooth.
     */
    private Move currentMove;
    /**
     * The turn under construction: its first step becomes the root and later steps are added as
     * children. onChangedColor pushes a copy onto moveUndoList and resets it to null.
     */
    private Move moveUndo;

    private AnimatorSet animations = null;
    private static final String TAG = "GameFragment";
    private BlueService blueService = null;

    /**
     * Receives BlueService messages on the main thread, so it can change views directly. Only
     * MESSAGE_READ is handled, and every path returns true.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == Constants.MESSAGE_READ) {
                byte[] readBuf = (byte[]) msg.obj;
                // arg1 holds the number of bytes read, so only that part of the buffer is decoded.
                String readMsg = new String(readBuf, 0, msg.arg1);
                // With an app name A, a move message "ApMOVEpXiYi" splits on p into A, MOVE and
                // XiYi, and listData[2] then splits on i into X and Y. split drops the empty piece
                // after the trailing i that the sender appends. The format therefore relies on the
                // app name and move strings containing neither letter.
                String[] listData = readMsg.split("p");
                if (listData.length < 3) {
                    Toast.makeText(activity, "Misy fasimbany ny Data Bluetooth!", Toast.LENGTH_SHORT).show();
                    return true;
                }
                String[] listMsg = listData[2].split("i");
                Log.d(TAG, "listData " + listData.toString() + "len " + listData.length);
                Log.d(TAG, "listMsg " + listMsg.toString() + "len " + listMsg.length);
                // Each step is parsed, mapped and range-checked. Any bad step, or any
                // RuntimeException while parsing, discards the whole sequence instead of playing
                // part of it.
                if (listData[0].equals(getString(R.string.app_name)) && listData[1].equals("MOVE")) {
                    Move root = null;
                    try {
                        for (String str : listMsg) {
                            Move mc = Move.stringToMove(str);
                            if (mc == null) {
                                root = null;
                                break;
                            }
                            // Coordinates arrive in the sender's orientation and are mapped with
                            // BoardHelper.transposed before they touch local tiles. Captured
                            // points are mapped the same way. They are checked before the
                            // mapping, which turns any point off the board into (0,0).
                            Point a = BoardHelper.transposed(mc.getFrom());
                            Point b = BoardHelper.transposed(mc.getTo());
                            if (!isOnBoard(mc.getFrom()) || !isOnBoard(mc.getTo())) {
                                root = null;
                                break;
                            }
                            ArrayList<Point> eats = new ArrayList<>();
                            boolean eatsValid = true;
                            if (!mc.getEats().isEmpty()) {
                                for (Point p : mc.getEats()) {
                                    Point t = BoardHelper.transposed(p);
                                    if (!isOnBoard(p)) {
                                        eatsValid = false;
                                        break;
                                    }
                                    eats.add(t);
                                }
                            }
                            if (!eatsValid) {
                                root = null;
                                break;
                            }
                            // The first valid step becomes root and each later one is added as its
                            // child. onMoveReceived plays root's children starting at index 0, so
                            // a root without children is refused below.
                            if (root == null) {
                                root = new Move(a, b, eats);
                            } else {
                                root.addChild(new Move(a, b, eats));
                            }
                        }
                    } catch (RuntimeException e) {
                        root = null;
                    }
                    if (root == null || root.getChildren() == null || root.getChildren().isEmpty()) {
                        Toast.makeText(activity, "Misy fasimbany ny Data Bluetooth!", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    onMoveReceived(root, 0);
                } else if (listData[0].equals(getString(R.string.app_name)) && listData[1].equals("CONFIG")) {
                    int game, color, opponent;
                    try {
                        if (listMsg.length < 3) {
                            throw new NumberFormatException();
                        }
                        game = Integer.parseInt(listMsg[0]);
                        color = Integer.parseInt(listMsg[1]);
                        opponent = Integer.parseInt(listMsg[2]);
                    } catch (NumberFormatException e) {
                        Toast.makeText(activity, "Misy fasimbany ny Data Bluetooth!", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // The received values replace the stored settings, and initialize then
                    // rebuilds the whole game from them, clearing the undo history.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt(MainActivity.GAME_LAKABE, game);
                    editor.putInt(MainActivity.COLOR_LAKABE, color);
                    editor.putInt(MainActivity.OPPONENT_LAKABE, opponent);
                    editor.apply();
                    Log.d(TAG, "data net: " + listMsg.toString());
                    initialize();
                } else {
                    Toast.makeText(activity, "Misy fasimbany ny Data Bluetooth!", Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
    });

    public GameFragment(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The board is 9 columns (x 0..8) by 5 rows (y 0..4); a null point also counts as off the
     * board.
     */
    private static boolean isOnBoard(Point p) {
        return p != null && p.getX() >= 0 && p.getX() < 9 && p.getY() >= 0 && p.getY() < 5;
    }

    /**
     * Builds the board once per view. The board image and all 45 cells are sized from the screen,
     * and every button is wired to its action. settings is read last, so it is only available to
     * code that runs after this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game, container, false);
        android.graphics.Point screenSize = new android.graphics.Point();
        requireActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Each cell gets 84 percent of a ninth of the width or a fifth of the height, whichever is
        // smaller, so the board fits both ways. For a 1920 by 1080 screen: 1920/9 is 213 in
        // integer division, and 213 * 0.84 is 178.92, truncated to 178. 1080/5 is 216, and 216 *
        // 0.84 is 181.44, truncated to 181. The cell side is 178.
        int ImageWidth = (int) ((screenSize.x / 9) * 0.84f);
        int ImageHeight = (int) ((screenSize.y / 5) * 0.84f);
        int ImageSide = Math.min(ImageWidth, ImageHeight);

        boardMain = view.findViewById(R.id.layout_foreground);
        ImageView imageBoard = new ImageView(getActivity());
        imageBoard.setImageResource(R.drawable.board900x500);
        // The board picture covers exactly 9 by 5 cells, for example 1602 by 890 pixels with
        // 178-pixel cells, so cell views placed at col * side and row * side line up with it.
        imageBoard.setLayoutParams(new RelativeLayout.LayoutParams(9 * ImageSide, 5 * ImageSide));
        boardMain.addView(imageBoard);

        Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_bounce);
        player1 = view.findViewById(R.id.player1);
        tmp1 = view.findViewById(R.id.tmp1);
        tmp1Count = view.findViewById(R.id.tmp1Count);

        player2 = view.findViewById(R.id.player2);
        tmp2 = view.findViewById(R.id.tmp2);
        tmp2Count = view.findViewById(R.id.tmp2Count);

        tiles = new int[9][5];
        pions = new Pion[9][5];
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 5; row++) {
                pions[col][row] = new Pion(requireContext());
                pions[col][row].setColor(0);
                pions[col][row].setCol(col);
                pions[col][row].setRow(row);
                pions[col][row].setX(col * ImageSide);
                pions[col][row].setY(row * ImageSide);
                pions[col][row].setLayoutParams(new RelativeLayout.LayoutParams(ImageSide, ImageSide));
                // Taps are ignored when the game is over, while paused (with a toast), while the
                // computer is thinking in modes 1 and 2, or while the Bluetooth peer is to play in
                // modes 3 and 4. Only after these checks does a tap reach the game logic.
                pions[col][row].setOnClickListener((View v) -> {
                    Pion bora = (Pion) v;
                    if (GameStatus.isGameOver(tiles)) {
                        return;
                    } else if (MainActivity.isPause) {
                        Toast.makeText(activity, "Pause: Tsindrio ny bokotra Play!", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!MainActivity.isComputerFinished && (currentOpponent == 1 || currentOpponent == 2)) {
                        return;
                    } else if (!MainActivity.isNetworkFinished && (currentOpponent == 3 || currentOpponent == 4)) {
                        return;
                    }
                    // In Riatra mode, a tap on an own piece or a choice marker selects or resolves
                    // a capture, and a tap on a square marker moves the selected piece there.
                    if (currentGame == 0) {//Riatra mode
                        if (bora.getColor() == currentColor || bora.isChoice()) {
                            if (bora.isChoice()) {
                                onCapturedAndChoice(bora.getCol(), bora.getRow());
                            } else {
                                // While paths is non-empty a capture chain is under way, so
                                // picking another own piece is ignored until the chain ends or the
                                // end-turn button is pressed.
                                if (!paths.isEmpty()) {
                                    //lock select when in game!
                                } else if (currentGame == 0) {
                                    onSelectRiatraHuman(bora.getCol(), bora.getRow());
                                } else {
                                    if (GameStatus.isVela(tiles)) {
                                        onSelectVelaHuman(bora.getCol(), bora.getRow());
                                    } else {
                                        currentGame = 0;
                                        onSelectRiatraHuman(bora.getCol(), bora.getRow());
                                    }
                                }
                            }
                        } else if (bora.isSquare()) {
                            onMovedHuman(currentCol, currentRow, bora.getCol(), bora.getRow());
                        }
                    } else {//Vela mode
                        if (bora.getColor() == currentColor || bora.isChoice()) {
                            // In Vela mode, choice markers are only acted on while isMpihinana is
                            // set. Otherwise the tap falls through to selection.
                            if (bora.isChoice() && MainActivity.isMpihinana) {
                                onCapturedAndChoice(bora.getCol(), bora.getRow());
                            } else {
                                // When the position no longer passes GameStatus.isVela, the game
                                // switches to Riatra for the rest of play by setting currentGame
                                // to 0.
                                if (GameStatus.isVela(tiles)) {
                                    onSelectVelaHuman(bora.getCol(), bora.getRow());
                                } else {
                                    currentGame = 0;
                                    onSelectRiatraHuman(bora.getCol(), bora.getRow());
                                }
                            }
                        } else if (bora.isSquare()) {
                            onMovedHuman(currentCol, currentRow, bora.getCol(), bora.getRow());
                        }
                    }
                });
                boardMain.addView(pions[col][row]);
                tiles[col][row] = 0;
            }
        }
        boardMain.invalidate();//Refresh Display

        ImageView btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener((View v) -> {
            v.startAnimation(anim);
            saveGameBoard();
        });

        btnPause = view.findViewById(R.id.btnPause);
        btnPause.setOnClickListener((View v) -> {
            v.startAnimation(anim);
            if (currentOpponent == 3 || currentOpponent == 4) {
                //tsy afaka mametraka Pause rehefa Network...
            } else {
                setPause();
            }
        });

        ImageView btnLoad = view.findViewById(R.id.btnLoad);
        btnLoad.setOnClickListener((View v) -> {
            v.startAnimation(anim);
            // The current board and color are copied into MainActivity statics before
            // LoadGameFragment replaces this one. When this fragment starts again, onStart runs
            // initialize, which reads MainActivity.tiles back if isEditGame or isFileGame was set.
            fileDataBoard = getFileDataBoard();
            MainActivity.currentColor = currentColor;
            MainActivity.tiles = Constants.copyArray(tiles);
            activity.getFragmentActivity().beginTransaction().replace(R.id.container, new LoadGameFragment(activity)).setReorderingAllowed(true).addToBackStack("LOAD").commit();
        });

        ImageView btnUndo = view.findViewById(R.id.btnUndo);
        btnUndo.setOnClickListener((View v) -> {
            v.startAnimation(anim);
            if (currentOpponent == 3 || currentOpponent == 4) {
                activity.toastMessage("Tsy hakamerina ny lalao Bluetooth.");
            } else {
                setUndo();
            }
        });

        ImageView btnTerm = view.findViewById(R.id.btnTerm);
        btnTerm.setOnClickListener((View v) -> {
            v.startAnimation(anim);
            // Ends a capture chain early. It only acts while a chain is in progress (paths not
            // empty) and no computer move is being computed.
            if (!paths.isEmpty() && MainActivity.isComputerFinished) {
                onChangedColor();
            }
        });

        ImageView btnRedo = view.findViewById(R.id.btnRedo);
        btnRedo.setOnClickListener((View v) -> {
            v.startAnimation(anim);
            if (currentOpponent == 3 || currentOpponent == 4) {
                activity.toastMessage("Tsy hakamerina ny lalao Bluetooth.");
            } else {
                setRedo();
            }
        });

        ImageView btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener((View v) -> {
            v.startAnimation(anim);
            activity.getFragmentActivity().popBackStack();
        });

        ImageView btnNew = view.findViewById(R.id.btnNew);
        btnNew.setOnClickListener((View v) -> {
            v.startAnimation(anim);
            if (currentOpponent == 3 || currentOpponent == 4) {
                // In Bluetooth modes a new game can only be started on this side's turn. The peer
                // then gets a CONFIG with the opponent code swapped between 3 and 4, so each
                // device sees the other as the remote side: a local 3 is sent as 4.
                if (isNetworkTurn()) {
                    String txtMsg = getString(R.string.app_name) + "pCONFIG" +
                            "p" + MainActivity.currentGame +
                            "i" + MainActivity.currentColor +
                            "i" + (MainActivity.currentOpponent == 3 ? 4 : 3);
                    blueService.write(txtMsg.getBytes());
                    initialize();
                } else {
                    activity.toastMessage("Mbola tsy anjaranao!");
                }
            } else {
                initialize();
            }
        });
        settings = activity.getPrefs();
        return view;
    }

    /**
     * Runs on first start and whenever the fragment becomes visible again, including after the
     * game-over dialog. In Bluetooth modes the handler is registered with the shared BlueService
     * first, so incoming moves reach this fragment. initialize then resets the game.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (MainActivity.currentOpponent == 3 || MainActivity.currentOpponent == 4) {
            blueService = BlueFragment.getBlueService();
            blueService.putNewHandler(handler);
        }
        initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resets the turn state and the undo and redo stacks from the stored settings, and mirrors the
     * settings into the MainActivity statics. The board comes from an edited position, a loaded
     * file, or a fresh Board. isMpihinana starts true except for a loaded file, which restores its
     * stored value. Each one-shot flag is cleared once used, so the next call starts a new board.
     */
    public void initialize() {
        MainActivity.isQuitGame = false;
        paths = new ArrayList<>();
        eat1 = new ArrayList<>();
        eat2 = new ArrayList<>();
        currentGame = settings.getInt(MainActivity.GAME_LAKABE, 0);
        currentColor = settings.getInt(MainActivity.COLOR_LAKABE, 1);
        currentOpponent = settings.getInt(MainActivity.OPPONENT_LAKABE, 0);
        currentLevel = settings.getInt(MainActivity.LEVEL_LAKABE, 1);
        currentMove = null;
        MainActivity.currentGame = currentGame;
        MainActivity.currentColor = currentColor;
        MainActivity.currentOpponent = currentOpponent;
        MainActivity.currentLevel = currentLevel;
        MainActivity.isMpihinana = true;
        MainActivity.isPause = false;
        MainActivity.isUndo = false;
        MainActivity.isRedo = false;
        // Must run after MainActivity.currentOpponent and currentColor are updated above, because
        // it reads both.
        setTurnNetwork();
        currentCol = 0;
        currentRow = 0;
        moveUndoList.clear();
        moveRedoList.clear();
        moveUndo = null;
        if (MainActivity.isEditGame) {
            MainActivity.isEditGame = false;
            tiles = Constants.copyArray(MainActivity.tiles);
            for (int col = 0; col < 9; col++) {
                for (int row = 0; row < 5; row++) {
                    pions[col][row].setColor(tiles[col][row]);
                    pions[col][row].invalidate();
                }
            }
        } else if (MainActivity.isFileGame) {
            MainActivity.isFileGame = false;
            tiles = Constants.copyArray(MainActivity.tiles);
            MainActivity.isMpihinana = settings.getBoolean(MainActivity.MPIHINANA_LAKABE, true);
            for (int col = 0; col < 9; col++) {
                for (int row = 0; row < 5; row++) {
                    pions[col][row].setColor(tiles[col][row]);
                    pions[col][row].invalidate();
                }
            }
        } else {
            // For two local players the flag follows the stored color. Otherwise it is true unless
            // the opponent is the computer or the peer on color 1. For example, opponent 2 gives
            // true and opponent 3 gives false.
            boolean isRed = (currentOpponent == 0) ? currentColor == 1 :
                    !(currentOpponent == 1 || currentOpponent == 3);
            for (int col = 0; col < 9; col++) {
                for (int row = 0; row < 5; row++) {
                    tiles = new Board(isRed).getTiles();
                    pions[col][row].setColor(tiles[col][row]);
                    pions[col][row].invalidate();
                }
            }
        }
        btnPause.setImageResource(R.drawable.pause);
        onPlayerView();
        // The first turn does not start until the player confirms this dialog.
        dialogBegin("LakaBe", "Tsindrio ny bokotra rehefa hanomboka!");
    }

    //region Board mini-game (RTR/VLA - HU/HU - HU/AI - AI/AI)
    private void setTurnNetwork() {
        // isNetworkFinished is false exactly when the Bluetooth peer is to play: opponent 3 with
        // color 1, or opponent 4 with color 2. Outside modes 3 and 4 the flag is left unchanged.
        if (MainActivity.currentOpponent == 3 || MainActivity.currentOpponent == 4) {
            if (MainActivity.currentOpponent == 3 && currentColor == 1) {
                MainActivity.isNetworkFinished = false;
            } else if (MainActivity.currentOpponent == 4 && currentColor == 2) {
                MainActivity.isNetworkFinished = false;
            } else if (MainActivity.currentOpponent == 3 && currentColor == 2) {
                MainActivity.isNetworkFinished = true;
            } else if (MainActivity.currentOpponent == 4 && currentColor == 1) {
                MainActivity.isNetworkFinished = true;
            }
        }
    }

    /**
     * Handles a tap on an own piece under Riatra rules, in priority order. If this piece can
     * capture, it is selected and its capture targets get squares. Otherwise, if any piece of its
     * color can capture, those pieces are highlighted instead, because the tapped piece may not
     * just move. Failing that, this piece is selected with its move targets, and if it cannot
     * move, every movable piece of its color is highlighted.
     */
    public void onSelectRiatraHuman(int col, int row) {
        onClearAllSelect();
        onClearAllSquare();
        onClearAllChoice();
        if (BoardHelper.isCapturedTargets(tiles, col, row, paths)) {
            pions[col][row].setSelect(true);
            pions[col][row].invalidate();
            currentCol = col;
            currentRow = row;
            ArrayList<Point> targets = BoardHelper.getCapturedTargets(tiles, col, row, paths);
            for (Point sn : targets) {
                pions[sn.getX()][sn.getY()].setSquare(true);
                pions[sn.getX()][sn.getY()].invalidate();
            }
        } else if (BoardHelper.isCapturedTargets(tiles, pions[col][row].getColor(), paths)) {
            ArrayList<Point> possibles = BoardHelper.getCapturedTargets(tiles, pions[col][row].getColor(), paths);
            for (Point sc : possibles) {
                pions[sc.getX()][sc.getY()].setSelect(true);
                pions[sc.getX()][sc.getY()].invalidate();
            }
        } else if (BoardHelper.isMovedTargets(tiles, col, row, paths)) {
            pions[col][row].setSelect(true);
            pions[col][row].invalidate();
            currentCol = col;
            currentRow = row;
            ArrayList<Point> targets = BoardHelper.getMovedTargets(tiles, col, row, paths);
            for (Point sn : targets) {
                pions[sn.getX()][sn.getY()].setSquare(true);
                pions[sn.getX()][sn.getY()].invalidate();
            }
        } else {
            ArrayList<Point> possibles = BoardHelper.getMovedTargets(tiles, pions[col][row].getColor(), paths);
            for (Point sc : possibles) {
                pions[sc.getX()][sc.getY()].setSelect(true);
                pions[sc.getX()][sc.getY()].invalidate();
            }
        }
    }

    /**
     * Vela selection uses an empty path list, since Vela turns are single steps. While isMpihinana
     * is set only capturing is offered; otherwise only plain moves are offered, each checked by
     * the trial below.
     */
    public void onSelectVelaHuman(int col, int row) {
        onClearAllSelect();
        onClearAllSquare();
        onClearAllChoice();
        if (MainActivity.isMpihinana) {
            if (BoardHelper.isCapturedTargets(tiles, col, row, new ArrayList<>())) {
                pions[col][row].setSelect(true);
                pions[col][row].invalidate();
                currentCol = col;
                currentRow = row;
                ArrayList<Point> targets = BoardHelper.getCapturedTargets(tiles, col, row, new ArrayList<>());
                for (Point sn : targets) {
                    pions[sn.getX()][sn.getY()].setSquare(true);
                    pions[sn.getX()][sn.getY()].invalidate();
                }
            } else {
                ArrayList<Point> possibles = BoardHelper.getCapturedTargets(tiles, pions[col][row].getColor(), new ArrayList<>());
                for (Point sc : possibles) {
                    pions[sc.getX()][sc.getY()].setSelect(true);
                    pions[sc.getX()][sc.getY()].invalidate();
                }
            }
        } else {
            if (BoardHelper.isMovedTargets(tiles, col, row, new ArrayList<>())) {
                pions[col][row].setSelect(true);
                pions[col][row].invalidate();
                currentCol = col;
                currentRow = row;
                ArrayList<Point> targets = BoardHelper.getMovedTargets(tiles, col, row, new ArrayList<>());
                // tiles is changed in place and put back after each check, which relies on every
                // target square being empty beforehand.
                for (Point sn : targets) {
                    // Try the move and only offer it if the opponent can still play afterwards
                    tiles[sn.getX()][sn.getY()] = pions[col][row].getColor();
                    tiles[col][row] = 0;
                    ArrayList<Move> vetry = MoveHelper.getAllVelaPossible(tiles, 3 - pions[col][row].getColor(), true);
                    if (!vetry.isEmpty()) {
                        pions[sn.getX()][sn.getY()].setSquare(true);
                        pions[sn.getX()][sn.getY()].invalidate();
                    }
                    tiles[sn.getX()][sn.getY()] = 0;
                    tiles[col][row] = pions[col][row].getColor();
                }
            } else {
                ArrayList<Point> possibles = BoardHelper.getMovedTargets(tiles, pions[col][row].getColor(), new ArrayList<>());
                for (Point sc : possibles) {
                    pions[sc.getX()][sc.getY()].setSelect(true);
                    pions[sc.getX()][sc.getY()].invalidate();
                }
            }
        }
    }

    /**
     * Plays one human step. paths, from, to, currentCol/currentRow and tiles are updated at once.
     * The capture sets are computed on the updated tiles, and the views change only when the slide
     * ends.
     */
    private void onMovedHuman(int xs, int ys, int xn, int yn) {
        paths.add(new Point(xs, ys));
        from = new Point(xs, ys);
        to = new Point(xn, yn);
        currentCol = xn;
        currentRow = yn;
        float xStart = pions[xs][ys].getX();
        float yStart = pions[xs][ys].getY();
        pions[xn][yn].setSquare(false);
        pions[xn][yn].invalidate();
        tiles[xn][yn] = tiles[xs][ys];
        tiles[xs][ys] = 0;
        // Both capture sets are taken after the piece is placed in tiles, so they reflect the
        // position after the move.
        eat1 = BoardHelper.getCapturedEats(tiles, new Point(xs, ys), new Point(xn, yn), true);
        eat2 = BoardHelper.getCapturedEats(tiles, new Point(xs, ys), new Point(xn, yn), false);
        animations = new AnimatorSet();
        animations.setDuration(DURATION_ANIMATION);
        // The source view slides to the target view's position. The listener is added right after
        // start, which is still well before the 250 ms animation ends.
        animations.playTogether(ObjectAnimator.ofFloat(pions[xs][ys], "X", pions[xn][yn].getX()),
                ObjectAnimator.ofFloat(pions[xs][ys], "Y", pions[xn][yn].getY()));
        animations.start();
        animations.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The slid view is snapped back to its own cell and emptied, and the color moves
                // to the target cell. Each view therefore keeps its fixed grid position. The start
                // cell gets a trail marker unless this is an undo or redo replay.
                int color = pions[xs][ys].getColor();
                pions[xs][ys].setColor(0);
                pions[xs][ys].setSelect(false);
                pions[xs][ys].invalidate();
                pions[xs][ys].setX(xStart);
                pions[xs][ys].setY(yStart);
                if (!MainActivity.isUndo && !MainActivity.isRedo) {
                    pions[xs][ys].setPaths(true);
                }
                pions[xs][ys].invalidate();
                pions[xn][yn].setColor(color);
                pions[xn][yn].setSelect(true);
                pions[xn][yn].invalidate();
                // After a short pause the captures are settled. Exactly one non-empty set is
                // applied, two non-empty sets ask the player to choose, and no capture finishes
                // the step as a plain move.
                new Handler().postDelayed(() -> {
                    if (!eat1.isEmpty() && eat2.isEmpty()) {
                        onCapturedNormal(eat1);
                    } else if (eat1.isEmpty() && !eat2.isEmpty()) {
                        onCapturedNormal(eat2);
                    } else if (!eat1.isEmpty() && !eat2.isEmpty()) {
                        onChoiceColorActived(eat1, eat2);
                    } else {
                        // A plain move is appended to the turn being built, copied into
                        // currentMove for sending, and ends the turn.
                        if (moveUndo == null) {
                            moveUndo = new Move(from, to);
                        } else {
                            moveUndo.addChild(new Move(from, to));
                        }
                        currentMove = new Move(moveUndo);
                        onChangedColor();
                    }
                }, 100);
            }
        });
    }

    /**
     * Computes the computer's move off the main thread, then plays it on the UI thread. It only
     * searches when the computer owns the side to move: color 1 for opponent 1, color 2 for
     * opponent 2. Riatra uses MonteCarlo and Vela uses AlphaBeta. A Vela game whose position fails
     * isVela switches to Riatra first.
     */
    private void onSelectComputer() {
        new Thread(() -> {
            MonteCarlo monteCarlo;
            AlphaBeta alphaBeta;
            if (currentOpponent == 1) {//AI/Human1
                if (currentColor == 1) {
                    // isComputerFinished stays false during the search and until onChangedColor
                    // ends the turn, which blocks taps in computer modes and also blocks save,
                    // undo, redo and pause.
                    MainActivity.isComputerFinished = false;
                    if (currentGame == 0) {//Riatra
                        monteCarlo = new MonteCarlo(tiles, currentColor, currentLevel);
                        currentMove = new Move(monteCarlo.bestRiatra());
                    } else {//Vela
                        if (GameStatus.isVela(tiles)) {
                            alphaBeta = new AlphaBeta(tiles, currentColor, currentLevel, MainActivity.isMpihinana);
                            currentMove = alphaBeta.bestVela();
                        } else {
                            currentGame = 0;
                            monteCarlo = new MonteCarlo(tiles, currentColor, currentLevel);
                            currentMove = monteCarlo.bestRiatra();
                        }
                    }
                }
            } else if (currentOpponent == 2) {//Human1/AI
                if (currentColor == 2) {
                    MainActivity.isComputerFinished = false;
                    if (currentGame == 0) {//Riatra
                        monteCarlo = new MonteCarlo(tiles, currentColor, currentLevel);
                        currentMove = monteCarlo.bestRiatra();
                    } else {//Vela
                        if (GameStatus.isVela(tiles)) {
                            alphaBeta = new AlphaBeta(tiles, currentColor, currentLevel, MainActivity.isMpihinana);
                            currentMove = alphaBeta.bestVela();
                        } else {
                            currentGame = 0;
                            monteCarlo = new MonteCarlo(tiles, currentColor, currentLevel);
                            currentMove = monteCarlo.bestRiatra();
                        }
                    }
                }
            }
            // currentMove was set on the worker thread and is read here on the UI thread before
            // the first step is played.
            activity.runOnUiThread(() -> {
                if (currentMove != null) {
                    //region (Test) currentMove.suite :
                    ArrayList<Move> root = currentMove.getChildren();
                    for (Move nn : root) {
                        Log.d(TAG, String.format("(%s)->(%s)", Point.pointToString(nn.getFrom()), Point.pointToString(nn.getTo())));
                    }
                    //endregion
                    if (!MainActivity.isQuitGame) {
                        // If the game view was left while the search ran, isQuitGame is set and
                        // the result is dropped.
                        new Handler().postDelayed(() -> onMoveReceived(currentMove, 0), 100);
                    }
                } else {
                    Log.d(TAG, "currentMove = null");
                }
            });
        }).start();
    }

    /**
     * Plays the step at index of move's children, then calls itself for index + 1 after each
     * animation, and ends the turn after the last step. It serves computer moves, Bluetooth moves,
     * undo (with a reversed tree) and redo, and the three cases differ only in how captured cells
     * are treated. Undo and redo reach it with their flag set, so no trail is drawn and nothing is
     * recorded.
     */
    public void onMoveReceived(Move move, int index) {
        Move m = move.getChildren().get(index);
        final int xn = m.getTo().getX();
        final int yn = m.getTo().getY();
        final int xs = m.getFrom().getX();
        final int ys = m.getFrom().getY();
        paths.add(new Point(xs, ys));
        // The model moves at once, but captured cells only change when the slide ends.
        tiles[xn][yn] = tiles[xs][ys];
        tiles[xs][ys] = 0;
        eat1 = BoardHelper.getCapturedEats(tiles, new Point(xs, ys), new Point(xn, yn), true);
        eat2 = BoardHelper.getCapturedEats(tiles, new Point(xs, ys), new Point(xn, yn), false);
        pions[xs][ys].setSelect(true);
        pions[xs][ys].invalidate();
        float xStart = pions[xs][ys].getX();
        float yStart = pions[xs][ys].getY();
        animations = new AnimatorSet();
        animations.setDuration(DURATION_ANIMATION);
        animations.playTogether(ObjectAnimator.ofFloat(pions[xs][ys], "X", pions[xn][yn].getX()),
                ObjectAnimator.ofFloat(pions[xs][ys], "Y", pions[xn][yn].getY()));
        animations.start();
        animations.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                int color = pions[xs][ys].getColor();
                pions[xs][ys].setColor(0);
                pions[xs][ys].setSelect(false);
                pions[xs][ys].invalidate();
                pions[xs][ys].setX(xStart);
                pions[xs][ys].setY(yStart);
                // A trail is drawn only for sequences longer than one step, so single moves leave
                // no marker.
                if (!MainActivity.isUndo && !MainActivity.isRedo && move.getChildren().size() > 1) {
                    pions[xs][ys].setPaths(true);
                }
                pions[xs][ys].invalidate();
                pions[xn][yn].setColor(color);
                pions[xn][yn].setSelect(true);
                pions[xn][yn].invalidate();
                // Normal play and redo empty the captured cells, and undo refills them with the
                // other side of the piece that just moved. For example, a color 2 piece undoing a
                // step puts color 1 back on the cells it had captured.
                if (!MainActivity.isUndo && !MainActivity.isRedo) {
                    for (Point n : m.getEats()) {
                        tiles[n.getX()][n.getY()] = 0;
                        pions[n.getX()][n.getY()].setColor(0);
                        pions[n.getX()][n.getY()].invalidate();
                    }
                } else if (MainActivity.isUndo) {//====== Undo
                    int oppColor = 3 - pions[m.getTo().getX()][m.getTo().getY()].getColor();
                    for (Point n : m.getEats()) {
                        tiles[n.getX()][n.getY()] = oppColor;
                        pions[n.getX()][n.getY()].setColor(oppColor);
                        pions[n.getX()][n.getY()].invalidate();
                    }
                } else {//====== Redo
                    for (Point n : m.getEats()) {
                        tiles[n.getX()][n.getY()] = 0;
                        pions[n.getX()][n.getY()].setColor(0);
                        pions[n.getX()][n.getY()].invalidate();
                    }
                }
                // Steps are played one after another with a 100 ms gap. For a three-child move,
                // indices 0, 1 and 2 are played, then the turn ends.
                new Handler().postDelayed(() -> {
                    if (move.getChildren().size() > index + 1) {
                        onMoveReceived(move, index + 1);
                    } else {
                        if (!MainActivity.isUndo && !MainActivity.isRedo) {
                            // A new turn is recorded as a copy of the whole played move. Undo and
                            // redo leave moveUndo as it is, because they only move entries between
                            // the two stacks.
                            moveUndo = new Move(move);
                        }
                        onChangedColor();
                    }
                }, 100);
            }
        });
    }

    /**
     * Applies a capture that needed no choice. In Riatra every point in eats is removed, the step
     * is appended to the turn, and onCapturedNext decides whether the chain goes on. In Vela at
     * most one piece is removed, only while isMpihinana is set, and the turn always ends. eats
     * must not be empty when the Vela capture branch runs, because it reads element 0.
     */
    private void onCapturedNormal(final ArrayList<Point> eats) {
        if (currentGame == 0) {
            for (Point ai : eats) {
                pions[ai.getX()][ai.getY()].setColor(0);
                pions[ai.getX()][ai.getY()].invalidate();
                tiles[ai.getX()][ai.getY()] = 0;
            }
            // The step is recorded together with the pieces it removed, which is what undo puts
            // back.
            if (moveUndo == null) {
                moveUndo = new Move(from, to, eats);
            } else {
                moveUndo.addChild(new Move(from, to, eats));
            }
            currentMove = new Move(moveUndo);
            onClearAllSquare();
            Log.d(TAG, String.format("currentCol: %s - currentRow: %s", currentCol, currentRow));
            onCapturedNext(eats);
        } else {
            if (MainActivity.isMpihinana) {
                pions[eats.get(0).getX()][eats.get(0).getY()].setColor(0);
                pions[eats.get(0).getX()][eats.get(0).getY()].invalidate();
                tiles[eats.get(0).getX()][eats.get(0).getY()] = 0;
                ArrayList<Point> nm = new ArrayList<>();
                nm.add(eats.get(0));
                if (moveUndo == null) {
                    moveUndo = new Move(from, to, nm);
                } else {
                    moveUndo.addChild(new Move(from, to, nm));
                }
                currentMove = new Move(moveUndo);
            } else {
                if (moveUndo == null) {
                    moveUndo = new Move(from, to);
                } else {
                    moveUndo.addChild(new Move(from, to));
                }
                currentMove = new Move(moveUndo);
            }
            onChangedColor();
        }
    }

    /**
     * Resolves a tap on a choice marker by using the capture set that contains the tapped cell; a
     * cell in neither set is ignored. Riatra then carries on as onCapturedNormal does, while Vela
     * removes only the first point of the set when isMpihinana is set, and ends the turn.
     */
    private void onCapturedAndChoice(final int col, final int row) {
        ArrayList<Point> myEats = new ArrayList<>();
        // contains relies on Point equality. If the cell were in both sets, eat1 would win.
        if (eat1.contains(new Point(col, row))) {
            myEats = eat1;
        } else if (eat2.contains(new Point(col, row))) {
            myEats = eat2;
        } else {
            return;
        }
        if (currentGame == 0) {
            for (Point ai : myEats) {
                pions[ai.getX()][ai.getY()].setColor(0);
                pions[ai.getX()][ai.getY()].invalidate();
                tiles[ai.getX()][ai.getY()] = 0;
            }
            if (moveUndo == null) {
                moveUndo = new Move(from, to, myEats);
            } else {
                moveUndo.addChild(new Move(from, to, myEats));
            }
            currentMove = new Move(moveUndo);
            onClearAllSquare();
            onClearAllChoice();
            Log.d(TAG, String.format("currentCol: %s - currentRow: %s", currentCol, currentRow));
            onCapturedNext(myEats);
        } else {
            if (MainActivity.isMpihinana) {
                pions[myEats.get(0).getX()][myEats.get(0).getY()].setColor(0);
                pions[myEats.get(0).getX()][myEats.get(0).getY()].invalidate();
                tiles[myEats.get(0).getX()][myEats.get(0).getY()] = 0;
                ArrayList<Point> nm = new ArrayList<>();
                nm.add(myEats.get(0));
                if (moveUndo == null) {
                    moveUndo = new Move(from, to, nm);
                } else {
                    moveUndo.addChild(new Move(from, to, nm));
                }
                currentMove = new Move(moveUndo);
            } else {
                if (moveUndo == null) {
                    moveUndo = new Move(from, to);
                } else {
                    moveUndo.addChild(new Move(from, to));
                }
                currentMove = new Move(moveUndo);
            }
            onChangedColor();
        }
    }

    /**
     * Continues a Riatra chain only for a side played on this device by a person: always with two
     * local players, color 2 against opponents 1 and 3, and color 1 against opponents 2 and 4. The
     * chain goes on only when the last step captured something and the piece at
     * currentCol/currentRow can capture again. In every other case the turn ends.
     */
    private void onCapturedNext(final ArrayList<Point> eats) {
        if (currentOpponent == 0) {
            if (!BoardHelper.isCapturedTargets(tiles, currentCol, currentRow, paths) || eats.isEmpty()) {
                onChangedColor();
            } else {
                onSelectRiatraHuman(currentCol, currentRow);
            }
        } else if (currentOpponent == 1 || currentOpponent == 3) {
            if (currentColor == 2) {
                if (!BoardHelper.isCapturedTargets(tiles, currentCol, currentRow, paths) || eats.isEmpty()) {
                    onChangedColor();
                } else {
                    onSelectRiatraHuman(currentCol, currentRow);
                }
            } else {
                onChangedColor();
            }
        } else if (currentOpponent == 2 || currentOpponent == 4) {
            if (currentColor == 1) {
                if (!BoardHelper.isCapturedTargets(tiles, currentCol, currentRow, paths) || eats.isEmpty()) {
                    onChangedColor();
                } else {
                    onSelectRiatraHuman(currentCol, currentRow);
                }
            } else {
                onChangedColor();
            }
        }
    }

    /**
     * Ends the current turn and starts the next one. The order matters: the turn is pushed to undo
     * before paths and the capture sets are cleared, and the color is flipped before
     * setTurnNetwork, so the network flag describes the new side to move.
     */
    private void onChangedColor() {
        onClearAll();
        // tiles is brought back in line with the views, and a mismatch is only logged.
        if (!isEqualTiles()) {
            Log.d(TAG, "Tsy mitovy ny TILES sy ny PIONS");
        }
        // The push is skipped during undo and redo, so replaying a turn does not add it to history
        // again.
        if (!MainActivity.isUndo && !MainActivity.isRedo && moveUndo != null) {
            moveUndoList.push(new Move(moveUndo));
            moveUndo = null;
        }
        MainActivity.isComputerFinished = true;
        paths.clear();
        eat1.clear();
        eat2.clear();
        // isMpihinana alternates with every turn change, so in Vela a side that may capture on
        // this turn may only move on its next one.
        MainActivity.isMpihinana = !MainActivity.isMpihinana;
        currentColor = 3 - currentColor;
        onPlayerView();
        setTurnNetwork();
        // After the flip, isNetworkFinished is false only if the peer is now to play, that is,
        // this device just moved, so only local turns are sent. Turns received from the peer reach
        // the else branch and are logged instead.
        if (currentOpponent == 3 || currentOpponent == 4) {
            if (currentMove != null && !MainActivity.isNetworkFinished) {
                StringBuilder txtMsg = new StringBuilder();
                // The message format is the app name, then pMOVEp, then each step's string
                // followed by i. The handler's split on p and then on i reverses this.
                txtMsg.append(getString(R.string.app_name)).append("pMOVEp");
                for (Move move : currentMove.getChildren()) {
                    txtMsg.append(Move.moveToString(move)).append("i");
                }
                String sendMessage = txtMsg.toString();
                blueService.write(sendMessage.getBytes());
                Log.d(TAG, "Send " + sendMessage);
            } else {
                Log.e(TAG, "Send ChangeColor currentMove null");
            }
        }
        // Undo and redo stop here, leaving the board paused until Play is pressed. Otherwise the
        // game-over dialog is shown, the computer is started, or the pieces of the side to move
        // are highlighted.
        if (!MainActivity.isUndo && !MainActivity.isRedo) {
            if (GameStatus.isGameOver(tiles)) {
                dialogQuestion("LakaBe", "Tapitra ny lalao! Hanao lalao vaovao?");
            } else {
                if (!isTurnHuman()) {//Computer play
                    if (currentOpponent == 1 || currentOpponent == 2) {
                        onSelectComputer();
                    } else {
                        onSelectColorActived(currentColor);
                    }
                } else {
                    onSelectColorActived(currentColor);
                }
            }
        }
    }

    /**
     * Highlights the pieces of color that may play. Nothing is highlighted while the Bluetooth
     * peer is to play. Riatra highlights capturing pieces if there are any, and otherwise every
     * movable piece. Only cells that hold a piece are marked.
     */
    private void onSelectColorActived(final int color) {
        onClearAllSelect();
        onClearAllSquare();
        onClearAllChoice();
        if (!MainActivity.isNetworkFinished) {
            return;
        }
        if (currentGame == 0) {
            if (BoardHelper.isCapturedTargets(tiles, color, new ArrayList<>())) {
                ArrayList<Point> targets = BoardHelper.getCapturedTargets(tiles, color, new ArrayList<>());
                for (Point n : targets) {
                    if (pions[n.getX()][n.getY()].getColor() != 0) {
                        pions[n.getX()][n.getY()].setSelect(true);
                        pions[n.getX()][n.getY()].invalidate();
                    }
                }
            } else {
                ArrayList<Point> possibles = BoardHelper.getMovedTargets(tiles, color, new ArrayList<>());
                for (Point sc : possibles) {
                    if (pions[sc.getX()][sc.getY()].getColor() != 0) {
                        pions[sc.getX()][sc.getY()].setSelect(true);
                        pions[sc.getX()][sc.getY()].invalidate();
                    }
                }
            }
        } else if (GameStatus.isVela(tiles)) {
            if (MainActivity.isMpihinana) {//Captured actived
                ArrayList<Point> targets = BoardHelper.getCapturedTargets(tiles, color, new ArrayList<>());
                for (Point n : targets) {
                    if (pions[n.getX()][n.getY()].getColor() != 0) {
                        pions[n.getX()][n.getY()].setSelect(true);
                        pions[n.getX()][n.getY()].invalidate();
                    }
                }
            } else {//Moved actived
                ArrayList<Point> possibles = BoardHelper.getMovedTargets(tiles, color, new ArrayList<>());
                for (Point sc : possibles) {
                    if (pions[sc.getX()][sc.getY()].getColor() != 0) {
                        pions[sc.getX()][sc.getY()].setSelect(true);
                    }
                }
            }
        } else {//Backup Riatra
            if (BoardHelper.isCapturedTargets(tiles, color, new ArrayList<>())) {
                ArrayList<Point> targets = BoardHelper.getCapturedTargets(tiles, color, new ArrayList<>());
                for (Point n : targets) {
                    if (pions[n.getX()][n.getY()].getColor() != 0) {
                        pions[n.getX()][n.getY()].setSelect(true);
                        pions[n.getX()][n.getY()].invalidate();
                    }
                }
            } else {
                ArrayList<Point> possibles = BoardHelper.getMovedTargets(tiles, color, new ArrayList<>());
                for (Point sc : possibles) {
                    if (pions[sc.getX()][sc.getY()].getColor() != 0) {
                        pions[sc.getX()][sc.getY()].setSelect(true);
                        pions[sc.getX()][sc.getY()].invalidate();
                    }
                }
            }
        }
    }

    /**
     * Shows both capture sets as choice markers so the player picks one by tapping. Riatra marks
     * every point of both sets; Vela with isMpihinana marks only the first point of each. Vela
     * without isMpihinana skips the choice and records the step through onCapturedNormal, which
     * then removes nothing.
     */
    private void onChoiceColorActived(final ArrayList<Point> eats1, final ArrayList<Point> eats2) {
        onClearAllSquare();
        if (currentGame == 0) {
            for (Point ai : eats1) {
                pions[ai.getX()][ai.getY()].setChoice(true);
                pions[ai.getX()][ai.getY()].invalidate();
            }
            for (Point ai : eats2) {
                pions[ai.getX()][ai.getY()].setChoice(true);
                pions[ai.getX()][ai.getY()].invalidate();
            }
        } else {
            if (MainActivity.isMpihinana) {
                pions[eats1.get(0).getX()][eats1.get(0).getY()].setChoice(true);
                pions[eats1.get(0).getX()][eats1.get(0).getY()].invalidate();
                pions[eats2.get(0).getX()][eats2.get(0).getY()].setChoice(true);//For Vela mode
                pions[eats2.get(0).getX()][eats2.get(0).getY()].invalidate();
            } else {
                onCapturedNormal(eats1);
            }
        }
    }
    //endregion

    //region Button + View methods (Save-File)
    /******** BTN SAVE GAME *******/
    public boolean saveGameBoard() {
        // Saves only while no computer move is being computed, and returns whether a new file was
        // written. An existing file with the same name is left alone and false is returned without
        // a message.
        if (!MainActivity.isComputerFinished) {
            return false;
        }
        try {
            final String suffix = (MainActivity.currentGame == 1) ? "VELA" : "RIATRA";
            final String prefix = suffix + "_";
            Calendar c = Calendar.getInstance();
            String date = SimpleDateFormat.getDateTimeInstance().format(c.getTime());
            // The name is RIATRA_ or VELA_, then the locale's date-time text with .LKB appended,
            // upper-cased with every space removed. For example, a formatted text of "x y" becomes
            // "XY.LKB" after the prefix.
            final String keyFile = prefix + String.format("%s.LKB", date).toUpperCase();
            String fileName = "";
            for (String val : keyFile.split(" ")) {
                fileName += val;
            }
            // The file is written to the app's external files directory, and the media scanner is
            // told about it afterwards.
            File fileSave = new File(activity.getExternalFilesDir(null), fileName);
            Log.d(TAG, "filename: " + fileSave.getName());
            // An existing file is never overwritten, and the method returns false. An IOException
            // ends in false with its message.
            if (!fileSave.exists()) {
                fileSave.createNewFile();
                fileDataBoard = getFileDataBoard();
                Log.d(TAG, "tahiry save: " + fileDataBoard);
                try (BufferedWriter bw = new BufferedWriter(new FileWriter(fileSave, false))) {//append = false
                    // The board text from getFileDataBoard is stored in the form returned by
                    // Caesar.encrypt with a fixed key, not as plain text.
                    bw.write(Caesar.encrypt(fileDataBoard, "CAESAR_KEY_PLACEHOLDER"));
                }
                MediaScannerConnection.scanFile(activity, new String[]{fileSave.toString()}, null, null);
                activity.toastMessage("Vita ny fitahirizana!");
                return true;
            }
        } catch (IOException e) {
            activity.toastMessage("Tsy vita ny fitahirizana!");
        }
        return false;
    }

    /**
     * Builds a semicolon-separated record: LakaBe, opponent, level, color, game, isMpihinana, then
     * Board.boardToString(tiles). For example, opponent 2, level 1, color 1, game 0 and
     * isMpihinana true give "LakaBe;2;1;1;0;true;" followed by the board text.
     */
    private String getFileDataBoard() {
        String dataBoard = "LakaBe;" + MainActivity.currentOpponent + ";" + MainActivity.currentLevel + ";" + currentColor +
                ";" + MainActivity.currentGame + ";" + MainActivity.isMpihinana + ";" + Board.boardToString(tiles);
        Log.d(TAG, "board save: " + Board.boardToString(tiles));
        return dataBoard;
    }

    /******** BTN UNDO-REDO-PAUSE-TERM *******/
    public void setUndo() {
        // Undoes one turn by playing its reverse with isUndo set. This is refused while target
        // squares are shown, during a computer search or replay, or when there is nothing to undo.
        // The game is paused so onChangedColor does not start the next turn. Play clears the undo
        // flag and resumes.
        if (isSquares()) {
            return;
        }
        if (MainActivity.isComputerFinished && !moveUndoList.isEmpty()) {
            MainActivity.isPause = true;
            MainActivity.isUndo = true;
            MainActivity.isRedo = false;
            btnPause.setImageResource(R.drawable.play);
            // Cleared again by onChangedColor once the replay ends, which keeps a second undo from
            // starting mid-animation.
            MainActivity.isComputerFinished = false;
            Move m = moveUndoList.pop();
            moveRedoList.push(new Move(m));
            onMoveReceived(m.getReverse(), 0);
            activity.toastMessage("Tsindrio ny bokotra Play rehefa handeha.");
        }
    }

    /**
     * Replays the last undone turn forward with isRedo set. Captured pieces are emptied again, and
     * the entry returns to the undo stack.
     */
    public void setRedo() {
        if (isSquares()) {
            return;
        }
        if (MainActivity.isComputerFinished && !moveRedoList.isEmpty()) {
            MainActivity.isPause = true;
            MainActivity.isUndo = false;
            MainActivity.isRedo = true;
            btnPause.setImageResource(R.drawable.play);
            MainActivity.isComputerFinished = false;
            Move m = moveRedoList.pop();
            moveUndoList.push(new Move(m));
            onMoveReceived(m, 0);
            activity.toastMessage("Tsindrio ny bokotra Play rehefa handeha.");
        }
    }

    /**
     * True when the side to move is played on this device by a person. For opponents 1 to 4 the
     * person has the color the computer or peer does not.
     */
    public boolean isTurnHuman() {
        return (currentOpponent == 0 ||
                (currentOpponent == 1 && currentColor == 2) ||
                (currentOpponent == 2 && currentColor == 1) ||
                (currentOpponent == 3 && currentColor == 2) ||
                (currentOpponent == 4 && currentColor == 1));
    }

    /**
     * Toggles pause only while no computer move is pending. Resuming clears the undo and redo
     * flags, then highlights the human side's pieces or starts the computer search.
     */
    public void setPause() {
        if (MainActivity.isComputerFinished) {
            MainActivity.isPause = !MainActivity.isPause;
            if (MainActivity.isPause) {
                btnPause.setImageResource(R.drawable.play);
            } else {
                btnPause.setImageResource(R.drawable.pause);
                MainActivity.isUndo = false;
                MainActivity.isRedo = false;
                if (isTurnHuman()) {
                    onSelectColorActived(currentColor);
                } else {
                    onSelectComputer();
                }
            }
        }
    }
    //endregion

    //region Methods Pion
    private void onClearAll() {
        // Clears all four markers on every cell. onChangedColor calls it so no selection, square,
        // choice or trail carries into the next turn.
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 5; row++) {
                pions[col][row].setSelect(false);
                pions[col][row].setChoice(false);
                pions[col][row].setSquare(false);
                pions[col][row].setPaths(false);
                pions[col][row].invalidate();
            }
        }
    }

    private void onClearAllSelect() {
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 5; row++) {
                pions[col][row].setSelect(false);
                pions[col][row].invalidate();
            }
        }
    }

    private void onClearAllChoice() {
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 5; row++) {
                pions[col][row].setChoice(false);
                pions[col][row].invalidate();
            }
        }
    }

    private boolean isChoices() {
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 5; row++) {
                if (pions[col][row].isChoice()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks only at the first selected cell in column-major order. It returns whether that cell
     * holds color, and false when nothing is selected.
     */
    private boolean isSelects(int color) {
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 5; row++) {
                if (pions[col][row].isSelect()) {
                    return pions[col][row].getColor() == color;
                }
            }
        }
        return false;
    }

    private boolean isSquares() {
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 5; row++) {
                if (pions[col][row].isSquare()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares the model with the views cell by cell and copies each differing view color into
     * tiles, so the views win. It returns true when nothing had to change.
     */
    private boolean isEqualTiles() {
        boolean egal = true;
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 5; row++) {
                if (tiles[col][row] != pions[col][row].getColor()) {
                    tiles[col][row] = pions[col][row].getColor();
                    egal = false;
                }
            }
        }
        return egal;
    }

    private void onClearAllSquare() {
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 5; row++) {
                pions[col][row].setSquare(false);
                pions[col][row].invalidate();
            }
        }
    }

    private void onClearAllPath() {
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 5; row++) {
                pions[col][row].setPaths(false);
                pions[col][row].invalidate();
            }
        }
    }
    //endregion

    //region Dialog + Message
    private void dialogQuestion(final String title, final String msg) {
        // Game-over dialog. OK starts a new game by calling onStart after 200 ms, which runs
        // initialize again; Cancel only closes the dialog and leaves the final board.
        final Dialog dialog = new Dialog(activity, R.style.custom_dialog);
        dialog.setContentView(R.layout.dialog_custom);
        dialog.setCancelable(false);
        // The window is non-focusable while it is shown and the system bars are hidden, and is
        // made focusable again right after, so its buttons still take input.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView txtContent = dialog.findViewById(R.id.txtContent);
        txtTitle.setText(title);
        txtContent.setText(msg);
        TextView btnOK = dialog.findViewById(R.id.btnOk);
        btnOK.setOnClickListener((View v) -> {
            // The restart is posted before dismiss, so it runs after the dialog is gone.
            new Handler().postDelayed(this::onStart, 200);
            dialog.dismiss();
        });
        TextView btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener((View v) -> {
            dialog.dismiss();
        });
        dialog.show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dialog.getWindow().getDecorView().getWindowInsetsController().hide(
                    WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        } else {
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Start-of-game dialog. Confirming starts the first turn 200 ms later, either the computer
     * search or the highlight of the pieces to move. It cannot be cancelled.
     */
    private void dialogBegin(final String title, final String msg) {
        final Dialog dialog = new Dialog(requireContext(), R.style.info_dialog);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(false);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView txtContent = dialog.findViewById(R.id.txtContent);
        txtTitle.setText(title);
        txtContent.setText(msg);
        TextView btnOK = dialog.findViewById(R.id.btnOk);
        btnOK.setOnClickListener((View v) -> {
            new Handler().postDelayed(() -> {
                if (!isTurnHuman()) {//Computer play
                    if (currentOpponent == 1 || currentOpponent == 2) {
                        onSelectComputer();
                    } else {
                        onSelectColorActived(currentColor);
                    }
                } else {
                    onSelectColorActived(currentColor);
                }
            }, 200);
            dialog.dismiss();
        });
        dialog.show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dialog.getWindow().getDecorView().getWindowInsetsController().hide(
                    WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        } else {
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Sets the two player images and piece counts. With two local players, slot 1 shows the side
     * to move. In the other modes, slot 1 is always the person on this device and slot 2 the
     * computer or peer, with color 1 drawn with the red images. Both labels show the current rule
     * set.
     */
    public void onPlayerView() {
        if (currentOpponent == 0) {//Human1/Human2
            if (currentColor == 1) {
                player1.setImageResource(R.drawable.hu_red);
                player2.setImageResource(R.drawable.hu_green);
                tmp1Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 1)));
                tmp2Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 2)));
            } else {
                player1.setImageResource(R.drawable.hu_green);
                player2.setImageResource(R.drawable.hu_red);
                tmp1Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 2)));
                tmp2Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 1)));
            }
        } else if (currentOpponent == 1) {//AI1/Human1
            player1.setImageResource(R.drawable.hu_green);
            player2.setImageResource(R.drawable.ai_red);
            tmp1Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 2)));
            tmp2Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 1)));
        } else if (currentOpponent == 2) {//Human1/AI1
            player1.setImageResource(R.drawable.hu_red);
            player2.setImageResource(R.drawable.ai_green);
            tmp1Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 1)));
            tmp2Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 2)));
        } else if (currentOpponent == 3) {//Bluetooth/Human1
            player1.setImageResource(R.drawable.hu_green);
            player2.setImageResource(R.drawable.blue_red);
            tmp1Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 2)));
            tmp2Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 1)));
        } else if (currentOpponent == 4) {//Human1/Bluetooth
            player1.setImageResource(R.drawable.hu_red);
            player2.setImageResource(R.drawable.blue_green);
            tmp1Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 1)));
            tmp2Count.setText(String.valueOf(GameStatus.getNumberVato(tiles, 2)));
        }
        if (currentGame == 0) {
            tmp1.setText("RIATRA");
            tmp2.setText("RIATRA");
        } else {
            tmp1.setText("VELA");
            tmp2.setText("VELA");
        }
    }
    //endregion

    private boolean isNetworkTurn() {
        // True only in Bluetooth modes on this device's turn, and only once its pieces are
        // highlighted. Highlights appear only when isNetworkFinished is true, so this turns false
        // again as soon as a piece moves or the peer is to play.
        if (currentOpponent == 3 || currentOpponent == 4) {
            if (currentOpponent == 3 && currentColor == 2) {
                if (isSelects(currentColor)) {
                    return true;
                }
            }
            if (currentOpponent == 4 && currentColor == 1) {
                if (isSelects(currentColor)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells a computer search still running that its result must not be played.
        MainActivity.isQuitGame = true;
        Log.d(TAG, "Niala Game: " + MainActivity.isQuitGame);
    }
}
