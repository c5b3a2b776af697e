package bratetia;

import app.client.MessageClient;
import app.client.ServerException;

/**
 * The online ranking exchange, run on its own thread while screen 16 waits: registers the
 * player's name, sends the total score, reads the top five and the player's rank, then shows the
 * table (screen 17), or the failure message (screen 14).
 */
public class ScoreSubmitter implements Runnable {

    public void run() {
        MessageClient client = new MessageClient(BrateTiaMIDlet.midlet);
        client.serverHost = BrateTiaMIDlet.midlet.getAppProperty("RankingServer");
        try {
            // The total that submitScore put in the form.
            int total = Integer.parseInt(BrateTiaMIDlet.scoreField.getString());
            // sequenceStep is raised before each request, 1 to 4, so it always names the request
            // last started, including the one that failed.
            CardTable.sequenceStep = 1;
            // Only MODE_SINGLE counts as registered. Any other code becomes a ServerException
            // carrying the server's text, which the catch shows on screen 14.
            if (client.registerAccount(false, GameState.playerName, null, GameState.playerName, "") != MessageClient.MODE_SINGLE)
                throw new ServerException(client.getResponseMessage());
            CardTable.sequenceStep = 2;
            client.updateStatus(total);
            CardTable.sequenceStep = 3;
            // Rows "name:score" separated by '|'; rows the server does not send stay blank.
            String reply = client.queryRange(1, 5);
            // An empty reply means no rows, so all five entries are blanked without passing an
            // empty string to splitOn.
            String[] rows = reply.length() == 0 ? new String[0] : CardTable.splitOn(reply, '|', 0);
            for (int i = 0; i < 5; i++) {
                CardTable.entryNames[i] = "";
                CardTable.entryValues[i] = 0;
                if (i >= rows.length) continue;
                // lastIndexOf lets a name contain ':'. A row without ':' gives -1, substring
                // throws, and the exchange ends on screen 14.
                int colon = rows[i].lastIndexOf(':');
                CardTable.entryNames[i] = rows[i].substring(0, colon);
                CardTable.entryValues[i] = Integer.parseInt(rows[i].substring(colon + 1));
            }
            CardTable.sequenceStep = 4;
            // If this call fails, the five table rows are already overwritten when screen 14
            // appears.
            CardTable.dealtCount = client.getCount();
            // Slot 5, after the five table rows, holds the player's own name and the submitted
            // total.
            CardTable.entryNames[5] = GameState.playerName;
            CardTable.entryValues[5] = total;
            CardTable.setScreen(17, 0);
        } catch (Exception e) {
            // A refused request, a lost connection or a reply that cannot be read.
            GameState.message = e.getMessage() != null ? e.getMessage() : e.toString();
            CardTable.setScreen(14, 0);
        }
    }
}
