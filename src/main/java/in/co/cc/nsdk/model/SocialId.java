package in.co.cc.nsdk.model;

import com.google.gson.u.a;
import com.google.gson.u.c_2;

/**
 * A typed identifier given as a pair of strings. Neither field is checked here.
 */
public class SocialId {

    @a
    @c_2("type")
    public String type;
    @a
    @c_2("value")
    public String value;

}
