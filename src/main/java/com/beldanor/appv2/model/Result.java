/*
 * Wraps an action's outcome; success is a primitive boolean, so a Result never given one reads as
 * failed, and obj is an untyped Object that callers must check and cast, such as to a Map, before
 * use.
 */
package com.beldanor.appv2.model;

import java.io.Serializable;

/**
 * The server's answer to an action: whether it succeeded, a message for the user and what it
 * made (a Map for an object).
 */
public class Result implements Serializable {
    private boolean success;
    private String msg;
    private Object obj;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
