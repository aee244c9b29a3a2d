package comics.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * This class is an implementation of the FileFilter class for displaying files of
 * given types in a JFileChooser.
 */
public class ExtensionFileFilter extends FileFilter {
	private String description;
	private ExtensionType[] extensions;
	
	/**
	 * Constructs a new extension file filter where acceptable file are those contained
	 * in the given array. If the description is set to null, the first element in the array 
	 * is used as the description for this filter.
	 * @param description The description of this filter in the file chooser.
	 * @param extensions The extensions of all files a user can view/choose.
	 */
	public ExtensionFileFilter(String description, ExtensionType[] extensions){
		if (description == null) {
			// With a null description, the first extension names the filter. An empty array then
			// throws ArrayIndexOutOfBoundsException.
			this.description = extensions[0].toString();
		}
		else {
			this.description = description;
		}
		// Cloning means later changes to the caller's array do not alter this filter.
		this.extensions = extensions.clone();
	}
	
	/**
	 * Returns the description of this file filter.
	 */
	public String getDescription(){
		return this.description;
	}
	
	/**
	 * Returns the first extension of this file filter.
	 * @return the first extension of this file filter
	 */
	public String getFirstExtension(){
		if (extensions == null){
			return "";
		}
		return extensions[0].toString();
	}
	
	/**
	 * Method to determine whether a given file is accepted by this file filter. If the given 
	 * file is a directory, this method allways returns true. This method allways 
	 * ignores the cases, i.e. that "file.XML" is equal to "file.xml".
	 * @param f The file to be tested.
	 * @return True if the file is accepted, otherwise false.
	 */
	public boolean accept(File f){
		// Directories are always accepted...
		if (f.isDirectory()){
			// Directories must pass the filter so the user can navigate into them.
			return true;
		}
		// Get the absolute path in lower case, e.g. "a/b.xml".
		String fileName = f.getAbsolutePath().toLowerCase();
		for (int i = 0, n = extensions.length; i < n; i++) {
			String extension = extensions[i].toString();
			// Test end of path...
			if (fileName.endsWith(extension)){
				// This is the index of the character just before the extension. Requiring '.'
				// there stops "a/bxml" from matching "xml". For "a/b.xml": 7 - 3 - 1 = 3, which is
				// the '.'.
				int separatorIndex = fileName.length() - extension.length() - 1;
				if (fileName.charAt(separatorIndex) == '.'){
					return true;
				}
			}
		}
		return false;
	}

}
