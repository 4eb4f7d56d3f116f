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
 * Example: reads the .ogg file named on the command line through a VorbisReader and prints what
 * it gives.
 */
public final class VorbisExample {

    public static void main(String[] args) throws Exception {
        List<Long> granules = new ArrayList<>();
        List<byte[]> packets = packets(Files.readAllBytes(Paths.get(args[0])), granules);
        VorbisReader reader = new VorbisReader();
        long audioPackets = 0;
        long samples = 0;
        for (byte[] packet : packets) {
            PacketBuffer buffer = new PacketBuffer(packet);
            if (reader.readPacket(buffer, audioPackets) >= 0) {
                audioPackets++;
                samples += ByteBuffer.wrap(buffer.getData(), buffer.getPosition() - 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            }
        }
        Format format = reader.getFormat();
        System.out.println("Sample rate: " + format.sampleRate + " Hz, channels: " + format.channelCount);
        System.out.println("Average bitrate: " + format.averageBitrate + ", max input size: " + format.maxInputSize);
        System.out.println("Comments: " + format.metadata.entries);
        System.out.println("Initialization data: " + format.initializationData.get(0).length + " + "
                + format.initializationData.get(1).length + " bytes");
        System.out.println("Audio packets: " + audioPackets + ", samples: " + samples
                + ", last granule position: " + granules.get(granules.size() - 1));
    }

    /* Splits an Ogg file's pages into packets, and lists each page's granule position */
    static List<byte[]> packets(byte[] ogg, List<Long> granules) {
        List<byte[]> packets = new ArrayList<>();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        for (int page = 0; page < ogg.length; ) {
            granules.add(ByteBuffer.wrap(ogg, page + 6, 8).order(ByteOrder.LITTLE_ENDIAN).getLong());
            int segments = ogg[page + 26] & 0xFF;
            int body = page + 27 + segments;
            for (int i = 0; i < segments; i++) {
                int lacing = ogg[page + 27 + i] & 0xFF;
                packet.write(ogg, body, lacing);
                body += lacing;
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
