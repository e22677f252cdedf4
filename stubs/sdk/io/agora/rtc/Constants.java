package io.agora.rtc;

/**
 * Stand-in for the Agora RTC SDK's constants (see RtcEngine).
 */
public final class Constants {
    public static final int LOG_FILTER_OFF = 0;

    private Constants() {
    }
}
