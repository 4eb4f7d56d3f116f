/*
 * Checks the three header packets and extracts what a reader needs: fixed little-endian fields
 * from the identification packet, KEY=value pairs from the comment packet, and each mode's block
 * flag from the setup packet. Modes come last, so the setup packet is walked with a bit reader
 * that skips every codebook, floor, residue and mapping by its size. Any out-of-range field, or a
 * read past the buffer position, throws ParserException through check.
 */
package audio.vorbis.util;

import common.media.ParserException;
import common.metadata.Metadata;
import common.util.PacketBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Reads the three Vorbis I header packets: identification, comment and setup.
 */
public final class VorbisUtil {

    private VorbisUtil() {}

    /* Number of bits in x, 0 for x <= 0 */
    public static int ilog(int x) {
        // Example: ilog(5) is 3 and ilog(8) is 4, since 8 needs four bits.
        return x <= 0 ? 0 : 32 - Integer.numberOfLeadingZeros(x);
    }

    /* True when the packet starts with the type byte and "vorbis"; quiet gives false where it would throw */
    public static boolean verifyVorbisHeader(int headerType, PacketBuffer buffer, boolean quiet) throws ParserException {
        byte[] data = buffer.getData();
        // Only bytes up to the buffer's position count, so a packet shorter than the type byte
        // plus six characters is rejected before the string is built.
        if (buffer.getPosition() < 7 || data[0] != headerType
                || !new String(data, 1, 6, StandardCharsets.ISO_8859_1).equals("vorbis")) {
            if (quiet) {
                return false;
            }
            throw new ParserException("not a Vorbis header of type " + headerType);
        }
        return true;
    }

    public static IdentificationHeader readIdentificationHeader(PacketBuffer buffer) throws ParserException {
        verifyVorbisHeader(1, buffer, false);
        ByteBuffer fields = ByteBuffer.wrap(buffer.getData(), 0, buffer.getPosition()).order(ByteOrder.LITTLE_ENDIAN);
        // Offsets count from the packet's type byte; byte 29 is the last field read, and its low
        // bit must be set.
        if (buffer.getPosition() < 30 || (fields.get(29) & 1) == 0) {
            throw new ParserException("identification header without framing bit");
        }
        return new IdentificationHeader(fields, copy(buffer));
    }

    /* The comment header, the second packet */
    public static CommentHeader readCommentHeader(PacketBuffer buffer) throws ParserException {
        verifyVorbisHeader(3, buffer, false);
        return new CommentHeader(copy(buffer));
    }

    /* The KEY=value comments of a comment header packet */
    public static Metadata parseVorbisComments(PacketBuffer buffer) {
        // Starts after the 7-byte packet header and skips the length-prefixed vendor string; every
        // length is a little-endian 32-bit int.
        ByteBuffer fields = ByteBuffer.wrap(buffer.getData(), 7, buffer.getPosition() - 7).order(ByteOrder.LITTLE_ENDIAN);
        int vendorLength = fields.getInt();
        fields.position(fields.position() + vendorLength);
        List<Map.Entry<String, String>> entries = new ArrayList<>();
        for (int count = fields.getInt(); count > 0; count--) {
            byte[] comment = new byte[fields.getInt()];
            fields.get(comment);
            // Splits at the first '=' only, so a value may itself contain '='; a comment without
            // any '=' gets an empty value.
            String[] keyValue = new String(comment, StandardCharsets.UTF_8).split("=", 2);
            entries.add(new AbstractMap.SimpleImmutableEntry<>(keyValue[0], keyValue.length > 1 ? keyValue[1] : ""));
        }
        return new Metadata(entries);
    }

