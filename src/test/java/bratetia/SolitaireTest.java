/*
 * Plays modes 0 and 1, Klondike, and mode 2, FreeCell, from seed 42 deals, with keys, idle frames
 * for the animations and direct edits of the card tables. Cards are suit times 16 plus rank with
 * the ace as 0. nodeLinks keeps each pile as triples of entries, a card, then a previous node,
 * then a next node or -9, with the column heads at 0, 3, 6 and so on. cardCounts holds the top
 * card of each foundation, negative while one is empty.
 */
package bratetia;

import static bratetia.Emulator.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Modes 0-2. With seed 42 column 0 of the Klondike deal is the ace of suit 0 alone. */
class SolitaireTest {
    static final int UP = 1, RIGHT = 5, FIRE = 101, STOCK = 104, HELP = 105, UNDO = 106, MENU = 102;

    @BeforeAll
    static void boot() throws Exception {
        Emulator.boot();
    }

    /**
     * startGame leaves the intro caption behind; five more frames let the deal reach stage 1, the
     * play stage.
     */
    static void play(int mode) throws Exception {
        startGame(mode, 42);
        idle(5);
        assertEquals(1, CardTable.stage);
    }

    static int foundationCards() {
        int cards = 0;
        // A top card's rank plus one is the number of cards on that foundation: top 2, a 3, counts
        // 3 cards.
        for (int top : CardTable.cardCounts) if (top >= 0) cards += (top & 15) + 1;
        return cards;
    }

    @Test
    void klondikeDoubleFireSendsTheAceUpAndScoresAndAStuckCardStays() throws Exception {
        play(0);
        keys(FIRE, FIRE);
        idle(20);
        assertEquals(1, CardTable.stage);
        // The ace of suit 0 is on foundation 0 and column 0's head is empty; mode 0 scores 20 per
        // foundation card.
        assertEquals(0, CardTable.cardCounts[0]);
        assertEquals(-9, CardTable.nodeLinks[0]);
        assertEquals(20 * foundationCards(), CardTable.points);

        // Column 3 shows the 9 of suit 3, which fits nowhere: fire, fire deselects it.
        int[] before = CardTable.nodeLinks.clone();
        // At most 13 steps right, stopping on node 39.
        for (int step = 0; step < 13 && CardTable.cursor != 39; step++) keys(RIGHT);
        assertEquals(39, CardTable.cursor);
        idle(5);
        keys(FIRE);
        idle(5);
        keys(RIGHT, FIRE);
        idle(5);
        assertEquals(1, CardTable.stage);
        // The 9 fits nowhere, so the second fire only deselects it and no node changes.
        assertArrayEquals(before, CardTable.nodeLinks);
        assertEquals(20 * foundationCards(), CardTable.points);
    }

    @Test
    void klondikeFlipsAColumnLeftWithFaceDownCardsOnly() throws Exception {
        play(1);
        CardTable.nodeLinks[24] = 16;   // column 1: one face-down card under the ace of suit 1
        keys(RIGHT);
        idle(5);
        keys(FIRE, FIRE);
        idle(30);
        assertEquals(1, CardTable.stage);
        // Once the ace goes up, the face-down card left under it is turned, and column 1's head
        // shows 0 at entry 4.
        assertEquals(0, CardTable.nodeLinks[4]);
        // Mode 1 starts at -52 and scores 5 per foundation card, so one card gives -47.
        assertEquals(-52 + 5 * foundationCards(), CardTable.points);
    }

    @Test
    void stockTurnsThreeRecyclesAndUndoes() throws Exception {
        play(0);
        for (int turn = 0; turn < 8; turn++) {
            keys(STOCK);
            idle(8);
        }
        // Eight turns of three empty the 24-card stock; currentTick -9 marks the empty stock.
        assertEquals(0, CardTable.animFrame);
        assertEquals(-9, CardTable.currentTick);
        keys(STOCK);
        idle(8);
        // The next press recycles all 24 cards, and the one after turns three, leaving 21.
        assertEquals(24, CardTable.animFrame);
        keys(STOCK);
        idle(8);
        assertEquals(21, CardTable.animFrame);
        keys(UNDO);
        idle(2);
        assertEquals(24, CardTable.animFrame);
        // Undo brings the 24 back.
        assertEquals(-9, CardTable.deckTop);
    }

