/*
 * Runs VorbisReader over the packets of a short 8000 Hz test file. It covers the three headers and
 * the format they yield, the timing of every audio packet, seeking and resetting, a corrupted
 * setup packet, and how writeGranule grows a buffer.
 */
package audio.vorbis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import common.media.Format;
import common.media.ParserException;
import common.util.PacketBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class VorbisReaderTest {

    private final List<Long> granules = new ArrayList<>();
    private final VorbisReader reader = new VorbisReader();
    private List<byte[]> packets;

    @Before
    public void readFile() throws IOException {
        packets = VorbisExample.packets(getClass().getResourceAsStream("tone.ogg").readAllBytes(), granules);
    }

    private long feed(int index) throws ParserException {
        return reader.readPacket(new PacketBuffer(packets.get(index)), index);
    }

    /**
     * The first three packets are headers, each answered with -1.
     */
    private void readHeaders() throws ParserException {
        for (int i = 0; i < 3; i++) {
            assertEquals(-1, feed(i));
        }
    }

    @Test
    public void headersGiveTheFormat() throws ParserException {
        assertTrue(VorbisReader.isIdentificationHeader(new PacketBuffer(packets.get(0))));
        assertFalse(VorbisReader.isIdentificationHeader(new PacketBuffer(packets.get(1))));
        readHeaders();
        Format format = reader.getFormat();
        assertEquals("audio/vorbis 8000 1 22400 0", format.sampleMimeType + " " + format.sampleRate + " "
                + format.channelCount + " " + format.averageBitrate + " " + format.peakBitrate);
        // Initialization data holds the identification and setup packets, but not the comment
        // packet.
        assertArrayEquals(packets.get(0), format.initializationData.get(0));
        assertArrayEquals(packets.get(2), format.initializationData.get(1));
        assertEquals("[ARTIST=Tester, TITLE=Tone]", format.metadata.entries.toString());
    }

    @Test
    public void sampleCountsTimePacketsAndReachTheGranule() throws ParserException {
        readHeaders();
        long samples = 0;
        for (int i = 3; i < packets.size(); i++) {
            PacketBuffer buffer = new PacketBuffer(packets.get(i));
            // Each packet is timed by the samples before it: 800 earlier samples at 8000 Hz give
            // 100000.
            assertEquals(samples * 1_000_000 / 8000, reader.readPacket(buffer, i));
            int count = VorbisExample.littleEndian(buffer.getData(), buffer.getPosition() - 4).getInt();
            // Only the first audio packet adds no samples.
            assertEquals(i == 3, count == 0);
            samples += count;
        }
        long granule = granules.get(granules.size() - 1);
        // The sum reaches the final granule position and exceeds it by less than 2048.
        assertTrue(samples >= granule && samples - granule < 2048);

        // Once the headers are done, a header packet still returns -1 and nothing is appended to
        // it.
        PacketBuffer header = new PacketBuffer(packets.get(0));
        assertEquals(-1, reader.readPacket(header, 0));
        assertEquals(packets.get(0).length, header.getPosition());
    }

    @Test
    public void seekAndResetRestartTheCount() throws ParserException {
        readHeaders();
        // 250000 µs at 8000 Hz sets the count to 2000, which times the next packet at 250000.
        reader.onSeek(250_000);
        assertEquals(250_000, feed(3));
        assertTrue(feed(4) > 250_000);
        reader.onSeek(0);
        feed(5);
        // After a seek to 0 the test expects packet 5 to add no samples, so packet 6 is timed at
        // 0.
        assertEquals(0, feed(6));

        // A full reset drops the format and restarts header reading, so feeding must begin again
        // with the first packet.
        reader.reset(true);
        assertNull(reader.getFormat());
        readHeaders();
        assertEquals(8000, reader.getFormat().sampleRate);
        feed(3);
        assertEquals(0, feed(4));
    }

    @Test
    public void brokenSetupSyncPatternThrows() throws ParserException {
        feed(0);
        feed(1);
        byte[] setup = packets.get(2).clone();
        // The bit reader takes the codebook count from byte 7 and the 24-bit codebook pattern from
        // byte 8 on, so flipping a bit here makes the walk throw.
        setup[8] ^= 1;
        assertThrows(ParserException.class, () -> reader.readPacket(new PacketBuffer(setup), 2));
    }

    @Test
    public void writeGranuleGrowsAFullArray() {
        PacketBuffer buffer = new PacketBuffer(new byte[] {7});
        // Four little-endian bytes go after the single content byte, growing the full array from 1
        // to 5 bytes.
        VorbisReader.writeGranule(buffer, 0x01020304L);
        assertArrayEquals(new byte[] {7, 4, 3, 2, 1}, buffer.getData());
        assertEquals(5, buffer.getPosition());
    }
}
