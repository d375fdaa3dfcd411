package com.tencent.mm.sdk.constants;

/**
 * Stand-in for the WeChat SDK's constants: the command types that tell requests and responses
 * apart, and the intent extra that carries the type.
 */
public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    /** Intent extra holding the command type of a response. */
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";

    private ConstantsAPI() {
    }
}