    @Test
    void vegasTurnsOneWithoutRecycleAndLosesOnlyWithoutAMove() throws Exception {
        play(1);
        keys(STOCK);
        idle(8);
        // Mode 1 turns one card at a time, 24 to 23.
        assertEquals(23, CardTable.animFrame);
        while (CardTable.currentTick != -9) {
            keys(STOCK);
            idle(8);
        }
        assertEquals(-9, CardTable.columnStarts[0]);
        keys(STOCK);
        idle(8);
        // With the stock used up, a further press does not recycle it.
        assertEquals(0, CardTable.animFrame);

        // Only the waste card (7 of suit 2) fits, onto the 8 of suit 0; the other columns show kings.
        for (int head = 0; head <= 18; head += 3) {
            CardTable.nodeLinks[head] = head == 0 ? 7 : 12;
            CardTable.nodeLinks[head + 1] = 0;
            CardTable.nodeLinks[head + 2] = -9;
        }
        // The node holding the waste card.
        int waste = CardTable.topCardOf(21);
        CardTable.nodeLinks[waste] = 38;
        CardTable.setMenuState(1, 0);
        assertEquals(1, CardTable.stage);
        // 44 is a king of suit 2, which fits nowhere, so setMenuState ends the deal as lost (0).
        CardTable.nodeLinks[waste] = 44;
        CardTable.setMenuState(1, 0);
        assertEquals(7, CardTable.stage);
        assertEquals(0, CardTable.dealState);
    }

    @Test
    void helpMoveIsPenalisedAndAWinIsDetected() throws Exception {
        play(0);
        keys(HELP);
        idle(20);
        // The help move sends the ace of suit 0 up to the foundation.
        assertEquals(1, CardTable.cursorRow);
        assertEquals(0, CardTable.cardCounts[0]);

        // Four kings, one on top of each foundation, count 52 cards: a win scoring 500 from 0.
        CardTable.cardCounts = new int[] {12, 28, 44, 60};
        CardTable.points = 0;
        CardTable.setMenuState(4, 0);
        keys(-9);
        assertEquals(7, CardTable.stage);
        assertEquals(1, CardTable.dealState);
        assertEquals(500, CardTable.points);
        idle(53);
        assertEquals(7, CardTable.screenId);
        assertEquals(1, CardTable.firstPicked);
    }

    @Test
    void freeCellTakesACardAndRunsAreLimitedByFreeCells() throws Exception {
        play(2);
        keys(FIRE);
        idle(5);
        keys(UP, FIRE);
        idle(10);
        // The selected card, 44, went into the first free cell at node 156.
        assertEquals(44, CardTable.nodeLinks[156]);
        keys(UNDO);
        idle(2);
        assertEquals(-9, CardTable.nodeLinks[156]);
        // Undo empties the cell and column 0's top is node 39 again.
        assertEquals(39, CardTable.columnStarts[0]);

        // Column 0 ends in the run 10, 9, 8 (red, black, red); column 1 shows a black jack.
        CardTable.nodeLinks[33] = 9;
        CardTable.nodeLinks[36] = 40;
        CardTable.nodeLinks[39] = 23;
        CardTable.nodeLinks[57] = 58;
        // Kings fill all three free cells.
        CardTable.nodeLinks[156] = CardTable.nodeLinks[159] = CardTable.nodeLinks[162] = 12;
        CardTable.setMenuState(1, 0);
        idle(5);
        keys(FIRE);
        idle(5);
        keys(RIGHT);
        // With every free cell taken, right from the selected run leaves the cursor on node 39.
        assertEquals(39, CardTable.cursor);

        keys(FIRE);
        idle(5);
        // Emptying one cell and re-running setMenuState lets the next selection reach column 1 at
        // node 57.
        CardTable.nodeLinks[162] = -9;
        CardTable.setMenuState(1, 0);
        idle(5);
        keys(FIRE);
        idle(5);
        keys(RIGHT);
        assertEquals(57, CardTable.cursor);
        keys(FIRE);
        idle(20);
        assertEquals(1, CardTable.stage);
        // The whole run moved onto the jack, so column 1 now ends in the 8 of suit 1 (23).
        assertEquals(23, CardTable.nodeLinks[CardTable.columnStarts[1]]);
        assertEquals(33, CardTable.nodeLinks[CardTable.columnStarts[0]]);
        keys(MENU);
        assertEquals(7, CardTable.screenId);
    }

    @Test
    void freeCellMoveFromAPackedColumnStartsBelowTheColumnTop() throws Exception {
        play(2);
        // Column 0 holds 16 kings, one in each of the head and nodes 24 to 66; the others one card.
        java.util.Arrays.fill(CardTable.nodeLinks, -9);
        // Heads 0 to 21 each get a king.
        for (int head = 0; head <= 21; head += 3) CardTable.nodeLinks[head] = 12;
        for (int node = 24, prev = 0; node <= 66; prev = node, node += 3) {
            CardTable.nodeLinks[node] = 12;
            CardTable.nodeLinks[node + 1] = prev;
            // Each new node links back to the previous one and the previous one forward to it,
            // chaining 16 kings in column 0.
            CardTable.nodeLinks[prev + 2] = node;
        }
        CardTable.setMenuState(1, 0);
        idle(5);
        keys(FIRE);
        idle(5);
        keys(UP, FIRE);
        assertEquals(3, CardTable.stage);
        // The selection moves to the move stage with the column's last node, 66.
        assertEquals(66, CardTable.selectedSlot);
        // Too tall for 12-pixel steps, it is packed: 15 steps of 12 below the column top at 67.
        assertEquals(67 + 15 * 12, CardTable.basePosY);
    }
}
