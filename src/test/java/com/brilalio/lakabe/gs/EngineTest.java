package com.brilalio.lakabe.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilalio.lakabe.gs.engine.Board;
import com.brilalio.lakabe.gs.engine.BoardHelper;
import com.brilalio.lakabe.gs.engine.GameStatus;
import com.brilalio.lakabe.gs.engine.Move;
import com.brilalio.lakabe.gs.engine.MoveHelper;
import com.brilalio.lakabe.gs.engine.Point;
import com.brilalio.lakabe.gs.search.MonteCarlo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules under the game screen, on boards of the tests' own. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    @Test
    public void aChainStepNeverRevisitsACellNorKeepsTheLastDirection() {
        int[][] tiles = new int[9][5];
        tiles[2][2] = 1;
        List<Point> targets = BoardHelper.getMovedTargets(tiles, 2, 2, new ArrayList<>(Arrays.asList(new Point(2, 1), new Point(1, 2))));
        assertFalse(targets.contains(new Point(1, 2)));
        assertFalse(targets.contains(new Point(3, 2)));
        assertFalse(targets.contains(new Point(2, 1)));
        assertTrue(targets.contains(new Point(2, 3)));
        assertTrue(targets.contains(new Point(1, 1)));
    }

    @Test
    public void captureIsCompulsoryAndEachCaptureTakesTheWholeLine() {
        int[][] tiles = new Board().getTiles();
        List<Move> moves = MoveHelper.getAllRiatraPossible(tiles, 1);
        assertFalse(moves.isEmpty());
        for (Move m : moves) assertFalse(m.toString(), m.getEats().isEmpty());
        // The board already shows red's (4,3) on (4,2)
        tiles[4][2] = 1;
        tiles[4][3] = 0;
        assertEquals(Arrays.asList(new Point(4, 1), new Point(4, 0)),
                BoardHelper.getCapturedEats(tiles, new Point(4, 3), new Point(4, 2), false));
        assertTrue(BoardHelper.getCapturedEats(tiles, new Point(4, 3), new Point(4, 2), true).isEmpty());
    }

    @Test
    public void velaEndsAtFivePiecesAndTheGameWhenASideHasNone() {
        int[][] tiles = new int[9][5];
        for (int c = 0; c < 5; c++) tiles[c][0] = 2;
        tiles[8][4] = 1;
        assertFalse(GameStatus.isVela(tiles));
        assertFalse(GameStatus.isGameOver(tiles));
        tiles[0][1] = 2;
        assertTrue(GameStatus.isVela(tiles));
        tiles[8][4] = 0;
        assertTrue(GameStatus.isGameOver(tiles));
    }

    @Test
    public void theSearchPlaysALegalMoveOutsideTheOpening() {
        int[][] tiles = new int[9][5];
        tiles[0][2] = 1;
        tiles[4][2] = 1;
        tiles[2][2] = 2;
        tiles[6][0] = 2;
        MainActivity.isQuitGame = false;
        Move best = new MonteCarlo(tiles, 1, 1).bestRiatra();
        List<String> legal = new ArrayList<>();
        for (Move m : MoveHelper.getAllRiatraPossible(tiles, 1)) legal.add(Move.moveToString(m));
        assertTrue(legal.contains(Move.moveToString(best)));
    }
}
