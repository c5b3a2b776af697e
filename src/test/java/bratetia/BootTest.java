/*
 * Checks what booting the MIDlet in the emulator leaves behind: the screens passed on the way to
 * the main menu, the loaded texts and images, a background reloaded with a palette tint, text
 * pages loaded again from a resource, and the game loop's frame delay. Every test shares the one
 * MIDlet that Emulator.boot starts once per JVM, so static state changed here, such as gameMode or
 * the target frame rate, stays changed for later tests.
 */
package bratetia;

import static org.junit.jupiter.api.Assertions.*;

import app.game.GameCanvas;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.zip.CRC32;
import javax.microedition.lcdui.Image;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BootTest {
    @BeforeAll
    static void boot() throws Exception {
        Emulator.boot();
    }

    @Test
    void startsThroughLoadingLogoAndWelcomeToTheMainMenu() throws Exception {
        // Boot records a screen id each time it changes while polling, stops as soon as the id
        // reaches 0 and then appends that 0 once, so the main menu always ends the list.
        assertEquals(Arrays.asList(18, 19, 1, 2, 0), Emulator.bootScreens);
        assertEquals(70, CardTable.texts.length);
        assertEquals("网络排行", CardTable.texts[59]);
        assertNotNull(CardTable.sideIcons[0]);
        assertNotNull(CardTable.sideIcons[1]);
        assertNotNull(CardTable.girlImages[0]);
        assertNotNull(CardTable.menuImage);
        // 4 is also the highest main menu row, the one MenuTest reaches by pressing up from row 0.
        assertEquals(4, CardTable.maxIndex);
    }

    @Test
    void paletteTintOfTheBackgroundKeepsAValidPng() throws Exception {
        CardTable.gameMode = 2;
        CardTable.loadBackground(0xE7BEFA);
        Image tinted = CardTable.backgroundImage2;
        assertNotNull(tinted);
        assertEquals(240, tinted.getWidth());
        assertEquals(266, tinted.getHeight());
        byte[] png = CardTable.imageBytes;
        // The CRC of a PNG chunk covers its four type bytes and its data, so the span starts four
        // bytes before dataOffset and holds three bytes per palette entry; with 16 entries it is 4
        // + 48 = 52 bytes.
        int start = CardTable.dataOffset - 4;
        int length = 4 + CardTable.deltaCount * 3;
        CRC32 crc = new CRC32();
        crc.update(png, start, length);
        // CRC32 gives an unsigned value in a long, so it is cast to int to compare with the four
        // bytes readInt takes from just after the palette data.
        assertEquals((int) crc.getValue(), CardTable.readInt(png, start + length));
        int[] rgb = new int[1];
        tinted.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        assertNotEquals(0x283C78, rgb[0] & 0xFFFFFF);
        // "PLTE" only partly matches at the end of the searched bytes, and a partial match must
        // give -1.
        assertEquals(-1, CardTable.indexOfBytes("IDATPL".getBytes(), "PLTE".getBytes()));
    }

    @Test
    void textPagesLoadAgainAndAnEscapedLineEndDoesNotShiftTheNextPage() {
        StringTable table = new StringTable();
        // Page 0 of two lines; its first entry keeps an escaped line end as a newline inside one
        // string.
        assertArrayEquals(new String[] {"a\nb", "c"}, table.loadLines("/pages.txt", 2, 0));
        table.selectPage(1);
        assertArrayEquals(new String[] {"d", "e"}, table.lines);
        // Loading page 1 directly gives the same lines selectPage gave, so the escaped line end on
        // page 0 was not counted as a page line.
        assertArrayEquals(new String[] {"d", "e"}, table.loadLines("/pages.txt", 2, 1));
    }

    @Test
    void theGameLoopRunsTenFramesASecondAndTakesItsRateInFramesPerSecond() throws Exception {
        // frameDelay is private to GameCanvas, so it is read by reflection from the running
        // screen.
        Field frameDelay = GameCanvas.class.getDeclaredField("frameDelay");
        frameDelay.setAccessible(true);
        assertEquals(100, frameDelay.getInt(BrateTiaMIDlet.screen));
        BrateTiaMIDlet.screen.setTargetFps(25);
        // The delay is 1000 / fps milliseconds: 100 at ten frames a second, 40 at 25.
        assertEquals(40, frameDelay.getInt(BrateTiaMIDlet.screen));
    }
}
