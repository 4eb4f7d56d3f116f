/*
 * Enumerates three consent states, each carrying a fixed string value that getValue returns.
 */
package app.consent;

public enum ConsentStatus {

    UNKNOWN("unknown"),

    OPT_IN("opted_in"),

    OPT_OUT("opted_out");

    private final String value;

    ConsentStatus(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
