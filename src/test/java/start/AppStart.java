/*
 * A JUnit runner used as a launcher: it shows MainActivity under Robolectric with real native
 * drawing and saves the screen as a PNG. TestMusic.setUp always runs first to give a fresh app
 * state. If the music.dir property is set, the media provider is pointed at that folder. Otherwise
 * three tagged WAV songs are written into the default music folder. After the activity settles,
 * the window is drawn frame by frame, the last frame is written to start.png, and the songs the
 * library lists are printed.
 */
package start;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import data.MusicLibrary;
import host.media.AudioMediaProvider;
import testutil.TestMusic;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), not a test: launches MainActivity under Robolectric on the songs of
 * a music folder (-Dmusic.dir, else a few songs it writes) and draws the screen to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        File music = TestMusic.setUp();
        // An empty default means the property is unset or blank, and the generated songs are used.
        String dir = System.getProperty("music.dir", "");
        if (!dir.isEmpty()) {
            music = new File(dir).getAbsoluteFile();
            // Points the media provider at the chosen folder in place of the one TestMusic.setUp
            // created.
            AudioMediaProvider.setMusicRoot(music);
        } else {
            TestMusic.writeSong(new File(music, "Morning.wav"), 6000, "Morning", "Ann", "Days", "Pop");
            TestMusic.writeSong(new File(music, "Noon.wav"), 7000, "Noon", "Bob", "Days", "Rock");
            TestMusic.writeSong(new File(music, "Night.wav"), 8000, "Night", "Cid", "Nights", "Jazz");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestMusic.settle();
        View decor = activity.getWindow().getDecorView();
        // Sized from the decor view, which has been laid out by setup(), so the width and height
        // are non-zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // 30 frames of 16 ms advance the main looper by about 480 ms, letting animations and
        // pagers finish. Each frame redraws over the same bitmap, so the last one is kept.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
        }
        // Defaults to target/start.png relative to the working directory; the start.png property
        // overrides it.
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started MainActivity on the songs in " + music);
        // Lists what the library actually found, which shows whether a -Dmusic.dir folder was
        // read.
        for (Music song : MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS)) {
            System.out.println("  " + song.getTitle() + " - " + song.getArtist() + " (" + song.getPath() + ")");
        }
        System.out.println("Drew the screen (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ") to " + png);
    }
}
