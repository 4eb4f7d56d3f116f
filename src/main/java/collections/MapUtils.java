package collections;

import java.util.Collections;
import java.util.Map;

public final class MapUtils {

    private MapUtils() {}

    public static <K, V> Map<K, V> emptyMap() {
        return Collections.emptyMap();
    }
}
