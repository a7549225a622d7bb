package cn.zalvotec.base.network;

/**
 * A request whose answer is the raw response text; a failure gives "".
 */
public abstract class StringRequest extends NetRequest<String> {

    @Override
    protected String onRequestFinish(String response) {
        return response;
    }

    @Override
    protected String onRequestError(int errCode, String msg) {
        return "";
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }
}
