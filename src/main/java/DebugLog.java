/*
 * Collects debug messages in one static buffer, echoing each to standard output. Each instance
 * builds a form and makes it current at once. The form's commands show or empty that buffer,
 * delete the "debug" record store, and edit a comma-separated filter list kept in the public
 * static logFilters array. Back restores the screen given to the constructor.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

public final class DebugLog implements CommandListener {
	/**
	 * Shared by all instances; "Clear log" swaps in a new buffer rather than emptying this one.
	 */
	private static StringBuffer log = new StringBuffer();
	public static String[] logFilters = new String[] {};
	private Displayable returnScreen;
	private Form logForm;
	private Command applyFilterCommand, backCommand, showLogCommand, clearLogCommand, clearStoreCommand, filterCommand;
	public DebugLog(Displayable returnScreen) {
		this.returnScreen = returnScreen;
		logForm = new Form("Debug log");
		applyFilterCommand = new Command("Apply", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 1);
		showLogCommand = new Command("Show log", Command.SCREEN, 1);
		clearLogCommand = new Command("Clear log", Command.SCREEN, 2);
		clearStoreCommand = new Command("Clear store", Command.SCREEN, 3);
		filterCommand = new Command("Filters", Command.SCREEN, 4);
		logForm.addCommand(backCommand);
		logForm.addCommand(showLogCommand);
		logForm.addCommand(clearLogCommand);
		logForm.addCommand(clearStoreCommand);
		logForm.addCommand(filterCommand);
		logForm.setCommandListener(this);
		Display.getDisplay(Navigator.midlet).setCurrent(logForm);
	}
	public static final void log(String s) {
		System.out.println("DEBUG: " + s);
		log.append(s + "\n");
	}
	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			Display.getDisplay(Navigator.midlet).setCurrent(returnScreen);
			if (Navigator.screenState == 3) { Navigator.screenState = 1; }
		} else {
			// Every command except Back first empties the form, so each result replaces the
			// previous one instead of piling up.
			while (logForm.size() > 0) { logForm.delete(0); }
			if (c == showLogCommand) { logForm.append(log.toString()); } else if (c == clearLogCommand) {
				logForm.append("Debug log cleared!");
				log = new StringBuffer();
			} else if (c == clearStoreCommand) {
				logForm.append("Debug log in RMS cleared!");
				try {
					// Any failure here, such as a store that does not exist, is swallowed; the
					// message above is shown either way.
					RecordStore.deleteRecordStore("debug");
				} catch (Exception e) {}
			} else if (c == filterCommand) {
				String filterStr = "";
				if (logFilters.length > 0) {
					filterStr = logFilters[0];
					// Joins the filters with commas, e.g. {"a","b"} becomes "a,b", the same format
					// the apply branch parses back.
					for (int i = 1; i < logFilters.length; i++) { filterStr += "," + logFilters[i]; }
				}
				TextBox f = new TextBox("Set log filters", filterStr, 100, 0);
				f.addCommand(applyFilterCommand);
				f.setCommandListener(this);
				Display.getDisplay(Navigator.midlet).setCurrent(f);
			} else if (c == applyFilterCommand) {
				// d is the filter TextBox, since applyFilterCommand is only added to that screen.
				String filterStr = ((TextBox) d).getString().trim();
				if (filterStr.length() < 1) { logFilters = new String[] {}; } else {
					Vector filterV = new Vector();
					for (int i = 0; i < filterStr.length(); i++) {
						int start = i;
						// Jumps i to the next comma; the loop's i++ then steps past it. "a, b"
						// yields "a" and "b", while "a,,b" keeps an empty middle entry and a
						// trailing comma adds no final entry.
						if ((i = filterStr.indexOf(',', i)) == -1) { i = filterStr.length(); }
						filterV.addElement(filterStr.substring(start, i).trim());
					}
					logFilters = new String[filterV.size()];
					int k = 0;
					for (Enumeration e = filterV.elements(); e.hasMoreElements();) { logFilters[k++] = (String) e.nextElement(); }
				}
				// Returns to the form, which is empty because it was cleared above.
				Display.getDisplay(Navigator.midlet).setCurrent(logForm);
			}
		}
	}
}
