package com.ti.dvt.control.engine.types;

/**
 * A check box: its text and check state; its runs run when the user toggles it.
 */
public class ConfigCheck extends ConfigWidgetRun {
}
