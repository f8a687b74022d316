/*
 * Holds the input and output paths as shared static state. initIN must run first, because initOUT
 * builds its first candidate from in_dir, and KA3DReader later sets in_png from in_dir.
 */
package com.zendetia.ka3dcropper;

import java.io.File;

public class FM {
	public static File in_dat;
	public static File in_png;
	public static String in_dir;
	public static String out_dir;
	
	public static final boolean initIN(String in) {
		File file = new File(in);
		if(file.isFile() && file.getName().endsWith("")) {
			in_dat = file;
			// in_dir ends with a separator, so a bare file name can be appended to it directly.
			in_dir = new StringBuilder().append(file.getAbsoluteFile().getParent()).append(File.separatorChar).toString();
			return true;
		}
		return false;
	}
	
	/**
	 * Tries an output folder beside the input first, then one under USERPROFILE. The first that
	 * exists or can be created becomes out_dir; if neither works, the program exits.
	 */
	public static final void initOUT() {
		File[] dirs = {new File(new StringBuilder().append(in_dir).append(File.separatorChar).append("output").append(File.separatorChar).toString()),
		               new File(new StringBuilder().append(System.getenv("USERPROFILE")).append(File.separatorChar).append("output").append(File.separatorChar).toString())};
		
		for(File curr : dirs) {
			if(curr.exists()) {
				out_dir = new StringBuilder().append(curr.getAbsolutePath()).append(File.separatorChar).toString();
				break;
			} else {
				boolean created = curr.mkdirs();
				if(created) {
					out_dir = new StringBuilder().append(curr.getAbsolutePath()).append(File.separatorChar).toString();
					break;					
				}
			}
		}
		
		if(out_dir == null) {
			ExceptionPrinter.print("Creating Output Directory Failed");
		}
	}
}
