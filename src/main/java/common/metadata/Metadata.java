/*
 * Wraps a list of key/value entries, holding the caller's list itself.
 */
package common.metadata;

import java.util.List;
import java.util.Map;

public final class Metadata {

    public final List<Map.Entry<String, String>> entries;

    public Metadata(List<Map.Entry<String, String>> entries) {
        this.entries = entries;
    }
}
