/*
 * Runs the online ranking exchange against a small HTTP server started as a separate Java process
 * from stubs/RankingServer.java, and checks the client's request and reply handling against an
 * in-process HttpServer. Boot reads a temporary jad whose RankingServer property points at that
 * process, which only takes effect if this class boots the emulator first in the JVM. Before the
 * tests, another player is registered with a score of 900, so the submitted score ranks second.
 */
package bratetia;

import static bratetia.Emulator.*;
import static org.junit.jupiter.api.Assertions.*;

import app.client.MessageClient;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The ranking against the stand-in server of stubs/, started on a free loopback port. */
class RankingTest {
    static Process server;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed again so the
        // server process can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        url = "http://127.0.0.1:" + port + "/ranking";
        // The server's source file is run directly by the JVM in use, with the port as its
        // argument; error output is merged into standard output.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RankingServer.java", "" + port)
                .redirectErrorStream(true).start();
        File jadFile = File.createTempFile("ranking", ".jad");
        jadFile.deleteOnExit();
        // Only the RankingServer line of the jad is replaced.
        Files.writeString(jadFile.toPath(), Files.readString(new File("bratetia.jad").toPath())
                .replaceAll("RankingServer: .*", "RankingServer: " + url));
        Emulator.jad = jadFile.getPath();
        Emulator.boot();
        // A better player is already on the server.
        assertEquals("OK:0", get("?Q=Ra&u=a&p=&n=%E9%AB%98%E6%89%8B&d="));
        get("?Q=Sa&s=900&k=0");
    }

    @AfterAll
    static void stop() {
        server.destroy();
    }

    static String get(String query) throws Exception {
        // The server process may not be listening yet, so a failed request is retried every 100
        // ms, about ten seconds in all, before the error is thrown.
        for (int attempt = 0;; attempt++) {
            try (InputStream in = new URL(url + query).openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (java.io.IOException e) {
                if (attempt > 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Display.setCurrent takes effect on the emulator's event thread. */
    static void assertShown(Object displayable) throws InterruptedException {
        // Waits up to two seconds, 100 times 20 ms.
        for (int wait = 0; wait < 100 && BrateTiaMIDlet.display.getCurrent() != displayable; wait++) Thread.sleep(20);
        assertSame(displayable, BrateTiaMIDlet.display.getCurrent());
    }

    static void submit(String name) throws Exception {
        CardTable.setScreen(0, 0);
        // Down then fire opens the score form from the main menu.
        keys(6, 101);
        assertShown(CardTable.form);
        // The form shows the sum of the totals set by the test, 100 + 50.
        assertEquals("150", BrateTiaMIDlet.scoreField.getString());
        BrateTiaMIDlet.nameField.setString(name);
        // Confirming starts the exchange on its own thread with screen 16 showing; the loop waits
        // up to ten seconds for it to show a result.
        BrateTiaMIDlet.midlet.commandAction(GameScreen.cmdConfirm, CardTable.form);
        assertEquals(16, CardTable.screenId);
        for (int wait = 0; wait < 200 && CardTable.screenId == 16; wait++) Thread.sleep(50);
        assertShown(BrateTiaMIDlet.screen);
        // Off screen again, so the emulator's thread paints nothing while the test runs frames.
        javax.microedition.lcdui.Form blank = new javax.microedition.lcdui.Form("");
        BrateTiaMIDlet.display.setCurrent(blank);
        assertShown(blank);
    }

    @Test
    void submitsTheTotalAndShowsTopFiveAndOwnRankThenFailsWithoutServer() throws Exception {
        CardTable.totalPoints[0] = 100;
        CardTable.totalPoints[3] = 50;
        submit("玩家");
        // The server sent two rows: the earlier player's 900 first, this player's 150 second; the
        // rows it did not send are blank.
        assertEquals(17, CardTable.screenId);
        assertEquals("高手", CardTable.entryNames[0]);
        assertEquals(900, CardTable.entryValues[0]);
        assertEquals("玩家", CardTable.entryNames[1]);
        assertEquals(150, CardTable.entryValues[1]);
        assertEquals("", CardTable.entryNames[2]);
        // dealtCount holds the number getCount returned, 1 here.
        assertEquals(1, CardTable.dealtCount);
        // Row 5 always holds the player's own name and submitted total.
        assertEquals("玩家", CardTable.entryNames[5]);
        assertEquals(150, CardTable.entryValues[5]);
        keys(102);
        assertEquals(0, CardTable.screenId);

        server.destroy();
        // Waiting for the process to end makes sure nothing answers the next request.
        server.waitFor();
        submit("玩家");
        // The failed exchange shows screen 14 with a message, and 103 leaves it for the main menu.
        assertEquals(14, CardTable.screenId);
        assertNotNull(GameState.message);
        keys(103);
        assertEquals(0, CardTable.screenId);

        keys(6, 101);
        assertShown(CardTable.form);
        // Cancelling the form with the right command returns to the main menu and shows the canvas
        // again.
        BrateTiaMIDlet.midlet.commandAction(GameScreen.cmdMenuRight, CardTable.form);
        assertEquals(0, CardTable.screenId);
        assertShown(BrateTiaMIDlet.screen);
    }

    @Test
    void clientReadsRegistrationRepliesAndSendsTheSessionKey() throws Exception {
        String[] reply = new String[1];
        String[] query = new String[1];
        HttpServer replies = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request stores its raw query and is answered with whatever reply[0] holds at that
        // moment.
        replies.createContext("/", exchange -> {
            query[0] = exchange.getRequestURI().getRawQuery();
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        replies.start();
        try {
            MessageClient client = new MessageClient(BrateTiaMIDlet.midlet);
            client.serverHost = "http://127.0.0.1:" + replies.getAddress().getPort() + "/r";
            reply[0] = "7:名字已被使用";
            // A reply of number, colon, text gives that number as the result and the text as the
            // response message.
            assertEquals(7, client.registerAccount(false, "玩家", null, "玩家", ""));
            assertEquals("名字已被使用", client.getResponseMessage());
            reply[0] = "busy";
            // A reply that does not start with a number or OK gives 20.
            assertEquals(20, client.registerAccount(false, "玩家", null, "玩家", ""));
            reply[0] = "OK:s1";
            assertEquals(1, client.registerAccount(false, "玩家", null, "玩家", ""));
            // Registration sends the user and display names as UTF-8 percent escapes, with empty p
            // and d.
            assertEquals("Q=Ra&u=%E7%8E%A9%E5%AE%B6&p=&n=%E7%8E%A9%E5%AE%B6&d=", query[0]);
            reply[0] = "3";
            assertEquals(3, client.getCount());
            // getCount sends the session key s1 taken from the "OK:s1" reply and parses the bare
            // number it gets back.
            assertEquals("Q=Sg&k=s1", query[0]);
            reply[0] = "ERROR:refused";
            // An ERROR reply makes updateStatus throw ServerException.
            assertThrows(app.client.ServerException.class, () -> client.updateStatus(5));
            // Space becomes %20, plus becomes %2B and é becomes its two UTF-8 bytes.
            assertEquals("a%20b%2B%C3%A9", MessageClient.encode("a b+é"));
        } finally {
            replies.stop(0);
        }
    }
}
