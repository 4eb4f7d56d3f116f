/*
 * Holds one comparable key, which may be null, and returns it from a().
 */
package com.chartboost.sdk.impl;

public final class lj {
   private final Comparable<?> a;

   public lj(Comparable<?> a) {
      this.a = a;
   }

   /* The key that ck$c orders by */
   public final Comparable<?> a() {
      return a;
   }
}
