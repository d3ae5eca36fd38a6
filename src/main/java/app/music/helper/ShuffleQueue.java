/*
 * Builds a short shuffled queue of at most nine songs. Songs from the previous queue that the
 * library still has keep their order at the front, and random songs from the library fill the rest
 * without duplicates. The result replaces the stored queue, so the next refresh starts from it.
 * One shared instance is created lazily.
 */
package app.music.helper;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import data.MusicLibrary;
import com.prisario.music.entity.MusicSet;

public class ShuffleQueue {
    private static volatile ShuffleQueue instance;
    private final List<Music> recentMusic = new ArrayList<>(9);

    private ShuffleQueue() {

    }

    public static ShuffleQueue getInstance() {
        if (instance == null) {
            synchronized (ShuffleQueue.class) {
                if (instance == null) {
                    instance = new ShuffleQueue();
                }
            }
        }
        return instance;
    }

    public List<Music> refreshQueue() {
        List<Music> allMusic = MusicLibrary.getInstance().getMusicList(MusicSet.ALL_SONGS);
        List<Music> queue = new ArrayList<>();
        // The lock stops concurrent refreshes from interleaving while they read and replace
        // recentMusic.
        synchronized (recentMusic) {
            // 之前队列里的音乐尽量保持原有顺序
            for (Music music : recentMusic) {
                // indexOf matches songs with Music.equals. Songs that are no longer listed are
                // dropped.
                int index = allMusic.indexOf(music);
                if (index >= 0) {
                    queue.add(allMusic.remove(index));
                }
            }

            // 补全队列里的音乐数量，保持不重复
            Random random = new Random();
            // Removing each pick means no song is chosen twice. With 5 songs kept and 20 left, 4
            // are drawn. A library of 3 songs gives a queue of 3.
            while (queue.size() < 9 && allMusic.size() > 0) {
                queue.add(allMusic.remove(random.nextInt(allMusic.size())));
            }

            recentMusic.clear();
            recentMusic.addAll(queue);
        }

        return queue;
    }
}
