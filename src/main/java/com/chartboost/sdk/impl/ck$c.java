/*
 * Casts both objects to lj and compares their a() values with Kotlin's compareValues, which orders
 * null first.
 */
package com.chartboost.sdk.impl;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class ck$c implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      return ComparisonsKt.compareValues(((lj) first).a(), ((lj) second).a());
   }
}
