/*
 * Holds the display and editing settings for one cell of an AnalysisTable row: the editor kind
 * (Mode), text, icons, colours, alignment, width, read-only flag and an action with attached
 * ConfigWidgets. Each property is a plain field with a getter and setter and no validation. The
 * parent row is fixed at construction. Defaults are Mode.NULL unless one is given, SWT.LEFT
 * alignment, width 80, not read-only, and null for the strings and colours.
 */
package com.ti.dvt.control.gui.controls;

import com.ti.dvt.control.engine.types.AnalysisTable;
import com.ti.dvt.control.engine.types.ConfigWidget;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

public class AnalysisCellInfo
{
	/**
	 * Set only by the constructors and never changed afterwards, so a cell stays tied to one row.
	 */
	private AnalysisTable.AnalysisRow m_parentRow = null;
	private Mode 				 mode;
	/**
	 * Stored as the caller's array reference, so later changes to that array show through
	 * getCombo.
	 */
	private String[]  			 combo = null;
	private String 				 label = null;
	private String 				 icon = null;
	private boolean				 bCanHaveIcon = false;
	private String				 buttonIcon = null;
	private String				 headerIcon = null;
	private String 				 description = null;
	/**
	 * Holds an SWT style constant; any int is accepted.
	 */
	private int					 alignment = SWT.LEFT;
	private RGB				     backgroundColor = null;
	private RGB				     foregroundColor = null;
	/**
	 * setWidth stores any int unchecked, including zero or negative values.
	 */
	private int				     width = 80;
	private boolean				 readOnly = false;
	private String				 action = null;
	/**
	 * Starts empty and is never null; addActionWidget appends in order and keeps duplicates.
	 */
	private ArrayList<ConfigWidget> actionWidgets = new ArrayList<ConfigWidget>();
	
	public enum Mode
	{
		NULL,
		TEXTBOX,
		CHECKBOX,
		COMBOBOX,
		LISTBOX,
		BUTTON,
		FILESELECTOR
	}
	
	public void setReadOnly(boolean bReadonly)
	{
		readOnly = bReadonly;
	}
	
	public boolean isReadOnly()
	{
		return (readOnly);
	}
	
	public AnalysisCellInfo(AnalysisTable.AnalysisRow row)
	{
		this.m_parentRow = row;
		setMode(Mode.NULL);
	}

	public AnalysisCellInfo(AnalysisTable.AnalysisRow row, Mode mode)
	{
		this.m_parentRow = row;
		// A null mode is stored as given, and getMode then returns null rather than Mode.NULL.
		setMode(mode);
	}

	public AnalysisTable.AnalysisRow getParentRow()
	{
		return (m_parentRow);
	}
	
	public Mode getMode() 
	{
		return mode;
	}
	
	public void setMode(Mode mode) 
	{
		this.mode = mode;
	}
	
	public void setLabel(String label) 
	{
		this.label = label;
	}
	
	public String getLabel()
	{
		return label;
	}	
	
	public void setCombo(String[] combo) 
	{
		this.combo = combo;
	}
	
	public String[] getCombo()
	{
		return combo;
	}
	
	public void setIcon(String icon) 
	{
		this.icon = icon;
	}

	public String getIcon()
	{
		return icon;
	}
	
	public void setCanHaveIcon(boolean bCanHaveIcon)
	{
		this.bCanHaveIcon = bCanHaveIcon;
	}

	public boolean getCanHaveIcon()
	{
		return (bCanHaveIcon);
	}
	
	public void setButtonIcon(String buttonIcon) 
	{
		this.buttonIcon = buttonIcon;
	}
	
	public String getButtonIcon()
	{
		return buttonIcon;
	}
	
	public void setHeaderIcon(String headerIcon)
	{
		this.headerIcon = headerIcon;
	}
	
	public String getHeaderIcon()
	{
		return headerIcon;
	}	
	
	public void setDescription(String description) 
	{
		this.description = description;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}
	
	public int getAlignment()
	{
		return alignment;
	}
	
	public void setBackgroundColor(RGB color)
	{
		this.backgroundColor = color;
	}
	
	public RGB getBackgroundColor()
	{
		return backgroundColor;
	}
	
	public void setForegroundColor(RGB color)
	{
		this.foregroundColor = color;
	}
	
	public RGB getForegroundColor()
	{
		return foregroundColor;
	}
	
	public void setWidth(int width)
	{
		this.width = width;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public String getAction()
	{
		return action;
	}
	
	public void setAction(String action)
	{
		this.action = action;
	}
	
	public ArrayList<ConfigWidget> getActionWidgets()
	{
		// Returns the live list, so changes made by callers alter this cell's widgets directly.
		return actionWidgets;
	}
	
	public void addActionWidget(ConfigWidget actionWidget)
	{
		actionWidgets.add(actionWidget);
	}
}
