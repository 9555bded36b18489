/*
 * Pairs a ResolveInfo with a mutable float weight and its owning ChooserDataModel. Ordering,
 * equality and hashing all depend only on the weight, so two targets with equal weights compare
 * and hash as equal.
 */
package com.mivorio.dev130378.app167669;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * A resolved activity with a weight used to order it among the other targets.
 */
public final class WeightedResolveInfo implements Comparable {
  final ChooserDataModel owner;
  public final ResolveInfo resolveInfo;
  public float weight;

  public WeightedResolveInfo(final ChooserDataModel model, final ResolveInfo resolveInfo) {
    super();
    owner = model;
    this.resolveInfo = resolveInfo;
  }

  @Override
  public int compareTo(final Object another) {
    // Subtracts the raw float bits of the weights in reverse order; for non-negative weights,
    // larger bit patterns mean larger values, so heavier targets sort first.
    return Float.floatToIntBits(((WeightedResolveInfo) another).weight) - Float.floatToIntBits(weight);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }

    final WeightedResolveInfo other = (WeightedResolveInfo) obj;
    // Bit comparison treats 0.0 and -0.0 as different and NaN as equal to itself.
    if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 31 + (Float.floatToIntBits(weight));
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("[");
    sb.append("resolveInfo:").append(resolveInfo.toString());
    // BigDecimal prints the float's exact binary value rather than its shortest decimal form.
    sb.append("; weight:").append(new BigDecimal(weight));
    sb.append("]");

    return sb.toString();
  }
}
