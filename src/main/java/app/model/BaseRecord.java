package app.model;

/**
 * Fields are public and unchecked. Callers set label and kind directly.
 */
public abstract class BaseRecord {

	public String label;
	public int kind;


}
