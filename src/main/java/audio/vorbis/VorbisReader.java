/*
 * Turns Vorbis stream packets into a media format and a sample count for each packet. readHeaders
 * passes the first three packets through readSetup, which stores the identification and comment
 * headers and builds a VorbisSetup from the third. That setup supplies the format's bitrates,
 * channel count, sample rate, initialization data and metadata. After that, preparePayload reads
 * each audio packet's mode to pick a block size, derives a sample count from it and the previous
 * block size, and appends that count to the packet. onSeek and reset adjust the shared
 * previous-block state, and a full reset forces the headers to be read again.
 */
package audio.vorbis;

import audio.vorbis.util.VorbisUtil;

import common.bytes.ByteUtil;
import common.media.Format;
import common.media.ParserException;
import common.metadata.Metadata;
import common.util.Assertions;
import common.util.PacketBuffer;

import java.util.ArrayList;
import java.util.Arrays;

final class VorbisReader extends StreamReader {

    private VorbisSetup setup;
    private int previousBlockSize;
    private boolean hasPreviousBlock;

    private VorbisUtil.IdentificationHeader identificationHeader;
    private VorbisUtil.CommentHeader commentHeader;

    /* Appends the granule to the packet as four little-endian bytes */
    static void writeGranule(PacketBuffer buffer, long granule) {
        // When the limit leaves no room for four more bytes, the data is copied into an array
        // lengthened to position+4 and the buffer is reset onto it; otherwise the position simply
        // moves forward by four.
        if (buffer.limit() < buffer.getPosition()+4) {
            buffer.reset(Arrays.copyOf(buffer.getData(), buffer.getPosition()+4));
        } else {
            buffer.setPosition(buffer.getPosition()+4);
        }
        byte[] data = buffer.getData();
        // The bytes go at position-4 through position-1, lowest byte first, and only the low 32
        // bits of the granule are kept; for example, 0x01020304 is written as 04 03 02 01.
        data[buffer.getPosition()-4] = ((byte) (granule & 255));
        data[buffer.getPosition()-3] = ((byte) ((granule >>> 8) & 255));
        data[buffer.getPosition()-2] = ((byte) ((granule >>> 16) & 255));
        data[buffer.getPosition()-1] = ((byte) ((granule >>> 24) & 255));
    }

    /**
     * Reads the mode number from the first byte, skipping bit 0. It returns blockSize0 unless that
     * mode's blockFlag is set, in which case it returns blockSize1.
     */
    private static int modeBlockSize(byte firstByte, VorbisSetup setup) {
        int mode = readBits(firstByte, setup.modeBitCount, 1);
        if (!setup.modes[mode].blockFlag) {
            return setup.identificationHeader.blockSize0;
        } else {
            return setup.identificationHeader.blockSize1;
        }
    }

    /**
     * Shifts right by offset, then keeps the low length bits. For example, bits 0b00010110 with
     * length 2 and offset 1 gives 0b1011 & 0b11 = 3. The mask also strips the sign extension of
     * negative bytes.
     */
    static int readBits(byte bits, int length, int offset) {
        return (bits >> offset) & (0xFF >>> (8-length));
    }

    public static boolean isIdentificationHeader(PacketBuffer buffer) {
        try {
            return VorbisUtil.verifyVorbisHeader(1, buffer, true);
        } catch (ParserException e) {
            return false;
        }
    }

    @Override
    protected void onSeek(long timeUs) {
        super.onSeek(timeUs);
        // After a seek to a nonzero time, the next packet counts as following a short block, so
        // its granule is computed rather than zero. A seek to 0 starts with no previous block.
        hasPreviousBlock = timeUs != 0;
        previousBlockSize = identificationHeader != null ? identificationHeader.blockSize0 : 0;
    }

    @Override
    protected long preparePayload(PacketBuffer buffer) {
        // In Vorbis, a set bit 0 marks a non-audio packet, so -1 is returned and nothing is
        // appended.
        if ((buffer.getData()[0] & 0x01) == 1) {
            return -1;
        }

        // setup must already have been built by readHeaders; otherwise this check fails.
        int blockSize = modeBlockSize(buffer.getData()[0], Assertions.checkStateNotNull(setup));
        // For example, a previous block of 256 and a current block of 2048 give (256+2048)/4 =
        // 576. The first packet after a reset has no previous block and gets 0.
        long granule = hasPreviousBlock ? (previousBlockSize+blockSize)/4 : 0;

        writeGranule(buffer, granule);
        hasPreviousBlock = true;
        previousBlockSize = blockSize;
        return granule;
    }

