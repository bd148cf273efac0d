package com.ti.dvt.control.gui.controls;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Control;

/**
 * Supplies the SWT controls that get embedded in one table row and disposes of them.
 */
public interface IControlProvider {

    /**
     * Retrieves the controls that will be added to the table row.
     *
     * @return  an array of controls that will be added to the table row; or null if no controls should be added directly to the table
     */
    public ArrayList<Control> getControls();


    /**
     * Removes all controls and their children that were added to the table row.
     */
    void dispose();
}
