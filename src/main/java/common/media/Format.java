/*
 * Mutable description of an audio stream, assembled through a chained Builder and read through
 * public fields.
 */
package common.media;

import common.metadata.Metadata;

import java.util.List;

public final class Format {

    public String sampleMimeType;
    public int averageBitrate;
    public int peakBitrate;
    public int channelCount;
    public int sampleRate;
    public List<byte[]> initializationData;
    public Metadata metadata;

    /**
     * Private, so instances come only from Builder.
     */
    private Format() {}

    public static final class Builder {
        /**
         * Every setter writes into this one instance, and build returns it as is, so setter calls
         * made after build still change the returned Format. Unset fields stay null or 0.
         */
        private final Format format = new Format();

        public Builder setSampleMimeType(String sampleMimeType) {
            format.sampleMimeType = sampleMimeType;
            return this;
        }

        public Builder setAverageBitrate(int averageBitrate) {
            format.averageBitrate = averageBitrate;
            return this;
        }

        public Builder setPeakBitrate(int peakBitrate) {
            format.peakBitrate = peakBitrate;
            return this;
        }

        public Builder setChannelCount(int channelCount) {
            format.channelCount = channelCount;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            format.sampleRate = sampleRate;
            return this;
        }

        public Builder setInitializationData(List<byte[]> initializationData) {
            format.initializationData = initializationData;
            return this;
        }

        public Builder setMetadata(Metadata metadata) {
            format.metadata = metadata;
            return this;
        }

        public Format build() {
            return format;
        }
    }
}
