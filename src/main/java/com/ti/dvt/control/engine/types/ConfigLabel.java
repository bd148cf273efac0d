package com.ti.dvt.control.engine.types;

/**
 * A label showing its text.
 */
public class ConfigLabel extends ConfigWidget {
}
