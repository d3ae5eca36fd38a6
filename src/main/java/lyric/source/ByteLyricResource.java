/*
 * Serves lyric text held as a byte array, decoded with the charset given at construction.
 */
package lyric.source;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ByteLyricResource implements LyricResource {
    private final byte[] bytes;
    private final String charset;

    public ByteLyricResource(byte[] bytes, String charset) {
        this.bytes = bytes;
        this.charset = charset;
    }

    @Override
    public BufferedReader open() throws UnsupportedEncodingException {
        // Each call builds a new stream over the same array, so the bytes can be read again; an
        // unknown charset name fails here, not in the constructor.
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), charset));
    }
}
