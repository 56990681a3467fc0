package com.lorlarix.footprints.cmdb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImageSelectionTest {

	@Test
	public void handsOverTheImageAsAnImageFlavor() throws Exception {
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
		ImageSelection selection = new ImageSelection(image);

		assertSame(DataFlavor.imageFlavor, selection.getTransferDataFlavors()[0]);
		assertSame(image, selection.getTransferData(DataFlavor.imageFlavor));
	}

	@Test(expected = UnsupportedFlavorException.class)
	public void refusesOtherFlavors() throws Exception {
		ImageSelection selection = new ImageSelection(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));

		assertFalse(selection.isDataFlavorSupported(DataFlavor.stringFlavor));
		selection.getTransferData(DataFlavor.stringFlavor);
	}
}
