/*
 * Calls the rule helpers and both searches directly on int[9][5] boards indexed [column][row],
 * with 0 empty and 1 and 2 the two sides. MonteCarlo's private Node class is built and read by
 * reflection to check how the search picks its move.
 */
package com.brilalio.lakabe.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import com.brilalio.lakabe.gs.engine.Board;
import com.brilalio.lakabe.gs.engine.BoardHelper;
import com.brilalio.lakabe.gs.engine.GameStatus;
import com.brilalio.lakabe.gs.engine.Move;
import com.brilalio.lakabe.gs.engine.MoveHelper;
import com.brilalio.lakabe.gs.engine.Point;
import com.brilalio.lakabe.gs.search.AlphaBeta;
import com.brilalio.lakabe.gs.search.MonteCarlo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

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
        // The last step came from (1,2) into (2,2). So (3,2) would repeat that direction, and
        // (1,2) and (2,1) are already visited, while (2,3) and the diagonal (1,1) stay open.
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
        // On the opening board every move red (1) has is a capture.
        for (Move m : moves) assertFalse(m.toString(), m.getEats().isEmpty());
        // The board already shows red's (4,3) on (4,2)
        tiles[4][2] = 1;
        tiles[4][3] = 0;
        assertEquals(Arrays.asList(new Point(4, 1), new Point(4, 0)),
                BoardHelper.getCapturedEats(tiles, new Point(4, 3), new Point(4, 2), false));
        // The same move with the last flag true captures nothing.
        assertTrue(BoardHelper.getCapturedEats(tiles, new Point(4, 3), new Point(4, 2), true).isEmpty());
    }

    @Test
    public void velaEndsAtFivePiecesAndTheGameWhenASideHasNone() {
        int[][] tiles = new int[9][5];
        // Five greens and one red are neither Vela nor game over. A sixth green makes it Vela, and
        // with no red left the game is over.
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
    public void aMoveReadBackFromItsStringRunsTheSameWay() {
        Move chain = new Move(new Point(4, 3), new Point(4, 2), new ArrayList<>(Arrays.asList(new Point(4, 1))));
        // A two-step chain, so the string must carry the child step as well as the first move.
        chain.addChild(new Point(4, 2), new Point(5, 2));
        Move read = Move.stringToMove(Move.moveToString(chain));
        assertEquals(new Point(4, 3), read.getFrom());
        assertEquals(new Point(4, 2), read.getTo());
        assertEquals(Move.moveToString(chain), Move.moveToString(read));
    }

    @Test
    public void aVelaTurnThatCanOfferNoCaptureStillMoves() {
        int[][] tiles = new int[9][5];
        tiles[0][0] = 1;
        tiles[8][4] = 2;
        // With one piece each in opposite corners no capture is possible, yet bestVela() returns
        // one of the legal moves, compared through their strings.
        Move move = new AlphaBeta(tiles, 1, 1, false).bestVela();
        List<String> legal = new ArrayList<>();
        for (Move m : MoveHelper.getAllVelaPossible(tiles, 1, false)) legal.add(Move.moveToString(m));
        assertTrue(legal.contains(Move.moveToString(move)));
    }

    /** A child of the search's root, as many rollouts have left it. */
    private static Object child(MonteCarlo search, Object root, Point to, int visits, double score) {
        Class<?> node = root.getClass();
        // The private constructor takes the search, player 1, a move from (4,3), a board and the
        // parent. Visits and total score are then set as if rollouts had run.
        Object child = ReflectionHelpers.callConstructor(node, from(MonteCarlo.class, search), from(int.class, 1),
                from(Move.class, new Move(new Point(4, 3), to)), from(int[][].class, new int[9][5]), from(node, root));
        ReflectionHelpers.setField(child, "nodeOfVisits", visits);
        ReflectionHelpers.setField(child, "totalScore", score);
        ReflectionHelpers.callInstanceMethod(root, "addChild", from(node, child));
        return child;
    }

    @Test
    public void theSearchKeepsItsMostVisitedMove() throws Exception {
        MonteCarlo search = new MonteCarlo(new int[9][5], 1, 1);
        Class<?> node = Class.forName(MonteCarlo.class.getName() + "$Node");
        Object root = ReflectionHelpers.callConstructor(node, from(MonteCarlo.class, search), from(int.class, 2),
                from(Move.class, null), from(int[][].class, new int[9][5]), from(node, null));
        child(search, root, new Point(4, 2), 10, 5);
        // Twenty visits with score 2 beat ten visits with score 5, though the averages are 0.1
        // against 0.5, so the pick goes by visits and not by score.
        Object mostVisited = child(search, root, new Point(3, 2), 20, 2);
        assertTrue(mostVisited == ReflectionHelpers.callInstanceMethod(search, "robustChild", from(node, root)));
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
        // Two pieces a side, away from the opening layout. The result must match one of
        // MoveHelper's legal moves.
        List<String> legal = new ArrayList<>();
        for (Move m : MoveHelper.getAllRiatraPossible(tiles, 1)) legal.add(Move.moveToString(m));
        assertTrue(legal.contains(Move.moveToString(best)));
    }
}
