package com.iflytek.thirdparty;

/**
 * Stand-in for the iFlytek speech SDK's dispatcher that aI forwards to: only what aI needs.
 */
class aF {
    static void access$4800(aF dispatcher, String eventName, int manualFlag) {
    }
}
