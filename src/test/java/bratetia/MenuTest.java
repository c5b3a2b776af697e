/*
 * Drives the menus one frame per key through Emulator: main menu rows and the game choice, the
 * help topics and pages, the in-game menu's save, resume and new deal, the booking of a finished
 * round's points and the yes/no dialog. Each test first resets the shared screen with setScreen(0,
 * 0) or startGame, because all tests use the one booted MIDlet.
 */
package bratetia;

import static bratetia.Emulator.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MenuTest {
    /**
     * Input action codes as frame passes them to CardTable.inputAction.
     */
    static final int UP = 1, DOWN = 6, LEFT = 2, RIGHT = 5, FIRE = 101, SOFT_LEFT = 103, SOFT_RIGHT = 102;

    @BeforeAll
    static void boot() throws Exception {
        Emulator.boot();
    }

    @Test
    void mainMenuSkipsRowTwoWrapsAndStartsTheChosenGame() throws Exception {
        CardTable.setScreen(0, 0);
        keys(DOWN);
        assertEquals(1, CardTable.menuSelection);
        keys(DOWN);
        // From row 1, down goes to row 3, skipping row 2.
        assertEquals(3, CardTable.menuSelection);
        keys(DOWN, DOWN);
        // Down from row 4 wraps to row 0, and up from row 0 wraps back to row 4.
        assertEquals(0, CardTable.menuSelection);
        keys(UP);
        assertEquals(4, CardTable.menuSelection);
        keys(DOWN, RIGHT);
        // Left and right do not change the row; on row 0 they step defaultChoice through the five
        // games.
        assertEquals(0, CardTable.menuSelection);
        int choice = CardTable.defaultChoice;
        keys(RIGHT);
        assertEquals((choice + 1) % 5, CardTable.defaultChoice);
        keys(LEFT, LEFT);
        // Two lefts from choice + 1 leave choice - 1, written as + 4 mod 5 so it stays
        // non-negative: choice 0 gives 4.
        assertEquals((choice + 4) % 5, CardTable.defaultChoice);
        keys(FIRE);
        assertEquals(3, CardTable.screenId);
        // Fire opens screen 3 in the game mode that defaultChoice names.
        assertEquals((choice + 4) % 5, CardTable.gameMode);
    }

    @Test
    void helpPagesTurnSwitchTopicAndReturnToWhereHelpWasOpened() throws Exception {
        CardTable.setScreen(0, 0);
        // Row 3 opens the help topic list, screen 5.
        keys(DOWN, DOWN, FIRE);
        assertEquals(5, CardTable.screenId);
        keys(DOWN, FIRE);
        assertEquals(6, CardTable.screenId);
        assertEquals(1, CardTable.helpTopic);
        keys(DOWN);
        // Down moves the page by 10 only when the topic has more to show than fits, that is when
        // maxCursor is positive.
        assertEquals(CardTable.maxCursor > 0 ? 10 : 0, CardTable.pageIndex);
        keys(UP);
        assertEquals(0, CardTable.pageIndex);
        keys(RIGHT);
        assertEquals(2, CardTable.helpTopic);
        // Three lefts from topic 2 go to 1, 0 and then wrap to 8.
        keys(LEFT, LEFT, LEFT);
        assertEquals(8, CardTable.helpTopic);
        keys(SOFT_LEFT);
        assertEquals(5, CardTable.screenId);
        keys(SOFT_RIGHT);
        // Soft right leaves help for the screen help was opened from, here the main menu and below
        // the in-game menu 7.
        assertEquals(0, CardTable.screenId);

        startGame(0, 7);
        keys(SOFT_RIGHT);
        assertEquals(7, CardTable.screenId);
        keys(DOWN, DOWN, FIRE);
        assertEquals(5, CardTable.screenId);
        keys(SOFT_RIGHT);
        assertEquals(7, CardTable.screenId);
    }

    @Test
    void inGameMenuSavesResumesFromTheRecordAndStartsANewDeal() throws Exception {
        startGame(1, 11);
        assertEquals(1, CardTable.stage);
        int[] deal = CardTable.nodeLinks.clone();
        keys(SOFT_RIGHT);
        assertEquals(7, CardTable.screenId);
        // startGame wrote a one-byte record 2 for mode 1, so a longer record shows that opening
        // the in-game menu saved the game.
        assertTrue(BrateTiaMIDlet.recordStore.getRecord(2).length > 1);

        java.util.Arrays.fill(CardTable.nodeLinks, -9);
        // Row 0 resumes: the deal comes back from the record, not from the cleared nodeLinks.
        keys(FIRE);
        assertEquals(3, CardTable.screenId);
        assertArrayEquals(deal, CardTable.nodeLinks);

        idle(41);
        // Row 1 deals anew, which resets fromIndex and gives a different layout.
        keys(SOFT_RIGHT, DOWN, FIRE);
        assertEquals(3, CardTable.screenId);
        assertEquals(-9, CardTable.fromIndex);
        assertFalse(java.util.Arrays.equals(deal, CardTable.nodeLinks));

        idle(41);
        // Hiding the canvas opens the in-game menu, as soft right does.
        BrateTiaMIDlet.screen.hideNotify();
        assertEquals(7, CardTable.screenId);
        keys(UP);
        // Up from row 0 wraps to row 5, the menu's last row.
        assertEquals(5, CardTable.menuSelection);
        keys(FIRE);
        assertEquals(8, CardTable.screenId);
        keys(LEFT, FIRE);
        // Row 5 asks yes/no; left picks yes and fire returns to the main menu.
        assertEquals(0, CardTable.screenId);
    }

    @Test
    void aFinishedRoundBooksItsPointsIntoTheTotalsRecord() throws Exception {
        startGame(4, 3);
        int before = CardTable.totalPoints[4];
        CardTable.points = 150;
        // Stage 7 with 1, the state PeaksAcesTest sees for a won deal, ends the round after the 53
        // idle frames.
        CardTable.setMenuState(7, 1);
        idle(53);
        assertEquals(7, CardTable.screenId);
        assertEquals(1, CardTable.firstPicked);
        assertEquals(before + 150, CardTable.totalPoints[4]);
        byte[] totals = BrateTiaMIDlet.recordStore.getRecord(7);
        // Record 7 holds one four-byte total per mode, so mode 4's total starts at byte 16.
        assertEquals(before + 150, CardTable.readInt(totals, 16));
        keys(UP);
        assertEquals(5, CardTable.menuSelection);
    }

    @Test
    void yesNoDialogChoosesAndGoesBack() throws Exception {
        CardTable.setScreen(0, 0);
        keys(UP, FIRE);
        assertEquals(8, CardTable.screenId);
        // The dialog opens with row 1 chosen; fire on it, as on right then fire here, goes back.
        assertEquals(1, CardTable.menuSelection);
        keys(LEFT);
        assertEquals(0, CardTable.menuSelection);
        keys(RIGHT, FIRE);
        assertEquals(0, CardTable.screenId);

        startGame(2, 5);
        keys(SOFT_RIGHT, UP, FIRE, FIRE);
        // In a game, the same no answer returns to the in-game menu, screen 7.
        assertEquals(7, CardTable.screenId);
    }
}
