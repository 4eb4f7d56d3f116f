/*
 * Orders by the long value, using Long.compare so that large gaps cannot overflow.
 */
package model;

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
