/*
 * Static helpers that convert between SWT alignment constants and colours and the engine's
 * TableCellInfo alignment enum and RGB type, so GUI code can read and write cell formatting in SWT
 * terms.
 */
package com.ti.dvt.control.gui.controls;

import com.ti.dvt.control.engine.types.TableCellInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

public abstract class TableCellInfoGUI {

    /**
     * Only SWT.LEFT, SWT.CENTER and SWT.RIGHT are mapped; any other value leaves the cell's
     * alignment unchanged.
     */
    public static void setAlignment(TableCellInfo cellInfo, int swtAlignment) {
        if (swtAlignment == SWT.LEFT)
            cellInfo.setAlignment(TableCellInfo.Alignment.LEFT);
        else
        if (swtAlignment == SWT.CENTER)
            cellInfo.setAlignment(TableCellInfo.Alignment.CENTRE);
        else
        if (swtAlignment == SWT.RIGHT)
            cellInfo.setAlignment(TableCellInfo.Alignment.RIGHT);
    }

    /**
     * SWT.NONE comes back for any alignment outside the three mapped ones, including null.
     */
    public static int getAlignment(TableCellInfo cellInfo) {
        TableCellInfo.Alignment alignment = cellInfo.getAlignment();

        if (alignment == TableCellInfo.Alignment.LEFT)
            return SWT.LEFT;
        else
        if (alignment == TableCellInfo.Alignment.CENTRE)
            return SWT.CENTER;
        else
        if (alignment == TableCellInfo.Alignment.RIGHT)
            return SWT.RIGHT;

        return SWT.NONE;
    }

    /**
     * Copies the red, green and blue parts into a new engine RGB, so later changes to the SWT
     * object do not reach the cell.
     */
    public static void setBackgroundColor(TableCellInfo cellInfo, RGB backgroundColor) {
        cellInfo.setBackgroundColor(new TableCellInfo.RGB(backgroundColor.red, backgroundColor.green, backgroundColor.blue));
    }
   
    /**
     * Builds a new SWT RGB from the stored parts on every call.
     */
    public static RGB getBackgroundColor(TableCellInfo cellInfo) {
        TableCellInfo.RGB rgb = cellInfo.getBackgroundColor();
        return new RGB(rgb.m_red, rgb.m_green, rgb.m_blue);
    }
    
    public static void setForegroundColor(TableCellInfo cellInfo, RGB foregroundColor) {
        cellInfo.setForegroundColor(new TableCellInfo.RGB(foregroundColor.red, foregroundColor.green, foregroundColor.blue));
    }
   
    public static RGB getForegroundColor(TableCellInfo cellInfo) {
        TableCellInfo.RGB rgb = cellInfo.getForegroundColor();
        return new RGB(rgb.m_red, rgb.m_green, rgb.m_blue);
    }

}
