/*
 * Chooses and describes one group of audio effect settings. create returns the user-defined group
 * when presets are disabled, and otherwise maps a preset index to a concrete preset group.
 * Subclasses push their settings in attach and may undo side effects in detach. The id alone
 * decides equality and hashing, and -1 marks the custom group.
 */
package equalizer.effect;

import android.content.Context;
import android.util.Log;

import audioeffect.EqualizerHost;

import util.AppDebug;

public abstract class BaseEffectGroup {

    public static BaseEffectGroup create(int groupIndex, boolean groupEnable) {
        if (AppDebug.DEBUG) {
            Log.e("BaseEffectGroup", "groupIndex:" + groupIndex + " groupEnable:" + groupEnable);
        }
        if (!groupEnable)/* 如果没有使能预设音效，则使用用户自定义音效 */
            return new UserDefinedEffectGroup();
        // Indexes 1 to 5 pick a named preset. Any other value, including 0, a negative or an
        // out-of-range index, falls through to the electronic tube group, whose id is 0.
        if (1 == groupIndex)
            return new Rotate3dEffectGroup();
        else if (2 == groupIndex)
            return new ToneLowEffectGroup();
        else if (3 == groupIndex)
            return new SurroundSoundEffectGroup();
        else if (4 == groupIndex)
            return new MagicSoundEffectGroup();
        else if (5 == groupIndex)
            return new LiveTrebleEffectGroup();
        else
            return new ElectronicTubeEffectGroup();
    }

    public abstract void attach(EqualizerHost host);

    public void detach() {
    }

    public abstract int getId();

    public abstract String getName(Context context);

    public abstract void release();

    public abstract void deactivate();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        final BaseEffectGroup g = (BaseEffectGroup) other;

        // Two groups are equal only when they are the same class and report the same id, so two
        // fresh instances of one preset class compare equal.
        return getId() == g.getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }

    public boolean isCustom() {
        return getId() == -1;
    }
}
