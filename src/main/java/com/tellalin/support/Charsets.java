package com.tellalin.support;

import java.nio.charset.Charset;

/**
 * One shared charset, looked up once at class load.
 */
public final class Charsets
{
	/**
	 * Eight-bit UCS Transformation Format.
	 */
  public static final Charset UTF_8 = Charset.forName("UTF-8");

}