    /* Walks the whole setup header to its modes */
    public static Mode[] readModes(PacketBuffer buffer, int channels) throws ParserException {
        verifyVorbisHeader(5, buffer, false);
        BitReader bits = new BitReader(buffer.getData(), buffer.getPosition());
        // Each count in this header is stored one less than its value, hence the +1.
        for (int codebooks = bits.read(8) + 1; codebooks > 0; codebooks--) {
            readCodebook(bits);
        }
        for (int transforms = bits.read(6) + 1; transforms > 0; transforms--) {
            // Every one of these 16-bit entries must be zero.
            check(bits.read(16) == 0);
        }
        for (int floors = bits.read(6) + 1; floors > 0; floors--) {
            readFloor(bits);
        }
        for (int residues = bits.read(6) + 1; residues > 0; residues--) {
            readResidue(bits);
        }
        for (int mappings = bits.read(6) + 1; mappings > 0; mappings--) {
            check(bits.read(16) == 0);
            int submaps = bits.read(1) == 1 ? bits.read(4) + 1 : 1;
            if (bits.read(1) == 1) {
                // Each coupling step holds two channel numbers of ilog(channels - 1) bits each;
                // with 2 channels that is 1 bit each, so 2 bits a step.
                bits.skip((bits.read(8) + 1) * 2L * ilog(channels - 1));
            }
            // Two bits, then four bits per channel only when there are several submaps, then 24
            // bits per submap.
            bits.skip(2 + (submaps > 1 ? 4L * channels : 0) + 24L * submaps);
        }
        Mode[] modes = new Mode[bits.read(6) + 1];
        for (int i = 0; i < modes.length; i++) {
            modes[i] = new Mode(bits.read(1) == 1);
            // Only each mode's first bit is kept; the 40 bits after it are passed over.
            bits.skip(40);
        }
        // The setup packet must end with a set bit.
        check(bits.read(1) == 1);
        return modes;
    }

    private static void readCodebook(BitReader bits) throws ParserException {
        // Each codebook begins with this fixed 24-bit pattern; a mismatch means the walk has lost
        // its place.
        check(bits.read(24) == 0x564342);
        int dimensions = bits.read(16);
        int entries = bits.read(24);
        // Lengths stored one by one: 5 bits per entry, and in sparse books only for entries whose
        // presence bit is set.
        if (bits.read(1) == 0) {
            boolean sparse = bits.read(1) == 1;
            for (int i = 0; i < entries; i++) {
                if (!sparse || bits.read(1) == 1) {
                    bits.skip(5);
                }
            }
        } else {
            bits.skip(5);
            // Run-length form: each run count is ilog(entries still unassigned) bits wide, so 10
            // entries left means a 4-bit read; a run that overshoots the total throws.
            for (int assigned = 0; assigned < entries; ) {
                assigned += bits.read(ilog(entries - assigned));
                check(assigned <= entries);
            }
        }
        int lookupType = bits.read(4);
        check(lookupType <= 2);
        if (lookupType > 0) {
            bits.skip(64);
            int valueBits = bits.read(4) + 1;
            bits.skip(1);
            long values = (long) entries * dimensions;
            if (lookupType == 1) {
                // Type 1 needs the largest v with v^dimensions <= entries. The two loops correct
                // floating-point error around the root; for example, 81 entries of 4 dimensions
                // give 3.
                values = (long) Math.floor(Math.pow(entries, 1.0 / dimensions));
                while (Math.pow(values + 1, dimensions) <= entries) {
                    values++;
                }
                while (Math.pow(values, dimensions) > entries) {
                    values--;
                }
            }
            bits.skip(values * valueBits);
        }
    }

