/*
 * Base for dialogs whose content subclasses build through three hooks. createDialogArea makes a
 * grid composite that fills the dialog, then calls createControls, then updateControls, so
 * controls exist before their state is set. Help is attached only when a context id was set
 * beforehand; otherwise the help button is disabled. OK closes the dialog only when performSave
 * succeeds.
 */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractGridDialog extends TrayDialog {
	/**
	 * These ids sit above CLIENT_ID so they never collide with the standard button ids. The '&' in
	 * each label marks the mnemonic key.
	 */
	protected static int RESTORE_ID = IDialogConstants.CLIENT_ID + 1;
	protected static int APPLY_ID = IDialogConstants.CLIENT_ID + 2;
	
	protected static String RESTORE_LABEL = "&Restore";
	protected static String APPLY_LABEL = "&Apply";

	protected String dlgTitle = null;
	// If this is null or empty then help is disabled
	protected String helpContextId = null;


	/**
	 * A null title becomes empty, so configureShell never passes null to Shell.setText.
	 */
	public AbstractGridDialog(Shell parentShell, String title) {
		super(parentShell);
 		setShellStyle(getShellStyle() | SWT.RESIZE);
		dlgTitle = (title == null) ? "" : title;
	}

	/**
	 * This constructor gives an empty title and does not add SWT.RESIZE.
	 */
	public AbstractGridDialog(IShellProvider parentShell) {
		super(parentShell);
		dlgTitle = "";
	}
	
	public void setHelpContextId(String id){
		helpContextId = id;
	}


	/**
	 * Create all controls under this dialog.
	 * @param parent
	 */
	protected abstract void createControls(Composite parent);

	/**
	 * Update Control States.
	 */
	protected abstract void updateControls();
	
	/**
	 * Save current settings.
	 * @return true if saved successfully
	 */
	protected abstract boolean performSave();

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(dlgTitle);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}
	/**
	 * setHelpContextId only takes effect if it is called before this method runs, that is, before
	 * the dialog opens.
	 */
	protected Control createDialogArea(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);

		createControls(composite);
		
		// The dialog font is applied after createControls so it reaches every control the subclass
		// made.
		applyDialogFont(composite);
		updateControls();
		if((helpContextId != null) && (helpContextId.length() > 0)){
			PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, helpContextId);
		}else{
			setHelpAvailable(false);
		}
		return composite;
	}

	/**
	 * When performSave returns false, the dialog stays open with its current input.
	 */
	protected void okPressed() {
		if (performSave()) {
			super.okPressed();
		}
	}
}
