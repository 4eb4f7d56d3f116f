/*
 * Wraps bytes in a PacketBuffer positioned at the array's end.
 */
package common.bytes;

import common.util.PacketBuffer;

public final class ByteUtil {

    private ByteUtil() {}

    public static PacketBuffer toParsableByteArray(byte[] bytes) {
        return new PacketBuffer(bytes);
    }
}
