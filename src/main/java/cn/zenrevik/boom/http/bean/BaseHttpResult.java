/*
 * Holds the status, message and payload, which Gson fills from a response by field name. Keys
 * absent from the JSON leave 0 or null, so an answer without a status counts as a failure.
 */
package cn.zenrevik.boom.http.bean;

/**
 * The envelope of every mapped answer: {"status": 200, "msg": "...", "data": {...}}. Status 200
 * is success; the mapping helpers hand on data, and fail when it is missing.
 */
public class BaseHttpResult<T> {

    private int status;
    private String msg;
    private T data;

    public boolean isSuccess() {
        // An exact match: 201 or 0 is not success.
        return status == 200;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
