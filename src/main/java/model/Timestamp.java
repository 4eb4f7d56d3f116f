package model;

/**
 * A point in time in milliseconds, ordered by its value.
 */
public class Timestamp implements Comparable<Timestamp> {

    public final long timestamp;

    public Timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int compareTo(Timestamp other) {
        return Long.compare(timestamp, other.timestamp);
    }
}
