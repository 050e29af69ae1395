/*
 * Chooses a vela move for player by picking at random from MoveHelper's list, with no tree search.
 * When isMpihinana is false, the list is first narrowed to the moves after which the opponent (3 -
 * player) has some vela move on the resulting board. The full list is used only when that filter
 * leaves nothing.
 */
package com.brilalio.lakabe.gs.search;

import com.brilalio.lakabe.gs.engine.BoardHelper;
import com.brilalio.lakabe.gs.engine.Constants;
import com.brilalio.lakabe.gs.engine.Move;
import com.brilalio.lakabe.gs.engine.MoveHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AlphaBeta {
    private int[][] tiles;
    private int player;
    private int depth;
    private boolean isMpihinana;

    public AlphaBeta(int[][] tiles, int player, int depth, boolean isMpihinana){
        this.tiles = Constants.copyArray(tiles);
        this.player = player;
        this.depth = depth;
        this.isMpihinana = isMpihinana;
    }

    public Move bestVela(){
        Move move;
        Random random = new Random(System.currentTimeMillis());

        List<Move> availableMove = MoveHelper.getAllVelaPossible(tiles, player, isMpihinana);

        if(!isMpihinana){
            List<Move> realMoves = getRealMoves(availableMove);
            // Where no move leaves the opponent a capture, any move is played
            if(!realMoves.isEmpty()) availableMove = realMoves;
        }

        // At least one vela move is required, since Random.nextInt throws IllegalArgumentException
        // for a bound of zero.
        move = availableMove.get(random.nextInt(availableMove.size()));

        return move;
    }

    // Keeps only the moves after which the opponent still has a vela move available
    private List<Move> getRealMoves(List<Move> availableMove){
        List<Move> realAvailableMove = new ArrayList<>();
        for(Move m : availableMove){
            // Each candidate is applied to Constants.copyArray(tiles) rather than to tiles itself.
            // The inverted flag is always true here, because this method is only called when
            // isMpihinana is false.
            List<Move> tmpAvailableMove = MoveHelper.getAllVelaPossible(
                    BoardHelper.promptMove(Constants.copyArray(tiles), m),
                    3 - player,
                    !isMpihinana
            );
            if(!tmpAvailableMove.isEmpty()) realAvailableMove.add(m);
        }
        return realAvailableMove;

    }

}
