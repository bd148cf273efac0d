/*
 * Builds a JFace wizard page whose SWT controls are generated from a ConfigWizardPage model, and
 * keeps controls and model in step in both directions. createControl walks the page's widgets and
 * hands each to addWidget, which maps the model type to an SWT control, stores the model object as
 * the control's data, and recurses through ConfigSectionControl for sections. A ConfigListener
 * attached to each control writes user input back into that model object and then runs
 * ConfigWidgetRun actions, while refresh pushes model state back into the flat list of created
 * controls. setHighlight draws or erases a coloured border with a paint listener whose state lives
 * in control data under the keys "paint", "paintColour" and "rect".
 */
package com.ti.dvt.control.gui.dialogs;

import com.ti.dvt.control.engine.types.ConfigAnalysisFeatures;
import com.ti.dvt.control.engine.types.ConfigButton;
import com.ti.dvt.control.engine.types.ConfigCheck;
import com.ti.dvt.control.engine.types.ConfigCombo;
import com.ti.dvt.control.engine.types.ConfigEdit;
import com.ti.dvt.control.engine.types.ConfigFile;
import com.ti.dvt.control.engine.types.ConfigLabel;
import com.ti.dvt.control.engine.types.ConfigSection;
import com.ti.dvt.control.engine.types.ConfigTable;
import com.ti.dvt.control.engine.types.ConfigWidget;
import com.ti.dvt.control.engine.types.ConfigWidgetContainer;
import com.ti.dvt.control.engine.types.ConfigWidgetRun;
import com.ti.dvt.control.engine.types.ConfigWizardPage;
import com.ti.dvt.control.gui.controls.AnalysisFeatures;
import com.ti.dvt.control.gui.controls.ConfigTableControl;
import com.ti.util.ui.InTestMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The page depends on every created control carrying its ConfigWidget as data; both the listener
 * and refresh find the model that way.
 */
public class ConfigWizardPageDialog extends WizardPage {

   /**
    * Source of the title, description, column count and widgets; set once by the constructor and
    * never replaced.
    */
   private ConfigWizardPage m_page;

   /**
    * Flat list of the controls made for the page, with nested section contents added after their
    * section, so refresh and dispose reach them without walking the widget tree.
    */
   private ArrayList<Control> m_controls = new ArrayList<Control>();

   /**
    * The page text serves as both page name and title, with no image; page must not be null
    * because its text is read before the field is set.
    */
   protected ConfigWizardPageDialog( ConfigWizardPage page ) {
      super( page.getText(), page.getText(), null );
      m_page = page;
      setDescription( m_page.getDescription() );
   }

   /**
    * Delegates to dispose, which swallows exceptions, so a failure here cannot escape the
    * finalizer.
    */
   @Override
   protected void finalize() {
      dispose();
   }

   @Override
   public void dispose() {
      // Each control is disposed on its own and any exception is ignored, so one failing control
      // does not stop the rest or the page control below.
      for ( Control control : m_controls ) {
         try {
            control.dispose();
         } catch ( Exception e ) {}
      }
      m_controls.clear();
      // getControl() is null if createControl never ran; the resulting exception is swallowed.
      try {
         getControl().dispose();
      } catch ( Exception e ) {}
   }

   /**
    * Returns the live list, not a copy, so changes by a caller affect what refresh and dispose
    * touch.
    */
   public ArrayList<Control> getControls() {
      return  m_controls;
   }

   @Override
   public void createControl( Composite parent ) {
      // The help context id is the page text with spaces turned to underscores, e.g. "Trace Setup"
      // gives "com.ti.dvt.control.gui.Trace_Setup".
      if ( ( m_page != null ) && ( m_page.getText() != null ) ) {
         PlatformUI
         .getWorkbench()
         .getHelpSystem()
         .setHelp( parent, 
                  "com.ti.dvt.control.gui." + m_page.getText().replace( ' ', '_' ) ); //$NON-NLS-1$
      }
      /* Create the composite to hold the page widgets */
      Composite composite = new Composite( parent, SWT.NONE );

      // Column count comes from the model; each child's horizontalSpan is set in addWidget
      // relative to this count.
      GridLayout gridLayout = new GridLayout( m_page.getNumColumns(), false );
      composite.setLayout( gridLayout );

      for ( ConfigWidget widget : m_page.getWidgets() ) {
         // Widgets marked removed get no control at all, so refresh never sees them.
         if ( widget.getRemoved() )
            continue;
         Control control = addWidget( composite, m_page.getNumColumns(), widget );
         // A section contributes itself and then all its descendants, already flattened by
         // ConfigSectionControl, giving a depth-first list.
         if ( control instanceof ConfigWizardPageDialog.ConfigSectionControl ) {
            m_controls.add( control );
            m_controls.addAll( ( (ConfigSectionControl) control ).getControls() );
         } else
            m_controls.add( control );
      }
      // Registers the composite as the page's top control, which dispose later disposes with
      // everything under it.
      setControl(composite);
   }

