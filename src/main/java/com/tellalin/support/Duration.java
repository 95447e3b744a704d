/*
 * Stores a span as whole seconds; the factory and plus methods return new instances instead of
 * changing this one.
 */
package com.tellalin.support;

import java.io.Serializable;

public final class Duration implements Serializable
{

	long seconds = 0;

	private Duration ()
	{
	}

	private Duration (long seconds)
	{
		this.seconds = seconds;
	}

	/**
	 * Multiplies the two values, throwing {@link ArithmeticException} on long overflow.
	 */
	public static long multiplyExact (long i, long i1)
	{
		final long r = i * i1;
		final long ax = Math.abs (i), ay = Math.abs (i1);
		// When both magnitudes fit in 31 bits the product cannot overflow, so the division test is
		// skipped. Otherwise a wrapped product fails r / i1 == i; for example, 2^32 * 2^32 wraps
		// to 0. MIN_VALUE * -1 is tested separately because it divides back to itself.
		if( ( ( ax | ay ) >>> 31 != 0 ) && ( ( i1 != 0 && r / i1 != i ) ||
				( i == Long.MIN_VALUE && i1 == -1 ) ) )
		{
			throw new ArithmeticException ( "long overflow" );
		}
		return r;
	}

	public static Duration ofHours (Long hours)
	{
		// Example: 2 hours gives 7200 seconds; a null argument throws on unboxing.
		return new Duration ( hours * 60 * 60 );
	}

	public long getSeconds ()
	{
		return seconds;
	}

	public long toMillis ()
	{
		// 7200 seconds gives 7,200,000; an overflowing result throws ArithmeticException.
		return multiplyExact ( seconds, 1000L );
	}

	public Duration plusMinutes (Long min)
	{
		return new Duration ( seconds + min * 60 );
	}

	public Duration plusSeconds (Long duration)
	{
		return new Duration ( seconds + duration );
	}

	public static final Duration ZERO = new Duration ();

	@Override
	public boolean equals (Object o)
	{
		if( this == o ) return true;
		if( o == null || getClass () != o.getClass () ) return false;

		Duration duration = (Duration) o;

		if( seconds != duration.seconds ) return false;

		return true;
	}

	@Override
	public int hashCode ()
	{
		return (int) ( seconds ^ ( seconds >>> 32 ) );
	}

	@Override
	public String toString ()
	{
		return "Duration{" +
				"durationInSec=" + seconds +
				'}';
	}
}
