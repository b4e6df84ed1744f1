package com.callalin.core.toylog.constant;

/**
 * Markers of integration-test checkpoints written by ToyLog.it.
 */
public enum NXToyIntegrationTestCode {
    AlertGuestAccount,
    Maintenance
}
