package els.android.asent.Helper;

import java.io.File;

/**
 * Holds a PDF file with its path, name and page length, plus size limits shared by every instance.
 */
public class PDF {
	public File 	pdfFile;
	public File  	pdfPath;
	public String	pdfName;
	public int		pageLength;
	
	
	public static int maxPDFWidth = 1500;
    public static int maxPDFLength = 4000;
    public static int PDFMargin = 200;
}
