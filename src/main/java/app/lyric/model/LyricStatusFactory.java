/*
 * Parses lyric text into LyricItem lists and wraps them in LyricStatus answers. create(resource,
 * path) opens the resource, runs parse and picks the code from the result. parse makes one pass
 * that collects timed and untimed lines separately, then returns only one of the two lists.
 */
package app.lyric.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.lyric.result.LyricStatus;
import i4.LyricItem;
import lyric.source.LyricResource;

/**
 * Builds {@link LyricStatus} answers, and reads LRC text into lines.
 * <p>
 * A line may carry several time tags ("[01:02.50][02:10.00]text"); each gives one line. The
 * "[offset:ms]" tag shifts all times. Other "[xx:...]" tags (ti, ar, al, by) are skipped. A text
 * without any time tag is kept line by line as an untimed lyric.
 */
public class LyricStatusFactory {

    /**
     * Minutes of 1 to 3 digits, seconds of 1 to 2 digits, and an optional fraction of 1 to 3
     * digits after '.' or ':'. Seconds above 59 are not rejected.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");
    private static final Pattern OFFSET_TAG = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\s*]", Pattern.CASE_INSENSITIVE);
    /**
     * Matches a line that is only a letter tag, such as "[ar:...]". Such lines are not kept as
     * plain text.
     */
    private static final Pattern INFO_TAG = Pattern.compile("^\\[[a-zA-Z#]+:.*]$");

    private LyricStatusFactory() {
    }

    /** An answer without lines. */
    public static LyricStatus create(int code) {
        return new LyricStatus(code, null, null);
    }

    /**
     * Reads the resource. Gives code 5 for a timed lyric, 0 for plain text, 2 for an empty text
     * and 4 when it cannot be read.
     */
    public static LyricStatus create(LyricResource resource, String path) {
        try {
            BufferedReader reader = resource.open();
            try {
                List<LyricItem> items = parse(reader);
                // No lines at all, as in a blank file, gives NOT_FOUND rather than ERROR.
                if (items.isEmpty()) {
                    return create(LyricStatus.NOT_FOUND);
                }
                // parse returns either all timed items or all untimed items, so the first item
                // decides the code for the whole list.
                int code = items.get(0).isTimed() ? LyricStatus.FOUND_TIMED : LyricStatus.FOUND;
                return new LyricStatus(code, path, items);
            } finally {
                reader.close();
            }
        } catch (IOException | RuntimeException e) {
            // Runtime errors while parsing also become ERROR, so a malformed file never escapes as
            // an exception.
            return create(LyricStatus.ERROR);
        }
    }

    /**
     * The lines of an LRC or plain text. When any time tag is present, only tagged lines are kept,
     * sorted by time; otherwise every non-blank line is kept untimed.
     */
    public static List<LyricItem> parse(BufferedReader reader) throws IOException {
        List<LyricItem> timed = new ArrayList<>();
        List<LyricItem> plain = new ArrayList<>();
        long offset = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            // Strips the byte order mark, which would otherwise keep a first-line tag from
            // matching at index 0.
            line = line.replace("\uFEFF", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            Matcher offsetMatcher = OFFSET_TAG.matcher(line);
            // An offset tag anywhere in a line consumes the whole line. A value too large for a
            // long keeps the previous offset.
            if (offsetMatcher.find()) {
                try {
                    offset = Long.parseLong(offsetMatcher.group(1));
                } catch (NumberFormatException ignored) {
                    // keep the previous offset
                }
                continue;
            }
            Matcher matcher = TIME_TAG.matcher(line);
            List<Long> times = new ArrayList<>();
            int end = 0;
            // Tags count only while each one starts where the previous one ended, beginning at
            // index 0. "[01:02.50][02:10.00]Hi" gives 62500 and 130000 ms, while a tag that
            // follows text stays in the text.
            while (matcher.find() && matcher.start() == end) {
                times.add(toMillis(matcher));
                end = matcher.end();
            }
            if (!times.isEmpty()) {
                // Every time on the line shares the same text, which may be empty.
                String text = line.substring(end).trim();
                for (long time : times) {
                    timed.add(new LyricItem(time, text));
                }
            } else if (!INFO_TAG.matcher(line).matches()) {
                plain.add(new LyricItem(-1, line));
            }
        }
        // Untimed lines are dropped as soon as one timed line exists.
        if (timed.isEmpty()) {
            return plain;
        }
        List<LyricItem> result = new ArrayList<>(timed.size());
        // With offset 500, 62500 becomes 62000. Times are clamped at 0, so a large offset never
        // makes them negative.
        for (LyricItem item : timed) {
            // A positive offset makes the lyric appear sooner.
            result.add(new LyricItem(Math.max(0, item.getTime() - offset), item.getText()));
        }
        Collections.sort(result);
        return result;
    }

    private static long toMillis(Matcher matcher) {
        long minutes = Long.parseLong(matcher.group(1));
        long seconds = Long.parseLong(matcher.group(2));
        long fraction = 0;
        String fractionDigits = matcher.group(3);
        if (fractionDigits != null) {
            // "5" is 500 ms, "50" is 500 ms, "500" is 500 ms.
            fraction = Long.parseLong(fractionDigits);
            if (fractionDigits.length() == 1) {
                fraction *= 100;
            } else if (fractionDigits.length() == 2) {
                fraction *= 10;
            }
        }
        // "[01:02.5]" gives (1 * 60 + 2) * 1000 + 500 = 62500.
        return (minutes * 60 + seconds) * 1000 + fraction;
    }
}
