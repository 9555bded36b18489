/*
 * Immutable record pairing an activity component with a timestamp and a float weight, with value
 * equality over all three fields. The string constructor parses a flattened component name and
 * passes it to the main constructor, and equals and hashCode both treat a null component as a
 * valid value, so two records with null components can compare equal.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityWeight {
	public final ComponentName component;
	public final long time;
	public final float weight;

	/**
	 * ComponentName.unflattenFromString returns null for a string it cannot parse, so the record
	 * can hold a null component.
	 */
	public ActivityWeight(String component, long time, float weight) {
		this(ComponentName.unflattenFromString(component), time, weight);
	}

	public ActivityWeight(ComponentName component, long time, float weight) {
		this.component = component;
		this.time = time;
		this.weight = weight;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ActivityWeight other = (ActivityWeight) obj;
		if (this.component == null) {
			if (other.component != null)
				return false;
		} else if (!this.component.equals(other.component))
			return false;
		if (this.time != other.time)
			return false;
		// Comparing raw bits makes NaN equal to NaN and 0.0f unequal to -0.0f, which keeps equals
		// consistent with hashCode.
		if (Float.floatToIntBits(this.weight) != Float
				.floatToIntBits(other.weight))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.component == null) ? 0 : this.component.hashCode());
		// Folds the high 32 bits of the long into the low ones, so times that differ only above
		// bit 31 still hash differently.
		result = prime * result + (int) (this.time ^ (this.time >>> 32));
		result = prime * result + Float.floatToIntBits(this.weight);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("; activity:" + component);
		sb.append("; time:" + time);
		// BigDecimal prints the exact binary value of the float, so 0.1f appears as
		// 0.100000001490116119384765625.
		sb.append("; weight:" + new BigDecimal(weight));
		sb.append("]");

		return sb.toString();
	}
}
