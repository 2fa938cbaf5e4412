package com.melritia.utils;

/**
 * This enum is used to maps runtimes name from payload
 */
public enum RuntimeName {
    /**
     * The ordinal is the payload code. Keep this order.
     */
    Clr, //payload = 0
    Go, //payload = 1
    Jvm, //payload = 2
    Netcore, //payload = 3
    Perl, //payload = 4
    Python, //payload = 5
    Ruby, //payload = 6
    Nodejs, //payload = 7
    NONE
}
