/*
 * Contract for lyric sources: open yields a buffered reader over the text or throws IOException.
 */
package lyric.source;

import java.io.BufferedReader;
import java.io.IOException;

public interface LyricResource {
    BufferedReader open() throws IOException;

}
