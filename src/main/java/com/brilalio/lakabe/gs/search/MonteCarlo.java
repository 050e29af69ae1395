/*
 * Chooses a riatra move for player by Monte Carlo tree search within a wall-clock budget. Each
 * round descends the Node tree by UCT, expands the reached node if its game is still running,
 * steps to a random new child, and plays random moves from there. When that playout finishes the
 * game, the evaluated score is added to every node up to the root: a node gains it if its stored
 * player is the one scored, and loses it otherwise. After the budget, the most visited root child
 * gives the move.
 */
package com.brilalio.lakabe.gs.search;

import android.util.Log;

import com.brilalio.lakabe.gs.MainActivity;
import com.brilalio.lakabe.gs.engine.BoardHelper;
import com.brilalio.lakabe.gs.engine.Constants;
import com.brilalio.lakabe.gs.engine.GameStatus;
import com.brilalio.lakabe.gs.engine.Move;
import com.brilalio.lakabe.gs.engine.MoveHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class MonteCarlo {
    private static final String TAG = "MonteCarlo";
    private int iteration;
    private int player;
    private int tiles[][];
    private final double explorationConstant = 2;

    public MonteCarlo(int tiles[][], int player, int level){
        this.tiles = Constants.copyArray(tiles);
        this.player = player;
        // At level 0 this is 100, which bestRiatra turns into 100 * 60 = 6000 ms; each level adds
        // 300 ms.
        iteration = 100 + 5 * level;
    }

    public Move bestRiatra(){
        List<Move> possibleMove = MoveHelper.getAllRiatraPossible(tiles, player);

        Log.d(TAG, String.format("Size: %s playerNo: %s", possibleMove.size(), player));
        for(Move m : possibleMove) Log.d(TAG, m.toString());

        // Opening positions and forced single moves skip the search and take a random legal move.
        if(GameStatus.isOpening(tiles) || possibleMove.size() == 1){
            return possibleMove.get(new Random(System.currentTimeMillis()).nextInt(possibleMove.size()));
        }else{
            long start = System.nanoTime();
            // The loop is bounded by wall-clock time, not by a round count; start only feeds the
            // timing log.
            long end = System.currentTimeMillis() + iteration * 60L;
            int round = 0;
            Move bestMove;

            // The root stores the opponent because expandNode generates moves for 3 minus a node's
            // stored player, so the root's children are player's own moves.
            Node root = new Node(3 - player, null, tiles, null);

            while (System.currentTimeMillis() < end){
                Node temp = selectPromisingNode(root);
                Log.d(TAG, String.format("Begin %s ", root.getChildren().size()));
                if(GameStatus.checkStatus(temp.getBoard()) == 0){
                    expandNode(temp);
                }
                // After expansion, the playout starts from one random new child, so that child is
                // credited along with its ancestors.
                if(!temp.getChildren().isEmpty()){
                    temp = temp.getRandomChild();
                }
                rollout(temp);
                round++;
                if(MainActivity.isQuitGame) break;
            }


            Log.d(TAG, "iteration: " + round);
            Log.d(TAG, "Thinking time per move in milliseconds: " + (System.nanoTime() - start)/1000000);

            Node bestNode = robustChild(root);

            if(bestNode != null){
                bestMove = bestNode.getMove();
                if(bestMove == null){
                    Log.d(TAG, "bestMove = null");
                    bestMove = maxChild(root).getMove();
                }
            }else{
                Log.d(TAG, "bestNode = null");
                bestMove = possibleMove.get(new Random(System.currentTimeMillis()).nextInt(possibleMove.size()));
            }


            return bestMove;

        }

    }

    /**
     * Descends from heroNode, taking at each inner node of a running game the child with the
     * highest UCT value, and returns the first finished position or leaf it meets. Ties keep the
     * earliest child because the comparison is strict, and if no child is chosen the current node
     * is returned.
     */
    private Node selectPromisingNode(Node heroNode){
        Node tempNode = null;

        if(GameStatus.checkStatus(heroNode.getBoard()) != 0){
            tempNode = heroNode;
        }else{
            if(!heroNode.isLeafNode()){
                int sumVisit = heroNode.getNodeOfVisits();
                Node bestNode = null;
                double bestUCT = Double.NEGATIVE_INFINITY;

                for(Node n : heroNode.getChildren()){

                    int nodeVisit = n.getNodeOfVisits();
                    double totalScore = n.getTotalScore();
                    double UCTValue = getUCTValue(sumVisit, totalScore, nodeVisit);

                    if(UCTValue > bestUCT){
                        bestNode =n;
                        bestUCT = UCTValue;
                    }
                }

                tempNode = bestNode;
            }

            if(tempNode != null){
                tempNode = selectPromisingNode(tempNode);
            }else{
                tempNode = heroNode;
            }
        }

        return tempNode;
    }

    private void expandNode(Node node) {
        int[][] temp = node.getBoard();
        // A node's stored player is the one whose move led to it, so its children hold moves of
        // the player numbered 3 minus that.
        int whosTurnNext = 3 - node.getWhosTurnNext();

        List<Move> possibleMove = MoveHelper.getAllRiatraPossible(temp, whosTurnNext);

        Log.d(TAG, "expandNode size: " + possibleMove.size());

        for(Move m : possibleMove){
            int[][] tempBoard = BoardHelper.promptMove(temp, m);
            Node newNode = new Node(whosTurnNext, m, tempBoard, node);
            node.addChild(newNode);
            // A move that ends the game is scored at once, from the mover's side, without waiting
            // for a rollout to reach it.
            if(GameStatus.checkStatus(tempBoard) != 0){
                backPropagation(newNode, GameStatus.evaluate(tempBoard, whosTurnNext),whosTurnNext);
            }
        }

    }

    // Plays random moves for at most 60 turns and propagates the result if the game ended
    private void rollout(Node node) {
        int turn = 0;
        Random random = new Random();
        List<Move> possibleMove;
        // Flipped before each move is generated, so after the loop it names the side that played
        // last, which is the side the final board is evaluated for.
        int whosTurnNext = node.getWhosTurnNext();
        int[][] tempBoard = Constants.copyArray(node.getBoard());

        Log.d(TAG, "rollout Move: " + node.getMove().toString() );


        while (turn < 60){

            whosTurnNext = 3 - whosTurnNext;
            possibleMove = MoveHelper.getAllRiatraPossible(tempBoard, whosTurnNext);

            if(possibleMove.isEmpty()) break;

            Move move = possibleMove.get(random.nextInt(possibleMove.size()) );
            tempBoard = BoardHelper.promptMove(tempBoard, move);

            if(GameStatus.checkStatus(tempBoard) != 0) break;

            turn++;

        }

        // Playouts that stop without a finished game propagate nothing, so they add no visits
        // anywhere.
        if(GameStatus.checkStatus(tempBoard) != 0){
            Log.d(TAG, "GameOver: "+ whosTurnNext );
            backPropagation(node, GameStatus.evaluate(tempBoard, whosTurnNext),whosTurnNext);
        }else{
            Log.d(TAG, "Draw: "+ whosTurnNext );
        }

    }

    /**
     * Adds one visit to node and each ancestor, adding score where the stored player equals player
     * and subtracting it elsewhere. For example, a score of 1 for one side gives +1 to nodes
     * reached by that side's moves and -1 to nodes reached by the other side's moves.
     */
    private void backPropagation(Node node, double score, int player) {
        if(node != null){
            node.increaseVisitCount();

            double increase;
            if(node.getWhosTurnNext() == player){
                Log.d(TAG, "player: " + player + " - score: " + score);
                increase = score;
                node.increaseScore(increase);
            }else{
                increase = -1 * score;
                node.increaseScore(increase);
                Log.d(TAG, "player: " + player + " - score: " + increase);
            }
            backPropagation(node.getParent(), score, player);
        }
    }

    private double getUCTValue(int nodeVisit, double totalScore, int childOfVisit){
        double UCTValue;
        // An unvisited child gets Integer.MAX_VALUE, so it is chosen before any visited sibling.
        if(childOfVisit == 0){
            UCTValue = Integer.MAX_VALUE;
        }else{
            // With 10 parent visits, total score 3 and 5 child visits, this gives 0.6 + 2 *
            // sqrt(ln 10 / 5) ≈ 0.6 + 1.357 = 1.957.
            UCTValue = totalScore / childOfVisit;
            UCTValue += explorationConstant * Math.sqrt(Math.log(nodeVisit) / childOfVisit);
        }

        return UCTValue;
    }

    private Node robustChild(Node node) {
        Node tempRobustNode = null;
        double maxReward = Double.NEGATIVE_INFINITY;
        // Starting from Integer.MIN_VALUE means the first child is always taken, so null is
        // returned only when node has no children.
        int maxVisited = Integer.MIN_VALUE;

        for(Node n : node.getChildren()){
            int childVisited = n.getNodeOfVisits();
            // An unvisited child also has score 0, so its mean here is 0 / 0 = NaN, which loses
            // every reward comparison.
            double childReward = n.getTotalScore() / childVisited;
            // The most visited child, and of those the best rewarded
            if(childVisited > maxVisited || (childVisited == maxVisited && childReward > maxReward)){
                maxVisited = childVisited;
                maxReward = childReward;
                tempRobustNode = n;
                Log.d(TAG, "childVisited: " + childVisited + " childReward: " + childReward);
            }
        }

        return tempRobustNode;
    }

    /**
     * Picks at random among the children sharing the highest visit count, whereas robustChild
     * breaks such ties by mean reward.
     */
    private Node maxChild(Node node){
        List<Node> listRobust = new ArrayList<>();
        int maxVisited = Integer.MIN_VALUE;

        for(Node n : node.getChildren()){
            int childVisited = n.getNodeOfVisits();
            if(childVisited > maxVisited){
                maxVisited = childVisited;
                listRobust.clear();
                listRobust.add(n);
                Log.d(TAG, "childVisited: " + childVisited);
            }else if(childVisited == maxVisited){
                listRobust.add(n);
            }
        }

        Random random = new Random(System.currentTimeMillis());
        return listRobust.get(random.nextInt(listRobust.size()));
    }

    /**
     * Tree node holding the board after move, the player who made move, a parent link, the visit
     * count and signed score total kept by backPropagation, and its children in expansion order.
     */
    private class Node{
        private Move move;
        private int whosTurnNext;
        private Node parent;
        private int[][] board;
        private int nodeOfVisits = 0;
        private double totalScore = 0;
        private ArrayList<Node> children;

        public Node(int whosTurnNext, Move move, int[][] board, Node parent) {
            this.whosTurnNext = whosTurnNext;
            this.move = move;
            this.board = Constants.copyArray(board);
            this.parent = parent;
            children = new ArrayList<>();
        }

        public boolean isLeafNode(){
            return children.size() == 0;
        }

        public void addChild(Node newNode){
            children.add(newNode);
        }

        public Node getRandomChild(){
            // Math.random() is below 1, so the index stays within 0 to size - 1; the children list
            // must not be empty.
            int index = (int) (Math.random() * children.size());
            return children.get(index);
        }

        public Node getParent() {
            return parent;
        }

        public int getNodeOfVisits(){
            return nodeOfVisits;
        }

        public double getTotalScore(){
            return totalScore;
        }

        public int[][] getBoard() {
            return board;
        }

        public ArrayList<Node> getChildren() {
            return children;
        }

        public Move getMove() {
            return move;
        }

        public int getWhosTurnNext() {
            return whosTurnNext;
        }

        public void increaseScore(double i){
            totalScore += i;
        }

        public void increaseVisitCount(){
            nodeOfVisits++;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Node node = (Node) o;
            // board is an array, so Objects.equals compares it by reference, not by contents.
            return Objects.equals(move, node.move) &&
                    Objects.equals(parent, node.parent) &&
                    Objects.equals(board, node.board);
        }

        @Override
        public int hashCode() {
            return Objects.hash(move, whosTurnNext, parent, board, nodeOfVisits, totalScore, children);
        }
    }

}
