/*
 * Plays modes 3 and 4 from the seed 42 deals with single keys and idle frames for the animations,
 * and forces wins and losses by writing card tables directly. As the asserted values show, a card
 * is its suit times 16 plus its rank counting the ace as 0, so 10 is a jack of suit 0, 32 an ace
 * of suit 2 and 12 a king. In mode 3 each slot has a pair in cardCounts, the card and then its
 * state, 1 while playable and -1 once played; deckTop indexes the waste card's pair.
 */
package bratetia;

import static bratetia.Emulator.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Modes 3 and 4 with seed 42. Mode 3 opens with the jack of suit 0 as waste card and the 10 of
 * suit 0 in the first playable slot (18); mode 4 deals the 5 of suit 2 onto pile 0 and the 7 of
 * suit 2 onto pile 3 with its first deal.
 */
class PeaksAcesTest {
    /**
     * Action codes beyond the arrows and fire, as passed to frame.
     */
    static final int UP = 1, LEFT = 2, RIGHT = 5, FIRE = 101, DRAW = 104, FORCE = 105, UNDO = 106;

    @BeforeAll
    static void boot() throws Exception {
        Emulator.boot();
    }

    /**
     * The card in the waste slot's pair.
     */
    static int waste() {
        return CardTable.cardCounts[CardTable.deckTop << 1];
    }

    @Test
    void peaksPlaysNeighbourRanksWrapsDrawsAndUndoes() throws Exception {
        startGame(3, 42);
        // Mode 3 waits for moves in stage -9 once the intro frames have passed.
        assertEquals(-9, CardTable.stage);
        // 2 is neither one above nor one below the jack, so the waste stays 10 and slot 19 stays
        // playable.
        keys(RIGHT, FIRE);                        // slot 19 holds a 2: refused
        idle(20);
        assertEquals(10, waste());
        assertEquals(1, CardTable.cardCounts[19 * 2 + 1]);
        keys(LEFT, FIRE);                         // the 10 onto the jack
        idle(20);
        // The 10 (9) is one below the jack (10): it becomes the waste, slot 18 turns -1 and the
        // move scores 1.
        assertEquals(9, waste());
        assertEquals(-1, CardTable.cardCounts[18 * 2 + 1]);
        assertEquals(1, CardTable.points);
        keys(UNDO);
        idle(20);
        assertEquals(10, waste());
        assertEquals(1, CardTable.cardCounts[18 * 2 + 1]);
        assertEquals(0, CardTable.points);

        // Ranks wrap: the ace (0) counts as a neighbour of the king (12).
        CardTable.cardCounts[CardTable.deckTop << 1] = 12;  // a king on the waste takes the ace in slot 27
        keys(LEFT);
        // columnStarts maps the cursor position to a slot number.
        assertEquals(27, CardTable.columnStarts[CardTable.cursor]);
        keys(FIRE);
        idle(20);
        assertEquals(32, waste());

        int deckTop = CardTable.deckTop;
        // Up then fire turns the next stock card, moving deckTop on by one.
        keys(UP, FIRE);
        idle(20);
        assertEquals(deckTop + 1, CardTable.deckTop);
        assertEquals(0, CardTable.cardsFlipped);
        keys(UNDO);
        idle(20);
        assertEquals(deckTop, CardTable.deckTop);
        assertEquals(32, waste());
        // 102 opens the in-game menu.
        keys(102);
        assertEquals(7, CardTable.screenId);
    }

    @Test
    void peaksIsWonWhenAll28SlotsAreGoneAndLostWithAnEmptyStock() throws Exception {
        startGame(3, 42);
        // Every slot but 27 is played; one slot left keeps the game in stage -9.
        for (int slot = 0; slot < 27; slot++) CardTable.cardCounts[slot * 2 + 1] = -1;
        idle(2);
        assertEquals(-9, CardTable.stage);
        CardTable.cardCounts[27 * 2 + 1] = -1;
        idle(2);
        assertEquals(7, CardTable.stage);
        // Stage 7 with 1 is a won deal.
        assertEquals(1, CardTable.dealState);
        idle(53);
        assertEquals(7, CardTable.screenId);
        keys(FIRE);                               // next round
        assertEquals(3, CardTable.screenId);
        // Fire after a win deals the next round with bonus 2.
        assertEquals(2, CardTable.bonus);

        idle(41);
        // deckTop 51 leaves no stock to turn, with a 7 (6) on the waste.
        CardTable.deckTop = 51;
        CardTable.cardCounts[51 << 1] = 6;
        // Every slot listed in columnStarts gets an ace (0), which is not next to a 7, so no move
        // remains and the deal is lost (0).
        for (int i = 0; i < CardTable.columnStarts.length; i++)
            CardTable.cardCounts[CardTable.columnStarts[i] << 1] = 0;
        idle(2);
        assertEquals(7, CardTable.stage);
        assertEquals(0, CardTable.dealState);
    }

