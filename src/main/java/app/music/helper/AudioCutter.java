/*
 * Cuts WAV and MP3 files in memory. cut reads the whole song into a byte array, passes it to
 * cutWav or cutMp3 by extension, and writes the returned bytes to the target beside the source.
 * Any name that does not end in .wav is treated as MP3, so canCut is the check to make first.
 */
package app.music.helper;

import com.prisario.music.entity.Music;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Writes a part of a song as a new file beside it, "<name>_cut.<ext>": a PCM WAV cut by samples,
 * an MP3 (MPEG layer III) by whole frames, those whose start falls in the part. The cut keeps no
 * tags. Other formats cannot be cut.
 */
public final class AudioCutter {

    /** Layer III bit rates by index; 0 (free format) and 15 (bad) end the frames. */
    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    private static final int[] MPEG1_RATES = {44100, 48000, 32000};

    private AudioCutter() {
    }

    public static boolean canCut(String path) {
        // String.valueOf turns a null path into "null", so null gives false.
        String lower = String.valueOf(path).toLowerCase(Locale.ROOT);
        return lower.endsWith(".wav") || lower.endsWith(".mp3");
    }

    /**
     * Writes the part from startMs to endMs of the song and returns the new file.
     *
     * @throws IOException when the song cannot be read or cut, or the part is empty
     */
    public static File cut(Music music, long startMs, long endMs) throws IOException {
        File source = new File(music.getPath());
        byte[] data = new byte[(int) source.length()];
        try (RandomAccessFile in = new RandomAccessFile(source, "r")) {
            in.readFully(data);
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // Needs a name with a dot, which canCut's .wav/.mp3 test ensures. "song.mp3" gives
        // "song_cut.mp3", and FileOutputStream replaces any existing file of that name.
        File target = new File(source.getParentFile(), name.substring(0, dot) + "_cut" + name.substring(dot));
        byte[] cut = name.toLowerCase(Locale.ROOT).endsWith(".wav") ? cutWav(data, startMs, endMs) : cutMp3(data, startMs, endMs);
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(cut);
        }
        return target;
    }

    /** Copies the fmt chunk and the samples of the part under a new RIFF header. */
    private static byte[] cutWav(byte[] data, long startMs, long endMs) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int fmt = -1;
        // Walks the RIFF chunks after the 12-byte RIFF/WAVE header. Each chunk has a 4-byte id and
        // a 4-byte size, and an odd size is followed by one pad byte.
        for (int pos = 12; pos + 8 <= data.length; pos += 8 + buffer.getInt(pos + 4) + (buffer.getInt(pos + 4) & 1)) {
            String id = new String(data, pos, 4, StandardCharsets.US_ASCII);
            if (id.equals("fmt ")) {
                fmt = pos;
            } else if (id.equals("data") && fmt >= 0 && buffer.getShort(fmt + 8) == 1) {
                int byteRate = buffer.getInt(fmt + 16);
                int blockAlign = buffer.getShort(fmt + 20);
                // The declared size is capped at the bytes actually present.
                int size = Math.min(buffer.getInt(pos + 4), data.length - pos - 8);
                // Offsets are rounded down to whole sample frames. At 176400 bytes/s with
                // blockAlign 4, a start of 1500 ms gives 264600. Both offsets are capped at the
                // data size.
                int start = (int) Math.min(size, startMs * byteRate / 1000 / blockAlign * blockAlign);
                int end = (int) Math.min(size, endMs * byteRate / 1000 / blockAlign * blockAlign);
                if (end <= start) {
                    break;
                }
                int fmtLength = 8 + buffer.getInt(fmt + 4);
                // The output is 12 bytes of RIFF header, the fmt chunk with its header, 8 bytes of
                // data header and the samples. The RIFF size counts everything after its own first
                // 8 bytes.
                ByteBuffer out = ByteBuffer.allocate(20 + fmtLength + end - start).order(ByteOrder.LITTLE_ENDIAN);
                out.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(12 + fmtLength + end - start).put("WAVE".getBytes(StandardCharsets.US_ASCII));
                out.put(data, fmt, fmtLength).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(end - start).put(data, pos + 8 + start, end - start);
                return out.array();
            }
        }
        throw new IOException("not a PCM WAV or nothing to cut");
    }

    /** Copies the frames that start in the part; an ID3v2 tag and a Xing/Info frame are left out. */
    private static byte[] cutMp3(byte[] data, long startMs, long endMs) throws IOException {
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // Skips an ID3v2 tag: 10 header bytes plus a size made of four 7-bit bytes, and 10
            // bytes more when the footer flag is set.
            pos = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | data[9] & 0x7F)
                    + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        double time = 0;
        // Walks frames while each starts with the frame sync and a Layer III header. The first
        // other byte, such as a trailing tag, ends the walk.
        while (pos + 4 <= data.length && (data[pos] & 0xFF) == 0xFF && (data[pos + 1] & 0xE6) == 0xE2) {
            int version = (data[pos + 1] >> 3) & 3;
            int kbps = (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[(data[pos + 2] >> 4) & 15];
            int rateIndex = (data[pos + 2] >> 2) & 3;
            // Version 1 is reserved, bit rate 0 is free format and rate index 3 is reserved, so
            // none of them gives a frame length to step by.
            if (version == 1 || kbps == 0 || rateIndex == 3) {
                break;
            }
            // MPEG 2 halves the sample rate and the samples of a frame, MPEG 2.5 quarters the rate.
            int rate = MPEG1_RATES[rateIndex] / (version == 3 ? 1 : version == 2 ? 2 : 4);
            int samples = version == 3 ? 1152 : 576;
            // For MPEG 1 at 128 kbps and 44100 Hz: 144 * 128 * 1000 / 44100 = 417 bytes, plus one
            // when the padding bit is set.
            int length = samples / 8 * kbps * 1000 / rate + ((data[pos + 2] >> 1) & 1);
            int end = Math.min(pos + length, data.length);
            // Only frames met while time is still 0 are searched for the tag. The last frame may
            // be cut short by the end of the data.
            String first = time == 0 ? new String(data, pos, end - pos, StandardCharsets.ISO_8859_1) : "";
            // An encoder's Xing/Info frame counts the whole song's frames: the cut leaves it out.
            if (!first.contains("Xing") && !first.contains("Info")) {
                // A frame is kept by its start time. At 44100 Hz each MPEG 1 frame adds 1152 *
                // 1000 / 44100 ≈ 26.12 ms.
                if (time >= startMs && time < endMs) {
                    out.write(data, pos, end - pos);
                }
                time += samples * 1000.0 / rate;
            }
            pos += length;
        }
        if (out.size() == 0) {
            throw new IOException("no MP3 frames in the part");
        }
        return out.toByteArray();
    }
}
