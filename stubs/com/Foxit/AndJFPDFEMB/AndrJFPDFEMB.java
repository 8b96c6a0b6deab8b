package com.Foxit.AndJFPDFEMB;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * STAND-IN for the PDF page renderer com.Foxit.AndJFPDFEMB.AndrJFPDFEMB (a native library that
 * no registry serves). It is not that library: it hands the work to Apache PDFBox
 * (org.apache.pdfbox:pdfbox), which draws with java.awt and so runs on the JVM (under
 * Robolectric), not on a phone. Only the calls com.obvovan.ptouch.sdk makes are here.
 *
 * makeImage writes the page as the pixel file PrintData.makeOneBitBitmap reads: width x height
 * int ARGB pixels, row after row, 4 bytes each, low byte first (what PrintData.byteFileWrite
 * writes for Bitmap.getPixels). Return codes: 0 is success, anything else a failure; CanPrint
 * and GetPageCount return 0 for "no" or for a file that cannot be read.
 */
public class AndrJFPDFEMB {
	private static PDDocument mDocument;
	private static PDPage mPage;

	public static int CanPrint(String pdfPath) {
		try (PDDocument document = PDDocument.load(new File(pdfPath))) {
			return document.getCurrentAccessPermission().canPrint() ? 1 : 0;
		} catch (IOException e) {
			return 0;
		}
	}

	public static int GetPageCount(String pdfPath) {
		try (PDDocument document = PDDocument.load(new File(pdfPath))) {
			return document.getNumberOfPages();
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Draws page pageNo (from 0) scaled to width x height on white and writes its pixel file.
	 */
	public static int makeImage(String pdfPath, int pageNo, int width, int height, String imagePath) {
		try (PDDocument document = PDDocument.load(new File(pdfPath))) {
			if (pageNo < 0 || pageNo >= document.getNumberOfPages() || width <= 0 || height <= 0) {
				return -1;
			}
			PDPage page = document.getPage(pageNo);
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D graphics = image.createGraphics();
			// the renderer clears the page with the background colour
			graphics.setBackground(Color.WHITE);
			graphics.clearRect(0, 0, width, height);
			new PDFRenderer(document).renderPageToGraphics(pageNo, graphics,
					width / page.getCropBox().getWidth(), height / page.getCropBox().getHeight());
			graphics.dispose();

			int[] row = new int[width];
			try (OutputStream out = new BufferedOutputStream(new FileOutputStream(imagePath))) {
				for (int y = 0; y < height; y++) {
					image.getRGB(0, y, width, 1, row, 0, width);
					for (int pixel : row) {
						out.write(pixel);
						out.write(pixel >> 8);
						out.write(pixel >> 16);
						out.write(pixel >> 24);
					}
				}
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static int InitJFPDFEMBLib(int memorySize) {
		return 0;
	}

	public static int StartLoadDocument(String pdfPath, String password) {
		try {
			mDocument = password == null ? PDDocument.load(new File(pdfPath)) : PDDocument.load(new File(pdfPath), password);
			return 0;
		} catch (IOException e) {
			mDocument = null;
			return -1;
		}
	}

	public static int LoadPage(int pageNo) {
		if (mDocument == null || pageNo < 0 || pageNo >= mDocument.getNumberOfPages()) {
			return -1;
		}
		mPage = mDocument.getPage(pageNo);
		return 0;
	}

	/** Width of the loaded page in points. */
	public static int GetPageSizeW() {
		return (int) mPage.getCropBox().getWidth();
	}

	/** Height of the loaded page in points. */
	public static int GetPageSizeH() {
		return (int) mPage.getCropBox().getHeight();
	}

	public static void ClosePage() {
		mPage = null;
	}

	public static void CloseDocument() {
		try {
			if (mDocument != null) {
				mDocument.close();
			}
		} catch (IOException e) {
		}
		mDocument = null;
	}

	public static void DestoryJFPDFEMBLib() {
	}
}
