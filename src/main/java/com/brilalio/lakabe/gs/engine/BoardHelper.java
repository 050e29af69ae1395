package com.brilalio.lakabe.gs.engine;

import java.util.ArrayList;
import java.util.List;

public class BoardHelper {

    /**
     * Shared by every call to transposed, which clears and refills both lists each time.
     */
    private static ArrayList<Point> normalPositions = new ArrayList<>();
    private static ArrayList<Point> reversePositions = new ArrayList<>();

    /**
     * This method returns a new board array, given a board array
     * and a Move instance tree.
     *
     * @param board A given board array
     * @param parent A given Move instance tree
     * @return A new board affected by a given Move instance tree
     */
    public static int[][] promptMove(int[][] board, Move parent) {
        int[][] new_board = Constants.copyArray(board);

        // Children are applied in order. The pebble is copied to To before From is cleared, and
        // captured tiles are cleared after the move.
        for (Move child : parent.getChildren()) {
           new_board[child.getTo().getX()][child.getTo().getY()] =
                   new_board[child.getFrom().getX()][child.getFrom().getY()];
           new_board[child.getFrom().getX()][child.getFrom().getY()] = 0;

            for (Point eatsPos : child.getEats() ) {
                new_board[eatsPos.getX()][eatsPos.getY()] = 0;
            }
        }

        return new_board;
    }

    /**
     * Obtains all vector targets for the pebbles in a given position.
     *
     * If a (destination) position is contained in this list,
     * it means that it is valid to move a pebble to that position from a given position.
     *
     * @param row the row in Tiles array
     * @param col the col in Tiles array
     * @return Getting list of Neighbor Points from Position Pebble
     */
    public static List<Point> getTargets(int row, int col) {
        List<Point> targets = new ArrayList<>();
        // Each TILES entry holds a neighbour count in field 5, followed by that many x,y pairs
        // from field 6. For example, a count of 3 uses fields 6 to 11.
        String[] parsedTile = Constants.TILES[col + (row * 5)].split(",");
        int idx = 6;

        for (int i = 0; i < Integer.parseInt(parsedTile[5].trim()) * 2; i += 2) {
            targets.add(new Point(
                            Integer.parseInt(parsedTile[idx + i].trim()),
                            Integer.parseInt(parsedTile[idx + i + 1].trim()))
            );
        }

        return targets;
    }

    public static boolean isMovedTargets(int[][] board, int row, int col, ArrayList<Point> formerPos) {
        if (!getMovedTargets(board, row, col, formerPos).isEmpty()) {
            return true;
        }

        return false;
    }

    public static ArrayList<Point> getMovedTargets(int[][] board, int row, int col, ArrayList<Point> formerPos) {
        List<Point> basicTargets = getTargets(row, col);
        ArrayList<Point> positions = new ArrayList<>();

        for (Point nPos : basicTargets) {
            // Check if the point is empty and previously not visited
            if (board[nPos.getX()][nPos.getY()] == 0) {
                // contains relies on Point equality, so a tile already visited in this turn is
                // never offered again.
                if (!formerPos.contains(nPos)) {
                    positions.add(nPos);
                }
            }
        }

        /* Disallow continuing in the same direction as the previous step */
        if (!formerPos.isEmpty()) {
            Point formerPeb = formerPos.get(formerPos.size() - 1);
            // One more step along the last direction. For example, former (2,2) and current (3,2)
            // give (4,2).
            Point forwarding = new Point(row + (row - formerPeb.getX()), col + (col - formerPeb.getY()));

            if (positions.contains(forwarding)) {
                positions.remove(forwarding);
            }
        }

        return positions;
    }

    public static boolean isMovedTargets(int[][] board, int side, ArrayList<Point> formerPos) {
        return !getMovedTargets(board, side, formerPos).isEmpty();
    }

