package com.ixtaro.bus_metro_app;

import io.flutter.embedding.engine.FlutterEngine;

/** The engine that MainActivity runs, for the parts that reach it from outside the activity. */
public final class EngineHolder {
    public static FlutterEngine engine;
}
