/*
 * Holds an error message and a numeric code as a mutable pair that is read and written only
 * through its getters and setters.
 */
package app.model2;

public class ErrorInfo {

    private String message;
    private int code;

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
