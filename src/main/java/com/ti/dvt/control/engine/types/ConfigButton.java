package com.ti.dvt.control.engine.types;

/**
 * A push button (or menu and toolbar item) that runs its runs when pressed.
 */
public class ConfigButton extends ConfigWidgetRun {
}
