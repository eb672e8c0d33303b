/*
 * Holds a response's status, error code, error message and typed results. Each is exposed through
 * both the interface methods and plain getters. No setter or constructor here assigns the fields.
 * toString renders their current values as JSON with Gson.
 */
package com.dorlator.framework.common;

import com.google.gson.Gson;
import com.dorlator.framework.network.IResult;

public class QjResult<T> implements IResult<T> {

    private String status;
    private String errorCode;
    private String errorMsg;
    private T results;

    public String getErrorCode() {
        return errorCode;
    }

    public String getStatus() {
        return status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String status() {
        return status;
    }

    @Override
    public String errorCode() {
        return getErrorCode();
    }

    @Override
    public String errorMsg() {
        return errorMsg;
    }

    @Override
    public T getResults() {
        return results;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
