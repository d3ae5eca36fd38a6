/*
 * Serves lyric text already held as a string; each open wraps it in a new reader, so it can be
 * read repeatedly and declares no checked exception.
 */
package lyric.source;

import java.io.BufferedReader;
import java.io.StringReader;

public class StringLyricResource implements LyricResource {
    private final String text;

    public StringLyricResource(String text) {
        this.text = text;
    }

    @Override
    public BufferedReader open() {
        return new BufferedReader(new StringReader(text));
    }

}
