/*
 * Stand-in for a phone's audio effects and motion sensor under Robolectric, which reports neither.
 * A device lists the equalizer, bass boost, virtualizer, preset reverb and loudness enhancer in
 * AudioEffect.queryEffects() and has an accelerometer; install() registers them with Robolectric's
 * ShadowAudioEffect and ShadowSensorManager, whose shadows then act as those effects and sensor.
 * Robolectric forgets both after each test, so call install() before each test (e.g. in @Before).
 */
package host.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.audiofx.AudioEffect;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowSensor;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public final class DeviceFeatures {

    private DeviceFeatures() {
    }

    public static void install() {
        UUID[] types = {AudioEffect.EFFECT_TYPE_EQUALIZER, AudioEffect.EFFECT_TYPE_BASS_BOOST,
                AudioEffect.EFFECT_TYPE_VIRTUALIZER, AudioEffect.EFFECT_TYPE_PRESET_REVERB,
                AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER};
        for (UUID type : types) {
            ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(), UUID.randomUUID().toString(),
                    AudioEffect.EFFECT_INSERT, "Host effect", "host"));
        }
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }
}
