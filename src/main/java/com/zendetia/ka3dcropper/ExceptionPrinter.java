/*
 * Shows a fatal message on stdout and in a dialog, then ends the process with status zero.
 */
package com.zendetia.ka3dcropper;

import javax.swing.JOptionPane;

public class ExceptionPrinter {
	
	public static void print(String text) {
		System.out.println(text);
		JOptionPane.showMessageDialog(null, text);
		Thread.currentThread().interrupt();
		System.exit(0);
	}
}
