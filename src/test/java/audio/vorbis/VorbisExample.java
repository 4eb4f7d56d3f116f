/*
 * Splits an Ogg file's bytes into packets, feeds them in order to one reader, and prints the
 * resulting format together with the number of audio packets and the total sample count. Each
 * audio packet's sample count is read back from the buffer after readPacket. The file's last
 * granule position is printed beside the sum for comparison.
 */
package audio.vorbis;

import common.media.Format;
import common.util.PacketBuffer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Example: reads the .ogg file named on the command line through a VorbisReader.
 */
public final class VorbisExample {

    public static void main(String[] args) throws Exception {
        List<Long> granules = new ArrayList<>();
        VorbisReader reader = new VorbisReader();
        long position = 0;
        long audioPackets = 0;
        long samples = 0;
        for (byte[] packet : packets(Files.readAllBytes(Paths.get(args[0])), granules)) {
            PacketBuffer buffer = new PacketBuffer(packet);
            // Only audio packets get a time of zero or more, since headers return -1; the packet
            // index serves as the position.
            if (reader.readPacket(buffer, position++) >= 0) {
                audioPackets++;
                // After readPacket, the four bytes ending at the buffer's position are taken as a
                // little-endian sample count.
                samples += littleEndian(buffer.getData(), buffer.getPosition() - 4).getInt();
            }
        }
        Format format = reader.getFormat();
        System.out.printf("%d Hz, %d channels, average bitrate %d, peak bitrate %d%ncomments %s%n"
                + "initialization data of %d and %d bytes%n%d audio packets, %d samples, last granule position %d%n",
                format.sampleRate, format.channelCount, format.averageBitrate, format.peakBitrate, format.metadata.entries,
                format.initializationData.get(0).length, format.initializationData.get(1).length,
                audioPackets, samples, granules.get(granules.size() - 1));
    }

    static ByteBuffer littleEndian(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, data.length - offset).order(ByteOrder.LITTLE_ENDIAN);
    }

    /* Splits an Ogg file's pages into packets, and lists each page's granule position */
    static List<byte[]> packets(byte[] ogg, List<Long> granules) {
        List<byte[]> packets = new ArrayList<>();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        for (int page = 0; page < ogg.length; ) {
            // The eight bytes at offset 6 of each page header hold its granule position.
            granules.add(littleEndian(ogg, page + 6).getLong());
            int segments = ogg[page + 26] & 0xFF;
            // Page data starts after the 27 fixed header bytes and one lacing byte per segment.
            int body = page + 27 + segments;
            for (int i = 0; i < segments; i++) {
                int lacing = ogg[page + 27 + i] & 0xFF;
                packet.write(ogg, body, lacing);
                body += lacing;
                // A lacing value below 255 ends a packet, while 255 means it goes on. Because the
                // packet stream is kept across pages, a packet can continue into the next page.
                // Lacing 255, 255, 10 makes one 520-byte packet.
                if (lacing < 255) {
                    packets.add(packet.toByteArray());
                    packet.reset();
                }
            }
            page = body;
        }
        return packets;
    }
}
