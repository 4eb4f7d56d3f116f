package common.util;

/**
 * One packet's bytes: the array and the end of the packet in it. Readers read from byte 0 up to
 * the position.
 */
public final class PacketBuffer {

    private byte[] data;
    private int position;

    public PacketBuffer(byte[] data) {
        reset(data);
    }

    /* Makes the whole array the packet */
    public void reset(byte[] data) {
        this.data = data;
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

    public int limit() {
        return data.length;
    }
}
