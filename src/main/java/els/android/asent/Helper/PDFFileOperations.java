/*
 * Renders a list of HTML fragments into a PDF file on external storage through iText's XMLWorker
 * pipeline, and pulls the text back out of a PDF. generatePDF creates the target file under
 * destinationPath and parses the first fragment through a CSS resolver, HTML and PDF writer
 * pipeline. It parses the remaining fragments only for pages taller than the default size, then
 * reopens the file to count pages and recompute the page length. read works separately on the file
 * of the PDF given to setPDF, so setPDF must be called before read. The HTML and CSS streams live
 * in fields and are replaced on each generatePDF call.
 */
package els.android.asent.Helper;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;
import com.itextpdf.tool.xml.XMLWorker;
import com.itextpdf.tool.xml.XMLWorkerFontProvider;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import com.itextpdf.tool.xml.css.StyleAttrCSSResolver;
import com.itextpdf.tool.xml.html.CssAppliersImpl;
import com.itextpdf.tool.xml.html.Tags;
import com.itextpdf.tool.xml.parser.XMLParser;
import com.itextpdf.tool.xml.pipeline.css.CSSResolver;
import com.itextpdf.tool.xml.pipeline.css.CssResolverPipeline;
import com.itextpdf.tool.xml.pipeline.end.PdfWriterPipeline;
import com.itextpdf.tool.xml.pipeline.html.HtmlPipeline;
import com.itextpdf.tool.xml.pipeline.html.HtmlPipelineContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

public class PDFFileOperations
{
	/**
	 * Both streams are rebuilt by every generatePDF call, and _isHTML is reassigned again for each
	 * extra fragment parsed.
	 */
	private InputStream _isHTML, _isCSS; // InputStream for HTML and stream for CSS
	/**
	 * Only read() uses this, and it stays null until setPDF is called.
	 */
	private PDF _pdf;

	public PDFFileOperations()
	{
	}

	public void setPDF(PDF pdf)
	{
		_pdf = pdf;
	}

	/**
	 * Falls back to /mnt/sdcard/ when /sdcard/ does not exist, without checking that the fallback
	 * exists either.
	 */
	public File destinationPath()
	{
		 File filePath = new File("/sdcard/"); // Get path where PDF file will be saved 
		 
		 if (!filePath.exists()) // Alternative PDF file path
		 {
			 filePath = new File("/mnt/sdcard/");
		 }
		 
		 return filePath;
	}
	 
	
	/**
	 * Passing PDF.PDFMargin as the height makes the other overload render only the first fragment
	 * and then recompute the page length from the page count.
	 */
	public PDF generatePDF(String pdfFileNameBase, ArrayList<String> elements, String cssStyle)
	{
		return generatePDF(pdfFileNameBase, PDF.PDFMargin, elements, cssStyle);
	}
	
