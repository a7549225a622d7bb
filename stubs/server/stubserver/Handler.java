package stubserver;

/** One API path: returns the Data value of the answer (serialised by Gson; null gives "Data":null). */
public interface Handler {
    Object handle(Request r) throws ApiException;
}
