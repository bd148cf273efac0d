/*
 * A modal, resizable JFace dialog that hosts a Composite built by the caller and shows Save and
 * Cancel instead of OK. Pressing Save invokes a supplied no-argument method on that composite by
 * reflection. It stores the return value for getResult and closes the dialog as if OK were
 * pressed. If the call throws, the dialog stays open.
 */
package com.ti.dvt.control.gui.dialogs;

import com.ti.dvt.control.gui.ControlGUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ShellDialog extends Dialog {

	/**
	 * Added to CLIENT_ID so the Save button's id cannot collide with the standard dialog ids.
	 */
	private static final int SAVE = 1;

	/**
	 * The settings page to display.
	 */
	private Composite contents = null;
	
	private Method callMethod = null;
	
	private String title;
	
	private Object result;
	/**
	 * Creates a shell dialog containing the given page.
	 * @param parentShell the parent shell
	 */
	public ShellDialog(Shell parentShell, String title, Composite contents, Method method) {
		super(parentShell);
        setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.RESIZE);
		this.contents = contents;
		callMethod = method;
		this.title = title;
		
		// The help context id is the bundle symbolic name plus ".dialogs." plus the title with
		// spaces made underscores, e.g. "Trace Settings" becomes
		// "<bundle>.dialogs.Trace_Settings"; a null title fails here.
		String formattedAnchor = title.replace(" ", "_");
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(
				parentShell, 
				ControlGUIPlugin.getDefault().getBundle().getSymbolicName() 
				+ ".dialogs." + formattedAnchor);
	}

	protected Control createDialogArea(Composite parent) {
		// Moves the caller's composite into this dialog's area instead of building new controls.
		contents.setParent(parent);
		getShell().setText(title);
		// Keeps the minimum width and raises the minimum height to ten times its current value.
		getShell().setMinimumSize(getShell().getMinimumSize().x, getShell().getMinimumSize().y * 10);
		
		return contents;
	}
	
	  protected void createButtonsForButtonBar(Composite parent) {
		    // overridden because OK button is not wanted
		    createButton(parent, IDialogConstants.CLIENT_ID + SAVE, "Save", true);
		    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		  }
	
	@Override
	protected void buttonPressed(int id) {
		
		switch(id)
		{
		case IDialogConstants.CLIENT_ID + SAVE:
	    	try {
	    		// The method is invoked with no arguments on the hosted composite; on success the
	    		// dialog closes, otherwise the trace is printed and control falls through.
	    		result = callMethod.invoke(contents);
				okPressed();
				return;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			break;
			default:
				break;
		}
		// Cancel arrives here and is closed by the base class; a failed Save also arrives here,
		// which leaves the dialog open.
		super.buttonPressed(id);
	}
	
	/**
	 * Stays null until a Save call succeeds.
	 */
	public Object getResult(){
		return result;
	}
}
