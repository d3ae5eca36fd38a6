/*
 * Holds a tempo preset made of a type, a name, a speed and a pitch, and passes it between
 * components as a Parcelable; copy duplicates all four fields through the setters.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TempoEffect implements Parcelable {

	public TempoEffect() {
	}

	protected TempoEffect(Parcel in) {
		type = in.readInt();
		name = in.readString();
		speed = in.readFloat();
		// Speed is read before pitch to mirror writeToParcel, even though the fields are declared
		// the other way round; changing the order on one side alone would swap the two values.
		pitch = in.readFloat();
	}

	public static final Creator<TempoEffect> CREATOR = new Creator<TempoEffect>() {
		@Override
		public TempoEffect createFromParcel(Parcel in) {
			return new TempoEffect(in);
		}

		@Override
		public TempoEffect[] newArray(int size) {
			return new TempoEffect[size];
		}
	};

	private int type;
	private String name;
	private float pitch;
	private float speed;

	/**
	 * Builds the custom preset: type 1, name "Custom", speed and pitch both 0.5.
	 */
	public static TempoEffect createCustom() {
		TempoEffect tempoEffect = new TempoEffect();
		tempoEffect.name = "Custom";
		tempoEffect.type = 1;
		tempoEffect.speed = 0.5f;
		tempoEffect.pitch = 0.5f;
		return tempoEffect;
	}

	public TempoEffect copy() {
		TempoEffect tempoEffect = new TempoEffect();
		tempoEffect.setType(this.type);
		tempoEffect.setName(this.name);
		tempoEffect.setSpeed(this.speed);
		tempoEffect.setPitch(this.pitch);
		return tempoEffect;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public float getPitch() {
		return pitch;
	}

	public float getSpeed() {
		return speed;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeFloat(speed);
		// Must stay in step with the Parcel constructor: int, string, speed, pitch.
		dest.writeFloat(pitch);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}
}
