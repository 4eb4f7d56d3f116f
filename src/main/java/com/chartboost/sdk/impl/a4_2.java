/*
 * Orders two Timestamp values by their timestamp field and falls back to compareTo when the fields
 * are equal; a delegates to b.
 */
package com.chartboost.sdk.impl;

import model.Timestamp;

public abstract class a4_2 {
   public static final int a(Timestamp t1, Timestamp t2) {
      return b(t1, t2);
   }

   public static final int b(Timestamp t1, Timestamp t2) {
      return t1.timestamp - t2.timestamp == 0L ? t1.compareTo(t2) : (t1.timestamp < t2.timestamp ? -1 : 1);
   }
}
