package com.ixtaro.bus_metro_app;

import engine.AppEngine;

/** The engine that MainActivity runs, for the parts that reach it from outside the activity. */
public final class EngineHolder {
    public static AppEngine engine;
}
