package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base: the transaction names the request so its response
 * can be matched to it.
 */
public abstract class BaseReq {
    public String transaction;

    /** @return the command type (ConstantsAPI.COMMAND_*) */
    public abstract int getType();
}
