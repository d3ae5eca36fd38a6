/*
 * Wraps each song in a MusicOperationData inside an OperationItem and hands the batch to
 * OperationTask on the AsyncRunner thread. The class holds no state and cannot be instantiated.
 */
package musicoperation;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import callback.OperationCallback;
import data.AsyncRunner;
import operation.OperationItem;
import operation.OperationTask;
import operationdata.OperationData;
import util.AppContext;

/**
 * Deletes the files of songs in the background.
 */
public final class OperationRunner {

    private OperationRunner() {
    }

    /**
     * Deletes each song's file on the library thread. The callback hears about each song as it
     * ends (on that thread); the listener gets the number deleted on the main thread.
     */
    public static void execute(List<Music> musics, OperationCallback callback, OperationTask.ResultListener listener) {
        // Items keep the input order, so callbacks arrive in the same order as the songs were
        // given.
        List<OperationItem<? extends OperationData>> items = new ArrayList<>(musics.size());
        for (Music music : musics) {
            items.add(new OperationItem<>(new MusicOperationData(music)));
        }
        AsyncRunner.execute(new OperationTask(AppContext.getInstance().getContext(), items, callback, listener));
    }
}
