/*
 * Tests small helpers: the stored strings of consent statuses, timestamp comparison, null-first
 * ordering of lj items, and how a GET call treats headers under different masks.
 */
package com.chartboost.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.consent.ConsentStatus;

import java.util.Arrays;
import java.util.Map;

import model.Timestamp;

import org.junit.Test;

public class HelpersTest {

    @Test
    public void consentStatusesGiveStoredStrings() {
        // Joining the three values with spaces lets one assertion check them all.
        assertEquals("unknown opted_in opted_out", ConsentStatus.UNKNOWN.getValue() + " " + ConsentStatus.OPT_IN.getValue() + " " + ConsentStatus.OPT_OUT.getValue());
    }

    @Test
    public void timestampsOrderByValueThenCompareTo() {
        // The extreme values would overflow a subtraction of longs, so the expected -1 shows the
        // result does not rest on one.
        assertEquals(-1, a4_2.a(new Timestamp(Long.MIN_VALUE), new Timestamp(Long.MAX_VALUE)));
        assertEquals(1, a4_2.b(new Timestamp(5), new Timestamp(2)));
        // Equal values and a compareTo that returns 7 show that a tie is passed through from
        // compareTo unchanged.
        assertEquals(7, a4_2.a(new Timestamp(3) {
            public int compareTo(Timestamp other) {
                return 7;
            }
        }, new Timestamp(3)));
    }

    @Test
    public void ljItemsOrderByKeyWithNullFirst() {
        lj[] items = {new lj("b"), new lj(null), new lj("a")};
        Arrays.sort(items, new ck$c());
        assertEquals(Arrays.asList(null, "a", "b"), Arrays.asList(items[0].a(), items[1].a(), items[2].a()));
        assertThrows(ClassCastException.class, () -> new ck$c().compare("a", new lj("a")));
    }

    @Test
    public void getCallUsesEmptyHeadersUnderMask2() {
        Map<String, String> headers = Map.of("Accept", "text/plain");
        assertEquals("GET u with headers {}", fd.a_2.a(HelpersExample.API, "u", headers, null, 2, null));
        assertEquals("GET u with headers {Accept=text/plain}", fd.a_2.a(HelpersExample.API, "u", headers, null, 1, null));
        // With a non-null last argument the call is expected to throw.
        assertThrows(UnsupportedOperationException.class, () -> fd.a_2.a(HelpersExample.API, "u", headers, null, 0, new Object()));
    }
}
