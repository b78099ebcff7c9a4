/*
 * Holds one result value and one exception as plain mutable fields, so a method can fill in either
 * and the caller reads both back, with no waiting or locking.
 */
package com.brabemex.xutils.promise;

/**
 * 结果容器：由方法同步填入结果或异常
 */
public class Promise<T> {

    private T data;

    private Exception exception;

    /** 以初始值创建 */
    public static <T> Promise<T> withInitial(T data) {
        // The exception stays null here, so a caller checking getException sees success until
        // setException is called.
        Promise<T> promise = new Promise<>();
        promise.data = data;
        return promise;
    }

    /** 获取结果 */
    public T getData() {
        return data;
    }

    /** 设置结果 */
    public void setData(T data) {
        this.data = data;
    }

    /** 获取异常 */
    public Exception getException() {
        return exception;
    }

    /** 设置异常 */
    public void setException(Exception exception) {
        this.exception = exception;
    }
}
