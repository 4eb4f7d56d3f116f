/*
 * Holds a byte array and a read position, both replaced together by reset.
 */
package common.util;

/**
 * One packet's bytes: readers read the array from byte 0 up to the position.
 */
public final class PacketBuffer {

    private byte[] data;
    private int position;

    public PacketBuffer(byte[] data) {
        reset(data);
    }

    public void reset(byte[] data) {
        this.data = data;
        // A fresh or reset buffer counts the whole array as packet data.
        this.position = data.length;
    }

    public byte[] getData() {
        return data;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Stays the array length even when the position is set lower.
     */
    public int limit() {
        return data.length;
    }
}
