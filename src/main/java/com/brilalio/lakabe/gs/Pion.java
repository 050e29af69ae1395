/*
 * Draws a single board cell as a view. It stores the cell's grid row and column, a color code and
 * four highlight flags, and onDraw turns them into a background image. The flags are checked in a
 * fixed order, and each later match replaces the earlier background, so paths beats square, square
 * beats choice, and choice beats select. Setters only store values, and the image changes at the
 * next draw. Equality and hashing use position and color only.
 */
package com.brilalio.lakabe.gs;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.brilalio.lakabe.gs.engine.Point;

import java.util.Objects;

public class Pion extends View {
    private int row;
    private int col;
    private boolean select = false;
    private boolean choice = false;
    private boolean square = false;
    private boolean paths = false;
    /**
     * 1 draws red, 2 draws green, and any other value draws transparent.
     */
    private int color;

    public Pion(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (color == 1) { //Red
            setBackgroundResource(R.drawable.red100x100);
        }
        else if (color == 2) { // Green
            setBackgroundResource(R.drawable.green100x100);
        }
        else { //color == EMPTY
            setBackgroundResource(R.drawable.transparent100x100);
        }

        // Any color other than 1, the transparent code included, gets the green selected image.
        if (isSelect()) {
            if (getColor() == 1) { //Red
                setBackgroundResource(R.drawable.red_select100x100);
            }
            else {
                setBackgroundResource(R.drawable.green_select100x100);
            }
        }

        // Candidate or not
        if (isChoice()) {
            // Same color rule as selection: a color that is not 1 falls to the green candidate
            // image.
            if (getColor() == 1) { //Red
                setBackgroundResource(R.drawable.red_choice100x100);
            }
            else {
                setBackgroundResource(R.drawable.green_choice100x100);
            }
        }

        // Example: a red cell that is both selected and square ends on the yellow image, because
        // this check runs after the select one.
        if (isSquare()) { // constraint
            setBackgroundResource(R.drawable.yellow100x100);
        }

        if (isPaths()) {
            setBackgroundResource(R.drawable.paths100x100);
        }
    }

    public int getColor() {
        return color;
    }
    public void setColor(int color) {
        this.color = color;
    }
    public boolean isSelect() {
        return select;
    }
    public void setSelect(boolean select) {
        this.select = select;
    }
    public boolean isChoice() {
        return choice;
    }
    public void setChoice(boolean choice) {
        this.choice = choice;
    }
    public boolean isPaths() {
        return paths;
    }
    public void setPaths(boolean paths) {
        this.paths = paths;
    }
    public boolean isSquare() {
        return square;
    }
    public void setSquare(boolean square) {
        this.square = square;
    }
    public int getCol() {
        return col;
    }
    public void setCol(int col) {
        this.col = col;
    }
    public int getRow() {
        return row;
    }

    public Point getPoint() {
        // Column comes first: the Point is built as (col, row), the reverse of the row, col order
        // used by the fields.
        return new Point(col, row);
    }

    public void setRow(int row) {
        this.row = row;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof Pion)) {
            return false;
        }

        Pion p = (Pion) o;

        // The highlight flags are ignored, so a selected and an unselected cell at the same spot
        // with the same color are equal.
        return row == p.row && col == p.col && color == p.color;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal cells always hash alike.
        return Objects.hash(col, row, color);
    }
}
