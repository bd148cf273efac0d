package com.ti.dvt.control.engine.types;

import com.ti.dvt.control.engine.core.ControlEngine;

import java.io.File;

/**
 * A file choice: as a statement it asks the user for a file (open, or save), as a widget it is a
 * file field with a browse button. The text is the dialog's title. The file is never null; an empty
 * name means none.
 */
public class ConfigFile extends ConfigWidgetRun {
	/**
	 * Never null: new File("") has an empty path, which means no file.
	 */
	private volatile File m_file = new File("");
	private volatile File m_path;
	/**
	 * The default pattern matches every file.
	 */
	private volatile String m_extensions = "*.*";
	private volatile boolean m_save;
	private volatile boolean m_directory;
	private volatile boolean m_finished;

	public ConfigFile(String text) {
		setText(text);
	}

	public File getFile() {
		return m_file;
	}

	public void setFile(File file) {
		// Null maps to the empty file, keeping the file non-null.
		m_file = file != null ? file : new File("");
	}

	public void setFile(String file) {
		setFile(new File(file != null ? file : ""));
	}

	/** The folder the dialog starts in: the one set, else the file's folder. */
	public File getPath() {
		File path = m_path;
		if (path == null) {
			// With an empty name, the absolute form of "" is the working directory, so the dialog
			// starts there. Otherwise it starts in the file's folder: "logs/a.txt" starts in the
			// absolute "logs".
			path = m_file.getPath().length() > 0 ? m_file.getAbsoluteFile().getParentFile() : m_file.getAbsoluteFile();
		}
		return path;
	}

	public void setPath(String path) {
		// Null clears a folder set earlier, restoring the default above.
		m_path = path != null ? new File(path) : null;
	}

	/** ';'-separated patterns, e.g. "*.txt;*.*". */
	public String getExtensions() {
		return m_extensions;
	}

	public void setExtensions(String extensions) {
		m_extensions = extensions;
	}

	/** True to choose a file to save. */
	public boolean getSave() {
		return m_save;
	}

	public void setSave(boolean save) {
		m_save = save;
	}

	/** True to choose a folder (wizard field). */
	public boolean getDirectory() {
		return m_directory;
	}

	public void setDirectory(boolean directory) {
		m_directory = directory;
	}

	/** True when the user chose a file, false when the dialog was cancelled. */
	public boolean getFinished() {
		return m_finished;
	}

	public void setFinished(boolean finished) {
		m_finished = finished;
	}

	/** Asks the user for the file; returns when the dialog is closed. */
	public void execute() throws ControlEngine.ControlEngineException {
		ControlEngine.get().execute(this);
	}
}
