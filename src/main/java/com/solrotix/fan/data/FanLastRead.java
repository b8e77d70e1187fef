/*
 * Wraps a single long last-read marker in a nested LastRead object, filled once by the
 * constructor.
 */
package com.solrotix.fan.data;

public class FanLastRead {

    public LastRead favsFeedLastRead;

    public FanLastRead(long favsFeedLastRead) {
        this.favsFeedLastRead = new LastRead();
        this.favsFeedLastRead.value = favsFeedLastRead;
    }

    public class LastRead {
        public long value;
    }
}
