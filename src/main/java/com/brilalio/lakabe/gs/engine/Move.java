package com.brilalio.lakabe.gs.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a move in the game, including source, destination, and captured pieces (eats).
 * Also maintains a chain of child moves for multi-step captures.
 */
public class Move {
	// Source point of the move
    private Point from;
    
    // Destination point of the move
    private Point to;
    
    // Points that have been captured during the move
    private ArrayList<Point> eats;
    
    // List of follow-up moves if the move involves chained captures
    private ArrayList<Move> children;

	/**
	 * Here children stays empty, so getSize is 0, moveToString gives "" and getReverse returns
	 * null.
	 */
	public Move() {
		from = new Point(0,0);
		to	 = new Point(0,0);
		eats = new ArrayList<Point>();
		children = new ArrayList<Move>();
	}
	
	public Move(Point from, Point to) {
		this.from = from;
		this.to	  = to;
		this.eats = new ArrayList<Point>();
		this.children = new ArrayList<Move>();
		// A move is its own first child, so iterating children walks the whole chain starting with
		// this step, and getSize counts it.
		children.add(this);
	}
	
	public Move(Point from, Point to, ArrayList<Point> eats) {
		this.from = from;
		this.to	  = to;
		this.eats = new ArrayList<Point>(eats);
		this.children = new ArrayList<Move>();
		children.add(this);
	}
	
	/**
	 * Creates a copy of another Move object with its own eats and children lists.
	 * @param m The move to be copied.
	 */
	public Move(Move m) {
		this.from = m.from;
		this.to	  = m.to;
		this.eats = new ArrayList<Point>(m.eats);
		// The new list shares the child Move objects, and its first entry is still m itself, not
		// this copy. Adding children to the copy leaves m unchanged.
		this.children = new ArrayList<Move>(m.getChildren());
	}
	
	/**
     * Returns the list of child moves (if any).
     * @return A list of child moves.
     */
	public ArrayList<Move> getChildren(){
		return children;
	}
	
	/**
     * Creates a reversed move (swaps start and end points and reverses order of child moves).
     * @return A reversed move.
     */
	public Move getReverse() {
		// Steps are read from last to first with from and to swapped. The eats lists are not
		// reversed.
		int nChild = getSize(),
				n  = nChild - 1;
		Move m = null;
		for(; n >= 0; n--) {
			if(m == null)
				m = new Move(children.get(n).getTo(),
							 children.get(n).getFrom(), 
							 children.get(n).getEats());
			else m.addChild(new Move(children.get(n).getTo(),
									 children.get(n).getFrom(), 
									 children.get(n).getEats()));
		}return m;
	}
	
	// Add a basic child move (without captures).
	public void addChild(Point from, Point to) {
		children.add(new Move(from, to));
	}
	
	// Add a child move with captured points.
	public void addChild(Point from, Point to, ArrayList<Point> eats) {
		children.add(new Move(from, to, eats));
	}
	
	// Add an existing move as a child.
	public void addChild(Move m) {
		children.add(m);
	}
	
	/**
     * Returns the number of child moves.
     * @return The number of child moves.
     */
	public int getSize() {
		return children.size();
	}
	
	// Getters for from, to, and eats fields.
	public Point getFrom() {return from;}
	public Point getTo()   {return to;}
	public ArrayList<Point> getEats(){return eats;}
	
	/**
     * Converts the Move object into a string representation.
     * @param m The move to be converted.
     * @return A string representing the move.
     */
	public static String moveToString(Move m) {
		String str = "";
		for(Move c: m.getChildren()) {
			str += Point.pointToString(c.from);
			str += ";";
			str += Point.pointToString(c.to);
			for(Point p: c.eats) {
				str += ";";
				str += Point.pointToString(p);
			}
			str +=  "m";
		}
		return str;
	}
	
	/**
     * Converts a string representation back into a Move object.
     * @param s The string representation of the move.
     * @return The corresponding Move object.
     */
	public static Move stringToMove(String s) {
	 	// Each step reads "from;to[;eat...]" ended by 'm', so Point strings must contain neither
	 	// ';' nor 'm'. An empty string throws ArrayIndexOutOfBoundsException.
	 	String ar[] = s.split("m");
	 	Move m = null;
	 	for(String st: ar) {
	 		String dta[] 	 = st.split(";");
		 	Point to 		 = Point.stringToPoint(dta[1].trim());
		 	Point from		 = Point.stringToPoint(dta[0].trim());
		 	ArrayList<Point> eats = new ArrayList<Point>();
		 	for(int i = 2; i < dta.length; i++)
		 		eats.add(Point.stringToPoint(dta[i].trim()));
		 	if(m== null) m = new Move(from, to, eats);
		 	else m.addChild(new Move(from, to, eats));
	 	}return m;
	}
	
	/**
     * Returns a string representation of the move, formatted for debugging.
     * @return A formatted string describing the move.
     */
	@Override
	public String toString() {
		String st = "";
		for(Move m: getChildren()) {
			st += m.from.toString();
			st += "->";
			st += m.to.toString();
			st += "=";
			st += m.eats.size();
			st += "/";
		} return st;
	}
	
	/**
     * Compares this move with another for equality.
     * @param m The move to compare with.
     * @return True if both moves are identical, false otherwise.
     */
	public boolean equals(Move m) {
		// This overloads rather than overrides Object.equals, so collections compare Moves by
		// identity.
		return moveToString(this).equals(moveToString(m));
	}
}
