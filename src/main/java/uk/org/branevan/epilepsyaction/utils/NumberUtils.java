package uk.org.branevan.epilepsyaction.utils;

public class NumberUtils {

    /**
     * True when Integer.parseInt would accept the text: null, empty, non-numeric text and values
     * outside the int range give false.
     */
    public static boolean isInteger(String value) {
        if (value == null) {
            return false;
        }
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
