package com.ti.dvt.control.gui.dialogs;

import java.io.File;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** File Dialog Button listener.  Handles events to open Directory or File
 *  dialog.
 */
public class FileDialogListener implements Listener
{
    /** Parent dialog shell. */
    private Shell m_shell;

    /** Dialog Title */
    private String m_dialogTitle = "";

    /** File dialog style. */
    private int m_style;
    
    /** List of file extensions to include the dialog filter. */
    private String m_filterExtensions = null;
    
    /** Flag to indicate we want Directory Dialog. */
    private boolean m_bDirectory = false;
    
    /** Constructor for File Dialog Listener
     * @param shell.  The parent shell of the dialog containing the 
     * text field this button serves.
     * @param dialogTitle.  The Dialog title.
     * @param style.  File dialog style.
     */
    public FileDialogListener(Shell shell, String dialogTitle, 
            int style, String filterExtensions)
    {
        init(shell, dialogTitle, style, filterExtensions);
    }
    
    /** Constructor for File Dialog Listener
     * @param shell.  The parent shell of the dialog containing the 
     * text field this button serves.
     * @param dialogTitle.  The Dialog title.
     * @param style.  File dialog style.
     */
    public FileDialogListener(Shell shell, String dialogTitle, 
            int style, String filterExtensions, boolean bDirectory)
    {
        init(shell, dialogTitle, style, filterExtensions);
        m_bDirectory = bDirectory;
    }
    
    /** Initialize the File dialog listener.
     * @param shell.  The parent shell.
     * @param dialogTitle.  The title of this dialog
     * @param style.  The file dialog style.
     * @param filterExtensions.  Semi-colon separated list of file
     * extensions.
     */
    protected void init(Shell shell, String dialogTitle, 
            int style, String filterExtensions)
    {
        m_shell = shell;
        if(dialogTitle != null)
        {
            m_dialogTitle = dialogTitle;
        }
        m_style = style;
        m_filterExtensions = filterExtensions;
    }
    
    /** Method to change filter extensions at runtime.
     * @param filterExtensions - New list of filter extensions.
     */
    public void setFilterExtensions(String filterExtensions)
    {
        m_filterExtensions = filterExtensions;
    }
    
    @Override
    public void handleEvent(Event e) 
    {
        // Only button events are handled. The button's data must hold the Text or Combo it fills.
        if(e.widget instanceof Button)
        {
            Text edit = null;
            Combo combo = null;
            String filename = null;
            Object data = ((Button)(e.widget)).getData();
            if(data instanceof Text)
            {
                edit = (Text)data;
                filename = edit.getText();
            }
            else if(data instanceof Combo)
            {
                combo = (Combo)data;
                filename = combo.getText();
            }
            // If the data is neither a Text nor a Combo, filename stays null and new File(null)
            // throws NullPointerException.
            File file = new File(filename);
            
            String chosenFilename = null;
            if(m_bDirectory)
            {
                // Specify a directory...
                DirectoryDialog directoryDialog = new DirectoryDialog(m_shell, m_style);
                // Only the parent's existence is checked, yet the full path is given as the start
                // directory.
                if(file.getParentFile() != null 
                        && file.getParentFile().exists() == true)
                {
                    directoryDialog.setFilterPath(file.getAbsolutePath());
                }
                directoryDialog.setText(m_dialogTitle);
                chosenFilename = directoryDialog.open();
                
                if(chosenFilename == null)
                {
                    return; //user cancelled file browse
                }
            }
            else
            {
                // Normal file browse...
                FileDialog fileDialog = new FileDialog(m_shell, m_style);
                // The dialog starts in the current file's folder, and only when that folder
                // exists.
                if(file.getParentFile() != null 
                        && file.getParentFile().exists() == true)
                {
                    fileDialog.setFilterPath(file.getParentFile().getAbsolutePath());
                }
                if(file.getName() != null && file.getName().length() > 0)
                {
                    fileDialog.setFileName(file.getName());
                }
                if(m_filterExtensions != null)
                {
                    // The extension filter is split on ';' each time the dialog opens, so
                    // setFilterExtensions takes effect on the next browse.
                    String[] extensions = m_filterExtensions.split(";");
                    fileDialog.setFilterExtensions(extensions);
                }
                fileDialog.setText(m_dialogTitle);
                if(fileDialog.open() == null)
                {
                    return; //user cancelled file browse
                }
                // A result with no filter path falls back to the bare file name. If both are
                // empty, nothing is written back.
                if(fileDialog.getFilterPath().length() > 0)
                {
                    chosenFilename = fileDialog.getFilterPath() 
                            + java.io.File.separatorChar 
                            + fileDialog.getFileName();
                    
                }
                else if(fileDialog.getFileName().length() > 0)
                {
                    chosenFilename = fileDialog.getFileName();
                }
            }
            
            if(chosenFilename == null)
            {
                return;
            }
            if(edit != null)
            {
                edit.setText(chosenFilename);
            }
            else if(combo != null)
            {
                // A new path is added to the combo's list only once, so repeated browses leave no
                // duplicates.
                if (combo.indexOf(chosenFilename) < 0) 
                {
                    combo.add(chosenFilename);
                }
                combo.setText(chosenFilename);
            }
        }
    }
}
