package common.media;

import common.metadata.Metadata;

import java.util.List;

/**
 * What a stream holds, as its reader found it.
 */
public final class Format {

    public final String sampleMimeType;
    public final int averageBitrate;
    public final int maxInputSize;
    public final int channelCount;
    public final int sampleRate;
    public final List<byte[]> initializationData;
    public final Metadata metadata;

    private Format(Builder builder) {
        sampleMimeType = builder.sampleMimeType;
        averageBitrate = builder.averageBitrate;
        maxInputSize = builder.maxInputSize;
        channelCount = builder.channelCount;
        sampleRate = builder.sampleRate;
        initializationData = builder.initializationData;
        metadata = builder.metadata;
    }

    public static final class Builder {
        private String sampleMimeType;
        private int averageBitrate;
        private int maxInputSize;
        private int channelCount;
        private int sampleRate;
        private List<byte[]> initializationData;
        private Metadata metadata;

        public Builder setSampleMimeType(String sampleMimeType) {
            this.sampleMimeType = sampleMimeType;
            return this;
        }

        public Builder setAverageBitrate(int averageBitrate) {
            this.averageBitrate = averageBitrate;
            return this;
        }

        public Builder setMaxInputSize(int maxInputSize) {
            this.maxInputSize = maxInputSize;
            return this;
        }

        public Builder setChannelCount(int channelCount) {
            this.channelCount = channelCount;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setInitializationData(List<byte[]> initializationData) {
            this.initializationData = initializationData;
            return this;
        }

        public Builder setMetadata(Metadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public Format build() {
            return new Format(this);
        }
    }
}
