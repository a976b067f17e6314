// Stand-in for the Adjust attribution SDK's LogLevel (SUPRESS, spelled as the SDK spells it, silences logging).
package com.adjust.sdk;

public enum LogLevel {
    DEBUG, SUPRESS
}
