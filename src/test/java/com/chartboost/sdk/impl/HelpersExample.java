/*
 * Prints each ConsentStatus with its stored value, then sorts timestamps from the first argument
 * with a4_2::a and lj keys from the second with ck$c. Last, it calls fd.a_2.a three times for the
 * URL in the third argument, against a stub fd.
 */
package com.chartboost.sdk.impl;

import app.consent.ConsentStatus;
import callbacks.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import model.Timestamp;

/**
 * Example: orders the timestamps and keys given as the first two arguments, and calls fd for the
 * URL given third.
 */
public final class HelpersExample {

    /* An fd that tells which call it got */
    static final fd API = new fd() {
        // Both overrides return a string naming the call, so each printed result shows which one
        // fd.a_2.a reached.
        public Object a(String url, String key, Map headers, String body, Callback callback) {
            return "POST " + url;
        }

        public Object a(String url, Map headers, Callback callback) {
            return "GET " + url + " with headers " + headers;
        }
    };

    public static void main(String[] args) {
        for (ConsentStatus status : ConsentStatus.values()) {
            System.out.println(status + " is stored as " + status.getValue());
        }
        List<Timestamp> timestamps = new ArrayList<>();
        for (String value : args[0].split(",")) {
            timestamps.add(new Timestamp(Long.parseLong(value)));
        }
        timestamps.sort(a4_2::a);
        System.out.println("Timestamps in order: " + timestamps.stream().map(t -> "" + t.timestamp).collect(Collectors.joining(" ")));
        List<lj> items = new ArrayList<>();
        for (String key : args[1].split(",")) {
            // The literal word null becomes a null key, which shows where the ordering puts it.
            items.add(new lj(key.equals("null") ? null : key));
        }
        items.sort(new ck$c());
        System.out.println("Keys in order: " + items.stream().map(item -> "" + item.a()).collect(Collectors.joining(" ")));
        Map<String, String> headers = Map.of("Accept", "application/json");
        System.out.println(fd.a_2.a(API, args[2], headers, null, 0, null));
        System.out.println(fd.a_2.a(API, args[2], headers, null, 2, null));
        try {
            // This call is expected to throw UnsupportedOperationException, whose message is
            // printed.
            fd.a_2.a(API, args[2], headers, null, 0, "super");
        } catch (UnsupportedOperationException e) {
            System.out.println(e.getMessage());
        }
    }
}
