/*
 * Builds and stores a 9 by 5 grid of ints, filled from the first comma-separated field of each
 * Constants.TILES entry in row-major order. The flipped constructor turns each nonzero value v
 * into 3 - v, so 1 becomes 2 and 2 becomes 1, while 0 is kept. The copy constructor fills a fresh
 * grid cell by cell. The static boardToString and stringToBoard convert a grid to and from 45
 * comma-separated values in that same row-major order.
 */
package com.brilalio.lakabe.gs.engine;

import java.lang.reflect.Array;

/**
 * Board is an abstraction of the 9 by 5 tile Brilalio board.
 */
public class Board {
    //Attributes
    private int[][] tiles;

    /**
     * Initialize pebble positions with normal orientation by default.
     */
    public Board() {
        this.tiles = new int[9][5];

        for (int i = 0; i < 9; i++){
            for (int j = 0; j < 5; j++){
                // The flat table index is i * 5 + j, so row 2, column 3 reads entry 13.
                String[] parsedTile = Constants.TILES[i * 5 + j].split(",");
                this.tiles[i][j] = Integer.parseInt(parsedTile[0].trim());
            }
        }
    }

    /**
     * Initialize pebble positions
     * with or without normal orientation of pebbles.
     *
     * Without normal orientation the two sides swap places.
     */
    public Board(boolean normalOrientation) {
        this.tiles = new int[9][5];

        for (int i = 0; i < 9; i++){
            for (int j = 0; j < 5; j++){
                String[] parsedTile = Constants.TILES[i * 5 + j].split(",");

                if (normalOrientation) {
                    this.tiles[i][j] = Integer.parseInt(parsedTile[0].trim());
                } else {
                    if (Integer.parseInt(parsedTile[0].trim()) != 0) {
                        this.tiles[i][j] = 3 - Integer.parseInt(parsedTile[0].trim());
                    } else {
                        this.tiles[i][j] = Integer.parseInt(parsedTile[0].trim());
                    }
                }
            }
        }

    }

    public Board(Board copyBoard) {
        this.tiles = new int[9][5];

        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 5; j++) {
                this.tiles[i][j] = copyBoard.tiles[i][j];
            }
        }
    }

    public int[][] getTiles() {
        // Returns the internal array, not a copy, so writes through it change this board.
        return tiles;
    }

    public static String boardToString(int[][] originalBoard) {
        StringBuilder encodedBoard = new StringBuilder();

        for (int i = 0; i < 9; i++){
            for (int j = 0; j < 5; j++){
                encodedBoard.append(originalBoard[i][j]).append(",");
            }
        }

        // Drops the comma appended after the 45th value.
        return encodedBoard.toString().substring(0, encodedBoard.length() - 1);
    }

    public static int[][] stringToBoard(String encodedBoard) {
        int[][] decodedBoard = new int[9][5];
        String[] tiles = encodedBoard.split(",");

        for (int i = 0; i < 9; i++){
            for (int j = 0; j < 5; j++){
                // Fewer than 45 fields throws ArrayIndexOutOfBoundsException, and a non-numeric
                // field throws NumberFormatException.
                int tile = Integer.parseInt(tiles[i * 5 + j].trim());

                decodedBoard[i][j] = tile;
            }
        }

        return decodedBoard;
    }
}
