/*
 * Plain data holder whose public fields mirror the response's JSON keys by name. Each cookie
 * therefore has an upper-case and a lower-case field, and a reader has to check both.
 */
package com.solrotix.web;

/**
 * The JSON a registration or login page appends to a URL, e.g.
 * {"params":{"swid":"...","BLUE":"...","RED":"...","username":"...","espnAuth":"..."}}.
 * Pages spell the cookie names either in upper or in lower case; a response without
 * credentials carries the next page to load in link.
 */
public class RegisterResponse {

    public Params params;

    public static class Params {
        public String link;
        public String BLUE;
        public String blue;
        public String RED;
        public String red;
        public String swid;
        public String username;
        public String espnAuth;
    }
}