    private static void readFloor(BitReader bits) throws ParserException {
        int type = bits.read(16);
        if (type == 0) {
            // Type 0 has fixed-size fields, 54 bits in all, followed by a 4-bit count (plus one)
            // of 8-bit book numbers.
            bits.skip(8 + 16 + 16 + 6 + 8);
            bits.skip((bits.read(4) + 1) * 8L);
            return;
        }
        check(type == 1);
        int[] partitionClasses = new int[bits.read(5)];
        // Starts at -1 so that a floor with no partitions gets an empty class table.
        int maxClass = -1;
        for (int i = 0; i < partitionClasses.length; i++) {
            partitionClasses[i] = bits.read(4);
            maxClass = Math.max(maxClass, partitionClasses[i]);
        }
        int[] classDimensions = new int[maxClass + 1];
        for (int i = 0; i <= maxClass; i++) {
            classDimensions[i] = bits.read(3) + 1;
            int subclasses = bits.read(2);
            // An 8-bit master book is present only when there are subclasses, plus 8 bits for each
            // of the 2^subclasses books; subclasses 2 gives 8 + 32 = 40 bits.
            bits.skip((subclasses > 0 ? 8 : 0) + (8L << subclasses));
        }
        bits.skip(2);
        int rangeBits = bits.read(4);
        for (int partitionClass : partitionClasses) {
            // Each partition contributes one range value, rangeBits long, per dimension of its
            // class.
            bits.skip((long) classDimensions[partitionClass] * rangeBits);
        }
    }

    private static void readResidue(BitReader bits) throws ParserException {
        check(bits.read(16) <= 2);
        bits.skip(24 * 3);
        int classifications = bits.read(6) + 1;
        bits.skip(8);
        long books = 0;
        for (int i = 0; i < classifications; i++) {
            int low = bits.read(3);
            // A classification's book bitmap is 3 low bits plus, when flagged, 5 high bits; each
            // set bit stands for an 8-bit book number that follows. For example, low 5 with high 1
            // gives 13, which means three books.
            books += Integer.bitCount((bits.read(1) == 1 ? bits.read(5) << 3 : 0) | low);
        }
        bits.skip(8 * books);
    }

    private static void check(boolean valid) throws ParserException {
        if (!valid) {
            throw new ParserException("invalid Vorbis setup header");
        }
    }

    private static byte[] copy(PacketBuffer buffer) {
        // Keeps only the bytes up to the position, in a new array that later changes to the buffer
        // cannot touch.
        return Arrays.copyOf(buffer.getData(), buffer.getPosition());
    }

    /* Reads a packet's bits after its 7-byte header, least significant bit first */
    private static final class BitReader {
        private final byte[] data;
        private final long end;
        /**
         * Starts at bit 56, just past the type byte and the six characters.
         */
        private long bit = 7 * 8;

        BitReader(byte[] data, int length) {
            this.data = data;
            this.end = length * 8L;
        }

        int read(int count) throws ParserException {
            int value = 0;
            for (int i = 0; i < count; i++) {
                check(bit < end);
                // Bits are taken from the lowest bit of each byte upward, and the first bit read
                // lands in bit 0 of the result.
                value |= ((data[(int) (bit >> 3)] >> (bit & 7)) & 1) << i;
                bit++;
            }
            return value;
        }

        void skip(long count) throws ParserException {
            // A skip may land exactly on the end; only a read after it fails.
            bit += count;
            check(bit <= end);
        }
    }

    public static final class IdentificationHeader {
        public final int channels, sampleRate, bitrateMax, bitrateNominal, blockSize0, blockSize1;
        public final byte[] data;

        IdentificationHeader(ByteBuffer fields, byte[] data) {
            channels = fields.get(11) & 0xFF;
            sampleRate = fields.getInt(12);
            bitrateMax = fields.getInt(16);
            bitrateNominal = fields.getInt(20);
            // Byte 28 holds two 4-bit exponents, low nibble first: 0xB8 gives block sizes 256 and
            // 2048.
            blockSize0 = 1 << (fields.get(28) & 0x0F);
            blockSize1 = 1 << ((fields.get(28) >> 4) & 0x0F);
            this.data = data;
        }
    }

    public static final class CommentHeader {
        public final byte[] data;

        CommentHeader(byte[] data) {
            this.data = data;
        }
    }

    public static final class Mode {
        public final boolean blockFlag;

        Mode(boolean blockFlag) {
            this.blockFlag = blockFlag;
        }
    }
}
