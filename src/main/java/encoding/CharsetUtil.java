/*
 * Decides a text file's charset from at most its first 8192 bytes. A byte-order mark wins; after
 * that comes a strict UTF-8 decode of the sample, and then GBK, or ISO-8859-1 where GBK is
 * missing.
 */
package encoding;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Guesses the charset of a text file (lyric files come in UTF-8, UTF-16 or legacy GBK).
 */
public final class CharsetUtil {

    /** Bytes read to decide. */
    private static final int SAMPLE_SIZE = 8192;

    private CharsetUtil() {
    }

    /**
     * The charset name for the file: from its byte-order mark if it has one; "UTF-8" when the
     * first bytes decode as UTF-8 (or the file cannot be read); otherwise "GBK".
     */
    public static String detectCharset(String path) {
        byte[] buffer = new byte[SAMPLE_SIZE];
        int length = 0;
        try (InputStream in = new FileInputStream(path)) {
            int read;
            // read may return fewer bytes than asked for, so the loop keeps filling until the
            // buffer is full or the file ends.
            while (length < buffer.length && (read = in.read(buffer, length, buffer.length - length)) != -1) {
                length += read;
            }
        } catch (IOException | RuntimeException e) {
            // Any read failure, a missing file included, falls back to UTF-8.
            return "UTF-8";
        }
        if (length >= 3 && (buffer[0] & 0xFF) == 0xEF && (buffer[1] & 0xFF) == 0xBB && (buffer[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        }
        if (length >= 2 && (buffer[0] & 0xFF) == 0xFF && (buffer[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        if (length >= 2 && (buffer[0] & 0xFF) == 0xFE && (buffer[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        if (isUtf8(buffer, length)) {
            return "UTF-8";
        }
        return Charset.isSupported("GBK") ? "GBK" : "ISO-8859-1";
    }

    private static boolean isUtf8(byte[] buffer, int length) {
        // A multi-byte sequence cut at the end of the sample is not an error.
        int end = length;
        // Only a full sample can have been cut mid-character; a shorter one is the whole file and
        // is checked to its end, and an empty file decodes cleanly as UTF-8.
        if (length == SAMPLE_SIZE) {
            int back = 0;
            // Steps back over at most three continuation bytes (10xxxxxx); if a lead byte
            // (11xxxxxx) comes before them, the whole sequence is dropped, otherwise end is
            // restored. Example: a sample ending E4 B8 steps back past B8, finds lead E4 and loses
            // both; a sample ending in 41 loses nothing.
            while (back < 3 && end > 0 && (buffer[end - 1] & 0xC0) == 0x80) {
                end--;
                back++;
            }
            if (end > 0 && (buffer[end - 1] & 0xC0) == 0xC0) {
                end--;
            } else {
                end += back;
            }
        }
        // REPORT makes decode throw on bad bytes instead of replacing them, and that is what turns
        // the decode into a test.
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            decoder.decode(ByteBuffer.wrap(buffer, 0, end));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }
}
