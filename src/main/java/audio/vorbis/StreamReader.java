/*
 * Turns packets into presentation times. While the subclass still reports headers, readPacket
 * returns -1. After that, each audio packet's sample count from preparePayload is added to a
 * running total, and each packet is timed by the total before it. onSeek and reset overwrite that
 * total.
 */
package audio.vorbis;

import common.media.Format;
import common.media.ParserException;
import common.util.PacketBuffer;

/**
 * Drives a reader over one logical Ogg stream, one packet at a time: headers first, then audio
 * packets, whose sample counts are added up to time each packet.
 */
public abstract class StreamReader {

    public static final class FormatHolder {
        public Format format;
    }

    private final FormatHolder formatHolder = new FormatHolder();
    private boolean readingHeaders = true;
    private long samples;

    /* Takes the stream's next packet and gives its time in microseconds, or -1 for a header */
    public final long readPacket(PacketBuffer packet, long position) throws ParserException {
        // The assignment stores readHeaders' answer. Once it returns false the flag stays false,
        // and that same packet falls through to be timed as audio.
        if (readingHeaders && (readingHeaders = readHeaders(packet, position, formatHolder))) {
            return -1;
        }
        long count = preparePayload(packet);
        if (count < 0) {
            return -1;
        }
        // A packet is timed before its own count is added: at 8000 Hz, 4000 earlier samples give
        // 500000 for this packet.
        long timeUs = samples * 1_000_000L / getFormat().sampleRate;
        samples += count;
        return timeUs;
    }

    public final Format getFormat() {
        return formatHolder.format;
    }

    protected void onSeek(long timeUs) {
        samples = timeUs * getFormat().sampleRate / 1_000_000L;
    }

    protected void reset(boolean resetAll) {
        samples = 0;
        if (resetAll) {
            formatHolder.format = null;
            readingHeaders = true;
        }
    }

    /* The packet's sample count, or -1 for a header */
    protected abstract long preparePayload(PacketBuffer packet);

    /* Reads one header; false once the headers are done, for the first audio packet */
    protected abstract boolean readHeaders(PacketBuffer packet, long position, FormatHolder formatHolder) throws ParserException;
}
