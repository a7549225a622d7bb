package stubserver;

/** Thrown by a handler to answer HTTP 200 {"Code":code,"Message":message,"Data":null}. */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;
    public final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
