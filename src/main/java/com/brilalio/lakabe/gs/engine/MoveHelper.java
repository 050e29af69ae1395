package com.brilalio.lakabe.gs.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods here change tiles while searching and put it back before returning. Each eaten cell is
 * restored to the value of the last one cleared in its list, so all cells in one eats list must
 * hold the same value.
 */
public class MoveHelper {
	
	/**
     * Gets all possible riatra moves: captured moves, or plain moves when no capture is possible.
     * @param tiles The board state.
     * @param n The player number for whom moves are being calculated.
     * @return Array list of possible moves.
     */
	public static List<Move> getAllRiatraPossible(int[][] tiles, int n){
		// Captures are compulsory: plain moves are added only when no capture exists.
		List<Move> moves = getAllCapturedPossible(tiles, n);
		if(moves.isEmpty()) {
			moves.addAll(getAllMovedPossible(tiles, n));
		} return moves;
	}
	
	/**
     * Gets all possible moved targets (without capturing) for a player.
     * @param tiles The board state.
     * @param n The player number for whom moves are being calculated.
     * @return ArrayList of possible moved moves.
     */
	public static List<Move> getAllMovedPossible(int[][] tiles, int n){
		List<Move> moves = new ArrayList<Move>();
		ArrayList<Point> formerPos  = new ArrayList<Point>();
		for(Point p: BoardHelper.getMovedTargets(tiles, n,  formerPos)) {
			// Point x is used as the first board index and y as the second.
			for(Point mt: BoardHelper.getMovedTargets(tiles, p.getX(), p.getY(), formerPos)) {
				moves.add(new Move(p, mt));
			}
		} return moves;
	}
	
	/**
     * Gets all possible captured moves for a player, including multiple captures.
     * @param tiles The board state.
     * @param n The player number for whom moves are being calculated.
     * @return ArrayList of possible captured moves.
     */
	public static List<Move> getAllCapturedPossible(int[][] tiles, int n){
		List<Move> moves = new ArrayList<Move>();
		ArrayList<Point> formerPos  = new ArrayList<Point>();
		for(Point p: BoardHelper.getCapturedTargets(tiles, n, formerPos)) {
			for(Point ct: BoardHelper.getCapturedTargets(tiles, p.getX(), p.getY(), formerPos)) {
				// The start cell stays in formerPos for this target's chain; the list is cleared
				// after each target.
				formerPos.add(p); int val = 0;
				// The piece moves before getCapturedEats runs, so eats are found with p empty and
				// ct occupied.
				tiles[ct.getX()][ct.getY()] = tiles[p.getX()][p.getY()];
				tiles[p.getX()][p.getY()]   = Constants.EMPTY;
				for(ArrayList<Point> eats: BoardHelper.getCapturedEats(tiles, p, ct)) {
					for(Point pp: eats) {
						val = tiles[pp.getX()][pp.getY()];
						tiles[pp.getX()][pp.getY()] = 0;
					} Move m = new Move(p, ct, eats);
					moves.add(m);
					// Follow-ups are searched with the eaten pieces removed and the piece on ct.
					if(BoardHelper.isCapturedTargets(tiles, ct.getX(), ct.getY(), formerPos)){
						moves.addAll(getAllCapturedPossibleNext(tiles, ct, m, formerPos));
					}
					for(Point pp: eats) {
						tiles[pp.getX()][pp.getY()] = val;
					}	
				}
				tiles[p.getX()][p.getY()] = tiles[ct.getX()][ct.getY()];
				tiles[ct.getX()][ct.getY()]   = Constants.EMPTY;
        formerPos.clear();
			}
		}return moves;
	}

	/**
     * Gets all possible next captured moves after the initial captured move.
     * @param tiles The current board state.
     * @param from The starting point for the captured move.
     * @param m The move that has been made.
     * @param formerPos The cells the piece has already left in this chain.
     * @return List of next possible captured moves.
     */
	private static List<Move> getAllCapturedPossibleNext(int[][] tiles, Point from, Move m, ArrayList<Point> formerPos){
		List<Move> moves = new ArrayList<Move>();
		for(Point ct: BoardHelper.getCapturedTargets(tiles, from.getX(), from.getY(), formerPos)) {
			formerPos.add(from); int val = 0;
			tiles[ct.getX()][ct.getY()] = tiles[from.getX()][from.getY()];
			tiles[from.getX()][from.getY()]   = Constants.EMPTY;
			List<ArrayList<Point>> lstEat =
					BoardHelper.getCapturedEats(tiles, from,	ct   );
			Move mm = new Move(m);
			for(ArrayList<Point> eats: lstEat) {
				for(Point pp: eats) {
					val = tiles[pp.getX()][pp.getY()];
					tiles[pp.getX()][pp.getY()] = 0;
				}
				mm.addChild(new Move(from, ct, eats));
				// Each chain is added before it is extended, so the result holds every prefix of a
				// capture chain as its own move.
				moves.add(mm);
				if(BoardHelper.isCapturedTargets(tiles, ct.getX(), ct.getY(), formerPos)){
					moves.addAll(getAllCapturedPossibleNext(tiles, ct, mm, formerPos));
				}
				for(Point pp: eats) {
					tiles[pp.getX()][pp.getY()] = val;
				}	 mm = new Move(m);
			}
			tiles[from.getX()][from.getY()] = tiles[ct.getX()][ct.getY()];
			tiles[ct.getX()][ct.getY()]   = Constants.EMPTY;
			// Undoes the add above so the next target starts without this step.
			if(formerPos.size() > 0) formerPos.remove(formerPos.size() - 1);
		}return moves;
	}
	
	/**
     * Gets all possible moves in vela mode (restart mode).
     * The player is forced to capture max one Pawn for this turn.
     * @param tiles The board state.
     * @param n The player number for whom moves are being calculated.
     * @param capture Whether capture moves are considered.
     * @return List of possible moves (captured or moved) in vela mode.
     */
	public static ArrayList<Move> getAllVelaPossible(int[][] tiles, int n, boolean capture){
		ArrayList<Move> moves = new ArrayList<Move>();
		if(capture) {
			List<Move> lm = new ArrayList<Move>();
			for(Move mm: getAllCapturedPossible(tiles, n)) {
				ArrayList<Point> eats = new ArrayList<Point>();
				// Only the first step's first eaten point is kept, so chains sharing a first step
				// yield equal entries. An empty eats list throws IndexOutOfBoundsException.
				eats.add(mm.getEats().get(0));
				moves.add(new Move(mm.getFrom(),
								   mm.getTo(),
								   eats));
			}
		}else{
			moves.addAll(getAllMovedPossible(tiles, n));
		}
		return moves;
	}
}
