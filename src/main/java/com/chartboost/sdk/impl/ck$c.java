package com.chartboost.sdk.impl;

import comparison.ComparisonUtils;

import java.util.Comparator;

public final class ck$c implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      // Both arguments are cast to lj, so any other type throws ClassCastException.
      return ComparisonUtils.compare(((lj) first).a(), ((lj) second).a());
   }
}
