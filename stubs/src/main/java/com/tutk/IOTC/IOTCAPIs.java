package com.tutk.IOTC;

/**
 * Stand-in for the TUTK link's global settings. The values are kept; Camera reads the session
 * alive timeout.
 */
public class IOTCAPIs {
    static volatile int sessionAliveTimeout = 60;
    static volatile int autoWakeUp;

    public static int IOTC_Setup_Session_Alive_Timeout(int seconds) {
        if (seconds <= 0) {
            return -1;
        }
        sessionAliveTimeout = seconds;
        return 0;
    }

    public static int IOTC_WakeUp_Setup_Auto_WakeUp(int enable) {
        autoWakeUp = enable;
        return 0;
    }
}
