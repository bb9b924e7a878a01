package com.zallatix.mediaplayer.lame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Encodes 16-bit PCM to MP3 through jump3r, the Java port of LAME.
 */
public class AndroidLame {

    /**
     * Each instance builds one encoder, and close() releases it.
     */
    private final LameEncoder encoder;
    private final int channels;
    /**
     * This buffer is reused between calls and only grows, up to the largest block seen.
     */
    private byte[] pcm = new byte[0];

    AndroidLame(LameBuilder builder) {
        channels = builder.outChannels;
        Map<String, Object> properties = new HashMap<>();
        properties.put(LameEncoder.P_BITRATE, builder.outBitrate);
        properties.put(LameEncoder.P_QUALITY, builder.quality);
        // The input is signed 16-bit little-endian PCM at inSampleRate. The byte loop in encode
        // must produce this layout.
        AudioFormat source = new AudioFormat(builder.inSampleRate, 16, channels, true, false);
        // The output is MP3 at outSampleRate, with bitrate and quality passed as encoder
        // properties. Fields left unspecified are up to the encoder.
        AudioFormat target = new AudioFormat(LameEncoder.MPEG1L3, builder.outSampleRate, AudioSystem.NOT_SPECIFIED,
                channels, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false, properties);
        encoder = new LameEncoder(source, target);
    }

    /**
     * Encodes samples samples of each channel; the right channel is only read in stereo. Returns
     * the number of MP3 bytes written to mp3buf.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        // Each sample of each channel takes two bytes, so 1152 stereo samples make 4608 bytes.
        int length = samples * channels * 2;
        if (pcm.length < length) pcm = new byte[length];
        for (int i = 0, j = 0; i < samples; i++) {
            // The low byte goes first, then the high byte, to match the little-endian source. In
            // stereo, left and right samples alternate.
            pcm[j++] = (byte) left[i];
            pcm[j++] = (byte) (left[i] >> 8);
            if (channels == 2) {
                pcm[j++] = (byte) right[i];
                pcm[j++] = (byte) (right[i] >> 8);
            }
        }
        // Only the first length bytes are passed, so bytes left over from a larger earlier block
        // are not encoded.
        return encoder.encodeBuffer(pcm, 0, length, mp3buf);
    }

    /**
     * Writes out the frames the encoder still holds. Returns the number of bytes written.
     */
    public int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public void close() {
        encoder.close();
    }
}
