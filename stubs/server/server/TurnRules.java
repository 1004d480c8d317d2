package server;

import java.util.List;

/**
 * Part of the game server's stand-in (see GameServer): how a player-turn's move records
 * (notes/protocol.md §3.5) change a game the server keeps. EndTurn only carries the moves, so the
 * server must apply them itself to answer the next GetGame. The plain rules in PlainTurnRules
 * know what the records say by themselves (who moves where, what is built where, which base is
 * captured, what damage a recorded combat did) and take prices and healing from the client's unit
 * roster; a test can install other rules with GameServer.setTurnRules.
 */
public interface TurnRules {
    /**
     * Applies one turn of army {@code order}; each record is [5, fromX, fromY, type, toX, toY].
     * Returns false when a record does not fit the game's state (the server then asks the client
     * for its freeze log); records that fit are applied either way.
     */
    boolean apply(World.GameRec game, int order, List<byte[]> moves);

    /** Army {@code order}'s turn begins: its pending captures complete and it earns its income. */
    void beginTurn(World.GameRec game, int order);

    /** Whether army {@code order} has lost by the state of the board (checked after each turn). */
    boolean hasLost(World.GameRec game, int order);
}
