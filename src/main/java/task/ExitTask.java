package task;

import exit.AppExitHelper;

/**
 * Quits the app (see AppExitHelper).
 */
public class ExitTask {

    public void exit() {
        new AppExitHelper().exit();
    }
}
