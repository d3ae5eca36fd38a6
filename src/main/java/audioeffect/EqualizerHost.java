/*
 * Holds the current effect group and passes itself to that group on attach, so the group can read
 * the user's bands through getBandSettings(). setPreset() detaches and releases the old group
 * before attaching the new one. Every apply() also reapplies the loudness boost. The host's
 * methods share one lock.
 */
package audioeffect;

import equalizer.effect.BaseEffectGroup;

/**
 * The sound-effect state applied to the player: the current effect group (a preset, or the
 * user's own settings) and the user's band settings it may read.
 */
public class EqualizerHost {

    /**
     * Keeps no values; each getter reads the stored settings or mode at call time.
     */
    private final BandSettings bandSettings = new BandSettings();
    private BaseEffectGroup preset;

    /**
     * Does not apply the group; apply() must be called for it to take effect.
     */
    public EqualizerHost(BaseEffectGroup preset) {
        this.preset = preset;
    }

    /** The current effect group. */
    public synchronized BaseEffectGroup getPreset() {
        return preset;
    }

    public BandSettings getBandSettings() {
        return bandSettings;
    }

    /** Stops the current group (detach, then release) and applies the given one. */
    public synchronized void setPreset(BaseEffectGroup group) {
        // With no current group the cleanup is skipped, so the first setPreset only attaches.
        if (preset != null) {
            preset.detach();
            preset.release();
        }
        // A null group leaves only the boost applied.
        preset = group;
        apply();
    }

    /** Applies the current group and the boost to the player's audio session. */
    public synchronized void apply() {
        if (preset != null) {
            // Attaches on every apply(), passing the host so the group can read the band settings.
            preset.attach(this);
        }
        EqualizerEnabler.apply();
    }

    /** The user's ten band levels (millibels) and the band mode in use. */
    public static class BandSettings {

        public int[] getBands() {
            return EqualizerSettings.getBands();
        }

        /** 1 in the ten-band mode, else 0 (see {@link BandEqualizer#getMode()}). */
        public int getBandType() {
            return BandEqualizer.getMode();
        }
    }

    /**
     * Posted through dispatch.EventDispatcher when the effects changed, telling what changed.
     */
    public static class EffectChangedEvent {

        /**
         * Each flag tells listeners which part to refresh; several may be true in one event.
         */
        private final boolean enabledChanged;
        private final boolean presetChanged;
        private final boolean bandsChanged;
        private final boolean boostChanged;

        public EffectChangedEvent(boolean enabledChanged, boolean presetChanged, boolean bandsChanged,
                                  boolean boostChanged) {
            this.enabledChanged = enabledChanged;
            this.presetChanged = presetChanged;
            this.bandsChanged = bandsChanged;
            this.boostChanged = boostChanged;
        }

        /** The preset groups were switched on or off. */
        public boolean isEnabledChanged() {
            return enabledChanged;
        }

        /** Another effect group became current. */
        public boolean isPresetChanged() {
            return presetChanged;
        }

        public boolean isBandsChanged() {
            return bandsChanged;
        }

        public boolean isBoostChanged() {
            return boostChanged;
        }
    }
}
