// Stands in for the phone's audio decoders (the native engine's, MediaMetadataRetriever's and
// MediaPlayer's): reads a 16-bit PCM WAV file or decodes an MP3 file (through jump3r) into samples.
package com.Gallanex.niceeffects2.host;

import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public final class AudioFiles {

    /** Interleaved 16-bit samples of a whole file. */
    public static final class Pcm {
        public final int sampleRate;
        public final int channels;
        public final short[] samples;

        Pcm(int sampleRate, int channels, short[] samples) {
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.samples = samples;
        }

        public int frames() {
            return samples.length / channels;
        }

        public long durationMs() {
            return frames() * 1000L / sampleRate;
        }
    }

    private AudioFiles() {
    }

    /** Duration of the file in milliseconds, or 0 when it can't be read. */
    public static long durationMs(String path) {
        try {
            return decode(new File(path)).durationMs();
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public static Pcm decode(File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        if (data.length >= 12 && tag(data, 0).equals("RIFF") && tag(data, 8).equals("WAVE")) {
            return readWave(data);
        }
        // Anything that is not a RIFF WAVE file is tried as MP3, so formats a phone decodes, like
        // AAC or Ogg, fail here.
        return decodeMp3(data);
    }

    private static Pcm readWave(byte[] data) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int pos = 12;
        int channels = 0;
        int sampleRate = 0;
        while (pos + 8 <= data.length) {
            String id = tag(data, pos);
            int size = in.getInt(pos + 4);
            pos += 8;
            if (id.equals("fmt ")) {
                int format = in.getShort(pos) & 0xffff;
                channels = in.getShort(pos + 2) & 0xffff;
                sampleRate = in.getInt(pos + 4);
                int bits = in.getShort(pos + 14) & 0xffff;
                // 8-bit, 24-bit and float WAV files, which a phone plays, are refused here.
                if (format != 1 || bits != 16 || channels == 0) {
                    throw new IOException("Not a 16-bit PCM WAV file");
                }
            } else if (id.equals("data")) {
                if (channels == 0) {
                    throw new IOException("WAV data before its format");
                }
                int length = Math.min(size, data.length - pos) / (2 * channels) * channels;
                short[] samples = new short[length];
                for (int i = 0; i < length; i++) {
                    samples[i] = in.getShort(pos + i * 2);
                }
                return new Pcm(sampleRate, channels, samples);
            }
            pos += size + (size & 1);
        }
        throw new IOException("WAV file without data");
    }

    private static Pcm decodeMp3(byte[] data) throws IOException {
        int start = 0;
        // An ID3v2 tag ahead of the frames: its size is stored in four 7-bit bytes
        if (data.length >= 10 && tag(data, 0).startsWith("ID3")) {
            start = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        if (start >= data.length) {
            throw new IOException("No MP3 frames");
        }
        byte[] frames = new byte[data.length - start];
        System.arraycopy(data, start, frames, 0, frames.length);

        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        mpg.setModules(intf, common);
        intf.setModules(new VBRTag(), common);
        MPGLib.mpstr_tag hip = mpg.hip_decode_init();
        MP3Data info = new MP3Data();
        short[] left = new short[4608];
        short[] right = new short[4608];
        ShortList out = new ShortList();
        int channels = 0;
        // The whole file goes in with the first call; each call gives at most one frame. A frame
        // that holds only a VBR header gives none, so two empty calls in a row end the stream.
        int n = mpg.hip_decode1_headers(hip, frames, frames.length, left, right, info);
        int empty = 0;
        while (n >= 0 && empty < 2) {
            empty = n == 0 ? empty + 1 : 0;
            if (n > 0) {
                channels = info.stereo;
                for (int i = 0; i < n; i++) {
                    out.add(left[i]);
                    if (channels == 2) {
                        out.add(right[i]);
                    }
                }
            }
            n = mpg.hip_decode1_headers(hip, frames, 0, left, right, info);
        }
        mpg.hip_decode_exit(hip);
        if (!info.header_parsed || channels == 0 || out.size == 0) {
            throw new IOException("Not an MP3 file");
        }
        return new Pcm(info.samplerate, channels, out.toArray());
    }

    /** Writes the samples as a 16-bit PCM WAV file. */
    public static void writeWave(File file, int sampleRate, int channels, short[] samples, int from, int length)
            throws IOException {
        try (OutputStream os = new FileOutputStream(file)) {
            ByteBuffer b = ByteBuffer.allocate(44 + length * 2).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes("US-ASCII")).putInt(36 + length * 2).put("WAVE".getBytes("US-ASCII"));
            b.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) channels)
                    .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2))
                    .putShort((short) 16);
            b.put("data".getBytes("US-ASCII")).putInt(length * 2);
            for (int i = 0; i < length; i++) {
                b.putShort(samples[from + i]);
            }
            os.write(b.array());
        }
    }

    private static String tag(byte[] data, int pos) {
        return new String(data, pos, Math.min(4, data.length - pos), java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static final class ShortList {
        short[] items = new short[1 << 16];
        int size;

        void add(short s) {
            if (size == items.length) {
                items = java.util.Arrays.copyOf(items, size * 2);
            }
            items[size++] = s;
        }

        short[] toArray() {
            return java.util.Arrays.copyOf(items, size);
        }
    }
}