    public static ArrayList<Point> getMovedTargets(int[][] board, int side, ArrayList<Point> formerPos) {
        ArrayList<Point> allMovedPos = new ArrayList<>();

        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 5; col++) {
                int pos = board[row][col];

                if (pos != 0 && pos == side) {
                    if (isMovedTargets(board, row, col, formerPos)) {
                        allMovedPos.add(new Point(row, col));
                    }
                }
            }
        }

        return allMovedPos;
    }

    public static boolean isCapturedTargets(int[][] board, int row, int col, ArrayList<Point> formerPos) {
        return !getCapturedTargets(board, row, col, formerPos).isEmpty();
    }

    public static ArrayList<Point> getCapturedTargets(int[][] board, int row, int col, ArrayList<Point> formerPos) {
        List<Point> movedTargets = getMovedTargets(board, row, col, formerPos);
        List<Point> capturedTargets = new ArrayList<>();
        ArrayList<Point> finalCaptures = new ArrayList<>();

        for (Point dPos : movedTargets) {
            // mov is the single step. away is the tile beyond the destination (approach). toward
            // is the tile just behind the origin (withdrawal). For example, (4,2) to (5,2) gives
            // mov (1,0), away (6,2) and toward (3,2).
            Point mov = new Point(dPos.getX() - row, dPos.getY() - col);
            Point away = new Point(dPos.getX() + mov.getX(), dPos.getY() + mov.getY());
            Point toward = new Point(dPos.getX() - mov.getX() * 2, dPos.getY() - mov.getY() * 2);

            // The board is read only when away or toward matches an on-board cell, so this scan
            // acts as the bounds check.
            for (int r = 0; r < 9; r++) {
                for (int c = 0; c < 5; c++) {
                    Point meanderPos = new Point(r, c);

                    if (meanderPos.equals(away)) {
                        if (board[away.getX()][away.getY()] != 0
                                && board[away.getX()][away.getY()] != board[row][col]) {
                            capturedTargets.add(dPos);
                        }
                    } else if (meanderPos.equals(toward)) {
                        if (board[toward.getX()][toward.getY()] != 0
                                && board[toward.getX()][toward.getY()] != board[row][col]) {
                            capturedTargets.add(dPos);
                        }
                    }
                }
            }
        }

        // A destination allowing both approach and withdrawal is added twice above, so duplicates
        // are removed here.
        for (Point captured : capturedTargets) {
            if (!finalCaptures.contains(captured)) {
                finalCaptures.add(captured);
            }
        }

        return finalCaptures;
    }

    public static boolean isCapturedTargets(int[][] board, int side, ArrayList<Point> formerPos) {
        return !getCapturedTargets(board, side, formerPos).isEmpty();
    }

    public static ArrayList<Point> getCapturedTargets(int[][] board, int side, ArrayList<Point> formerPos) {
        ArrayList<Point> allCapturedPos = new ArrayList<>();

        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 5; col++) {
                int pos = board[row][col];

                // Get all moved targets of a given player's side
                if (pos != 0 && pos == side) {
                    // Check if current moved target has capture targets
                    if (isCapturedTargets(board, row, col, formerPos)) {
                        allCapturedPos.add(new Point(row, col));
                    }
                }
            }
        }

        return allCapturedPos;
    }

    /**
     * The withdrawal list comes before the approach list. Empty lists are left out, so an empty
     * result means no capture.
     */
    public static List<ArrayList<Point>> getCapturedEats(int[][] board, Point formerPeb, Point currentPeb) {
        List<ArrayList<Point>> allCapturedEats = new ArrayList<>();
        ArrayList<Point> withdrawalCapture = getCapturedEats(board, formerPeb, currentPeb, true);
        ArrayList<Point> approachCapture = getCapturedEats(board, formerPeb, currentPeb, false);

        if (!withdrawalCapture.isEmpty()) {
            allCapturedEats.add(withdrawalCapture);
        }

        if (!approachCapture.isEmpty()) {
            allCapturedEats.add(approachCapture);
        }

        return allCapturedEats;
    }

    /**
     * This sub-method returns a removable pebbles position
     * based on direction logic and validates those positions.
     *
     * @param board the board tiles
     * @param formerPeb the position the pebble moves from
     * @param currentPeb the position the pebble moves to
     * @param isWithdrawal true -> Withdraw direction, false -> Approach direction
     * @return list of eaten tiles based on a given parameters
     */
    public static ArrayList<Point> getCapturedEats(int[][] board, Point formerPeb, Point currentPeb, boolean isWithdrawal) {
        ArrayList<Point> potentialTiles = new ArrayList<>();

        Point originalPos = new Point(formerPeb);
        Point currentPos = new Point(currentPeb);

        Point move = new Point(
                currentPos.getX() - originalPos.getX(),
                currentPos.getY() - originalPos.getY()
        );

        // Both directions read the pebble at currentPeb, so the board must already show the pebble
        // moved there. Otherwise nothing is collected.
        if (!isWithdrawal) {
            // Approach direction
            Point potentialTile = new Point(currentPos.getX() + move.getX(), currentPos.getY() + move.getY());

            // Collects the unbroken run of opposing pebbles ahead of the destination. It stops at
            // the edge, an empty tile or an own pebble.
            while (potentialTile.getX() >= 0 && potentialTile.getX() < 9
                && potentialTile.getY() >= 0 && potentialTile.getY() < 5
                && board[potentialTile.getX()][potentialTile.getY()] != 0
                /* The moved pebble is present */
                && board[currentPeb.getX()][currentPeb.getY()] != 0
                /* Opposite side ;) */
                && board[potentialTile.getX()][potentialTile.getY()] != board[currentPeb.getX()][currentPeb.getY()]) {

                if (!potentialTiles.contains(potentialTile)) {
                    potentialTiles.add(potentialTile);
                }

                potentialTile = new Point(potentialTile.getX() + move.getX(), potentialTile.getY() + move.getY());
            }
        } else {
            // Withdrawal direction
            Point potentialTile = new Point(originalPos.getX() - move.getX(), originalPos.getY() - move.getY());

            while (potentialTile.getX() >= 0 && potentialTile.getX() < 9
                    && potentialTile.getY() >= 0 && potentialTile.getY() < 5
                    && board[potentialTile.getX()][potentialTile.getY()] != 0
                    /* The moved pebble is present */
                    && board[currentPeb.getX()][currentPeb.getY()] != 0
                    /* Opposite side ;) */
                    && board[potentialTile.getX()][potentialTile.getY()] != board[currentPeb.getX()][currentPeb.getY()]) {

                if (!potentialTiles.contains(potentialTile)) {
                    potentialTiles.add(potentialTile);
                }

                potentialTile = new Point(potentialTile.getX() - move.getX(), potentialTile.getY() - move.getY());
            }
        }

        return potentialTiles;
    }

    /**
     * Returns the position mirrored through the centre of the board.
     */
    public static Point transposed(Point currentPos) {
        normalPositions.clear();
        reversePositions.clear();

        for (int i = 0; i < 9; i++){
            for (int j = 0; j < 5; j++){
                normalPositions.add(new Point(i, j));
            }
        }

        // Invert
        for (int i = normalPositions.size() - 1; i >= 0; i--){
            reversePositions.add(normalPositions.get(i));
        }

        for (int idx = 0; idx < normalPositions.size(); idx++) {
            if (currentPos.equals(normalPositions.get(idx))) {
                return reversePositions.get(idx);
            }
        }

        // Points off the 9 by 5 board fall through to (0,0).
        return new Point(0, 0);
    }

}
