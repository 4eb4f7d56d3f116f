package comparison;

public final class ComparisonUtils {

    private ComparisonUtils() {}

    /* Natural order of two values of one type, a null before any value */
    @SuppressWarnings("unchecked")
    public static int compare(Comparable<?> a, Comparable<?> b) {
        return a == b ? 0 : a == null ? -1 : b == null ? 1 : ((Comparable<Object>) a).compareTo(b);
    }
}
