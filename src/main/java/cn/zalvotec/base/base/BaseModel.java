package cn.zalvotec.base.base;

/**
 * The server's answer: Code 1 is success, Message tells why otherwise, Data carries the payload.
 */
public class BaseModel<T> {
    public int Code;
    public String Message;
    public T Data;

    public BaseModel() {
    }
}
