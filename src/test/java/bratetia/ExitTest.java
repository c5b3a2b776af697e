/*
 * Answers yes to the main menu's exit question and checks that the MIDlet ends: screen -1, no game
 * screen, and a different current MIDlet in the emulator.
 */
package bratetia;

import static bratetia.Emulator.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class ExitTest {
    @BeforeAll
    static void boot() throws Exception {
        Emulator.boot();
    }

    @Test
    void yesOnTheExitQuestionEndsTheMidlet() throws Exception {
        CardTable.setScreen(0, 0);
        // Up reaches the exit row, fire asks the question with row 1 chosen, left picks row 0 and
        // fire confirms it.
        keys(1, 101, 2, 101);
        assertEquals(-1, CardTable.screenId);
        assertNull(BrateTiaMIDlet.screen);
        assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