   /**
    * Static so ConfigSectionControl can call it recursively for section contents. Returns null for
    * a model type not handled below, and then no data, state or highlight is applied. For a
    * ConfigFile only the Text is returned, so its browse button is not in any control list.
    */
   public static Control addWidget( Composite composite,
                                    int numColumns,
                                    ConfigWidget widget ) {
      Control control = null;
      // A fresh listener per widget; ConfigListener has no fields, so nothing is shared between
      // controls through it.
      ConfigListener listener = new ConfigListener();
      if ( widget instanceof ConfigLabel ) {
         Label label = new Label( composite, SWT.NONE );
         control = label;
         label.setLayoutData(
                  new GridData(SWT.LEFT, SWT.CENTER, false, false) );
         ( (GridData) label.getLayoutData() ).horizontalSpan = ( widget
                  .getSpanAllColumns() ? numColumns : widget.getSpanColumns() );
         String str = widget.getText();
         if ( str != null )
            label.setText( str );

      } else if ( widget instanceof ConfigCheck ) {
         Button button = new Button( composite, SWT.CHECK );
         control = button;
         button.setLayoutData(
                  new GridData(SWT.LEFT, SWT.CENTER, false, false) );
         ( (GridData) button.getLayoutData() ).horizontalSpan = ( widget
                  .getSpanAllColumns() ? numColumns : widget.getSpanColumns() );
         String str = widget.getText();
         if ( str != null )
            button.setText( str );
         // Initial check state comes from the model; Selection events copy it back through the
         // listener.
         button.setSelection( ( (ConfigCheck) widget ).getCheck() );

         button.addListener( SWT.Selection, listener );

      } else if ( widget instanceof ConfigButton ) {
         Button button = new Button( composite, SWT.PUSH );
         control = button;
         button.setLayoutData(
                  new GridData(SWT.LEFT, SWT.CENTER, false, false) );
         ( (GridData) button.getLayoutData() ).horizontalSpan = ( widget
                  .getSpanAllColumns() ? numColumns : widget.getSpanColumns() );
         String str = widget.getText();
         if ( str != null )
            button.setText( str );

         button.addListener( SWT.Selection, listener );

      } else if ( widget instanceof ConfigCombo ) {
         ConfigCombo comboData = (ConfigCombo) widget;
         // Editable combos omit READ_ONLY, so the user can type text that matches no item.
         Combo combo = new Combo( composite,
                                  SWT.BORDER | ( comboData.getEdit() ? SWT.NONE
                                           : SWT.READ_ONLY ) );
         control = combo;

         combo.setLayoutData(
                  new GridData(SWT.FILL, SWT.CENTER, true, false) );
         ( (GridData) combo.getLayoutData() ).horizontalSpan = ( widget
                  .getSpanAllColumns() ? numColumns : widget.getSpanColumns() );
         int i = 0;
         int nSel = comboData.getSelection();
         // A disabled combo gets no items here. Otherwise the item at index nSel becomes the shown
         // text; if nSel matches no index, such as -1, the text stays empty.
         if ( comboData.getEnabled() ) {
            for ( ConfigWidget subWidget : ( (ConfigCombo) widget ).getItems() ) {
               String str = subWidget.getText();
               combo.add( str );
               if ( nSel == i )
                  combo.setText( str );
               i++;
            }
         }
         // Editable combos also listen for focus: FocusIn reloads the items from the model and
         // FocusOut commits the typed text.
         if ( comboData.getEdit() ) {
            combo.addListener( SWT.FocusIn, listener );
            combo.addListener( SWT.FocusOut, listener );
            combo.addListener( SWT.Selection, listener );

         } else {
            combo.addListener( SWT.Selection, listener );
         }

      } else if ( widget instanceof ConfigEdit ) {
         Text text = new Text( composite, SWT.BORDER );
         control = text;

         text.setLayoutData(
                  new GridData(SWT.FILL, SWT.CENTER, true,
                               false) );
         ( (GridData) text.getLayoutData() ).horizontalSpan = ( widget
                  .getSpanAllColumns() ? numColumns : widget.getSpanColumns() );

         // This check runs before the model's enabled state is applied further down, so it tests
         // the newly created Text; refresh repeats the test after state is applied.
         if ( text.isEnabled() )
            text.setText( widget.getText() );
         else
            text.setText( "" );
         // listener to update information as they are edited
         text.addListener( SWT.FocusOut, listener );
         
      } else if ( widget instanceof ConfigFile ) {
         Text text = new Text( composite, SWT.BORDER );
         control = text;
         ConfigFile configWidget = (ConfigFile) widget;

         text.setLayoutData(
                  new GridData(SWT.FILL, SWT.CENTER, true,
                               false) );
         ( (GridData) text.getLayoutData() ).horizontalSpan = ( widget
                  .getSpanAllColumns() ? numColumns : widget.getSpanColumns() );

         // An empty path shows as empty text; any other path is shown absolute, so a relative path
         // is resolved against the working directory.
         File f = configWidget.getFile();
         text.setText( f.getPath().length() > 0 ? f.getAbsolutePath() : "" );
         // listener to update information as they are edited
         text.addListener( SWT.FocusOut, listener );

         // The browse button takes the next grid cell with no span set. Its data is the Text, so
         // the listener can reach the Text and, through the Text's data, the ConfigFile.
         Button button = new Button( composite, SWT.NONE );
         button.setData( text );
         button.setText( "..." );
         button.addListener( SWT.Selection, listener );
         // Enabled only from the model at creation; refresh does not reach this button because it
         // is not returned.
         button.setEnabled( widget.getEnabled() );

      } else if ( widget instanceof ConfigTable ) {
         // The table control builds itself from the ConfigTable; refresh later delegates to its
         // own refresh.
         ConfigTableControl table = new ConfigTableControl( composite, (ConfigTable) widget );
         control = table;
         table.setLayoutData( new GridData(SWT.FILL, SWT.CENTER, true, false) );
         ( (GridData) table.getLayoutData() ).horizontalSpan = ( widget
                  .getSpanAllColumns() ? numColumns : widget.getSpanColumns() );

      } else if ( widget instanceof ConfigSection ) {
         // Expanding sections use a forms Section with a twistie; all others use an etched Group
         // with a single-column layout.
         Composite composite2 = null;
         ConfigSection section = (ConfigSection) widget;
         if ( section.getExpanding() ) {
            // The section gets a text title and a twistie expansion toggle in compact form, and
            // its client is set after the section control is built below.
            Section section2 = new Section( composite, Section.TWISTIE | Section.COMPACT );
            composite2 = section2;
            String str = widget.getText();
            if ( str != null )
               section2.setText( str );
            // In test mode sections always start expanded, whatever the model says.
            section2.setExpanded( InTestMode.inTestMode() ? true : section.getExpanded() );
            section2.addExpansionListener( listener );
         } else {
            composite2 = new Group( composite, SWT.SHADOW_ETCHED_IN );
            String str = widget.getText();
            if ( str != null )
               ( (Group) composite2 ).setText( str );
            composite2.setLayout( new GridLayout( 1, false ) );
         }
         // Makes the title bold from a copy of the current font's first FontData. The new Font is
         // owned here and disposed with the frame, otherwise the font resource would leak.
         Font f2 = composite2.getFont();
         FontData[] fd = f2.getFontData();
         if ( fd.length != 0 ) {
            fd[0].setStyle( SWT.BOLD );
            Font bold = new Font( Display.getDefault(), fd[0] );
            composite2.setFont( bold );
            composite2.addDisposeListener( e -> bold.dispose() );
         }
         // Enabled state set on the frame; ConfigSectionControl also forwards setEnabled to its
         // parent, so later changes keep the frame in step.
         composite2.setEnabled( widget.getEnabled() );
         composite2.setLayoutData( new GridData(SWT.FILL, SWT.CENTER, true, false) );
         ( (GridData) composite2.getLayoutData() ).horizontalSpan = ( widget
                  .getSpanAllColumns() ? numColumns : widget.getSpanColumns() );
         // The section control, not its frame, is returned, and below it receives the
         // ConfigSection as data, which the expansion listener reads through getClient().
         ConfigSectionControl sc = new ConfigSectionControl( composite2, section );
         sc.setLayoutData( new GridData(SWT.FILL, SWT.CENTER, true, false) );
         control = sc;
         // setClient makes the section control the content that the twistie shows and hides.
         if ( section.getExpanding() ) {
            ( (Section) composite2 ).setClient( sc );
         }

      } else if ( widget instanceof ConfigAnalysisFeatures ) {
         // Every entry of the model's data map is copied into the control's keyed data and the
         // analysis table is set before refresh, so the control builds from them before layout.
         AnalysisFeatures analysisFeatures =
                  new AnalysisFeatures( composite, (ConfigAnalysisFeatures) widget );
         control = analysisFeatures;
         ConfigAnalysisFeatures configAnalysisFeatures = (ConfigAnalysisFeatures) widget;
         for ( Map.Entry<String, Object> nextKeyValue : configAnalysisFeatures.getData().entrySet() ) {
            analysisFeatures.setData( nextKeyValue.getKey(), nextKeyValue.getValue() );
         }
         analysisFeatures.setAnalysisTable( configAnalysisFeatures.getAnalysisTable() );
         analysisFeatures.refresh();
         analysisFeatures.setLayoutData( new GridData(SWT.FILL, SWT.CENTER, true, false) );
         ( (GridData) analysisFeatures.getLayoutData() ).horizontalSpan = ( widget
                  .getSpanAllColumns() ? numColumns : widget.getSpanColumns() );
     }

      if ( control != null ) {
         // Storing the widget as data is what lets the listener and refresh map the control back
         // to its model.
         control.setData( widget );
         control.setEnabled( widget.getEnabled() );
         control.setVisible( widget.getVisible() );
         if ( widget.getToolTipText() != null )
            control.setToolTipText( widget.getToolTipText() );
         // The colour name is looked up by reflection as an SWT constant, e.g. "RED" gives
         // SWT.COLOR_RED and its system colour. An unknown name throws and the default foreground
         // is kept.
         String colourName = widget.getColour();
         if ( colourName != null ) {
            try {
               Field f = SWT.class
                        .getField( "COLOR_" + colourName );
               int fieldValue = f.getInt( null ); // Object will be ignored since
                                                  // f is a static field
               Color colour = Display.getCurrent().getSystemColor( fieldValue );
               control.setForeground( colour );
            } catch ( SecurityException | NoSuchFieldException
                     | IllegalArgumentException
                     | IllegalAccessException e ) {
            }
         }
         // Highlight is applied last, once the control has its data and state.
         setHighlight( widget, control );
      }

      return control;
   }

