/*
 * Response contract: status, error code and message, plus a typed result.
 */
package com.brivolin.app.network;

public interface IResult<T> {
    String status();

    String errorCode();

    String errorMsg();

    T getResults();
}
