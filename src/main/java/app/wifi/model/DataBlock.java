/*
 * Mutable holder grouping a count, a ready flag, raw bytes and a list of short-array chunks.
 */
package app.wifi.model;

import java.util.ArrayList;

public class DataBlock {
    public int count;
    public boolean ready;
    public byte[] bytes;
    public ArrayList<short[]> chunks;

    /**
     * Only the chunk list is created here, so the byte array starts null, count at zero and ready
     * false until callers set them.
     */
    public DataBlock() {
        this.chunks = new ArrayList<short[]>();
    }
}
