package comics.io;

import java.io.File;

/**
 * Class to help file management. Every file type that is to be loaded into COMICS
 * should be defined here.
 */
public enum ExtensionType {
	TRA, XML, DTMC, CONF, NONE, LAB, PM,
	;
	
	/**
	 * Returns the extension type of the given file. If the extension of the file f is not
	 * supported by COMICS an NONE will be returned, e.g. xml for XML file type.
	 * @param f The file to find the suffix of.
	 * @return the extension type of the given file, or NONE if the extension is not 
	 * supported.
	 */
	public static ExtensionType getFileExtension(File f){
		if (f != null) {
			int index = f.getName().lastIndexOf(".");
			// Without a dot, lastIndexOf gives -1 and substring(0) takes the whole name, so a file
			// named "tra" maps to TRA. Matching is case-sensitive: "A.XML" gives NONE.
			String ext = f.getName().substring(index + 1);
			if (ext.equals("tra")){
				return TRA;
			}
			else if (ext.equals("xml")) {
				return XML;
			}
			else if (ext.equals("dtmc")) {
				return DTMC;
			}
			else if (ext.equals("conf")) {
				return CONF;
			}
			else if (ext.equals("lab")) {
				return LAB;
			}
			else if (ext.equals("pm")) {
				return PM;
			}
			else {
				// if we end up here the extension is not supported
				return NONE;
			}	
		}
		else {
			// file is null.
			return NONE;
		}
	}
	
	public String toString() {
		switch(this) {
			case TRA: return "tra";
			case XML: return "xml";
			case DTMC: return "dtmc";
			case CONF: return "conf";
			case LAB: return "lab";
			case PM: return "pm";
			// NONE maps to the empty string.
			default: return "";
		}
	}
}