	/**
	 * Returns a PDF holding the name, folder, file and final page length, or null when an
	 * IOException or DocumentException occurs.
	 */
	public PDF generatePDF(String pdfFileNameBase, int pdfSize, ArrayList<String> elements,String cssStyle)
	{
		PDF pdf = new PDF();
		FileOutputStream fos = null;
		
		 try
		 {
			// Set HTML tag
			_isHTML = new ByteArrayInputStream(elements.get(0).getBytes("UTF-8"));
			_isCSS = new ByteArrayInputStream(cssStyle.getBytes("UTF-8"));
		 }
		 catch(Exception ex)
		 {
			 
		 }
		
		 // The page length set here is provisional and is replaced once the page count is known.
		 pdf.pdfName = pdfFileNameBase + ".pdf";
		 pdf.pageLength = pdfSize;
		
		 try
		 {
				File filePath = destinationPath();
				File file = new File(filePath.getAbsolutePath()+"/" + pdf.pdfName); // Create the PDF File
				// An existing file is reused, and opening the FileOutputStream below truncates it.
				if (!file.exists())
				{
					file.createNewFile();
				}
				pdf.pdfPath = filePath;
				pdf.pdfFile = file;
				 // Create the PDF Document
								
				Document document = new Document(new Rectangle(PDF.maxPDFWidth,pdfSize),36,36,0,0);
				fos = new FileOutputStream(file.getAbsoluteFile());
				PdfWriter pdfWriter = PdfWriter.getInstance(document, fos);
	
				document.open(); // Open PDF Document
			    
				CSSResolver cssResolver = new StyleAttrCSSResolver();
				// The CSS from cssStyle is applied to every fragment parsed with this pipeline.
				cssResolver.addCss(XMLWorkerHelper.getCSS(_isCSS));
			    
				XMLWorkerFontProvider fontImp = new XMLWorkerFontProvider("\ufffc");
				String fn1 = "/system/fonts/Roboto-Regular.ttf";
				String fn2 = "/system/fonts/Roboto-Bold.ttf";
				// Registers the two system Roboto font files and maps the font name "lowagie" to
				// "roboto".
				fontImp.register(fn1);
				fontImp.register(fn2);
				fontImp.addFontSubstitute("lowagie", "roboto");
				
				CssAppliersImpl cssAppliers = new CssAppliersImpl(fontImp);
	
				HtmlPipelineContext htmlContext = new HtmlPipelineContext(cssAppliers);
				htmlContext.setTagFactory(Tags.getHtmlTagProcessorFactory());
	
				// Data flows from the parser into the CSS resolver, then the HTML pipeline, then
				// this writer pipeline, which writes into document.
				PdfWriterPipeline pdf1 = new PdfWriterPipeline(document, pdfWriter);
				HtmlPipeline html = new HtmlPipeline(htmlContext, pdf1);
				CssResolverPipeline css = new CssResolverPipeline(cssResolver, html);
	
	
				// The second argument tells XMLWorker to parse the input as HTML.
				XMLWorker worker = new XMLWorker(css, true);
				XMLParser p = new XMLParser(worker);
				p.parse(_isHTML); // Parse HTML 
				// With the default height, or with only one element, the fragments after the first
				// are never rendered.
				if ((pdfSize > PDF.PDFMargin) && (elements.size() > 1))
				{
					for(int i=1 ; i< elements.size() ; i++)
					{
						_isHTML = new ByteArrayInputStream(elements.get(i).getBytes("UTF-8"));
					    p.parse(_isHTML);
					}
				}	
				// The document must be closed so the file is complete before PdfReader reopens it
				// to count pages.
				document.close(); // Close Document
				pdfWriter.close();

				PdfReader reader = new PdfReader(file.getAbsolutePath());
				int n = reader.getNumberOfPages();
				reader.close();
				reader = null;
				
				// Budowanie rozmiaru PDF do PrintY
				
				if (pdfSize==PDF.PDFMargin)
				{
					// For the default height the length becomes pages times PDFMargin, divided by
					// the smallest mm that keeps it at or under maxPDFLength. For example, with 3
					// pages, PDFMargin 100 and maxPDFLength 250, the first result is 300, which is
					// too long, so mm is 2 and the length is 150.
					pdfSize = n * PDF.PDFMargin;
					pdfSize = pdfSize / 1;
					int mm = 1;
					while (pdfSize > PDF.maxPDFLength)
					{
						mm++;
						pdfSize = n * PDF.PDFMargin;
						pdfSize = pdfSize / mm;
					}	
					// A result narrower than the page width is doubled once.
					if (pdfSize < PDF.maxPDFWidth)
					{
						pdfSize = pdfSize * 2;
					}

				}
				// The stored length is the recomputed value, not the height used while rendering.
				pdf.pageLength = pdfSize;
				
				return pdf;
		 }
		 catch (IOException e)
		 {
				e.printStackTrace();
				return null;
		 }
		 catch (DocumentException e) 
		 {
			    e.printStackTrace();
			    return null;
		 }
		 finally
		 {
			 // Closes the output stream on every path, including after pdfWriter.close.
			 if (fos != null)
			 {
				 try { fos.close(); } catch (IOException e) { }
			 }
		 }
	}
	
	/**
	 * Concatenates the text of every page with no separator between pages, and returns null on an
	 * IOException.
	 */
	public String read()
	{
		FileInputStream is = null;
		PdfReader reader = null;
		try {
			is = new FileInputStream(this._pdf.pdfFile);
			reader = new PdfReader(is);
			
	        PdfReaderContentParser parser =
	        new PdfReaderContentParser(reader);
	        StringWriter strW = new StringWriter();
	        TextExtractionStrategy strategy;

	        int n = reader.getNumberOfPages();
	        // iText numbers pages from 1, so the loop runs from 1 to n inclusive.
	        for (int i = 1; i <= n; i++)
	        {
	          strategy = parser.processContent(i,
	                                           new SimpleTextExtractionStrategy());
	          strW.write(strategy.getResultantText());
	        }
	        return strW.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader and the stream are closed whether extraction succeeds or fails.
			if (reader != null)
			{
				reader.close();
			}
			if (is != null)
			{
				try { is.close(); } catch (IOException e) { }
			}
		}
		return null;
	}
}
