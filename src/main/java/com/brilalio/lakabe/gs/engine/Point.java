package com.brilalio.lakabe.gs.engine;

import java.util.Objects;

/**
 * A cell of the 9 by 5 board: x is the column (0..8) and y the row (0..4). Two points are equal
 * when both coordinates are, so lists of points can be searched by value.
 */
public class Point {
    private final int x;
    private final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point p) {
        this(p.x, p.y);
    }

    public int getX() {return x;}
    public int getY() {return y;}

    /**
     * Writes "x,y": Move strings are split on ';' and 'm' and Bluetooth frames on 'p' and 'i', so
     * the text holds none of them.
     */
    public static String pointToString(Point p) {
        return p.x + "," + p.y;
    }

    public static Point stringToPoint(String s) {
        String[] xy = s.split(",");
        return new Point(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Point)) return false;
        Point p = (Point) o;
        return x == p.x && y == p.y;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }

    @Override
    public String toString() {
        return "(" + pointToString(this) + ")";
    }
}
