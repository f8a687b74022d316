/*
 * Parses a binary sprite description held whole in memory, moving one cursor, POS, through it.
 * getCropInfo checks the 16-byte header, then reads the atlas image name and points FM.in_png at
 * it with a .png extension. It then reads repeated records, each a length-prefixed name followed
 * by four 16-bit values, until a read runs past the end of the array.
 */
package com.zendetia.ka3dcropper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

public class KA3DReader {
	private byte[] MEM;
	private int POS;
	
	public KA3DReader(File in) {
		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(in));
			// The array is sized from the file length, so the file must fit in an int-sized array.
			MEM = new byte[(int) in.length()];
			bis.read(MEM);
			bis.close();
			POS = 0;
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionPrinter.print(new StringBuilder().append("Reading Failed: ").append(in).toString());
		}
	}
	
	public HashMap<String, int[]> getCropInfo() {
		if(checkHeader()) {
			POS += 2;
			String targetName = readTargetName();
			FM.in_png = new File(new StringBuilder().append(FM.in_dir).append(targetName).toString());
			POS += 2;
			
			HashMap<String, int[]> out = new HashMap<String, int[]>();
			try {
				// The loop has no explicit exit. An IndexOutOfBoundsException from reading past
				// MEM, including the string variant thrown by new String, ends it and returns the
				// records collected so far.
				while(true) {
					String name = readNextString();
					int[] position = readNextPosition();
					
					if(name != null) {
						// A repeated name replaces the earlier entry's rectangle.
						out.put(name, position);
					}
						
					POS += 4; //Skip over an unknown
				}
			} catch(IndexOutOfBoundsException e) {
				return out;
			} //End of file (Hopefully)
		} else {
			ExceptionPrinter.print("This is not a good .dat file");
			return null;
		}
	}
	
	private boolean checkHeader() {
		if(MEM.length < 16) {
			return false;
		}
		
		POS = 0;
		
		byte[] headerBytes = new byte[16];
		System.arraycopy(MEM, 0, headerBytes, 0, 16);
		byte[] expectedHeader = new byte[16];
		
		try {
			// The expected header is built from the file size minus 8 and minus 16, written as
			// big-endian ints; a header that differs, or any other file size, fails the check.
			expectedHeader = ByteBuffer.allocate(16)
											.put(new byte[]{})
											.putInt(MEM.length - 8)
											.put(new byte[]{})
											.putInt(MEM.length - 16)
											.array();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		boolean out = Arrays.equals(headerBytes, expectedHeader);
		
		if(out) {
			POS += 16;
		}
		
		return out;
	}
	
	private String readTargetName() {
		// Big-endian 16-bit length: bytes 0x00 0x0C give 12. The high byte is not masked, so a
		// high byte of 0x80 or more gives a negative size.
		int size = (MEM[POS] << 8) | ((MEM[POS + 1] & 0xFF));
		POS += 2;
		
		// The last extension, if any, is replaced with .png: "atlas.tga" becomes "atlas.png", and
		// "atlas" also becomes "atlas.png".
		String out = new String(MEM, POS, size).replaceFirst("(\\.[^.]*)?$", ".png");
		
		POS += size;
		
		return out;
	}
	
	private String readNextString() {
		int size = (MEM[POS] << 8) | ((MEM[POS + 1] & 0xFF));
		POS += 2;
		
		String out = new StringBuilder().append(new String(MEM, POS, size)).append(".png").toString();
		
		POS += size;
		
		return out;
	}
	
	private int[] readNextPosition() {
		int[] out = new int[4];
		
		// Same big-endian 16-bit reading, four times; PNGCropper uses the values as x, y, width
		// and height.
		out[0] = (MEM[POS] << 8) | ((MEM[POS + 1] & 0xFF));
		out[1] = (MEM[POS + 2] << 8) | ((MEM[POS + 3] & 0xFF));
		out[2] = (MEM[POS + 4] << 8) | ((MEM[POS + 5] & 0xFF));
		out[3] = (MEM[POS + 6] << 8) | ((MEM[POS + 7] & 0xFF));
		
		POS += 8;
		
		return out;
	}
}
