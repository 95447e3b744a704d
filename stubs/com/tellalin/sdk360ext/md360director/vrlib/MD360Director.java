// Stand-in for the 360-degree video library (MD360 renderer): the camera director.
package com.tellalin.sdk360ext.md360director.vrlib;

public class MD360Director {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public MD360Director build() {
            return new MD360Director();
        }
    }
}
