/*
 * Holds a shared label array, null until something assigns it.
 */
package bratetia;

public class Strings {

    public static String[] labels = null;
}
