package app.model;

/**
 * Fields are public and unchecked. Callers set errorMessage and errorCode directly.
 */
public abstract class BaseRecord {

	public String errorMessage;
	public int errorCode;


}
