package bratetia;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the MIDlet headless in MicroEmulator once per JVM (record stores in memory), waits for
 * the main menu and then stops the game loop, so that tests run frames themselves: a frame is
 * what GameScreen.tick does, frame counter, updateScreen, then paint.
 */
final class Emulator {
    static final List<Integer> bootScreens = new ArrayList<Integer>();
    static MIDlet midlet;
    static String jad = "bratetia.jad";
    private static Image screenImage;

    static synchronized void boot() throws Exception {
        // Only the first call boots. Every test class shares this MIDlet and its static state, so
        // each test first sets the screen it needs.
        if (midlet != null) return;
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent displayComponent = new NoUiDisplayComponent();
            final InputMethod inputMethod = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public boolean platformRequest(String url) { return false; }

            public InputStream getResourceAsStream(String name) {
                MIDlet current = MIDletBridge.getCurrentMIDlet();
                // Before any MIDlet is current, resources come from this class's loader.
                return (current != null ? current.getClass() : Emulator.class).getResourceAsStream(name);
            }
        };
        // A subclass, so that "--appclassloader system" loads the MIDlet with this class's loader.
        Common common = new Common(context) {
        };
        DeviceEntry device = new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false);
        // The device is set up first, so the launcher exists and can be made current before the
        // MIDlet and its JAD are named.
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")), device, J2SEDevice.class);
        MIDletBridge.setCurrentMIDlet(common.getLauncher());
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--propertiesjad",
                new File(jad).getAbsolutePath(), "--appclassloader", "system", "bratetia.BrateTiaMIDlet")),
                device, J2SEDevice.class);
        // Where the rewritten Class.getResourceAsStream calls look, as for a MIDlet class loader.
        org.microemu.app.util.MIDletResourceLoader.classLoader = Emulator.class.getClassLoader();
        common.initMIDlet(true);
        // Waits up to 60 seconds for screen 0 with a screen object. Changes are recorded only once
        // the screen exists.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && (CardTable.screenId != 0 || BrateTiaMIDlet.screen == null)) {
            if (BrateTiaMIDlet.screen != null && (bootScreens.isEmpty()
                    || bootScreens.get(bootScreens.size() - 1) != CardTable.screenId))
                bootScreens.add(CardTable.screenId);
            Thread.sleep(2);
        }
        // The final screen is added even after a timeout, so a boot that never reached the menu
        // shows up in BootTest's list.
        bootScreens.add(CardTable.screenId);
        BrateTiaMIDlet.screen.stop();
        // Gives the stopped loop time to end its last frame before tests drive frames themselves.
        Thread.sleep(500);
        // Off screen, the canvas gets no repaints from the emulator's own thread between frames.
        BrateTiaMIDlet.display.setCurrent(new javax.microedition.lcdui.Form(""));
        midlet = MIDletBridge.getCurrentMIDlet();
        // Frames paint into this off-screen image, the size of the game's background.
        screenImage = Image.createImage(240, 266);
    }

    /** One game frame with this input action (-9 for none). */
    static void frame(int action) {
        GameScreen.frameCount++;
        CardTable.inputAction = action;
        CardTable.updateScreen();
        // Screen -1 means the MIDlet has ended, as in ExitTest, so nothing is painted.
        if (CardTable.screenId != -1) {
            Graphics g = screenImage.getGraphics();
            g.setFont(GameScreen.font);
            CardTable.paintPage(g);
        }
    }

    static void keys(int... actions) {
        for (int action : actions) frame(action);
    }

    static void idle(int frames) {
        for (int i = 0; i < frames; i++) frame(-9);
    }

    /** Starts game mode with a fixed new deal (its record as on a new store) past the intro caption. */
    static void startGame(int mode, long seed) throws Exception {
        CardTable.setScreen(0, 0);
        // Record mode + 1 holds the saved game of that mode. Resetting it to the new-store length,
        // 8 bytes for mode 3 and 1 otherwise, makes setScreen deal afresh instead of resuming.
        BrateTiaMIDlet.recordStore.setRecord(mode + 1, new byte[mode == 3 ? 8 : 1], 0, mode == 3 ? 8 : 1);
        // Seeding the shared Random before the deal makes each seed give the same layout every
        // run.
        app.game.GameCanvas.random.setSeed(seed);
        CardTable.setScreen(3, mode);
        idle(41);
    }
}
