/*
 * Keeps the preset-enabled flag, the current group id and the boost settings in EqualizerSettings,
 * and mirrors the group onto one EqualizerHost built at first use. Every setter is synchronized,
 * so one change is stored, applied and announced before the next starts. The getters read the
 * stored values without the lock.
 */
package equalizer;

import audioeffect.EqualizerEnabler;
import audioeffect.EqualizerHost;
import audioeffect.EqualizerSettings;
import dispatch.EventDispatcher;
import equalizer.effect.BaseEffectGroup;
import equalizer.effect.ThemeChangedEvent;
import player.MusicPlayer;

/**
 * Entry point of the sound effects: whether a preset group is used instead of the user's own
 * equalizer, which group, and the boost. Changes are stored, applied to the player at once, and
 * with {@code notify} announced: an {@link EqualizerHost.EffectChangedEvent} through
 * EventDispatcher and, when the group changed, a {@link ThemeChangedEvent} through the player.
 */
public class ConfigManager {

    private static volatile ConfigManager instance;

    private final EqualizerHost host;

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private ConfigManager() {
        // The host starts with the group that the stored id and enabled flag describe.
        host = new EqualizerHost(BaseEffectGroup.create(EqualizerSettings.getCurrentId(),
                EqualizerSettings.isPresetEnabled()));
    }

    /** Whether a preset group is in use (otherwise the user's own equalizer is). */
    public boolean isEnabled() {
        return EqualizerSettings.isPresetEnabled();
    }

    /** Switches the preset groups on (the chosen group) or off (the user's own equalizer). */
    public synchronized void setEnabled(boolean enabled, boolean notify) {
        // Does nothing when the state already matches, so no event is sent.
        if (enabled == isEnabled()) {
            return;
        }
        EqualizerSettings.setPresetEnabled(enabled);
        // Rebuilt from the stored id with the new flag, so the group object changes even though
        // the id stays the same; this is why the event also reports the preset as changed.
        host.setPreset(BaseEffectGroup.create(EqualizerSettings.getCurrentId(), enabled));
        if (notify) {
            notifyChanged(true, true, false);
        }
    }

    /** Chooses a preset group by id and switches the preset groups on. */
    public synchronized void setPreset(int groupId, boolean notify) {
        boolean wasEnabled = isEnabled();
        // Skipped only when the same group is already on; choosing the stored group while presets
        // are off still switches them on.
        if (wasEnabled && EqualizerSettings.getCurrentId() == groupId) {
            return;
        }
        EqualizerSettings.setCurrentId(groupId);
        EqualizerSettings.setPresetEnabled(true);
        host.setPreset(BaseEffectGroup.create(groupId, true));
        if (notify) {
            // The enabled flag is reported only when presets were off before.
            notifyChanged(!wasEnabled, true, false);
        }
    }

    public boolean isBoost() {
        return EqualizerSettings.isEnablerActive();
    }

    public synchronized void setBoost(boolean boost, boolean notify) {
        // Unlike the other setters, this always stores, applies and notifies, even when the value
        // is unchanged.
        EqualizerSettings.setEnablerActive(boost);
        EqualizerEnabler.apply();
        if (notify) {
            notifyChanged(false, false, true);
        }
    }

    /** Boost level, 0..1. */
    public float getBoostLevel() {
        return EqualizerSettings.getBoostLevel();
    }

    public synchronized void setBoostLevel(float level, boolean notify) {
        // Clamped to 0..1 before storing: 1.4 is stored as 1 and -0.2 as 0.
        EqualizerSettings.setBoostLevel(Math.max(0f, Math.min(1f, level)));
        EqualizerEnabler.apply();
        if (notify) {
            notifyChanged(false, false, true);
        }
    }

    public EqualizerHost getEqualizerHost() {
        return host;
    }

    /** The current effect group. */
    public BaseEffectGroup getEffectGroup() {
        return host.getPreset();
    }

    private void notifyChanged(boolean enabledChanged, boolean presetChanged, boolean boostChanged) {
        // The third flag is never set from here.
        EventDispatcher.getInstance().post(
                new EqualizerHost.EffectChangedEvent(enabledChanged, presetChanged, false, boostChanged));
        if (presetChanged) {
            // Sent only for group changes, and through the player rather than EventDispatcher.
            MusicPlayer.getInstance().post(new ThemeChangedEvent(host.getPreset()));
        }
    }
}
