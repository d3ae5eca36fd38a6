/*
 * Holds an equalizer preset (an integer type, a display name and ten band gains) and passes it
 * between components as a Parcelable. Two presets are equal when their types match, whatever their
 * names or gains. copy gives the new preset its own gain array, while setGain writes into the live
 * array and setGains replaces it.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class EqualizerEffect implements Parcelable {

	public int type;
	public String name;
	/**
	 * Ten bands by default; getGain and setGain accept indices 0 to 9 only, e.g. getGain(10)
	 * returns 0f and setGain(10, x) does nothing.
	 */
	public float[] gains = new float[10];

	public EqualizerEffect() {
	}

	protected EqualizerEffect(Parcel in) {
		type = in.readInt();
		name = in.readString();
		// Reads in the same order writeToParcel writes: type, name, then gains.
		gains = in.createFloatArray();
	}

	public EqualizerEffect copy() {
		EqualizerEffect equalizerEffect = new EqualizerEffect();
		equalizerEffect.type = type;
		equalizerEffect.name = name;
		// When gains is null, the copy keeps its own default array of ten zeros.
		if (gains != null) {
			equalizerEffect.gains = Arrays.copyOf(gains, gains.length);
		}
		return equalizerEffect;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || EqualizerEffect.class != obj.getClass()) {
			return false;
		}
		EqualizerEffect other = (EqualizerEffect) obj;
		return this.type == other.type;
	}

	@Override
	public int hashCode() {
		// Hashes on type alone, which keeps it consistent with equals.
		return type;
	}

	public static EqualizerEffect createCustom() {
		EqualizerEffect equalizerEffect = new EqualizerEffect();
		equalizerEffect.name = "Custom";
		equalizerEffect.type = 1;
		return equalizerEffect;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public float getGain(int index) {
		if (index < 0 || index >= 10) {
			return 0f;
		}
		return gains[index];
	}

	public float[] getGains() {
		return gains;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeFloatArray(gains);
	}

	public static final Creator<EqualizerEffect> CREATOR = new Creator<EqualizerEffect>() {
		@Override
		public EqualizerEffect createFromParcel(Parcel in) {
			return new EqualizerEffect(in);
		}

		@Override
		public EqualizerEffect[] newArray(int size) {
			return new EqualizerEffect[size];
		}
	};

	public void setGain(int index, float gain) {
		if (index < 0 || index >= 10) {
			return;
		}
		gains[index] = gain;
	}

	public void setGains(float[] gains) {
		if (gains == null || gains.length != 10) {
			return;
		}
		// Stores the caller's array itself, so later changes to that array show up here; null or
		// any length other than ten is ignored.
		this.gains = gains;
	}
}
