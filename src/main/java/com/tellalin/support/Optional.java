/*
 * Wraps a possibly null value; of accepts null, and an instance holding null acts as empty, so
 * orElse returns the fallback. Equality and hash code follow the held value, with two nulls equal
 * and null hashing to 0.
 */
package com.tellalin.support;

public final class Optional<T>
{

	private final T value;

	private Optional ()
	{
		this.value = null;
	}

	private Optional (T value)
	{
		this.value = value;
	}

	public static <T> Optional<T> of (T value)
	{
		return new Optional<> ( value );
	}

	public T orElse (T other)
	{
		return value != null ? value : other;
	}

	@Override
	public boolean equals (Object o)
	{
		if( this == o ) return true;
		if( o == null || getClass () != o.getClass () ) return false;

		Optional<?> optional = (Optional<?>) o;

		return value != null ? value.equals ( optional.value ) : optional.value == null;

	}

	@Override
	public int hashCode ()
	{
		return value != null ? value.hashCode () : 0;
	}

	@Override
	public String toString ()
	{
		return "Optional{" +
				"value=" + value +
				'}';
	}
}
