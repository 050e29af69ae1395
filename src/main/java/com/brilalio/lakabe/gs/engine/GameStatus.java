package com.brilalio.lakabe.gs.engine;

import java.util.ArrayList;

/**
 * This class provides methods to check the game status, such as game's opening state, 
 * winner detection, and status number evaluation based on tile positions.
 * The class also evaluates the board dynamically considering tile positions, captures, 
 * moves, and overall contribution to victory.
 */
public class GameStatus {

	/**
     * Returns the number of tiles on the board belonging to a specific player.
     *
     * @param tiles - The current board state represented as a 2D array.
     * @param tile - Type of tile to count (RED, GREEN, or EMPTY).
     * @return Number of tiles that match the specified `tile` type.
     */
	public static int getNumberVato(int[][] tiles, int tile){
		int plus = 0;
		// Assumes tiles is at least 9 by 5, indexed [column][row]; smaller arrays throw.
		for(int y = 0; y < Constants.COLS; y++){
			for(int x = 0; x < Constants.ROWS; x++)
				if(tiles[y][x] == tile) plus++;
		} return plus;
	}
	
	/**
     * Determines if the game is in the opening state (initial state with all tiles present).
     *
     * @param tiles - The current board state.
     * @return true if the board is in the opening state, false otherwise.
     */
	public static boolean isOpening(int[][] tiles){
		// 22 + 22 on the 45-cell board leaves exactly one empty cell. Values other than RED and
		// GREEN are ignored.
		int nvr = 0, nvg = 0;
		for(int y = 0; y < Constants.COLS; y++){
			for(int x = 0; x < Constants.ROWS; x++){
				if(tiles[y][x] != Constants.EMPTY){
					if(tiles[y][x] == Constants.RED)
						nvr++;
					if(tiles[y][x] == Constants.GREEN)
						nvg++;
				}
			}
		} return nvr == 22 && nvg == 22;
	}
	
	/**
     * Determines whether the board is in a state where it is a restart state (vela)
     * meaning each player is forced to capture a max of 1 pawn per turn.
     * This condition holds true when neither player has exactly 5 tiles.
     *
     * @param tiles - The current board state.
     * @return true if it is vela, false otherwise.
     */
	public static boolean isVela(int[][] tiles){
		// True only if neither side has exactly 5 pieces.
		int nvr = 0, nvg = 0;
		for(int y = 0; y < Constants.COLS; y++){
			for(int x = 0; x < Constants.ROWS; x++){
				if(tiles[y][x] != Constants.EMPTY){
					if(tiles[y][x] == Constants.GREEN)
						nvg++;
					if(tiles[y][x] == Constants.RED)
						nvr++;
				}
			}
		} return nvr != 5 && nvg != 5;
	}
	
	/**
     * Checks if the game is over by determining if one player has no tiles left.
     *
     * @param tiles - The current board state.
     * @return boolean true if the game is over (one player has no tiles), false otherwise.
     */
	public static boolean isGameOver(int[][] tiles){
		// Also true on an all-empty board, where both counts are 0.
		int nvr = 0, nvg = 0;
		for(int y = 0; y < Constants.COLS; y++){
			for(int x = 0; x < Constants.ROWS; x++){
				if(tiles[y][x] != Constants.EMPTY){
					if(tiles[y][x] == Constants.RED)
						nvr++;
					if(tiles[y][x] == Constants.GREEN)
						nvg++;
				}
			}
		} return 0 == nvr || 0 == nvg;
	}
	
	/**
     * Checks the current game status, returning the number of the winner (if any).
     * @param tiles - The current board state.
     * @return int - Returns RED or GREEN if a player has won, or 0 if no winner yet.
     */
	public static int checkStatus(int[][] tiles){
		int nvr = 0, nvg = 0;
		for(int y = 0; y < Constants.COLS; y++){
			for(int x = 0; x < Constants.ROWS; x++){
				if(tiles[y][x] != Constants.EMPTY){
					if(tiles[y][x] == Constants.RED)
						nvr++;
					if(tiles[y][x] == Constants.GREEN)
						nvg++;
				}
			}
		}
		// RED is tested first, so a board with no pieces returns GREEN. The 0 for "no winner"
		// equals EMPTY.
		if(0 == nvr) 
			return Constants.GREEN;
		if(0 == nvg) 
			return Constants.RED;
		return 0;
	}
	
	/**
     * Evaluates the board for a specific player, returning a score based on tile positions,
     * ability to move, and opportunities for captures. Higher scores indicate a stronger position.
     *
     * @param tiles - The current board state.
     * @param n - The player (RED or GREEN) whose status is being evaluated.
     * @return double a floating-point value representing the strength of the player's position.
     */
	public static double evaluate(int[][] tiles, int n){
		// Each piece is worth 2.0 plus its VALUES_POSITION entry. It gets +0.4 if it can move, and
		// a further +0.3 only if it can also capture. Any non-EMPTY value other than n counts
		// against n. Example: an own piece at [1][1] that can move and capture adds
		// 2.0+0.3+0.4+0.3 = 3.0. With only RED and GREEN on the board, evaluate(t, RED) ==
		// -evaluate(t, GREEN).
		double vl = 0.0;
		for(int y = 0; y < Constants.COLS; y++){
			for(int x = 0; x < Constants.ROWS; x++){
				if(tiles[y][x] != Constants.EMPTY){
					if(tiles[y][x] != n){
						if(BoardHelper.isMovedTargets(tiles, y, x,  new ArrayList<Point>())){
							vl -= 0.4D;
							if(BoardHelper.isCapturedTargets(tiles, y, x, new ArrayList<Point>()))
								vl -= 0.3D;
						}vl = vl - Constants.VALUES_POSITION[y][x] - 2.0;
					}else{
						if(BoardHelper.isMovedTargets(tiles, y, x,  new ArrayList<Point>())){
							vl += 0.4D;
							if(BoardHelper.isCapturedTargets(tiles, y, x, new ArrayList<Point>()))
								vl += 0.3D;
						} vl = vl + Constants.VALUES_POSITION[y][x] + 2.0;
					}
				}
			}
		} return vl;
	}
}
