/*
 * Cuts named rectangles out of one atlas image and writes each one as a PNG into the output
 * directory. Entries with zero width or height are skipped, and sizes running past the image edge
 * are trimmed. Names whose resolved path falls outside the directory are not written. Failed
 * entries are collected and reported together, which ends the program.
 */
package com.zendetia.ka3dcropper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

public class PNGCropper {
	public static void Crop(HashMap<String, int[]> cropdata, File bigPNGFile, String outDir) {
		try {
			if(bigPNGFile.exists()) {
				BufferedImage image = ImageIO.read(bigPNGFile);
				
				// HashMap iteration order is unspecified, so files are written, and failures
				// listed, in no fixed order.
				Iterator<Map.Entry<String, int[]>> it = cropdata.entrySet().iterator();
				StringBuilder failed = new StringBuilder();
				
				while(it.hasNext()) {
					Map.Entry<String, int[]> entry = it.next();
					String fileName = entry.getKey();
					
					int[] crop = entry.getValue();
					
					if(crop[2] != 0 && crop[3] != 0) {
						// Trims to the image edge: x 100 with width 50 on a 120-wide image gives
						// width 20. The start is not checked, so getSubimage can still throw, and
						// the entry is then listed as failed.
						if(crop[0] + crop[2] > image.getWidth()) {
							crop[2] = image.getWidth() - crop[0];
						}
						
						if(crop[1] + crop[3] > image.getHeight()) {
							crop[3] = image.getHeight() - crop[1];
						}
						
						try {
							BufferedImage curr = image.getSubimage(crop[0], crop[1], crop[2], crop[3]);
							
							File outFile = new File(new StringBuilder().append(outDir).append(fileName).toString());
							if(isInsideDir(outFile, outDir)) {
								ImageIO.write(curr, "png", outFile);
							}
						} catch(Exception e) {
							e.printStackTrace();
							failed.append(' ').append(fileName);
						}
					}
				}
				
				if(failed.length() > 0) {
					ExceptionPrinter.print(new StringBuilder().append("Cropping Failed:").append(failed).toString());
				}
			} else {
				ExceptionPrinter.print(new StringBuilder().append("File Not Found: ").append(bigPNGFile).toString());
			}
		} catch(Exception e) {
			e.printStackTrace();
			ExceptionPrinter.print(new StringBuilder().append("Reading Failed: ").append(bigPNGFile).toString());
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before checking
	 * that the target lies below dir and is not dir itself.
	 */
	private static boolean isInsideDir(File file, String dir) throws IOException {
		Path base = new File(dir).getCanonicalFile().toPath();
		Path target = file.getCanonicalFile().toPath();
		return !target.equals(base) && target.startsWith(base);
	}
}
