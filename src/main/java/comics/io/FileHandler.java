package comics.io;

import comics.SCC_MC;
import comics.data.Config;
import comics.gui.GUI;
import comics.utilities.Output;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;

/**
 * The purpose of this class is to help to create and to open files. This class produces 
 * file dialog boxes for this job. The class also helps with saving a default file 
 * path in path.txt which is displayed when opening a file dialog.
 */

public class FileHandler {

	/**
	 * Constructor. Loads the default file path from path.txt.
	 * If path.txt can not be found the default path is the current directory.
	 */
	public FileHandler() {
		loadDefaultFilePath();
	}
	
	/**
	 * Opens a "Open file" dialog.
	 * @param extensions All the possible file extensions in an array.
	 * @return null is returned if the file opening is cancelled.
	 */
	public File getOpenFile(ExtensionType[] extensions) {
		String description = "";
		// All but the last extension are joined with ", " and the last is appended: {TRA, LAB}
		// gives "tra, lab". An empty array throws at index -1.
		for (int i = 0; i < extensions.length - 1; i++) {
			description += extensions[i] + ", ";
		}
		description += extensions[extensions.length-1];
		return showFileDialog(new ExtensionFileFilter(description, extensions), true, null);
	}
	
	/**
	 * Opens a "Open file" dialog for a specific extension.
	 * @param extension The filter for the open file dialog.
	 * @return null is returned if the file opening is cancelled.
	 */
	public File getOpenFile(ExtensionType extension) {
		return getOpenFile(new ExtensionType[]{extension});
	}
	
	/**
	 * Opens a "Save file" dialog.
	 * @param extensions All the possible file extensions in an array.
	 * @param documentName The default document name.
	 * @return null is returned if the file saving is cancelled.
	 */
	public File getSaveFile(ExtensionType[] extensions, String documentName) {
		String description = "";
		for (int i = 0; i < extensions.length - 1; i++) {
			description += extensions[i] + ", ";
		}
		description += extensions[extensions.length-1];
		return showFileDialog(new ExtensionFileFilter(description, extensions), false, documentName);
	}
	
	/**
	 * Opens a "Save file" dialog for a specific extension.
	 * @param extension the filter for the save file dialog.
	 * @return null is returned if the file saving is cancelled.
	 */
	public File getSaveFile(ExtensionType extension, String documentName) {
		return getSaveFile(new ExtensionType[]{extension}, documentName);
	}
	
	/**
	 * Shows a file dialog. If the chosen file is not accepted by the filter, the
	 * first extension of the filter is appended.
	 * @param filter The filter for the dialog.
	 * @param openDialog If true, an open dialog is shown, if false, a save dialog is 
	 * shown.
	 * @param documentName The file name the dialog suggests, if not null or empty.
	 * @return the chosen file, or null if no file was chosen.
	 */
	private File showFileDialog(ExtensionFileFilter filter, boolean openDialog, String documentName) {
		JFileChooser dialog = new JFileChooser();
		dialog.setFileFilter(filter);
		// Dialogs start in the folder remembered in Config.path, which is loaded from path.txt or
		// set to ".".
		dialog.setCurrentDirectory(Config.path);
		if (documentName != null && !documentName.isEmpty())
			dialog.setSelectedFile(new File(Config.path, documentName));
		int result = 0;
		if (openDialog) {
			result = dialog.showOpenDialog(GUI.getFrame());
		}
		else {
			result = dialog.showSaveDialog(GUI.getFrame());
		}
		if (result == JFileChooser.APPROVE_OPTION) {
			File file = dialog.getSelectedFile();
			if (file == null) {
				Output.print("Couldn't open file");
				return null;
			}
			
			if (!filter.accept(file)) {
				// If the chosen name has no accepted extension, the filter's first extension is
				// appended: "model" becomes "model.tra" for a TRA filter. This applies to open
				// dialogs as well as save dialogs.
				file = new File(file.getAbsolutePath() + "." + filter.getFirstExtension());
			}
			
			SCC_MC.getInstance().getGui().setStatusBarMessage(file.getName());
			
			// The chosen file's folder is stored both in Config.path and in path.txt, so the next
			// dialog opens there, including after a restart.
			saveDefaultFilePath(file.getParentFile());
			return file;
		}
		else {
			Output.print("1");
			return null;
		}
	}
	
	/**
	 * Takes a file and returns a String representation of the file.
	 * @param file The file to goes to a String object.
	 * @return the String representation of the given file, or null if it could not be read.
	 */
	public static String fileContentToString(File file) {
		StringBuffer result = new StringBuffer();
		try (FileReader reader = new FileReader(file)) {
			int i = 0;
			// Characters are read one at a time in the platform default charset. On an IOException
			// the stack trace is printed and null is returned.
			while((i = reader.read()) != -1) {
				result.append((char)i);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return result.toString();
	}
	
	/**
	 * Takes String and put it in file.
	 * @param string The content to be written.
	 * @param file The file to write to.
	 * @return true if the string was written, otherwise false.
	 */
	public static boolean StringToFileContent(String string, File file) {
		try {
			// The platform default charset is used. The writer is closed in finally even if write
			// fails, and any exception makes the method return false.
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file));
			try {
				out.write(string);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Output.print("Couldn't write string to file");
			return false;
		}
		return true;
	}
	
	/** 
	 * Load path.txt file from disk and set the current path for JFileChooser.show*Dialog.
	 * If none exist path is set to the current directory.
	 */
	private void loadDefaultFilePath(){
		if (new File("path.txt").exists()){
			try {
				// The whole file content is used as the path, so it must hold a single path with
				// no trailing newline, as saveDefaultFilePath writes it.
				String path = fileContentToString(new File("path.txt"));
				Config.path = new File(path);
				
			} catch (Exception e) {
				Output.print("path.txt doesn't exist");
			} 
		}
		else {
			Config.path = new File(".");
		}
		Output.print(Config.path.toString());
	}
	
	/** Saves path.txt to disk with file path as string. */
	private void saveDefaultFilePath(File path){	
		Config.path = path;
		
		File f = new File("path.txt");
		
		FileWriter fw;
		try {
			// Passing false overwrites rather than appends, so path.txt only ever holds the latest
			// folder.
			fw = new FileWriter(f, false);
			fw.write(path.getPath());
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
}