    @Override
    protected boolean readHeaders(PacketBuffer buffer, long position, FormatHolder formatHolder) throws ParserException {
        // false is returned only once setup exists. Every earlier call, including the one that
        // builds the format, returns true.
        if (setup != null) {
            Assertions.checkNotNull(formatHolder.format);
            return false;
        }
        setup = readSetup(buffer);
        // readSetup returns null after consuming the identification or comment packet, so another
        // header packet is still needed.
        if (setup == null) {
            return true;
        }

        VorbisUtil.IdentificationHeader idHeader = setup.identificationHeader;
        // The initialization data holds the identification header bytes first and the setup packet
        // bytes second.
        ArrayList<byte[]> initializationData = new ArrayList<>();
        initializationData.add(idHeader.data);
        initializationData.add(setup.setupPacket);

        Metadata metadata = VorbisUtil.parseVorbisComments(ByteUtil.toParsableByteArray(setup.commentHeader.data));

        formatHolder.format = new Format.Builder()
                .setSampleMimeType("audio/vorbis")
                .setAverageBitrate(idHeader.bitrateNominal)
                .setPeakBitrate(idHeader.bitrateMax)
                .setChannelCount(idHeader.channels)
                .setSampleRate(idHeader.sampleRate)
                .setInitializationData(initializationData)
                .setMetadata(metadata)
                .build();
        return true;
    }

    @Override
    protected void reset(boolean resetAll) {
        super.reset(resetAll);
        // A full reset drops every parsed header so the three header packets are read again. A
        // partial reset keeps them.
        if (resetAll) {
            setup = null;
            identificationHeader = null;
            commentHeader = null;
        }
        // Both kinds of reset clear block tracking, so the next audio packet gets granule 0.
        previousBlockSize = 0;
        hasPreviousBlock = false;
    }

    VorbisSetup readSetup(PacketBuffer buffer) throws ParserException {
        // Each call consumes one header packet in order: identification first, then comments,
        // then the packet that yields the modes.
        if (identificationHeader == null) {
            identificationHeader = VorbisUtil.readIdentificationHeader(buffer);
            return null;
        } else if (commentHeader == null) {
            commentHeader = VorbisUtil.readCommentHeader(buffer);
            return null;
        } else {
            // Copies bytes 0 up to the current position before readModes reads from the buffer.
            byte[] setupPacket = new byte[buffer.getPosition()];
            System.arraycopy(buffer.getData(), 0, setupPacket, 0, buffer.getPosition());
            VorbisUtil.Mode[] modes = VorbisUtil.readModes(buffer, identificationHeader.channels);
            // The width of the mode-number field derives from the highest mode index,
            // modes.length-1.
            int modeBitCount = VorbisUtil.ilog(modes.length-1);
            return new VorbisSetup(identificationHeader, commentHeader, setupPacket, modes, modeBitCount);
        }
    }

    /**
     * Holds the parsed headers, the raw setup packet, the mode table and the mode bit width.
     * readSetup builds it once, and modeBlockSize reads it for every audio packet.
     */
    static final class VorbisSetup {
        public final VorbisUtil.IdentificationHeader identificationHeader;

        public final VorbisUtil.CommentHeader commentHeader;

        public final byte[] setupPacket;

        public final VorbisUtil.Mode[] modes;

        public final int modeBitCount;

        public VorbisSetup(VorbisUtil.IdentificationHeader identificationHeader, VorbisUtil.CommentHeader commentHeader, byte[] setupPacket, VorbisUtil.Mode[] modes, int modeBitCount) {
            this.identificationHeader = identificationHeader;
            this.commentHeader = commentHeader;
            this.setupPacket = setupPacket;
            this.modes = modes;
            this.modeBitCount = modeBitCount;
        }

    }
}
