package com.zallatix.mediaplayer.lame;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the samples of a 16-bit PCM WAV file.
 */
public class WaveReader {

    private final File file;
    private DataInputStream in;
    private int sampleRate;
    private int channels;
    private int dataSize;
    private int remaining;
    private byte[] bytes = new byte[0];

    public WaveReader(File file) {
        this.file = file;
    }

    /**
     * Reads the header up to the start of the "data" chunk, taking the format from the "fmt "
     * chunk and skipping any other chunk.
     */
    public void openWave() throws IOException {
        in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        String riff = readId();
        // The RIFF size is read only to move past it.
        readInt();
        // The WAVE id is read only when the RIFF id matched.
        if (!riff.equals("RIFF") || !readId().equals("WAVE")) {
            in.close();
            throw new IOException("Not a WAV file: " + file);
        }
        // The loop stops only at the data chunk. A file that ends before that chunk throws
        // EOFException from the reads.
        while (true) {
            String id = readId();
            int size = readInt();
            if (id.equals("fmt ")) {
                // The audio format code is read but not checked.
                readShort();
                channels = readShort();
                sampleRate = readInt();
                // So far 8 bytes of the chunk have been read. A 16-byte fmt chunk therefore skips
                // 8 more: byte rate, block align and bits per sample.
                in.skipBytes(size - 8);
            } else if (id.equals("data")) {
                dataSize = size;
                remaining = size;
                return;
            } else {
                // Chunks are padded to an even length, so a 5-byte chunk takes 6 bytes.
                in.skipBytes(size + (size & 1));
            }
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /**
     * Size of the sample data in bytes.
     */
    public int getLength() {
        return dataSize;
    }

    /**
     * Reads up to samples samples into buf. Returns how many were read, 0 at the end.
     */
    public int readMono(short[] buf, int samples) throws IOException {
        // A mono sample is two bytes. buf must hold at least samples entries.
        int read = read(samples * 2, 2);
        for (int i = 0; i < read; i++) {
            buf[i] = sample(i * 2);
        }
        return read;
    }

    /**
     * Reads up to samples frames, splitting them into left and right. Returns how many frames
     * were read, 0 at the end.
     */
    public int readStereo(short[] left, short[] right, int samples) throws IOException {
        // A stereo frame is four bytes, with the left sample first.
        int read = read(samples * 4, 4);
        for (int i = 0; i < read; i++) {
            left[i] = sample(i * 4);
            right[i] = sample(i * 4 + 2);
        }
        return read;
    }

    // Fills bytes with up to length bytes of the data chunk and returns the whole frames read.
    private int read(int length, int frameSize) throws IOException {
        // This never reads past the data chunk, even when the file has more bytes after it.
        length = Math.min(length, remaining);
        if (bytes.length < length) bytes = new byte[length];
        int total = 0;
        while (total < length) {
            // read may return fewer bytes than asked for. A result of -1 means the file ended
            // early.
            int n = in.read(bytes, total, length - total);
            if (n < 0) break;
            total += n;
        }
        // The file is closed once the data chunk or the file ends
        remaining = total < length ? 0 : remaining - total;
        if (remaining == 0) in.close();
        // A trailing partial frame is dropped: 7 bytes with 4-byte frames give 1 frame.
        return total / frameSize;
    }

    /**
     * Closes the file, also when its data was not read to the end.
     */
    public void closeWaveFile() {
        try {
            // in is null when openWave was never called.
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
    }

    private short sample(int offset) {
        // Samples are little-endian. The low byte is masked to stay positive, while the high byte
        // keeps its sign, so the bytes 0xFF, 0xFF give -1.
        return (short) ((bytes[offset] & 0xff) | (bytes[offset + 1] << 8));
    }

    private String readId() throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        return new String(id, "US-ASCII");
    }

    private int readInt() throws IOException {
        // WAV fields are little-endian and DataInputStream reads big-endian, so the bytes are
        // swapped.
        return Integer.reverseBytes(in.readInt());
    }

    private int readShort() throws IOException {
        // The value is masked to an unsigned number from 0 to 65535.
        return Short.reverseBytes(in.readShort()) & 0xffff;
    }
}
