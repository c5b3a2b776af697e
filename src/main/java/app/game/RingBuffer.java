/*
 * Fixed-capacity FIFO queue of ints whose read and write indexes wrap around the array. push and
 * pop lock on the array, so one thread can push while another pops.
 */
package app.game;

/**
 * 
 * Simple ring buffer implementation,
 * used for storing events in handset callbacks.
 * 
 */
public class RingBuffer {

	private int[] buffer;

	/**
	 * Counts stored items; when it reaches buffer.length, push rejects new data rather than
	 * overwriting old data.
	 */
	private int count;

	private int writeIndex;

	private int readIndex;

	public RingBuffer(int size) {
		// A size of zero or less falls back to 16 slots.
		buffer = new int[size > 0 ? size : 16];
		reset();
	}

	public void reset() {
		count = 0;
		readIndex = 0;
		writeIndex = 0;
	}

	/**
	 * Returns 0 when empty, so a stored 0 cannot be told apart from no data.
	 */
	public int pop() {
		synchronized (buffer) {
			int data;
			if (count > 0) {
				data = buffer[readIndex++];
				if (readIndex >= buffer.length) readIndex = 0;
				count--;
			} else {
				data = 0;
			}
			return data;
		}
	}

	public boolean push(int data) {
		synchronized (buffer) {
			if (count < buffer.length) {
				buffer[writeIndex++] = data;
				if (writeIndex >= buffer.length) writeIndex = 0;
				count++;
				return true;
			} else {
				// overflow
				return false;
			}
		}
	}
}
