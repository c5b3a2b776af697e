/*
 * Callback pair; LoadingCanvas calls start() once its animation ends.
 */
package bratetia;

import javax.microedition.midlet.MIDletStateChangeException;

interface Transition {

    void finish();

    void start() throws MIDletStateChangeException;
}
