/*
 * Parses trimmed strings into Integer, Long or Double after a regex check, and returns an Optional
 * holding null for empty or non-matching input; the Or methods unwrap it with a default. Only
 * signed digit runs and decimals with digits after the point are accepted, so "3." and "1e3" yield
 * the default.
 */
package com.tellalin.support;

import com.tellalin.sdk.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberParser
{

	private static final Pattern INTEGER_PATTERN = Pattern.compile ( "[-+]?\\d+" );
	private static final Pattern DECIMAL_PATTERN = Pattern.compile ( "[-+]?\\d*\\.\\d+" );
	/**
	 * Private and used only by isNumeric, which accepts a string matching any of the three
	 * patterns.
	 */
	private static final Pattern NUMBER_PATTERN = Pattern.compile ( "[-+]?\\d*[\\.\\d]*\\.\\d+" );

	public static Optional<Integer> parseInteger ( String strInt )
	{
		if( StringUtils.isEmpty ( strInt ) )
		{
			return Optional.of ( null );
		}

		if( INTEGER_PATTERN.matcher ( strInt.trim () ).matches () )
		{
			// The pattern does not bound the length, so a digit run beyond int range reaches
			// parseInt, which throws NumberFormatException.
			return Optional.of ( Integer.parseInt ( strInt.trim () ) );
		}

		return Optional.of ( null );
	}

	public static Double parseDoubleOr( String strInt, Double defaultValue )
	{
		return parseDouble ( strInt ).orElse ( defaultValue );
	}

	/**
	 * Example: " 42 " gives 42 and "4.2" gives the default.
	 */
	public static Integer parseIntegerOr( String strInt, Integer defaultValue )
	{
		return parseInteger ( strInt ).orElse ( defaultValue );
	}

	public static Long parseLongOr( String strInt, Long defaultValue )
	{
		return parseLong( strInt ).orElse ( defaultValue );
	}

	public static Optional<Long> parseLong ( String strInt )
	{
		if( StringUtils.isEmpty ( strInt ) )
		{
			return Optional.of ( null );
		}

		if( INTEGER_PATTERN.matcher ( strInt.trim () ).matches () )
		{
			return Optional.of ( Long.parseLong ( strInt.trim () ) );
		}

		return Optional.of ( null );
	}

	public static Optional<Double> parseDouble ( String strInt )
	{
		if( StringUtils.isEmpty ( strInt ) )
		{
			return Optional.of ( null );
		}

		Matcher matcherInt = INTEGER_PATTERN.matcher ( strInt.trim () );
		Matcher matcherDouble = DECIMAL_PATTERN.matcher ( strInt.trim () );

		// Example: ".5" gives 0.5 through the decimal pattern, and "+7" gives 7.0 through the
		// integer pattern.
		if( !matcherInt.matches () && !matcherDouble.matches () )
		{
			return Optional.of ( null );
		}

		return Optional.of ( Double.parseDouble ( strInt.trim () ) );
	}

	public static boolean isNumeric ( String strInt )
	{
		if(StringUtils.isEmpty ( strInt ) )
		{
			return false;
		}

		Matcher matcherInt = INTEGER_PATTERN.matcher ( strInt.trim () );
		Matcher matcherDouble = DECIMAL_PATTERN.matcher ( strInt.trim () );
		Matcher matcherNumber = NUMBER_PATTERN.matcher ( strInt.trim () );

		return matcherInt.matches () || matcherDouble.matches ()
				|| matcherNumber.matches ();
	}
}
