/*
 * Callback that takes an event type, two int parameters and an optional object, and returns an
 * int.
 */
package app.game;

public interface EventHandler {

	int handleEvent(int event_type, int param1, int param2, Object opt);
}
