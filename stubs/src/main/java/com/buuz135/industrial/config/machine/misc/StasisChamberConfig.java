// Stand-in for Industrial Foregoing's StasisChamberConfig (com.buuz135.industrial.config.machine.misc): stasis chamber settings.
package com.buuz135.industrial.config.machine.misc;

public final class StasisChamberConfig {
    public static int maxProgress = 20;
    public static int powerPerOperation = 500;
    public static int maxStoredPower = 10000;

    private StasisChamberConfig() {}
}
