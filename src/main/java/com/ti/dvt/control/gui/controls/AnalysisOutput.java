package com.ti.dvt.control.gui.controls;

import com.ti.dvt.control.engine.errors.ErrorLogger;
import com.ti.dvt.control.engine.errors.IErrorListener;
import com.ti.dvt.control.gui.ControlGUIPlugin;
import com.ti.util.helper.DVTHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Shows error, warning, info and alert messages in a table.
 */
public class AnalysisOutput extends Composite implements IControlProvider, IErrorListener
{

   /**
    * Each image is created once per instance and released in dispose(), so every message row
    * shares these four images instead of allocating its own.
    */
   private Image             errorImage      = ControlGUIPlugin.getImageDescriptor("icons/error.gif").createImage();
   private Image             warningImage    = ControlGUIPlugin.getImageDescriptor("icons/warning.gif").createImage();
   private Image             infoImage       = ControlGUIPlugin.getImageDescriptor("icons/info.gif").createImage();
   private Image             alertImage      = ControlGUIPlugin.getImageDescriptor("icons/alert.gif").createImage();

   // Controls
   private Table             messagesTable;
   private TableColumn       iconTableColumn;
   private TableColumn       descTableColumn;
   private TableColumn       timeTableColumn;

   /*************************************************************************
    * Constructor
    *************************************************************************/
   public AnalysisOutput(Composite parent)
   {

      // SWT.BORDER draws a frame around the whole output. The table inside is created with
      // SWT.NONE, so only this one border shows.
      super(parent, SWT.BORDER);

      // Zero margins let the table fill the composite edge to edge. The resize listener below
      // sizes the table to the full client area and relies on there being no margin.
      GridLayout gridLayout = new GridLayout();
      gridLayout.marginHeight = 0;
      gridLayout.marginWidth = 0;
      this.setLayout(gridLayout);
      // FILL with grab in both directions makes the output take all the space its parent grid cell
      // offers.
      this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
      // Add to the list of error listeners
      ErrorLogger.get().addErrorListener(this);
      // However the output goes (its own dispose or its parent's), it stops listening and frees its images.
      this.addDisposeListener(e -> {
         ErrorLogger.get().removeErrorListener(AnalysisOutput.this);
         errorImage.dispose(); warningImage.dispose(); infoImage.dispose(); alertImage.dispose();
      });

      // The table is the only child and holds one row per message, newest first.
      messagesTable = new Table(this, SWT.NONE);
      messagesTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
      messagesTable.setHeaderVisible(true);
       // Grid lines are shown only on platforms other than Linux and Mac.
       if(DVTHelper.isLinux()|| DVTHelper.isMac())
       {
           messagesTable.setLinesVisible(false);  // Disabled for Linux and Mac
       }
       else
       {
           messagesTable.setLinesVisible(true);
       }

      // Initialize the table columns
      iconTableColumn = new TableColumn(messagesTable, SWT.NONE);
      // The first column holds only the severity icon, so its 16 pixels match the width of the
      // icon images. It has no header text.
      iconTableColumn.setWidth(16);
      descTableColumn = new TableColumn(messagesTable, SWT.NONE);
      descTableColumn.setText("Message"); //$NON-NLS-1$
      // These starting widths apply until the first resize event. After that the resize listener
      // recomputes the message and time widths from the client area.
      descTableColumn.setWidth(500);
      timeTableColumn = new TableColumn(messagesTable, SWT.NONE);
      timeTableColumn.setText("Time"); //$NON-NLS-1$
      timeTableColumn.setWidth(100);

      // Keeps the message and time columns spanning the visible width whenever the composite is
      // resized.
      this.addControlListener(new ControlAdapter()
         {
            public void controlResized(ControlEvent e)
            {

               Rectangle area = getClientArea();
               Point size = messagesTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
               ScrollBar vBar = messagesTable.getVerticalBar();
               // Width available to the columns: the client width minus the table's trim and the
               // vertical scrollbar width.
               int width = area.width - messagesTable.computeTrim(0, 0, 0, 0).width - vBar.getSize().x;
               // When the table's preferred height is greater than the visible height plus the
               // header, a vertical scrollbar will appear, and the column width is reduced again
               // by the scrollbar width.
               if(size.y > area.height + messagesTable.getHeaderHeight())
               {
                  // Subtract the scrollbar width from the total column width
                  // if a vertical scrollbar will be required
                  Point vBarSize = vBar.getSize();
                  width -= vBarSize.x;
               }

               // The order of steps depends on whether the table is shrinking or growing.
               // Shrinking the columns before the table, and growing the table before the columns,
               // keeps the columns from being wider than the table during the change.
               Point oldSize = messagesTable.getSize();
               if(oldSize.x > area.width)
               {
                  // table is getting smaller so make the columns
                  // smaller first and then resize the table to
                  // match the client area width
                  timeTableColumn.setWidth(width / 3);
                  descTableColumn.setWidth(width - timeTableColumn.getWidth());
                  messagesTable.setSize(area.width, area.height);
               }
               else
               {
                  // table is getting bigger so make the table
                  // bigger first and then make the columns wider
                  // to match the client area width
                  messagesTable.setSize(area.width, area.height);

                  // Same split as in the shrinking branch: one third for time, the remainder for
                  // the message.
                  timeTableColumn.setWidth(width / 3);
                  descTableColumn.setWidth(width - timeTableColumn.getWidth());
               }
            }
         });
   }

   /*************************************************************************
    * @see org.eclipse.swt.widgets.Widget#dispose()
    *************************************************************************/
   public void dispose()
   {

      // The four images are created by this instance, so they are released here.
      errorImage.dispose();
      warningImage.dispose();
      infoImage.dispose();
      alertImage.dispose();
      super.dispose();
   }

   /**
    * Return the controls of this output.
    * 
    */
   public ArrayList<Control> getControls()
   {
      // The whole composite is exposed as this provider's single control.
      return new ArrayList<Control>(Arrays.asList(new Control[]
         {this}));
   }

   /**
    * Called as an error listener. It adds a row with the error icon.
    */
   public void writeError(String error)
   {

      writeMessage(error, errorImage);
   }

   /**
    * Adds a row with the warning icon.
    */
   public void writeWarning(String warning)
   {

      writeMessage(warning, warningImage);
   }

   /**
    * Adds a row with the info icon.
    */
   public void writeInfo(String info)
   {

      writeMessage(info, infoImage);
   }

   /**
    * Adds a row with the alert icon.
    */
   public void writeAlert(String alert)
   {

      writeMessage(alert, alertImage);
   }

   /*************************************************************************
    * Adds a message to this output
    * 
    * @param message - The message to be added to the output
    * @param image - The image to use when displaying the output
    *************************************************************************/
   private void writeMessage(final String message, final Image image)
   {
      // Reports come from any thread (the engine's too): the row is added on the display thread, in
      // report order, with the time of the report; an output that is gone shows nothing.
      final Date time = new Date();
      if (isDisposed())
         return;
      getDisplay().asyncExec(() -> {
      if (messagesTable.isDisposed())
         return;

      // Index 0 inserts the new row at the top, so the newest message is always first.
      TableItem tableItem = new TableItem(messagesTable, SWT.NONE, 0);

      // Only the first cell gets an image. Its text is the empty string, so the icon column shows
      // just the icon.
      tableItem.setImage(new Image[]
         {image});
      // Column order is icon, message, time. The time is the local wall-clock time when the message is
      // reported, in the default locale's medium time format.
      tableItem.setText(new String[]
         {"", message, DateFormat.getTimeInstance(DateFormat.MEDIUM).format(time)});
      });
   }

}
