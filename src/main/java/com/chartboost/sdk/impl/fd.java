/*
 * Declares two request overloads taking a URL, headers and a callback, the first also taking a key
 * and a body. The nested helper fills in the default headers for the shorter overload.
 */
package com.chartboost.sdk.impl;

import callbacks.Callback;
import kotlin.collections.MapsKt;

import java.util.Map;

public interface fd {
   Object a(String url, String key, Map headers, String body, Callback callback);

   Object a(String url, Map headers, Callback callback);

   abstract class a_2 {
      /* Applies the default header map when bit 2 of the mask is set */
      public static Object a(fd api, String url, Map headers, Callback callback, int defaultsMask, Object superCall) {
         // A non-null superCall throws UnsupportedOperationException before any request is made.
         if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: get");
         }
         // For example, a mask of 2 or 3 replaces the passed headers with an empty map, while a
         // mask of 0 or 1 keeps them.
         return api.a(url, (defaultsMask & 2) != 0 ? MapsKt.emptyMap() : headers, callback);
      }
   }
}
