/*
 * Checked exception that MessageClient throws for HTTP, I/O, malformed-reply and server-refusal
 * failures.
 */
package app.client;

public class ServerException extends Exception {

	public ServerException() {
		super();
	}

	public ServerException(String s) {
		super(s);
	}


}
