/*
 * Builds query strings for a chat and game server, sends each one as an HTTP GET through
 * sendRequest, and returns the reply body as text. Each request method goes through sendRequest.
 * It appends the session key once one is held and retries failed connections. It also stores the
 * text of an "ERROR:" reply in lastError and throws it as a ServerException. registerAccount and
 * pingServer parse an "OK:payload" or "code:message" reply, and on OK the payload becomes the
 * session key for all later requests. Many queries also append the current level as &L= while
 * setLevel holds a value of zero or more.
 */
package app.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public class MessageClient {

	static final boolean enableLogging = true;
	static final boolean enableCache = true;
	static final boolean enableRetry = true;
	static final boolean enableDebugTrace = false;
	static final boolean enableAck = true;
	static final boolean enableNotify = true;
	static final boolean enableProxy = false;
	static final boolean enableSound = true;
	static final boolean enableRecovery = true;
	static final boolean enableHistory = true;
	static final boolean enableCompression = true;
	static final boolean enableEncryption = true;

	public static final boolean debugMode = false;
	public static final boolean verboseLog = false;

	public static final int MODE_DEFAULT = 1;
	public static final int MODE_ASYNC = 2;
	public static final int MODE_SYNC = 3;
	public static final int MODE_REPEAT = 4;

	public static final int MODE_SINGLE = 1;
	public static final int FLAG_NONE = 0;
	public static final int PRIORITY_HIGH = 3;

	// limits
	public static final int FIELD_LIMIT = 16;
	public static final int HEADER_SIZE = 12;
	public static final int MAX_ITEMS = 8;
	public static final int TIMEOUT_SECONDS = 20;
	public static final int RETRY_DELAY = TIMEOUT_SECONDS + 1;
	/**
	 * Cap on the bytes loadData collects from one response body; the check runs before each
	 * 1024-byte read, so a body can end up to 1023 bytes past this limit.
	 */
	private static final int BUFFER_LIMIT = 100 * 1024;

	private static final int DEFAULT_INDEX = 0;

	public static final int STATUS_OK = 0;

	private static final int STATE_CONNECTING = 2;
	private static final int STATE_READY = 1;

	public String roomName;
	public String chatRoom;
	public String profile;
	public String nickname;
	public String contact;
	public String locale;
	private Hashtable params;
	public String title;
	public String lastError;
	public String statusText;
	public String sessionId;
	public String deviceId;
	public String authToken;
	public String responseBody = null;
	public String serverHost;
	private int[] cachedIds = null;
	/**
	 * Null until an OK reply to registerAccount or pingServer sets it; while non-null, sendRequest
	 * appends it as &k= and isReady returns false.
	 */
	private String sessionKey;

	private static final String CLIENT_TOKEN = "5.0.10/aSnmApcud";

	private String passcode;
	private static final int MAX_RETRIES = 3;
	private static final String EMPTY = "";
	private MIDlet midlet;
	private boolean connected = false;
	private static final int SPLIT_LIMIT = 40;
	/**
	 * -1 means no level; values of zero or more are appended as &L= by the status and list
	 * queries.
	 */
	private int level = -1;
	/**
	 * Holds the text after the colon of a non-OK reply in registerAccount or pingServer, and
	 * becomes empty after an OK reply.
	 */
	public String responseMessage = null;

	/**
	 * Upper-case digits that encode uses for the two nibbles of a %XY escape.
	 */
	private static final char HEX_DIGITS[] = "0123456789ABCDEF".toCharArray();
	private static int instanceCount = 0;
	private static final Vector messageQueue = new Vector();


	public MessageClient(MIDlet midlet) {
		this.midlet = midlet;
	}
	
	/**
	 * Both message and recipient are percent-encoded, so a space or '&' in them cannot split the
	 * query.
	 */
	public String sendMessage(String msg, String to) throws ServerException {
		return sendRequest(MODE_SINGLE, "msg=" + encode(msg) + "&to=" + encode(to));
	}

	/**
	 * The &nu= score field is sent only for scores above zero, while the level is always sent.
	 */
	public String sendGameMessage(String msg, int score, int lv) throws ServerException {
		String s = "gm=" + encode(msg) + "&lv=" + lv;
		if (score > 0) {
			s += "&nu=" + score;
		}
		return sendRequest(MODE_SINGLE, s);
	}

	public String sendBye() throws ServerException {
		return sendRequest(MODE_SINGLE, "do=bye");
	}

	public void sendAlive() throws ServerException {
		sendRequest(MODE_SINGLE, "do=alive");
	}

	public String sendMove(String move) throws ServerException {
		return sendRequest(MODE_SINGLE, "mov=" + encode(move));
	}

	/**
	 * A null query makes appendParam add nothing, so the URL is serverHost followed by "?" and, if
	 * one is held, "&k=" with the session key.
	 */
	public String poll() throws ServerException {
		return sendRequest(MODE_SINGLE, null);
	}

	public String fetchAllMessages() throws ServerException {
		return sendRequest(MODE_SINGLE, "do=allmsg");
	}

	public String startSession() throws ServerException {
		return sendRequest(MODE_SINGLE, "do=start");
	}

	public String stopSession() throws ServerException {
		return sendRequest(MODE_SINGLE, "do=stop");
	}

	public static void logMessage(String s) {
	}


	/**
	 * Skips both key and value when value is null, so optional parameters drop out of the URL; the
	 * encode flag applies percent-encoding to the value only, never to the key.
	 */
	private void appendParam(StringBuffer sb, String key, String value, boolean encode) {
		if (value != null) {
			sb.append(key);
			sb.append(encode ? encode(value) : value);
		}
	}


	public void updateStatus(int code) throws ServerException {
		sendRequest(STATUS_OK, "Q=Sa&s=" + code + ((level >= 0) ? ("&L=" + level) : ""));
	}

	public boolean isReady() {
		// True only while no session key is stored, lastError is null and profile is not "spr";
		// any request that got an ERROR: reply sets lastError and so makes this false.
		return (sessionKey == null && lastError == null && !"spr".equals(profile));
	}

	public boolean isBlocked(String peerDeviceId) throws ServerException {
		// Returns true only for a reply of exactly "0"; any other text, including an empty body,
		// gives false.
		String response = sendRequest(STATUS_OK, "Q=Bc&e=" + peerDeviceId + "&d=" + deviceId);
		return "0".equals(response);
	}

	public String readRecord(String id) throws ServerException {
		return sendRequest(STATUS_OK, "Q=Br&e=" + id + "&d=" + deviceId);
	}

	public String sendData(int interval) throws ServerException {
		return sendRequest(STATUS_OK, "Q=Dd&data=" + interval);
	}

	/**
	 * A null user, password or nickname is replaced by an empty string before encode is called;
	 * isUpdate selects Q=Rr, otherwise Q=Ra, and host is sent as &d= without encoding.
	 */
	public int registerAccount(boolean isUpdate, String user, String pass, String nick, String host) throws ServerException {

		if (user == null) {
			user = EMPTY;
		}

		if (pass == null) {
			pass = EMPTY;
		}

		if (nick == null) {
			nick = EMPTY;
		}

		final String response = sendRequest(STATUS_OK, (isUpdate ? "Q=Rr" : "Q=Ra") + "&u=" + encode(user) + "&p=" + encode(pass) + "&n="
				+ encode(nick) + "&d=" + host);

		// The reply has the form RESULT:payload. For example, "OK:abc" stores abc as the session
		// key and returns 1, and "3:Name taken" stores "Name taken" in responseMessage and returns
		// 3.
		final int pos = response.indexOf(':');
		int ret;
		if (pos != -1) {
			final String result = response.substring(0, pos);
			if (result.equals("OK")) {
				ret = MODE_SINGLE;
				applyResponse(response.substring(pos + 1));
				responseMessage = EMPTY;
			} else {
				responseMessage = response.substring(pos + 1);
				// A result that is neither OK nor a number makes parseInt throw
				// NumberFormatException, which is not a ServerException.
				ret = Integer.parseInt(result);
			}
		} else {
			// A reply with no colon returns TIMEOUT_SECONDS, which is 20, where pingServer throws
			// instead.
			ret = TIMEOUT_SECONDS;
		}

		return ret;
	}

	public String sendCommand(String text) throws ServerException {
		return sendRequest(MODE_ASYNC, "cmd=" + encode(text));
	}

	public String fetchCount() throws ServerException {
		return sendRequest(MODE_SYNC, "Q=Dc");
	}

	public String formatValue(String data) throws ServerException {
		return EMPTY;
	}

	public String readPending() throws ServerException {
		return EMPTY;
	}

	public String readVersion() throws ServerException {
		return EMPTY;
	}

	public void reset() throws ServerException {
	}

	public boolean isValid(String key) throws ServerException {
		return false;
	}

	public void onNotice(String result) throws ServerException {
	}

	/**
	 * Joins the current milliseconds, the absolute value of a long from a Random seeded with that
	 * same clock, and the first three characters of profile, then keeps at most 50 characters.
	 */
	private String generateNonce() {
		String val = System.currentTimeMillis() + EMPTY + Math.abs((new Random(System.currentTimeMillis()).nextLong()));
		return truncate(val + truncate(profile, 3), 50);
	}

	public String queryState(int code) throws ServerException {
		return sendRequest(STATUS_OK, "Q=Sy&s=" + code + ((level >= 0) ? ("&L=" + level) : ""));
	}

	public static String readSnapshot() {
		return EMPTY;
	}

	public String listItems(int index) throws ServerException {
		return sendRequest(STATUS_OK, "Q=Sl&n=" + index + ((level >= 0) ? ("&L=" + level) : ""));
	}

	public String nextGroup() throws ServerException {
		return sendRequest(STATUS_OK, "Q=Ng");
	}

	private String buildKey(String contact, String passcode) {
		return EMPTY;
	}

	/**
	 * Title and parent are each appended only when non-null, and neither is encoded.
	 */
	public String addGroup(String title, String parent) throws ServerException {
		return sendRequest(STATUS_OK, "Q=Ag" + (title == null ? EMPTY : "&t=" + title) + (parent == null ? EMPTY : "&f=" + parent));
	}

	public String sortBy(String id) throws ServerException {
		return sendRequest(STATUS_OK, "Q=So&o=" + id + ((level >= 0) ? ("&L=" + level) : ""));
	}

	public String refreshStatus() throws ServerException {
		return sendRequest(STATUS_OK, "Q=Sr" + ((level >= 0) ? ("&L=" + level) : ""));
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public static String describe() {
		return EMPTY;
	}

	public int getCount() throws ServerException {
		// The reply must be a plain integer, or parseInt throws NumberFormatException.
		return Integer.parseInt(sendRequest(STATUS_OK, "Q=Sg" + ((level >= 0) ? ("&L=" + level) : "")));
	}

	public String queryRange(int index1, int index2) throws ServerException {
		return sendRequest(STATUS_OK, "Q=Sd&na=" + index1 + "&nb=" + index2 + ((level >= 0) ? ("&L=" + level) : ""));
	}

	/**
	 * Parses a reply of alternating keys and values separated by '|', such as "a|1|b|2", into a
	 * Hashtable.
	 */
	public Hashtable fetchTable(int index) throws ServerException {
		final Hashtable kv = new Hashtable();
		final String response = sendRequest(STATUS_OK, "Q=Dg&data=" + index) + '|';
		final StringBuffer buff = new StringBuffer();
		// With two bars added, the last token is always terminated and a trailing key that has no
		// value is stored with an empty one: "a|1|b" becomes "a|1|b||", which gives a=1 and b="".
		final String text = response + '|';
		String key;

		key = null;
		for (int i = 0; i < text.length(); i++) {

			final char ch = text.charAt(i);

			if (ch == '|') {
				// key or value separator
				if (key == null) {
					key = buff.toString();
				} else {
					kv.put(key, buff.toString());
					key = null;
				}
				buff.setLength(0);
			} else {
				// normal character
				buff.append(ch);
			}
		}

		return kv;
	}

	private String getSessionKey() {
		return sessionKey;
	}

	/**
	 * Returns the unsigned byte for positions before contentOffset, 1 exactly at contentOffset,
	 * and 0 after it.
	 */
	private int readByte(byte[] buf, int contentOffset, int pos) {
		int ret = 0;
		if (pos < contentOffset) {
			ret = buf[pos];
			ret &= 0xFF;
		} else if (pos == contentOffset) {
			ret = 1;
		}
		return ret;
	}

	/**
	 * Uses the same OK or code parsing as registerAccount, but a reply with no colon throws
	 * ServerException.
	 */
	public int pingServer() throws ServerException {
		final String response = sendRequest(STATUS_OK, "Q=Ri");
		final int pos = response.indexOf(':');
		int ret;
		if (pos != -1) {
			final String result = response.substring(0, pos);
			if (result.equals("OK")) {
				ret = MODE_SINGLE;
				applyResponse(response.substring(pos + 1));
				responseMessage = EMPTY;
			} else {
				responseMessage = response.substring(pos + 1);
				ret = Integer.parseInt(result);
			}
		} else {
			throw new ServerException("Invalid response from server");
		}

		return ret;
	}

	/**
	 * Accepts ASCII letters and digits only, so encode escapes every other character, including
	 * '-', '.', '_' and space.
	 */
	private static boolean isSafeChar(char ch) {
		return (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
	}

	long calcChecksum(long value, String id, final int[] length) {
		return 0;
	}

	/**
	 * Returns s unchanged when it has len characters or fewer; a null s throws
	 * NullPointerException.
	 */
	private String truncate(String s, int len) {
		return s.length() > len ? s.substring(0, len) : s;
	}

	public String fetchTotal(int index) throws ServerException {
		return sendRequest(STATUS_OK, "Q=St&n=" + index);
	}

	// UTF-8 percent-encoding: letters and digits stay, every other byte becomes %XY.
	public static String encode(String text) {
		final byte[] b = stringToBytes(text);
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Bytes of multi-byte UTF-8 characters are negative, so the char cast gives values
			// above 'z' and such bytes are always escaped.
			if (isSafeChar((char) b[i])) {
				sb.append((char) b[i]);
			} else {
				// The & 15 masks remove the sign extension of negative bytes; for example, byte
				// 0x20 gives "%20" and byte 0xC3 gives "%C3".
				sb.append('%').append(HEX_DIGITS[(b[i] >> 4) & 15]).append(HEX_DIGITS[b[i] & 15]);
			}
		}
		return sb.toString();
	}

	public String lookupName(String name) throws ServerException {
		return sendRequest(STATUS_OK, "Q=Ns&n=" + encode(name));
	}

	public void saveState(int interval) throws ServerException {
		sendRequest(STATUS_OK, "Q=Ss&s=" + interval + ((level >= 0) ? ("&L=" + level) : ""));
	}

	public void resetLevel() {
		level = -1;
	}

	public void setLevel(int l) {
		level = l;
	}


	/**
	 * Sends serverHost?query with the session key once the server gave one, retrying a failed
	 * connection up to MAX_RETRIES times, and returns the reply body.
	 */
	public String sendRequest(int mode, String query) throws ServerException {

		String reply = EMPTY;
		final StringBuffer url = new StringBuffer(serverHost + "?");
		appendParam(url, EMPTY, query, false);
		// Only the session key is encoded here; the caller's query must already be built and
		// encoded.
		appendParam(url, "&k=", getSessionKey(), true);
		// attempt counts from 1, so with MAX_RETRIES at 3 loadData is called at most three times,
		// with no pause between calls, and the third failure is rethrown.
		for (int attempt = 1;; attempt++) {
			try {
				reply = bytesToString(loadData(url.toString(), HttpConnection.GET, null));
				break;
			} catch (ServerException e) {
				if (!enableRetry || attempt >= MAX_RETRIES) {
					throw e;
				}
			}
		}
		// Runs only after a body arrives, so an ERROR: reply is never retried.
		handleError(reply);
		return reply;
	}

	public byte[] loadData(String url, String method, String request) throws ServerException {
		HttpConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpConnection) Connector.open(url);
			conn.setRequestMethod(method);
			// Opens an output stream only for a non-null body; sendRequest always passes null with
			// GET.
			if (request != null) {
				final OutputStream out = conn.openOutputStream();
				out.write(stringToBytes(request));
				out.close();
			}
			// Any status other than 200 becomes a ServerException, which sendRequest may retry.
			if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new ServerException("HTTP " + conn.getResponseCode());
			}
			in = conn.openInputStream();
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			final byte[] buf = new byte[1024];
			int n;
			// Anything past BUFFER_LIMIT is not read.
			while (body.size() < BUFFER_LIMIT && (n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			return body.toByteArray();
		} catch (IOException e) {
			// Wraps every IOException, including failures in Connector.open, so callers deal with
			// a single exception type.
			throw new ServerException(e.toString());
		} finally {
			// Errors while closing are swallowed, so they never replace the returned body or an
			// exception already thrown.
			try {
				if (in != null) {
					in.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (IOException e) {
			}
		}
	}

	// A reply "ERROR:message" is the server refusing the request.
	private void handleError(String contents) throws ServerException {
		if (contents.startsWith("ERROR:")) {
			// Six is the length of "ERROR:", so lastError holds only the message.
			lastError = contents.substring(6);
			throw new ServerException(lastError);
		}
	}

	public boolean verifyItem(int code, String id) throws ServerException {
		// True only for a reply of exactly ".".
		return ".".equals(sendRequest(STATUS_OK, "Q=Sx&d=" + encode(id) + "&s=" + code + ((level >= 0) ? ("&L=" + level) : "")));
	}

	public boolean checkFlag(int code) throws ServerException {
		// True only for a reply of exactly "t".
		return "t".equals(sendRequest(STATUS_OK, "Q=Sh&s=" + code + ((level >= 0) ? ("&L=" + level) : "")));
	}

	// The OK payload is the session key sent with every later request.
	private void applyResponse(String response) {
		sessionKey = response;
	}

	static String bytesToString(byte[] s) {
		try {
			return new String(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(s);
		}
	}

	/**
	 * Works as a pair with bytesToString: both use UTF-8 and fall back to the platform default
	 * charset, so outgoing and incoming text use the same charset.
	 */
	static byte[] stringToBytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	/**
	 * Builds "type|k1|v1|k2|v2" in Hashtable enumeration order and sends the whole string
	 * percent-encoded as a single data value; a null data throws NullPointerException.
	 */
	public String sendTable(int type, Hashtable data) throws ServerException {

		final StringBuffer buff = new StringBuffer();

		buff.append(type);

		for (final Enumeration e = data.keys(); e.hasMoreElements();) {
			final String key = e.nextElement().toString();
			buff.append("|");
			buff.append(key);
			buff.append("|");
			buff.append(data.get(key));
		}

		return sendRequest(STATUS_OK, "Q=Ds&data=" + encode(buff.toString()));
	}

}
