package com.iflytek.thirdparty;

/**
 * Stand-in for the iFlytek speech SDK's listener type that aI forwards: only what aI needs.
 */
interface aD {
    void a(String eventName, int manualFlag);
}
