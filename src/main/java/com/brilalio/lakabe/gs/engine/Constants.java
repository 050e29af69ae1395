package com.brilalio.lakabe.gs.engine;

import java.util.Arrays;

// Constants used across the game.
// Contains multiple constants related to the game's structure and state, as well as utility methods for operations like copying game state arrays and position value constants.
public class Constants {
	// Game-related constants
	public static final int ROWS = 5;
	/**
	 * Board arrays are indexed [column][row]: the first index runs to COLS (9) and the second to
	 * ROWS (5), as in VALUES_POSITION and the GameStatus loops.
	 */
	public static final int COLS = 9;

	// Players and their representations
	public static final int HUMAN = 0;
	/**
	 * EMPTY shares 0 with HUMAN, so a player-type code can't be told from an empty cell by value
	 * alone.
	 */
	public static final int EMPTY = 0;
	public static final int RED_COMPUTER = 1;
	/**
	 * RED equals RED_COMPUTER and GREEN equals GREEN_COMPUTER. The network codes 3 and 4 match
	 * neither, so GameStatus would not count a cell holding them.
	 */
	public static final int RED = 1;
	public static final int RED_NETWORK = 3;
	public static final int GREEN_COMPUTER = 2;
	public static final int GREEN = 2;
	public static final int GREEN_NETWORK = 4;

	// Placement modes
	public static final int RIATRA = 0;
	public static final int VELA = 1;

	// String constants used for app settings and bluetooth communication
	public static final String PREFERENCES_NAME = "Sample_Studio_LakaBe";
	public static final String APP_PASSWORD = "APP_PASSWORD_PLACEHOLDER";
	
	// Bluetooth message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    
    // Intent and Key for toast messages and device name
    public static final String TOAST = "toast";
    public static final String DEVICE_NAME = "device_name";

    // Tile data: Represents tiles on the game board with initial configurations
    public static final String TILES[] ={
    	"2, 0,0, 8,4,  3,1,0,1,1,0,1", "2, 0,1, 8,3,  3,0,0,1,1,0,2", "1, 0,2, 8,2,  5,0,1,1,1,1,2,1,3,0,3", "1, 0,3, 8,1,  3,0,2,1,3,0,4" , "1, 0,4, 8,0,  3,0,3,1,3,1,4",
    	"2, 1,0, 7,4,  3,0,0,1,1,2,0", "2, 1,1, 7,3,  8,0,0,1,0,2,0,2,1,2,2,1,2,0,2,0,1", "2, 1,2, 7,2,  4,0,2,1,1,2,2,1,3", "1, 1,3, 7,1,  8,0,2,1,2,2,2,2,3,2,4,1,4,0,4,0,3", "1, 1,4, 7,0,  3,0,4,1,3,2,4",
    	"2, 2,0, 6,4,  5,1,0,1,1,2,1,3,1,3,0", "2, 2,1, 6,3,  4,1,1,2,0,3,1,2,2", "1, 2,2, 6,2,  8,1,1,2,1,3,1,3,2,3,3,2,3,1,3,1,2", "1, 2,3, 6,1,  4,1,3,2,2,3,3,2,4", "1, 2,4, 6,0,  5,1,4,1,3,2,3,3,3,3,4",
    	"2, 3,0, 5,4,  3,2,0,3,1,4,0", "2, 3,1, 5,3,  8,2,0,3,0,4,0,4,1,4,2,3,2,2,2,2,1", "2, 3,2, 5,2,  4,2,2,3,1,4,2,3,3", "1, 3,3, 5,1,  8,2,2,3,2,4,2,4,3,4,4,3,4,2,4,2,3", "1, 3,4, 5,0,  3,2,4,3,3,4,4",
    	"2, 4,0, 4,4,  5,3,0,3,1,4,1,5,1,5,0", "2, 4,1, 4,3,  4,3,1,4,0,5,1,4,2", "0, 4,2, 4,2,  8,3,1,4,1,5,1,5,2,5,3,4,3,3,3,3,2", "1, 4,3, 4,1,  4,3,3,4,2,5,3,4,4,", "1, 4,4, 4,0,  5,3,4,3,3,4,3,5,3,5,4",
    	"2, 5,0, 3,4,  3,4,0,5,1,6,0", "2, 5,1, 3,3,  8,4,0,5,0,6,0,6,1,6,2,5,2,4,2,4,1", "1, 5,2, 3,2,  4,4,2,5,1,6,2,5,3", "1, 5,3, 3,1,  8,4,2,5,2,6,2,6,3,6,4,5,4,4,4,4,3", "1, 5,4, 3,0,  3,4,4,5,3,6,4",
    	"2, 6,0, 2,4,  5,5,0,5,1,6,1,7,1,7,0", "2, 6,1, 2,3,  4,5,1,6,0,7,1,6,2", "2, 6,2, 2,2,  8,5,1,6,1,7,1,7,2,7,3,6,3,5,3,5,2", "1, 6,3, 2,1,  4,5,3,6,2,7,3,6,4", "1, 6,4, 2,0,  5,5,4,5,3,6,3,7,3,7,4",
    	"2, 7,0, 1,4,  3,6,0,7,1,8,0", "2, 7,1, 1,3,  8,6,0,7,0,8,0,8,1,8,2,7,2,6,2,6,1", "1, 7,2, 1,2,  4,6,2,7,1,8,2,7,3", "1, 7,3, 1,1,  8,6,2,7,2,8,2,8,3,8,4,7,4,6,4,6,3", "1, 7,4, 1,0,  3,6,4,7,3,8,4",
    	"2, 8,0, 0,4,  3,7,0,7,1,8,1", "2, 8,1, 0,3,  3,8,0,7,1,8,2", "2, 8,2, 0,2,  5,8,1,7,1,7,2,7,3,8,3", "1, 8,3, 0,1,  3,8,2,7,3,8,4", "1, 8,4, 0,0,  3,8,3,7,3,7,4"
    };
	
    // Predefined positional values for tiles on the game board
	public static final double[][] VALUES_POSITION = {
	    {0.1, 0.1, 0.1, 0.1, 0.1},
	    {0.1, 0.3, 0.2, 0.3, 0.1},
	    {0.1, 0.2, 0.3, 0.2, 0.1},
	    {0.1, 0.3, 0.2, 0.3, 0.1},
	    {0.1, 0.2, 0.3, 0.2, 0.1},
	    {0.1, 0.3, 0.2, 0.3, 0.1},
	    {0.1, 0.2, 0.3, 0.2, 0.1},
	    {0.1, 0.3, 0.2, 0.3, 0.1},
	    {0.1, 0.1, 0.1, 0.1, 0.1}
	};

    
    /**
     * Creates a 2D array copy of the given array `n`.
     * @param n - The 2D integer array to be copied.
     * @return - A deep copy of the `n` array.
     */
	public static int[][] copyArray(int[][] n){
		// Reading n[0] means an empty outer array throws ArrayIndexOutOfBoundsException. These
		// rows are replaced below, so only the row count is used.
		int[][] nn = new int[n.length][n[0].length];
		for(int i = 0; i < n.length; i++){
			// Each row gets its own array, so writes to the copy never reach n. Ragged rows keep
			// their own lengths.
			nn[i] = Arrays.copyOf(n[i], n[i].length);
		} return nn;
	}
}
