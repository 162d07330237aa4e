/*
 * Rewrites outside addresses when the beldetec.server system property is set. It keeps each
 * address's path and query and swaps everything before them for the configured base. With the
 * property unset or empty, every address passes through untouched.
 */
package com.beldetec.util;

/**
 * Every outside address the app calls is read through of(). The default is the address written in
 * the code (the first commit's address). Runs and tests point the app at the stub server by
 * setting the Java system property beldetec.server, e.g. "http://127.0.0.1:8090": the scheme and
 * host of each address are then replaced by that base, and the path and query are kept.
 */
public class ServerAddress {

    public static final String PROPERTY = "beldetec.server";

    /**
     * Returns the setting's base plus everything from the first '/' after "://" in address, or
     * address unchanged when the setting is missing or empty. An address with no path gets the
     * base alone.
     */
    public static String of(String address) {
        // Read on every call, so a test can set or clear the property between requests.
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty() || address == null) {
            return address;
        }
        // A single trailing slash is dropped, so a base ending in '/' joined to a path starting
        // with '/' does not give "//".
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int hostStart = address.indexOf("://");
        // Without "://" the search for '/' starts at index 0, so an address given as just "/api/x"
        // becomes the base plus "/api/x".
        hostStart = hostStart < 0 ? 0 : hostStart + 3;
        int pathStart = address.indexOf('/', hostStart);
        return pathStart < 0 ? server : server + address.substring(pathStart);
    }
}
