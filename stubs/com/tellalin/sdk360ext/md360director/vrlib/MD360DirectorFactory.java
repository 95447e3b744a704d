// Stand-in for the 360-degree video library (MD360 renderer): makes one director per eye.
package com.tellalin.sdk360ext.md360director.vrlib;

public abstract class MD360DirectorFactory {
    public abstract MD360Director createDirector(int index);
}
