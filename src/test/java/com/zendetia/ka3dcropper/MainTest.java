/*
 * Tests run Main end to end: writeSprites builds an 8x8 sheet.png and a sprites.dat of crop
 * records in a temporary folder. Main.main then runs on that .dat, either given as a path argument
 * or picked through a file chooser found among the open windows. assertSprite reads back the PNGs
 * written under output/ beside the .dat. One test checks how FM.initIN handles a bare file name.
 */
package com.zendetia.ka3dcropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Test(timeout = 30000)
	public void cropsEachSpriteOfADatGivenByPath() throws Exception {
		File dat = writeSprites();
		Main.main(new String[] { dat.getAbsolutePath() });
		
		File output = new File(tmp.getRoot(), "output");
		assertSprite(new File(output, "a.png"), 3, 4, 0xFF000102);
		assertSprite(new File(output, "edge.png"), 2, 2, 0xFF000606); //runs past the sheet: cut at its edge
		assertFalse(new File(output, "zero.png").exists()); //zero width writes nothing
		assertFalse(new File(tmp.getRoot(), "x.png").exists()); //"../x" leads out of output/
		// Only a.png and edge.png may exist: the zero-width and escaping records must add nothing.
		assertEquals(2, output.list().length);
	}
	
	@Test
	public void bareDatNameIsFoundInTheWorkingDirectory() throws Exception {
		File bare = new File("bare-name-test.dat");
		bare.createNewFile();
		try {
			assertTrue(FM.initIN(bare.getName()));
			// The expected in_dir is the working directory's absolute path ending in a separator.
			assertEquals(new StringBuilder().append(new File("").getAbsolutePath()).append(File.separatorChar).toString(), FM.in_dir);
		} finally {
			bare.delete();
		}
	}
	
	@Test(timeout = 30000)
	public void cropsTheDatChosenWhenStartedWithoutArgument() throws Exception {
		final File dat = writeSprites();
		// Without an argument Main blocks on a modal chooser, so it runs on its own thread while
		// this one drives the dialog.
		Thread main = new Thread(() -> Main.main(new String[0]));
		main.start();
		
		JFileChooser chooser = null;
		// Polls until a dialog shows; it takes the dialog's first content component to be the
		// chooser.
		while(chooser == null) {
			Thread.sleep(100);
			for(Window w : Window.getWindows()) {
				if(w.isShowing() && w instanceof JDialog) {
					chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
				}
			}
		}
		assertEquals(Main.progName, chooser.getDialogTitle());
		assertTrue(chooser.getFileFilter().accept(dat));
		
		final JFileChooser chosen = chooser;
		// Selection and approval run on the event thread, where Swing components must be touched.
		SwingUtilities.invokeAndWait(() -> {
			chosen.setSelectedFile(dat);
			chosen.approveSelection();
		});
		// Joining makes sure the crop has been written before the output is checked.
		main.join();
		assertSprite(new File(tmp.getRoot(), "output/a.png"), 3, 4, 0xFF000102);
	}
	
	private static void assertSprite(File png, int width, int height, int topLeft) throws Exception {
		BufferedImage image = ImageIO.read(png);
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
		assertEquals(topLeft, image.getRGB(0, 0));
	}
	
	//An 8x8 sheet.png whose pixel (x, y) is 0xFF00xxyy, and a .dat that names it as sheet.tga
	private File writeSprites() throws Exception {
		BufferedImage sheet = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
		for(int x = 0; x < 8; x++) {
			for(int y = 0; y < 8; y++) {
				sheet.setRGB(x, y, 0xFF000000 | (x << 8) | y);
			}
		}
		ImageIO.write(sheet, "png", new File(tmp.getRoot(), "sheet.png"));
		
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeShort(0);
		// The .dat names a .tga but only sheet.png is written, so the crops pass only if Main
		// reads the .png.
		out.writeUTF("sheet.tga");
		out.writeShort(0);
		writeRecord(out, "a", 1, 2, 3, 4);
		writeRecord(out, "edge", 6, 6, 4, 4);
		writeRecord(out, "zero", 0, 0, 0, 3);
		writeRecord(out, "../x", 0, 0, 2, 2);
		
		File dat = tmp.newFile("sprites.dat");
		DataOutputStream file = new DataOutputStream(new FileOutputStream(dat));
		// The file is 16 header bytes plus the body, so these store its length minus 8 and minus
		// 16; the body here is 84 bytes, giving 92 and 84.
		file.writeInt(16 + body.size() - 8);
		file.writeInt(16 + body.size() - 16);
		file.writeLong(0);
		body.writeTo(file);
		file.close();
		return dat;
	}
	
	/**
	 * Each record is a UTF name, then x, y, width and height as shorts, then a four-byte zero.
	 */
	private static void writeRecord(DataOutputStream out, String name, int... xywh) throws Exception {
		out.writeUTF(name);
		for(int v : xywh) {
			out.writeShort(v);
		}
		out.writeInt(0);
	}
}
