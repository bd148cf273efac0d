/*
 * Builds a bordered tree of analysis sessions, each with its activities as child rows, and keeps
 * it in step with the session and activity managers. The constructor builds the widgets, wires the
 * double-click, context-menu and selection handlers, and registers this viewer with both managers.
 * Session create and remove events, and activity events for activities that have a session, all
 * end in refresh, which queues a rebuild on the display thread. The rebuild calls getInput to
 * refill the shared AnalysisTable from the managers and hands it to the JFace tree viewer.
 * setInput must supply that table first; until then refresh changes nothing on screen.
 */
package com.ti.dvt.control.gui.controls;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.Output;
import com.ti.dvt.control.engine.sessions.SessionManager;
import com.ti.dvt.control.engine.types.AnalysisTable;
import com.ti.dvt.control.engine.types.TreeTable;
import com.ti.dvt.control.gui.contextmenus.ContextMenu;
import com.ti.dvt.control.gui.tools.ViewUtil;
import com.ti.dvt.ui.views.DVTActionManager;
import com.ti.dvt.ui.views.IActionProvider;
import com.ti.dvt.ui.views.core.PaneView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * A tree viewer for displaying all sessions and activities.
 */
public class AnalysisViewer extends Viewer implements IControlProvider, ActivityManager.IActivityEventListener,
      SessionManager.ISessionEventListener
{

   // Controls
   private Composite                      m_viewerControl;
   /**
    * Content of the ViewForm and parent of the tree; its resize listener sets the tree size and
    * the column widths.
    */
   private Composite                      m_viewFormContents;
   // Viewer
   private AnalysisTable                  m_table;
   /**
    * Made by createTreeViewer, so a subclass can supply a differently configured viewer.
    */
   protected TreeViewer                   m_treeViewer;
   /**
    * Set to null by dispose, so a second dispose skips it.
    */
   private TableViewerContentProvider     m_analysisViewerContentProvider;
   private Tree                           m_tree;
   /**
    * Taken once in the constructor, so columns added to the tree later are not in it. Each
    * column's data holds its last computed width as a Double, which the resize handler reads back.
    */
   private TreeColumn[]                   m_columns;

   /**
    * True while a rebuild is queued or running. m_bRefreshAgain records a refresh asked for during
    * that time. Both are read and written under this viewer's monitor.
    */
   private boolean                        m_bRefreshing    = false;
   private boolean                        m_bRefreshAgain  = false;

   /**
    * Full-row selection with both scrollbars; subclasses override this to change the tree's style.
    */
   protected TreeViewer createTreeViewer(Composite parent)
   {
      return new TreeViewer(parent, SWT.HIDE_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
   }

   /**
    * Attaches the provider to the viewer before anything sets the viewer's input, and returns it
    * so the viewer can reach it later.
    */
   protected TableViewerContentProvider createTableViewerContentProvider(TreeViewer viewer)
   {
      TableViewerContentProvider provider = new TableViewerContentProvider();
      viewer.setContentProvider(provider);
      return provider;
   }

   /**
    * The order matters: the tree must exist before its handlers are added, and the manager
    * listeners are registered last, once every field they touch is set.
    */
   public AnalysisViewer(Composite parent)
   {

      // Outer composite returned by getControl: one column, no margins or spacing, so the ViewForm
      // fills it.
      m_viewerControl = new Composite(parent, SWT.NONE);
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 1;
      gridLayout.marginHeight = 0;
      gridLayout.marginWidth = 0;
      gridLayout.horizontalSpacing = 0;
      gridLayout.verticalSpacing = 0;
      m_viewerControl.setLayout(gridLayout);
      m_viewerControl.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
      // Create the ViewForm
      ViewForm viewForm = new ViewForm(m_viewerControl, SWT.BORDER | SWT.FLAT);
      viewForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

      // The ViewForm shows this composite only once setContent is called near the end of the
      // constructor.
      m_viewFormContents = new Composite(viewForm, SWT.NONE);
      GridLayout layout = new GridLayout();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      m_viewFormContents.setLayout(layout);

      // Create the table viewer
      m_treeViewer = createTreeViewer(m_viewFormContents);
      // Create the table viewer content provider and associate it with the viewer
      m_analysisViewerContentProvider = createTableViewerContentProvider(m_treeViewer);

      // Cached because every handler below works on the raw SWT tree.
      m_tree = m_treeViewer.getTree();
      m_tree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
      m_tree.setLinesVisible(true);
      m_columns = m_tree.getColumns();
      // Row height is the default item height plus 20%, truncated: for example 17 * 1.2 = 20.4
      // gives 20 pixels.
      final int rowHeight = (int) (m_tree.getItemHeight() * 1.2); // add padding to use "MeasureItem"
      m_tree.addListener(SWT.MeasureItem, new Listener()
         {
            public void handleEvent(Event event)
            {
               // Every MeasureItem event gets the same fixed height, so all rows are the same
               // size.
               event.height = rowHeight;
            }
         });

      // Show the output view of a double-clicked output activity
      m_tree.addListener(SWT.MouseDoubleClick, new Listener()
         {
            public void handleEvent(Event event)
            {
               // Double-click coordinates are already relative to the tree; getItem returns null
               // on empty space.
               Point point = new Point(event.x, event.y);
               TreeItem item = m_tree.getItem(point);
               if(item != null)
               {
                  // Every item's data is taken to be an AnalysisRow from the content provider.
                  AnalysisTable.AnalysisRow row = (AnalysisTable.AnalysisRow) item.getData();
                  // Only Output activities open a view; session rows and other activities are
                  // ignored.
                  if(row.getIActivity() != null && row.getIActivity() instanceof Output)
                  {
                     Output output = (Output) row.getIActivity();
                     // Shows the view whose ID the output carries.
                     ViewUtil.showView(output.getOutputID());
                  }
                  
               }
            }
         });

      // A new context menu is built on each right-click, so it always matches the row under the
      // mouse.
      m_tree.addListener(SWT.MenuDetect, new Listener()
         {
            public void handleEvent(Event event)
            {
               // Stays null unless every check below passes.
               Menu contextMenu = null;

               // Find the item under the mouse (MenuDetect gives display coordinates)
               Point point = m_tree.toControl(event.x, event.y);
               // Uses the point converted to tree coordinates; null when the click misses every
               // row.
               TreeItem item = m_tree.getItem(point);
               // A right-click on empty space or on a row without actions leaves contextMenu null,
               // so a stale menu from an earlier item does not appear.
               if(item != null)
               {
                  // Session rows have no activity, so they never get a menu.
                  AnalysisTable.AnalysisRow row = (AnalysisTable.AnalysisRow) item.getData();
                  if(row.getIActivity() != null && row.getIActivity() instanceof Output)
                  {
                     Output activity = (Output) row.getIActivity();
                     Object view = ViewUtil.getView(activity.getOutputID());
                     // The actions are asked for against the view's pane, so a menu is built only
                     // when ViewUtil returns a PaneView for the output's ID.
                     if(view != null && view instanceof PaneView)
                     {
                        PaneView pane = (PaneView) view;

                        // Create the new context menu
                        contextMenu = new Menu(m_tree);

                        // Store the item in the menu
                        contextMenu.setData(item);
                        // All providers registered for this output ID; only context-menu providers
                        // contribute below.
                        IActionProvider[] providers = DVTActionManager.getDefault().findActionProviders(
                           activity.getOutputID());

                        for(IActionProvider provider : providers)
                        {
                           if(provider instanceof ContextMenu.ContextMenuActionProvider)
                           {
                              // Actions for this pane; a null entry in the array becomes a
                              // separator.
                              Action[] actions = provider.getActions(pane.getPane());
                              if(actions != null)
                              {
                                 ActivityMenuCompoundContribution compoundContribution = new ActivityMenuCompoundContribution(
                                    actions);
                                 // An index of -1 appends, so each provider's actions follow the
                                 // ones already added.
                                 compoundContribution.fill(contextMenu, -1);
                              }
                           }
                        }
                     }
                  }
               }
               // SWT shows the tree's menu right after MenuDetect, so the menu set here is the one
               // this right-click shows; the one it replaces is disposed.
               Menu oldMenu = m_tree.getMenu();
               // The tree owns at most one menu at a time: the new one, or none.
               m_tree.setMenu(contextMenu);
               if(oldMenu != null)
                  oldMenu.dispose();
            }
         });

      // Add a selection listener to the table so it sets the current session
      // as the user clicks on table rows.
      m_treeViewer.addSelectionChangedListener(new ISelectionChangedListener()
         {
            public void selectionChanged(SelectionChangedEvent event)
            {
               // A tree viewer reports its selection as a TreeSelection; only the first selected
               // row is used.
               TreeSelection treeSelection = (TreeSelection) event.getSelection();
               Object objRow = treeSelection.getFirstElement();
               // An empty selection gives null and changes nothing in either manager.
               if(objRow != null && objRow instanceof AnalysisTable.AnalysisRow)
               {
                  AnalysisTable.AnalysisRow row = (AnalysisTable.AnalysisRow) objRow;
                  if(row.getSession() != null)
                  {
                     // A session row makes that session current and clears the selected activity.
                     SessionManager.get().onCurrentSessionChanged(row.getSession());
                     ActivityManager.get().onActivitySelected(null);
                  }
                  else
                  {
                     // An activity row selects its activity without changing the current session.
                     ActivityManager.get().onActivitySelected(row.getIActivity());
                  }
               }
            }
         });

      // Runs before setInput, so m_table is still null; the queued run only resets the refresh
      // flags.
      refresh();

      // Splits the width evenly on the first resize and keeps the columns' proportions on later
      // ones.
      m_viewFormContents.addControlListener(new ControlAdapter()
         {
            // False until the first even split; after that, widths are scaled from the values
            // stored in each column.
            private boolean m_bSizeInitialized = false;

            public void controlResized(ControlEvent e)
            {
               Rectangle area = m_viewFormContents.getClientArea();
               Point size = m_tree.computeSize(SWT.DEFAULT, SWT.DEFAULT);
               ScrollBar vBar = m_tree.getVerticalBar();
               // Width left for the columns: the client width less the tree's trim and the
               // scrollbar width.
               int width = area.width - m_tree.computeTrim(0, 0, 0, 0).width - vBar.getSize().x;
               // The halving is integer division done before the conversion: a width of 601 gives
               // 300.0 for the first column and 301 remaining.
               double firstColWidth = width / 2;
               // These two values use the width before the scrollbar adjustment below; only the
               // scaling path sees the reduced width.
               int remaining = (int) (width - firstColWidth);

               // When the rows are taller than the visible area, the scrollbar width is taken off
               // once more.
               if(size.y > area.height + m_tree.getHeaderHeight())
               {
                  Point vBarSize = vBar.getSize();
                  width -= vBarSize.x;
               }

               // Comparing the old tree width with the new area decides the order: shrink the
               // columns before the tree, or grow the tree before the columns.
               Point oldSize = m_tree.getSize();
               if(oldSize.x > area.width)
               {
                  // table is getting smaller so make the columns
                  // smaller first and then resize the table to
                  // match the client area width

                  if(m_bSizeInitialized && (m_columns.length <= 0 || m_columns[0].getWidth() != 0))
                  {
                     // Get the previous width for each column first and adjust the column widths

                     int totalOfColumns = oldSize.x - m_tree.computeTrim(0, 0, 0, 0).width - vBar.getSize().x;
                     // The scaling path runs only once the first split is done and the first
                     // column's width is not zero; otherwise the widths are split again.
                     for(TreeColumn column : m_columns)
                     {
                        // Retrieve the last calculated width
                        double prevWidth = (Double) column.getData();
                        // Keeps each column's share: a column that was 200 of an old total of 600
                        // becomes 300 when the width grows to 900.
                        double newWidth = (prevWidth / totalOfColumns) * width;
                        // Only the widget width is truncated; the stored Double keeps the
                        // fraction, so rounding does not build up over many resizes.
                        column.setWidth((int) newWidth);
                        // Store the width for the column.
                        column.setData(new Double(newWidth));
                     }
                  }
                  else
                  {

                     // Even split: the remaining half is shared by every column but the first.
                     for(TreeColumn column : m_columns)
                     {
                        // For example, 3 columns and 301 remaining give 150.5 each, set as 150;
                        // the first column is then overwritten below.
                        double newWidth = (double) remaining / (m_columns.length - 1);
                        column.setWidth((int) newWidth);
                        column.setData(new Double(newWidth));
                     }

                     // Set the first column's width
                     // as it may not match what is calculated for the others
                     if(m_columns.length > 0)
                     {
                        // The first column takes the truncated half, for example 300 of 601.
                        m_columns[0].setWidth((int) firstColWidth);
                        m_columns[0].setData(new Double(firstColWidth));
                     }
                     // Later resizes now scale the stored widths instead of splitting again.
                     m_bSizeInitialized = true;
                  }

                  // The tree shrinks only after its columns have, so the columns always fit inside
                  // it.
                  m_tree.setSize(area.width, area.height);
               }
               else
               {
                  // The tree grows first so the wider columns have room.
                  m_tree.setSize(area.width, area.height);
                  // Same test as the shrinking path: a zero-width first column forces a new even
                  // split.
                  if(m_bSizeInitialized && (m_columns.length <= 0 || m_columns[0].getWidth() != 0))
                  {
                     // The old total comes from the tree's width before this resize, measured the
                     // same way as the new width.
                     int totalOfColumns = oldSize.x - m_tree.computeTrim(0, 0, 0, 0).width - vBar.getSize().x;
                     for(TreeColumn column : m_columns)
                     {
                        // Retrieve the last calculated width
                        double prevWidth = (Double) column.getData();
                        // Same proportional scaling as the shrinking path.
                        double newWidth = (prevWidth / totalOfColumns) * width;
                        column.setWidth((int) newWidth);
                        // Store the width for the column.
                        column.setData(new Double(newWidth));
                     }
                  }
                  else
                  {
                     // Same even split as the shrinking path.
                     for(TreeColumn column : m_columns)
                     {
                        double newWidth = (double) remaining / (m_columns.length - 1);
                        column.setWidth((int) newWidth);
                        column.setData(new Double(newWidth));
                     }

                     // Set the first column's width
                     // as it may not match what is calculated for the others
                     if(m_columns.length > 0)
                     {
                        m_columns[0].setWidth((int) firstColWidth);
                        m_columns[0].setData(new Double(firstColWidth));
                     }
                     // Set after the first even split made on a growing tree.
                     m_bSizeInitialized = true;
                  }
               }
            }
         });

      m_tree.setHeaderVisible(true);

      viewForm.setContent(m_viewFormContents);

      // Add this class to the list of controls listener
      ActivityManager.get().addActivityEventListener(this);
      SessionManager.get().addSessionEventListener(this);
   }

   /*************************************************************************
    * @see java.lang.Object#finalize()
    *************************************************************************/
   protected void finalize()
   {
      // Runs when the garbage collector finalizes this viewer and calls dispose from that thread.
      dispose();
   }

   /*************************************************************************
    * Release the viewer content provider
    *************************************************************************/
   public void dispose()
   {
      // Unregistering stops manager events from queueing rebuilds for this viewer.
      ActivityManager.get().removeActivityEventListener(this);
      SessionManager.get().removeSessionEventListener(this);
      // The null check makes a repeated dispose harmless for the provider.
      if(m_analysisViewerContentProvider != null)
      {
         m_analysisViewerContentProvider.dispose();
         m_analysisViewerContentProvider = null;
      }
   }

   /**
    * Turns an action array into menu items for one provider.
    */
   protected class ActivityMenuCompoundContribution extends CompoundContributionItem
   {
      private IAction[] m_actions;

      public ActivityMenuCompoundContribution(IAction[] actions)
      {
         m_actions = actions;
      }

      /**
       * Each call builds a new list in array order; null actions become separators.
       */
      protected IContributionItem[] getContributionItems()
      {
         ArrayList<IContributionItem> list = new ArrayList<IContributionItem>();
         for(IAction action : m_actions)
         {
            if(action != null)
            {
               list.add(new ActionContributionItem(action));
            }
            else
            {
               list.add(new Separator());
            }

         }
         return list.toArray(new IContributionItem[0]);
      }
   }

   /**
    * Return the controls used to display the activities.
    * 
    */
   public ArrayList<Control> getControls()
   {
      // A single control, the outer composite, so the ViewForm and the tree are placed as one.
      return new ArrayList<Control>(Arrays.asList(new Control[]
         {getControl()}));
   }

   /*************************************************************************
    * @see org.eclipse.jface.viewers.Viewer#getControl()
    *************************************************************************/
   public Control getControl()
   {
      // The outer composite, not the tree.
      return m_viewerControl;
   }

   /*************************************************************************
    * @see org.eclipse.jface.viewers.Viewer#getInput()
    *************************************************************************/
   public Object getInput()
   {
      // With no table set yet there is nothing to fill, so callers get null.
      if(m_table == null)
         return null;

      // The same table object is emptied and refilled on every call, so the object returned is
      // always m_table itself.
      m_table.clearRows();

      // Add the sessions
      ArrayList<AnalysisSession> sessions = SessionManager.get().getAnalysisSessions();
      // One top-level row per session, in the order the session manager returns them.
      for(AnalysisSession session : sessions)
      {
         // Create a row for the session
         AnalysisTable.AnalysisRow sessionRow = new AnalysisTable.AnalysisRow();
         // A session row has a session and no activity; the selection and menu handlers rely on
         // this.
         sessionRow.setSession(session);
         m_table.addRow(sessionRow);

         // Get all the activities associated to the session.
         TreeSet<IActivity> activities = ActivityManager.get().getSessionActivities(session);
         // Activities come back as a TreeSet, so their order follows that set's ordering.
         for(IActivity activity : activities)
         {
            // If the activity has no parent, at most one child and no output children,
            // then do not add the activity. Only add its child.
            if(activity.getParent() == null && activity.getChildren().size() <= 1
                  && activity.getOutputChildren().size() <= 0)
            {
               // For all of activity's children
               for(IActivity childActivity : activity.getChildren())
               {
                  // A root activity with at most one child and no output children is replaced by
                  // its child: with one child only the child is shown, with none the activity adds
                  // no row.
                  AnalysisTable.AnalysisRow activityRow = new AnalysisTable.AnalysisRow();
                  activityRow.setActivity(childActivity);
                  sessionRow.addChild(activityRow);
               }
            }
            else
            {
               // Any other activity, such as a root with two children, gets its own row under the
               // session.
               AnalysisTable.AnalysisRow activityRow = new AnalysisTable.AnalysisRow();
               activityRow.setActivity(activity);
               sessionRow.addChild(activityRow);
            }
         }
      }

      // The refilled table, ready for the tree viewer.
      return m_table;
   }

   /*************************************************************************
    * @see org.eclipse.jface.viewers.Viewer#getSelection()
    *************************************************************************/
   public ISelection getSelection()
   {
      // Always null.
      return null;
   }

   /**
    * Sets the flag and returns its previous value in one synchronized step.
    */
   protected synchronized boolean refreshAgain(boolean refreshAgain)
   {
      boolean bRefreshAgain = m_bRefreshAgain;
      m_bRefreshAgain = refreshAgain;
      return bRefreshAgain;
   }

   /**
    * Synchronized, so at most one rebuild is queued at a time, whatever thread calls this.
    */
   public synchronized void refresh()
   {
      // A rebuild is already pending, so this request is merged into it.
      if(m_bRefreshing)
      {
         refreshAgain(true);
         return;
      }
      m_bRefreshing = true;
      // Manager events can come from any thread; the rebuild always runs on the display thread.
      Display.getDefault().asyncExec(new Runnable()
         {
            public void run()
            {
               // The runnable may execute after the widget has been disposed, so it touches the
               // tree only if it still exists, and only once setInput has given it a table.
               if(!m_treeViewer.getTree().isDisposed() && m_table != null)
               {
                  // getInput() repopulates m_table itself.
                  m_table = (AnalysisTable) getInput();
                  // The viewer is given the table and then refreshed so it picks up the new rows.
                  m_treeViewer.setInput(m_table);
                  m_treeViewer.refresh();

                  // Remove any open combo controls
                  m_analysisViewerContentProvider.releaseEditors();

                  // Add combo's back.
                  for(TreeTable.TreeRow row : m_table.getRows())
                  {
                     // Adds the provider's controls again for each session row.
                     m_analysisViewerContentProvider.addControls(row);
                  }
               }
               // If a refresh was requested while this one ran, it repeats immediately in the same
               // UI call. The repeat flag is read and m_bRefreshing cleared in one step, so a request
               // made in between is not lost.
               boolean bRefreshAgain;
               synchronized(AnalysisViewer.this)
               {
                  // Read and clear the repeat flag.
                  bRefreshAgain = refreshAgain(false);
                  // Stays true only if another pass follows.
                  m_bRefreshing = bRefreshAgain;
               }
               // The repeat runs on the same display-thread call and loops until no new request
               // comes in.
               if(bRefreshAgain)
                  run();
            }
         });
   }

   /*************************************************************************
    * @see org.eclipse.jface.viewers.Viewer#setInput(java.lang.Object)
    *************************************************************************/
   public void setInput(Object input)
   {
      // The input must be an AnalysisTable; the tree fills in on the next queued rebuild.
      m_table = (AnalysisTable) input;
      // Rebuilds the rows from the managers, not from what the caller passed.
      refresh();
   }

   /*************************************************************************
    * @see org.eclipse.jface.viewers.Viewer#setSelection(org.eclipse.jface.viewers.ISelection,
    *      boolean)
    *************************************************************************/
   public void setSelection(ISelection selection, boolean reveal)
   {
   }

   /**
    * Activities without a session do not appear in the tree, so they cause no refresh.
    */
   protected void update(IActivity activity)
   {
      // Update the display.
      // If the activity has a session then update the display
      if(activity.getSession() != null)
      {
         refresh();
      }
   }

   /*************************************************************************
    * @see com.ti.dvt.control.engine.activities.ActivityManager.IActivityEventListener#onActivityAdded(com.ti.dvt.control.engine.activities.IActivity)
    *************************************************************************/
   public void onActivityAdded(IActivity activity)
   {
      // Same handling as removed and changed activities.
      update(activity);
   }

   /*************************************************************************
    * @see com.ti.dvt.control.engine.activities.ActivityManager.IActivityEventListener#onActivityRemoved(com.ti.dvt.control.engine.activities.IActivity)
    *************************************************************************/
   public void onActivityRemoved(IActivity activity)
   {
      // The rebuild drops the removed activity's row.
      update(activity);
   }

   /*************************************************************************
    * @see com.ti.dvt.control.engine.activities.ActivityManager.IActivityEventListener#onActivityChanged(com.ti.dvt.control.engine.activities.IActivity)
    *************************************************************************/
   public void onActivityChanged(IActivity activity)
   {
      // A rebuild shows the activity's current state.
      update(activity);
   }

   /*************************************************************************
    * @see com.ti.dvt.control.engine.activities.ActivityManager.IActivityEventListener#onActivitySelected(com.ti.dvt.control.engine.activities.IActivity)
    *************************************************************************/
   public void onActivitySelected(final IActivity activity)
   {
      // Selection can be reported from any thread, so the tree is changed on the display thread.
      Display.getDefault().asyncExec(new Runnable()
         {
            public void run()
            {
               if(!m_treeViewer.getTree().isDisposed())
               {
                  // A row is found only for an activity in the table built by the last rebuild.
                  AnalysisTable.AnalysisRow row = m_table.findAnalysisRow(activity);
                  if(row != null)
                  {
                     // Maps the row to its tree item; no item means the selection is left
                     // unchanged.
                     TreeItem item = (TreeItem) TableViewerContentProvider.findItem(m_tree, row);
                     if(item != null)
                        m_tree.setSelection(item);
                  }
               }

            }
         });
   }

   /*************************************************************************
    * @see com.ti.dvt.control.engine.sessions.SessionManager.ISessionEventListener#onCurrentSessionChanged(com.ti.dvt.analysis.framework.AnalysisSession)
    *************************************************************************/
   public void onCurrentSessionChanged(AnalysisSession session)
   {
   }

   /*************************************************************************
    * @see com.ti.dvt.control.engine.sessions.SessionManager.ISessionEventListener#onSessionCreated(com.ti.dvt.analysis.framework.AnalysisSession)
    *************************************************************************/
   public void onSessionCreated(AnalysisSession session)
   {
      // A new session gets its own top-level row on the next rebuild.
      refresh();
   }

   /*************************************************************************
    * @see com.ti.dvt.control.engine.sessions.SessionManager.ISessionEventListener#onSessionRemoved(com.ti.dvt.analysis.framework.AnalysisSession)
    *************************************************************************/
   public void onSessionRemoved(AnalysisSession session)
   {
      // The rebuild drops the removed session and its activity rows.
      refresh();
   }

}
