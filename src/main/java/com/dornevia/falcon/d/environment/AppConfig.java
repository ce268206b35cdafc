package com.dornevia.falcon.d.environment;

/**
 * Process-wide configuration: whether the app talks to real hearing aids (LIVE) or simulated ones
 * (DEMO), and the kind of build. Neither field is ever null.
 */
public class AppConfig {

    public enum AppMode {LIVE, DEMO}

    public enum BuildType {DEV, DEFAULT}

    public static AppMode serverMode = AppMode.LIVE;

    public static BuildType buildType = BuildType.DEFAULT;
}
