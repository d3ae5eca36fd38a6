/*
 * Turns accelerometer readings into a skip to the next song while playback runs. A lazily made
 * singleton loads the stored level and enabled flag, and setEnabled registers or unregisters it as
 * a sensor listener to match, saving the flag each time. Each reading is scaled to g and its
 * magnitude compared with a threshold taken from the level. A reading that passes, at least a
 * second after the last shake acted on, calls MusicPlayer.next when it is playing. The settings
 * are guarded by the instance lock, which the sensor callback also takes.
 */
package player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import app.music.helper.MusicPreferences;
import util.AppContext;

/**
 * "Shake to change song": while on, a shake of the phone during playback skips to the next song.
 * The level (0..1, from the shake level dialog) is the sensitivity: 0 needs a hard shake
 * (2.7 g), 1 a light one (1.3 g). Shakes closer than one second count once.
 */
public class ShakeManager implements SensorEventListener {

    private static final float HARD_SHAKE = 2.7f;
    private static final float LIGHT_SHAKE = 1.3f;
    private static final long MIN_INTERVAL = 1000;

    private static volatile ShakeManager instance;

    private boolean enabled;
    private float level;
    /**
     * True only while registerListener reported success; it keeps setEnabled from registering
     * twice or unregistering when nothing was registered.
     */
    private boolean listening;
    /**
     * The elapsedRealtime of the last shake acted on; it starts at 0.
     */
    private long lastShake;

    private ShakeManager() {
        level = MusicPreferences.getInstance().getShakeLevel();
        // Goes through setEnabled so a stored "on" starts listening at once; this also writes the
        // flag back unchanged.
        setEnabled(MusicPreferences.getInstance().isShakeChangeMusic());
    }

    public static ShakeManager getInstance() {
        if (instance == null) {
            synchronized (ShakeManager.class) {
                if (instance == null) {
                    instance = new ShakeManager();
                }
            }
        }
        return instance;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    /** Turns shake detection on or off and saves the setting. */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        MusicPreferences.getInstance().setShakeChangeMusic(enabled);
        SensorManager sensorManager = getSensorManager();
        // With no context the flag is still stored but no listener changes, so a later call has to
        // register it.
        if (sensorManager == null) {
            return;
        }
        if (enabled && !listening) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                // registerListener returns false when it fails, which leaves listening false so a
                // later enable tries again.
                listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        } else if (!enabled && listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    /** The sensitivity, 0..1. */
    public synchronized void setLevel(float level) {
        // Clamped, so 1.5 becomes 1 and -0.2 becomes 0; unlike setEnabled, the level is not saved
        // to preferences here.
        this.level = Math.max(0f, Math.min(1f, level));
    }

    public synchronized float getLevel() {
        return level;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.values == null || event.values.length < 3) {
            return;
        }
        // Dividing by standard gravity gives g units, so a phone lying still reads about 1.
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        double force = Math.sqrt(x * x + y * y + z * z);
        float threshold;
        synchronized (this) {
            if (!enabled) {
                return;
            }
            // Linear from 2.7 g at level 0 to 1.3 g at level 1; level 0.5 gives 2.7 - 1.4 * 0.5 =
            // 2.0 g.
            threshold = HARD_SHAKE - (HARD_SHAKE - LIGHT_SHAKE) * level;
        }
        if (force < threshold) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // One shake arrives as a burst of readings; only the first within a second acts.
        if (now - lastShake < MIN_INTERVAL) {
            return;
        }
        lastShake = now;
        MusicPlayer player = MusicPlayer.getInstance();
        // A shake while paused still resets the interval but changes nothing.
        if (player.isPlaying()) {
            player.next();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static SensorManager getSensorManager() {
        Context context = AppContext.getInstance().getContext();
        return context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }
}