    /**
     * columnStarts[p * 2] is the number of cards on pile p: it drops from 2 to 1 when a card is
     * removed.
     */
    static int pile(int p) {
        return CardTable.columnStarts[p << 1];
    }

    /**
     * The card on top of pile p, found through getCardAt and the first entry of its nodeLinks
     * pair.
     */
    static int top(int p) {
        return CardTable.nodeLinks[CardTable.getCardAt(p << 1) << 1];
    }

    @Test
    void acesDealsRemovesMovesForcesAndUndoes() throws Exception {
        startGame(4, 42);
        // The first deal put four cards out; draw deals four more, and pile 0 now shows 36, the 5
        // of suit 2.
        assertEquals(4, CardTable.deckTop);
        keys(DRAW);
        idle(30);
        assertEquals(8, CardTable.deckTop);
        assertEquals(36, top(0));
        int points = CardTable.points;
        keys(FIRE);                               // the 5 of suit 2 is below the 7 of suit 2
        idle(2);
        assertEquals(1, pile(0));
        // Removing a card scores its rank counted from 1: 5 for the 5.
        assertEquals(points + 5, CardTable.points);
        keys(RIGHT, RIGHT, FIRE);                 // the lone king of suit 1 stays and is selected
        assertEquals(2, pile(2));
        // The king has no higher card of its suit in view, so fire only selects it; a second fire
        // deselects it.
        assertEquals(2, CardTable.selectedSlot);
        keys(FIRE);
        assertEquals(-1, CardTable.selectedSlot);
        keys(UNDO);
        assertEquals(2, pile(0));
        // Undo puts the 5 back and takes the 5 points away again.
        assertEquals(points, CardTable.points);

        CardTable.columnStarts[0] = 0;            // pile 0 empty: the king moves there
        keys(FIRE, LEFT, FIRE);
        idle(30);
        assertEquals(-9, CardTable.stage);
        assertEquals(1, pile(0));
        // The selected king, 28 (suit 1), moves onto the emptied pile 0.
        assertEquals(28, top(0));
        assertEquals(1, pile(2));
        keys(UNDO);
        idle(30);
        assertEquals(0, pile(0));
        assertEquals(2, pile(2));

        points = CardTable.points;
        keys(RIGHT, RIGHT);
        assertEquals(2, CardTable.cursor);
        // Force removes the card under the cursor even without a higher card of its suit, at a
        // cost of 100 points.
        keys(FORCE);                              // the king goes, for 100 points
        assertEquals(1, pile(2));
        assertEquals(points - 100, CardTable.points);
        assertEquals(1, CardTable.cursorRow);
        keys(102);
        assertEquals(7, CardTable.screenId);
    }

    @Test
    void acesIsWonWithFourLoneAcesAndLostWithoutAMove() throws Exception {
        startGame(4, 42);
        // Four aces alone with no stock win, adding 1000 points.
        setPiles(0, 16, 32, 48);
        int points = CardTable.points;
        idle(2);
        assertEquals(7, CardTable.stage);
        assertEquals(points + 1000, CardTable.points);

        startGame(4, 42);
        // Four 2s alone with no stock leave no move: a loss.
        setPiles(1, 17, 33, 49);
        idle(2);
        assertEquals(7, CardTable.stage);
        assertEquals(0, CardTable.dealState);
    }

    static void setPiles(int... cards) {
        // deckTop 52 means every card has been dealt.
        CardTable.deckTop = 52;
        for (int p = 0; p < 4; p++) {
            // Each pile gets a height of 1, p as its second entry and the given card at
            // nodeLinks[p * 2].
            CardTable.columnStarts[p << 1] = 1;
            CardTable.columnStarts[(p << 1) + 1] = p;
            CardTable.nodeLinks[p << 1] = cards[p];
        }
    }
}
