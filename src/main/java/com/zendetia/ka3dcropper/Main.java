/*
 * Takes the sprite file from the first argument or from a file chooser, then sets up the shared
 * paths in FM. It parses the crop records and writes out each cropped sprite.
 */
package com.zendetia.ka3dcropper;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class Main {
	public static final String progName = "KA3D Sprite Cropper v0.1";
	
	public static void main(String[] args) {
		boolean ok = false;
		switch(args.length) {
		case 0:
			JFileChooser jc = new JFileChooser();
			jc.setDialogTitle(progName);
			
			FileNameExtensionFilter filter = new FileNameExtensionFilter(".dat (KA3D Sprite File)", "dat");
			jc.setFileFilter(filter);
			
			int result = jc.showOpenDialog(jc);
			if(result == JFileChooser.APPROVE_OPTION) {
				ok = FM.initIN(jc.getSelectedFile().getAbsolutePath());
			}
			break;
			
		default:
			ok = FM.initIN(args[0]);
			break;
		}
		
		// Cancelling the chooser, or a path that is not a regular file, leaves ok false, so the
		// program exits without a message.
		if(ok == false) {
			System.exit(0);
		}
		
		FM.initOUT();
		
		KA3DReader reader = new KA3DReader(FM.in_dat);
		// Arguments are evaluated left to right, so getCropInfo has set FM.in_png before it is
		// passed here.
		PNGCropper.Crop(reader.getCropInfo(), FM.in_png, FM.out_dir);
	}
	
}
