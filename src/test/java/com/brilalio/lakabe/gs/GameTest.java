/*
 * Plays the game screen as a user would, through AppTest's taps, button clicks and dialog presses,
 * then checks cells, counters, dialogs and toasts. twoPeople() starts from the home screen with
 * two players. game() writes the game kind, opponent and colour to the prefs, may put a board of
 * the test's own in MainActivity's statics, and opens GameFragment directly. The opening layout
 * has 22 pieces a side with the centre (4,2) empty.
 */
package com.brilalio.lakabe.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalio.lakabe.gs.engine.Board;
import com.brilalio.lakabe.gs.security.Caesar;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The game screen: Riatra, Vela, the computer, undo, redo and pause. */
@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTest {
    /**
     * The values Pion.getColor() returns.
     */
    private static final int EMPTY = 0, RED = 1, GREEN = 2;

    /** Home, Two players, Play, and the start dialog's OK: red moves first. */
    private void twoPeople() {
        startMain();
        click(R.id.btnTwoPlayers);
        click(R.id.btnPlay);
        press(R.id.btnOk);
    }

    /** Two people, and red's (4,3) to (4,2) takes (4,1) and (4,0): green is to move. */
    private void redTakesTwoByApproach() {
        twoPeople();
        // Red's (4,3) to the empty centre approaches the greens at (4,1) and (4,0).
        tap(4, 3);
        tap(4, 2);
    }

    /** Opens the game behind the licence check, on a board of its own where one is given. */
    private void game(int game, int opponent, int color, int[][] board) {
        startMain();
        // Written before the screen opens, so it reads these values when it starts.
        activity.getPrefs().edit().putInt(MainActivity.GAME_LAKABE, game).putInt(MainActivity.OPPONENT_LAKABE, opponent)
                .putInt(MainActivity.COLOR_LAKABE, color).commit();
        if (board != null) {
            // With isEditGame set, the screen starts from MainActivity.tiles instead of the
            // opening layout.
            MainActivity.isEditGame = true;
            MainActivity.tiles = board;
        }
        open(new GameFragment(activity));
        press(R.id.btnOk);
    }

    private int[][] board(int[]... pieces) {
        int[][] tiles = new int[9][5];
        // Each triple is column, row and colour.
        for (int[] p : pieces) tiles[p[0]][p[1]] = p[2];
        return tiles;
    }

    private String count(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void waitForTheComputer(BooleanSupplier moved) throws InterruptedException {
        // Both must hold: the computer's thread has finished and its move shows on the board.
        waitFor(() -> MainActivity.isComputerFinished && moved.getAsBoolean());
        idle(1000);
    }

    private boolean marked(int color) {
        boolean marked = false;
        // isSelect() marks a piece that may be moved this turn.
        for (int c = 0; c < 9; c++) for (int r = 0; r < 5; r++) marked |= cell(c, r).isSelect() && cell(c, r).getColor() == color;
        return marked;
    }

    @Test
    public void twoPeopleMarkTheMovablePiecesAndCaptureByApproach() {
        twoPeople();
        assertTrue(cell(4, 3).isSelect());
        // (4,4) has no capture, and capturing is compulsory, so it is not marked.
        assertFalse(cell(4, 4).isSelect());
        tap(4, 3);
        assertTrue(cell(4, 2).isSquare());
        tap(4, 2);
        assertEquals(RED, cell(4, 2).getColor());
        assertEquals(EMPTY, cell(4, 1).getColor());
        assertEquals(EMPTY, cell(4, 0).getColor());
        // tmp1Count follows the side to move: green's 20 here, and red's 18 and 19 in the tests
        // below. tmp2Count shows the other side's 22.
        assertEquals("20", count(R.id.tmp1Count));
        assertEquals("22", count(R.id.tmp2Count));
        // Green's only capture is marked, and it must be played
        assertTrue(cell(3, 1).isSelect());
        assertFalse(cell(3, 0).isSelect());
        // Back leaves the game for the two-player settings screen.
        click(R.id.btnBack);
        assertTrue(shown() instanceof SettingsTwoFragment);
    }

    @Test
    public void aWithdrawalCaptureChainsOnUntilTheDirectionWouldRepeat() {
        redTakesTwoByApproach();
        // Green's (3,1) to (4,0) withdraws from the diagonal (2,2), (1,3), (0,4), and the chain
        // goes on from (4,0).
        tap(3, 1);
        tap(4, 0);
        for (int[] taken : new int[][]{{2, 2}, {1, 3}, {0, 4}}) assertEquals(EMPTY, cell(taken[0], taken[1]).getColor());
        assertTrue(cell(4, 0).isSelect());
        assertTrue(cell(4, 1).isSquare());
        // (4,0) to (4,1) approaches red's (4,2), the fourth red taken, so 22 - 4 = 18.
        tap(4, 1);
        assertEquals(EMPTY, cell(4, 2).getColor());
        // (4,2) lies in the last direction and (4,0) was visited: red is to move
        assertEquals("18", count(R.id.tmp1Count));
        assertTrue(marked(RED));
    }

    @Test
    public void termEndsAChainAndNewRestarts() {
        redTakesTwoByApproach();
        tap(3, 1);
        tap(4, 0);
        // Term stops the chain after its first capture: three reds are gone, 19 are left, and the
        // offered (4,1) is cleared.
        click(R.id.btnTerm);
        assertEquals(RED, cell(4, 2).getColor());
        assertFalse(cell(4, 1).isSquare());
        assertEquals("19", count(R.id.tmp1Count));
        // New, then OK, resets both sides to 22.
        click(R.id.btnNew);
        press(R.id.btnOk);
        assertEquals(22, pieces(RED));
        assertEquals(22, pieces(GREEN));
        assertEquals(EMPTY, cell(4, 2).getColor());
    }

    @Test
    public void bothCapturesOpenAskForAChoice() {
        twoPeople();
        // Red's (5,2) to (4,2) could approach green's (3,2) or withdraw from (6,2), so both cells
        // are offered as choices.
        tap(5, 2);
        tap(4, 2);
        assertTrue(cell(3, 2).isChoice());
        assertTrue(cell(6, 2).isChoice());
        // Tapping (6,2) picks the withdrawal: one green falls, leaving 21, and (3,2) stays.
        tap(6, 2);
        assertEquals(EMPTY, cell(6, 2).getColor());
        assertEquals(GREEN, cell(3, 2).getColor());
        assertEquals(21, pieces(GREEN));
    }

    @Test
    public void aFinishedGameAsksForANewOne() {
        game(0, 0, RED, board(new int[]{0, 2, RED}, new int[]{2, 2, GREEN}));
        // (0,2) to (1,2) approaches the last green at (2,2), which ends the game.
        tap(0, 2);
        tap(1, 2);
        assertEquals("Tapitra ny lalao! Hanao lalao vaovao?", dialogText());
        // OK starts a new game on the opening layout.
        press(R.id.btnOk);
        assertEquals(22, pieces(RED));
        assertEquals(22, pieces(GREEN));
    }

    @Test
    public void theComputerAnswersWithALegalMoveAndHandsTheTurnBack() throws InterruptedException {
        // Opponent 1 is the computer. With no tap from the test it plays red's opening capture and
        // then marks green's pieces.
        game(0, 1, RED, null);
        waitForTheComputer(() -> pieces(GREEN) < 22);
        assertTrue(pieces(GREEN) < 22);
        assertEquals(22, pieces(RED));
        assertEquals(RED, cell(4, 2).getColor());
        assertTrue(MainActivity.isComputerFinished);
        assertTrue(marked(GREEN));
    }

    @Test
    public void inVelaACaptureTakesOnePieceAndTheComputerGivesOneBack() throws InterruptedException {
        // Game 1 is Vela: red's approach takes only (4,1), one green.
        game(1, 2, RED, null);
        tap(4, 3);
        // Clicked without tap()'s idle; waitForTheComputer() below runs the looper until the reply
        // shows.
        cell(4, 2).performClick();
        // Green can only move into the cell that red's capture emptied
        waitForTheComputer(() -> pieces(GREEN) == 21 && cell(4, 1).getColor() == GREEN);
        assertEquals(21, pieces(GREEN));
        assertEquals(22, pieces(RED));
        assertEquals(RED, cell(4, 2).getColor());
        assertTrue(marked(RED));
    }

    @Test
    public void inVelaTheOtherSideOnlyMovesWhereItCanBeCaptured() {
        game(1, 0, RED, board(new int[]{0, 2, RED}, new int[]{2, 2, GREEN}, new int[]{4, 2, GREEN}));
        // Red takes the lone green at (2,2), and green's (4,2) is then the piece to move.
        tap(0, 2);
        tap(1, 2);
        assertEquals(EMPTY, cell(2, 2).getColor());
        assertTrue(cell(4, 2).isSelect());
        tap(4, 2);
        // Only (3,2) is offered, where red's (1,2) can take it by approach; moving to (5,2) or
        // (4,1) would leave it out of reach.
        assertTrue(cell(3, 2).isSquare());
        assertFalse(cell(5, 2).isSquare());
        assertFalse(cell(4, 1).isSquare());
        tap(3, 2);
        // Red's turn captures again
        assertTrue(cell(1, 2).isSelect());
    }

    @Test
    public void velaTurnsToRiatraOnceASideHasFivePieces() {
        // Six greens: the game is in Vela until red's capture leaves five.
        game(1, 0, RED, board(new int[]{0, 2, RED}, new int[]{2, 2, GREEN}, new int[]{3, 2, GREEN},
                new int[]{8, 0, GREEN}, new int[]{8, 1, GREEN}, new int[]{7, 0, GREEN}, new int[]{6, 0, GREEN}));
        assertEquals("VELA", count(R.id.tmp1));
        tap(0, 2);
        tap(1, 2);
        // With five greens Vela has ended, so green's move captures as in Riatra.
        assertEquals(5, pieces(GREEN));
        // A turn without capture in Vela, but green captures as in Riatra
        assertTrue(cell(3, 2).isSelect());
        tap(3, 2);
        // Green's (3,2) to (2,2) approaches red's only piece at (1,2), leaving red with none.
        tap(2, 2);
        assertEquals(0, pieces(RED));
        assertEquals("RIATRA", count(R.id.tmp1));
        assertEquals("Tapitra ny lalao! Hanao lalao vaovao?", dialogText());
    }

    @Test
    public void inVelaAMoveBetweenTwoPiecesOfTheOtherSideCapturesNoneAndEndsTheTurn() {
        // After red takes (2,2), green's (5,2) to (6,2) lands between red's (4,2) and (7,2), so an
        // approach and a withdrawal are both open. Yet nothing falls and no choice is asked.
        game(1, 0, RED, board(new int[]{0, 2, RED}, new int[]{4, 2, RED}, new int[]{7, 2, RED},
                new int[]{2, 2, GREEN}, new int[]{5, 2, GREEN}));
        tap(0, 2);
        tap(1, 2);
        tap(5, 2);
        tap(6, 2);
        assertEquals(3, pieces(RED));
        assertFalse(cell(4, 2).isChoice());
        assertTrue(cell(4, 2).isSelect() || cell(7, 2).isSelect());
    }

    @Test
    public void undoPutsTheCapturedPiecesBackRedoTakesThemAgainAndPlayResumes() {
        redTakesTwoByApproach();
        // Undo takes back red's capture and pauses the game with a toast; taps then offer no
        // moves.
        click(R.id.btnUndo);
        idle(1000);
        assertEquals(RED, cell(4, 3).getColor());
        assertEquals(EMPTY, cell(4, 2).getColor());
        assertEquals(GREEN, cell(4, 1).getColor());
        assertEquals(GREEN, cell(4, 0).getColor());
        assertTrue(MainActivity.isPause);
        assertEquals("Tsindrio ny bokotra Play rehefa handeha.", ShadowToast.getTextOfLatestToast());
        tap(4, 3);
        assertFalse(cell(4, 2).isSquare());

        // Redo replays the capture. Pause, pressed while paused, resumes play with green's (3,1)
        // marked.
        click(R.id.btnRedo);
        idle(1000);
        assertEquals(RED, cell(4, 2).getColor());
        assertEquals(EMPTY, cell(4, 1).getColor());
        click(R.id.btnPause);
        assertFalse(MainActivity.isPause);
        assertTrue(cell(3, 1).isSelect());
    }

    private View row(String name) {
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView() builds the row's view from the adapter, so its controls can be clicked as
            // on screen.
            if (list.getAdapter().getItem(i).equals(name)) return list.getAdapter().getView(i, null, list);
        }
        return null;
    }

    private void load(String name) {
        click(R.id.btnLoad);
        row(name).findViewById(R.id.filename_textview).performClick();
        idle(0);
    }

    @Test
    public void saveWritesAnEncodedFileThatLoadRestores() throws IOException {
        redTakesTwoByApproach();
        click(R.id.btnSave);
        assertEquals("Vita ny fitahirizana!", ShadowToast.getTextOfLatestToast());
        // The save goes to the app's external files folder, named RIATRA_ with the .LKB suffix.
        // Its text lacks LakaBe, so it is stored encoded.
        File[] saved = activity.getExternalFilesDir(null).listFiles();
        assertEquals(1, saved.length);
        String name = saved[0].getName();
        assertTrue(name.startsWith("RIATRA_") && name.endsWith(".LKB"));
        assertFalse(new String(Files.readAllBytes(saved[0].toPath())).contains("LakaBe"));

        click(R.id.btnNew);
        press(R.id.btnOk);
        // After New, loading restores red's capture and green's turn, with (3,1) marked.
        load(name);
        assertTrue(shown() instanceof GameFragment);
        press(R.id.btnOk);
        assertEquals(RED, cell(4, 2).getColor());
        assertEquals(EMPTY, cell(4, 1).getColor());
        assertEquals(20, pieces(GREEN));
        assertTrue(cell(3, 1).isSelect());
    }

    @Test
    public void loadClosesBackToTheGameRefusesFilesThatAreNoSaveAndDeletesRows() throws IOException {
        redTakesTwoByApproach();
        click(R.id.btnLoad);
        // Leaving the file list through Back and OK returns to the game as it was.
        click(R.id.btnBack);
        press(R.id.btnOk);
        assertTrue(shown() instanceof GameFragment);
        assertEquals(RED, cell(4, 2).getColor());
        assertTrue(cell(3, 1).isSelect());

        File folder = activity.getExternalFilesDir(null);
        // Three bytes that are no save are refused with one toast; OK then keeps the game, still
        // with 20 greens.
        Files.write(new File(folder, "junk.LKB").toPath(), "abc".getBytes());
        load("junk.LKB");
        assertEquals("Tsy tahiry lakaBe!", ShadowToast.getTextOfLatestToast());
        press(R.id.btnOk);
        assertEquals(20, pieces(GREEN));
        // Shifted like a save but headed Other; this file is refused with a different toast from
        // the junk one.
        String other = Caesar.encrypt("Other;0;1;1;0;true;" + Board.boardToString(new Board().getTiles()), "CAESAR_KEY_PLACEHOLDER");
        Files.write(new File(folder, "other.LKB").toPath(), other.getBytes());
        load("other.LKB");
        assertEquals("Misy fahasimbany ny tahiry!", ShadowToast.getTextOfLatestToast());

        click(R.id.btnLoad);
        // A file written while the list is open shows after Refresh, so junk, other and late make
        // three rows.
        Files.write(new File(folder, "late.LKB").toPath(), "abc".getBytes());
        click(R.id.btnRefresh);
        idle(1000);
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // The row's delete button removes both the file and its row.
        row("junk.LKB").findViewById(R.id.delete_button).performClick();
        assertFalse(new File(folder, "junk.LKB").exists());
        assertEquals(2, list.getAdapter().getCount());
    }
}
