/*
 * Describes a core's sound output as plain public fields, with the channel count left to each
 * subclass; PCM16 is the only format.
 */
package brinotix.com.cast.cache;

/**
 * The sound output of a core.
 */
public abstract class AudioConfig {

    public enum Format {
        PCM16
    }

    public boolean enabled;
    public Format format;
    public int bufferSize;
    public int sampleRate;

    public abstract int getChannels();
}