   /**
    * Only plain widgets and expanding sections are highlighted. Other containers, and sections
    * that do not expand, return without drawing or erasing. An expanding section shows its border
    * only while collapsed and enabled.
    */
   protected static void setHighlight( ConfigWidget widget, Control control ) {
      boolean bHighlight = widget.getHighlight();
      if ( widget instanceof ConfigWidgetContainer ) {
         if ( !( widget instanceof ConfigSection ) )
            return;
         ConfigSection section = (ConfigSection) widget;
         if ( !section.getExpanding() ) {
            return;
         }
         if ( section.getExpanded() || !section.getEnabled() ) {
            bHighlight = false;
         }
      }
      if ( control instanceof ConfigSectionControl ) {
         // For a section the border goes around its frame, not the inner section control.
         control = control.getParent();
      }
      // The listener stored under "paint" makes this idempotent: repeated calls with the highlight
      // on add only one listener.
      PaintListener paint = (PaintListener) control.getData( "paint" );
      if ( bHighlight ) {
         if ( paint == null ) {
            // Draws on the parent's GC because the border lies just outside the control's bounds.
            // The previous rectangle stored under "rect" is painted over with the background
            // colour first, in case the control has moved.
            paint = new PaintListener() {
               @Override
               public void paintControl( PaintEvent e ) {
                  GC gc = new GC( ( (Control) e.widget ).getParent() );
                  gc.setLineWidth( 1 );
                  // erase old border
                  gc.setForeground( Display.getDefault().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ) );
                  Rectangle rect = (Rectangle) e.widget.getData( "rect" );
                  if ( rect != null ) {
                     // E.g. a stored rect of (10, 20, 100, 30) erases the rectangle (9, 19, 102,
                     // 32).
                     gc.drawRectangle(
                              rect.x - 1,
                              rect.y - 1,
                              rect.width + 2,
                              rect.height + 2 );
                  }
                  // new border
                  gc.setForeground( Display.getDefault().getSystemColor( SWT.COLOR_RED ) );
                  // Red is the default; a "paintColour" naming an SWT colour constant replaces it,
                  // while a null or unknown name leaves red.
                  String colour = (String) e.widget.getData( "paintColour" );
                  try {
                     Field f = SWT.class
                              .getField( "COLOR_" + colour );
                     int fieldValue = f.getInt( null );
                                        // object will be ignored since f is
                                        // a static field
                     Color clr =
                              Display.getDefault().getSystemColor( fieldValue );
                     gc.setForeground( clr );
                  } catch ( SecurityException | NoSuchFieldException
                           | IllegalArgumentException
                           | IllegalAccessException e1 ) {
                  }
                  // Bounds are in the parent's coordinates, matching the parent GC, and the border
                  // is drawn one pixel outside them on each side.
                  Rectangle rect2 = ( (Control) e.widget ).getBounds();
                  gc.drawRectangle(
                           rect2.x - 1,
                           rect2.y - 1,
                           rect2.width + 2,
                           rect2.height + 2 );
                  // Remembered so the next paint can erase this rectangle before drawing a new
                  // one.
                  e.widget.setData( "rect", rect2 );
                  // The GC holds a system resource, so it is disposed after each paint.
                  gc.dispose();
               }
            };
            // The colour is read only when the listener is first added; a later change to the
            // highlight colour takes effect only after the highlight is removed and added again.
            control.setData( "paintColour", widget.getHighlightColour() );
            control.addPaintListener( paint );
            control.setData( "paint", paint );
         }
      } else if ( paint != null ) {
         // Removing the highlight clears the keys, detaches the listener and paints over the last
         // border with the background colour.
         control.setData( "rect", null );
         control.setData( "paint", null );
         control.removePaintListener( paint );
         // erase old border
         GC gc = new GC( control.getParent() );
         Rectangle rect = control.getBounds();
         gc.setLineWidth( 1 );
         gc.setForeground( Display.getDefault().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ) );
         gc.drawRectangle(
                  rect.x - 1,
                  rect.y - 1,
                  rect.width + 2,
                  rect.height + 2 );
         gc.dispose();
      }
   }

   /**
    * Stateless handler for every generated control: it finds the model object in the widget's
    * data, writes the user's input into it, then runs any ConfigWidgetRun action.
    */
   protected static class ConfigListener implements Listener,
            IExpansionListener {

      @Override
      public void handleEvent( Event e ) {
         // Normally the ConfigWidget model; for a browse button it is the associated Text.
         Object data = e.widget.getData();
         if ( e.widget instanceof Button ) {
            // check if it's the browse button
            if ( data instanceof Text ) {
               Text text = (Text) data;
               data = text.getData();
               if ( data instanceof ConfigFile ) {
                  String fileName = null;
                  ConfigFile configWidget = (ConfigFile) data;
                  // Directory mode starts from getPath(), which is used as the filter path only
                  // when its parent directory exists; a result that is not an existing directory
                  // is ignored.
                  File f = configWidget.getPath();
                  if ( configWidget.getDirectory() ) {
                     DirectoryDialog fileDlg;
                     if ( configWidget.getSave() )
                        fileDlg =
                                 new DirectoryDialog( ( (Button) e.widget ).getShell(),
                                                      SWT.SAVE );
                     else
                        fileDlg =
                                 new DirectoryDialog( ( (Button) e.widget ).getShell() );
                     if ( ( f.getParentFile() != null )
                              && f.getParentFile().exists() )
                        fileDlg.setFilterPath( f.getAbsolutePath() );
                     fileDlg.setText( configWidget.getText() );

                     fileName = fileDlg.open();
                     if ( fileName == null )
                        return;
                     f = new File( fileName );
                     if ( !f.isDirectory() || !f.exists() )
                        return;
                  } else {
                     // File mode uses a save dialog when the model asks for saving, otherwise an
                     // open dialog.
                     FileDialog fileDlg =
                              new FileDialog( ( (Button) e.widget ).getShell(),
                                              configWidget.getSave() ? SWT.SAVE : SWT.OPEN );
                     if ( ( f != null ) && f.exists() )
                        fileDlg.setFilterPath( f.getAbsolutePath() );
                     // The filter path comes from getPath(), while the proposed file name comes
                     // from getFile().
                     f = configWidget.getFile();
                     if ( ( f.getName() != null ) && ( f.getName().length() > 0 ) )
                        fileDlg.setFileName( f.getName() );
                     // Extensions are separated by semicolons, e.g. "*.txt;*.csv" gives two filter
                     // entries.
                     fileDlg.setFilterExtensions( configWidget.getExtensions().split( ";" ) );
                     fileDlg.setText( configWidget.getText() );
                     if ( fileDlg.open() == null )
                        return;
                     // The chosen path is rebuilt from the filter path and file name; with no
                     // filter path the bare file name is used, and a result that is not an
                     // existing file is dropped unless the file is to be saved.
                     if ( fileDlg.getFilterPath().length() > 0 )
                        fileName =
                                 fileDlg.getFilterPath() + File.separatorChar
                                          + fileDlg.getFileName();
                     else if ( fileDlg.getFileName().length() > 0 )
                        fileName = fileDlg.getFileName();
                     if ( fileName == null )
                        return;
                     f = new File( fileName );
                     if ( ( !f.isFile() || !f.exists() ) && !configWidget.getSave() )
                        return;
                  }
                  // The Text shows the absolute path and the model is set from that same text, so
                  // both hold the same value.
                  text.setText( f.getAbsolutePath() );
                  configWidget.setFile( text.getText() );
               }
            } else if ( data instanceof ConfigCheck ) {
               ( (ConfigCheck) data ).setCheck( ( (Button) e.widget ).getSelection() );
            }
         } else if ( e.widget instanceof Combo && e.type != SWT.FocusIn ) {
            // FocusIn on a combo is handled after the model update, where it reloads the items.
            // Disabled combos are not written; a read-only combo stores its selection index and an
            // editable one its text.
            if ( data instanceof ConfigCombo ) {
               if ( ( (Combo) e.widget ).getEnabled() ) {
                  ConfigCombo cb = (ConfigCombo) data;
                  if ( !cb.getEdit() ) {
                     cb.setSelection( ( (Combo) e.widget ).getSelectionIndex() );
                  } else {
                     cb.setText( ( (Combo) e.widget ).getText() );
                  }
               }
            }
         } else if ( e.widget instanceof Text ) {
            // Only an enabled Text writes back. Data other than a ConfigFile is assumed to be a
            // ConfigWidget and takes the text.
            if ( ( (Text) e.widget ).getEnabled() ) {
               if ( data instanceof ConfigFile ) {
                  // update the file
                  ( (ConfigFile) data ).setFile( ( (Text) e.widget ).getText() );
               } else {
                  ( (ConfigWidget) data ).setText( ( (Text) e.widget ).getText() );
               }
            }
         }
         // The action runs after the model was updated above, so it sees the new value.
         if ( data != null ) {
            if ( data instanceof ConfigWidgetRun ) {
               // focus-in events run synchronously, all others run normally
               if ( e.type != SWT.FocusIn ) {
                  ( (ConfigWidgetRun) data ).run();
               } else {
                  ( (ConfigWidgetRun) data ).syncInThreadRun();
               }
            }
         }

         // Reloads from the model so items changed elsewhere appear before the user opens the
         // list.
         if ( ( e.widget instanceof Combo ) && ( data instanceof ConfigCombo ) && ( e.type == SWT.FocusIn ) ) {
            // when an editable combo gains focus, refresh its items
            Combo combo = ( (Combo) e.widget );
            ConfigCombo configCombo = (ConfigCombo) data;
            if ( configCombo.getEnabled() ) {
               // On GTK, removeAll can send a FocusOut with the emptied text: it must not reach the
               // model.
               combo.removeListener( SWT.FocusOut, this );
               combo.removeAll();
               int i = 0;
               // A non-negative selection selects that item; otherwise the model's free text is
               // shown, with null shown as empty.
               int nSel = configCombo.getSelection();
               for ( ConfigWidget subWidget : configCombo.getItems() ) {
                  String str = subWidget.getText();
                  combo.add( str );
                  if ( nSel == i )
                     combo.setText( str );
                  i++;
               }
               if ( nSel >= 0 ) {
                  combo.select( nSel );
               } else {
                  String str = configCombo.getText();
                  combo.setText( str != null ? str : "" );
               }
               // Reattached only after the items are back, so the reload cannot write into the
               // model.
               combo.addListener( SWT.FocusOut, this );
            }
         }
      }

      /**
       * Nothing is needed before the state changes; all work happens after it.
       */
      @Override
      public void expansionStateChanging( ExpansionEvent e ) {
      }

      /**
       * Works as an accordion: expanding one Section collapses its sibling Sections, outside test
       * mode, and updates their models and borders. In test mode sections stay expanded.
       */
      @Override
      public void expansionStateChanged( ExpansionEvent e ) {
         if ( e.getSource() instanceof Section ) {
            Section section = (Section) e.getSource();
            // The client's data is the ConfigSection stored by addWidget.
            Object data = section.getClient().getData();
            if ( data instanceof ConfigSection ) {

               ConfigSection configSection = (ConfigSection) data;
               configSection.setExpanded( InTestMode.inTestMode() ? true : section.isExpanded() );
               if ( section.isExpanded() ) {
                  // An expanded section never keeps a border, so this call removes one that was
                  // drawn while it was collapsed.
                  if ( configSection.getHighlight() ) {
                     setHighlight( configSection, section );
                  }
                  // Any other Section under the same parent counts as a sibling, whichever page or
                  // section built it.
                  for ( Control control : section.getParent().getChildren() ) {
                     if ( ( control != section ) && ( control instanceof Section ) ) {
                        Section section2 = (Section) control;
                        section2.setExpanded( InTestMode.inTestMode() );
                        Control client = section2.getClient();
                        Object data2 = client.getData();
                        if ( ( client instanceof ConfigSectionControl )
                                 && ( data2 instanceof ConfigSection ) ) {
                           ConfigSection configSection2 = (ConfigSection) data2;
                           configSection2.setExpanded( InTestMode.inTestMode() );
                           if ( configSection2.getHighlight() ) {
                              setHighlight( configSection2, section2 );
                           }
                        }
                     }
                  }
               } else {
                  // On collapse the border is drawn again if the section is highlighted and
                  // enabled.
                  if ( configSection.getHighlight() ) {
                     setHighlight( configSection, section );
                  }
               }
            }
         }
      }
   }

   /**
    * Pulls model state into each live control. Enabled state, visibility and highlight are applied
    * first, so the Text branch below tests the state just set. Disposed controls are skipped.
    */
   public void refresh() {
      for ( Control control: m_controls ) {
         if ( control.isDisposed() )
            continue;
         ConfigWidget widget = (ConfigWidget) control.getData();
         control.setEnabled( widget.getEnabled() );
         control.setVisible( widget.getVisible() );
         setHighlight( widget, control );
         if ( control instanceof Label ) {
            Label label = (Label) control;
            String str = widget.getText();
            if ( str != null )
               label.setText( str );

         } else if ( control instanceof Text ) {
            Text text = (Text) control;
            if ( text.isEnabled() ) {
               if ( widget instanceof ConfigFile ) {
                  File f = ( (ConfigFile) widget ).getFile();
                  text.setText( f.getPath().length() > 0 ? f.getAbsolutePath()
                           : "" );
               } else {
                  String str = widget.getText();
                  text.setText( str );
               }
            } else {
               // A disabled field is blanked; the model keeps its value because the listener
               // writes only from enabled fields.
               text.setText( "" );
            }

         } else if ( control instanceof Button ) {
            Button button = (Button) control;
            String str = widget.getText();
            if ( str != null )
               button.setText( str );
            // Only check buttons take the selection; push buttons keep theirs untouched.
            if ( ( button.getStyle() & SWT.CHECK ) == SWT.CHECK ) {
               if ( widget instanceof ConfigCheck ) {
                  button.setSelection( ( (ConfigCheck) widget ).getCheck() );
               }
            }

         } else if ( control instanceof Combo ) {
            Combo combo = (Combo) control;
            if ( widget instanceof ConfigCombo ) {
               ConfigCombo configCombo = (ConfigCombo) widget;
               // Items are rebuilt from scratch each time, so a disabled combo ends with no items
               // and empty text.
               combo.removeAll();
               if ( configCombo.getEnabled() ) {
                  int i = 0;
                  int nSel = configCombo.getSelection();
                  for ( ConfigWidget subWidget : configCombo.getItems() ) {
                     String str = subWidget.getText();
                     combo.add( str );
                     if ( nSel == i )
                        combo.setText( str );
                     i++;
                  }
                  if ( nSel >= 0 ) {
                     combo.select( nSel );
                  } else {
                     String str = configCombo.getText();
                     combo.setText( str != null ? str : "" );
                  }
               } else {
                  combo.setText( "" );
               }
            }
         } else if ( control instanceof ConfigTableControl ) {
            ConfigTableControl table = (ConfigTableControl) control;
            // The table control refreshes its own contents from its model.
            table.refresh();
         } else if ( control instanceof ConfigSectionControl ) {
            // A section control's parent is its Section or Group frame; only a Section's expansion
            // is synced, and test mode forces it open.
            Control sectionControl = control.getParent();
            if ( sectionControl instanceof Section ) {
               ( (Section) sectionControl ).setExpanded( InTestMode.inTestMode() ? true : 
                  ( (ConfigSection) widget ).getExpanded() );
            }
         }
      }
   }

   /**
    * Composite inside a section frame that lays out the section's own widgets in a grid of the
    * section's column count, calling addWidget for each and recursing for nested sections.
    */
   protected static class ConfigSectionControl extends Composite {
      
      /**
       * Flat list of every descendant, nested sections included, so the page's own list picks them
       * all up in one addAll.
       */
      private ArrayList<Control> m_controls = new ArrayList<Control>();
      
      public ConfigSectionControl(Composite parent, ConfigSection section) {
         super( parent, SWT.NONE );
         GridLayout gridLayout = new GridLayout( section.getNumColumns(), false );
         setLayout( gridLayout );
         for ( ConfigWidget widget : section.getWidgets() ) {
            if ( widget.getRemoved() )
               continue;
            Control control = addWidget( this, section.getNumColumns(), widget );
            if ( control instanceof ConfigSectionControl ) {
               m_controls.add( control );
               m_controls.addAll( ( (ConfigSectionControl) control ).getControls() );
               // When a nested section is framed by a Group, this grid's margin width and
               // horizontal spacing drop to zero; setLayout is called again so the changed layout
               // is applied.
               if ( control.getParent() instanceof Group) {
                  gridLayout.marginWidth = 0;
                  gridLayout.horizontalSpacing = 0;
                  setLayout( gridLayout );
               }
            } else
               m_controls.add( control );
        }
      }

      @Override
      protected void finalize() {
         dispose();
      }

      @Override
      public void dispose() {
         // Controls from nested sections appear in this list too and are disposed directly before
         // the composite itself.
         for ( Control w : m_controls ) {
            // dispose of the controls in this section
            w.dispose();
         }
         super.dispose();
      }

      /**
       * Returns the live list, not a copy.
       */
      public ArrayList<Control> getControls() {
         return m_controls;
      }

      
      /**
       * Forwarding to the parent frame makes enabling or disabling through refresh or addWidget
       * apply to the Section or Group and its title as well.
       */
      @Override
      public void setEnabled( boolean bEnabled ) {
         super.setEnabled( bEnabled );
         getParent().setEnabled( bEnabled );
      }
   }
}
