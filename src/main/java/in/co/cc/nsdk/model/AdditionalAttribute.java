package in.co.cc.nsdk.model;

import com.google.gson.u.a;
import com.google.gson.u.c_2;

/**
 * Holds one key and value pair as two strings. Neither field is checked or defaulted here, so
 * either may be null.
 */
public class AdditionalAttribute {

    @a
    @c_2("key")
    public String key;
    @a
    @c_2("value")
    public String value;

}
