/*
 * Uses iText to write sleepquiet/pdf/SleepQuiet.pdf, creating the folder if needed. createImagePdf
 * puts one JPEG from the sync-log folder on a page sized from dimension resources. createTablePdf
 * writes an A4 table with a header row and one row per Statistics. Both methods write to the same
 * file name, replacing its content. Exceptions are printed and swallowed, so callers get no sign
 * of failure.
 */
package com.obbetia.connect.SleepQuiet.app.Export;

import android.content.Context;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.entity.Statistics;
import com.obbetia.connect.SleepQuiet.app.utils.FileUtils;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.RectangleReadOnly;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PDFUtils {
	/**
	 * Header order must match the six cells added per row and the six-column table.
	 */
	public static final String[] tableHeader = { "Time", "SPH", "Signals",
			"Duration", "Vox", "SuccessRate" };
	private Context mContext;
	private float spacing =1f;
	private float padding =6f;
	private float paddingBottom =6f;
	private float paddingTop =6f;
	

	public PDFUtils(Context mContext) {
		this.mContext = mContext;
	}

	public void createImagePdf() {
		float pageTotalWidth = mContext.getResources().getDimension(
				R.dimen._595px);
		float pageTotalHeigh = mContext.getResources().getDimension(
				R.dimen._842px);
		RectangleReadOnly r = new RectangleReadOnly(pageTotalWidth,
				pageTotalHeigh);
		// Zero margins on every side let the image start at the page's top-left corner.
		Document document = new Document(r, 0, 0, 0, 0);
		try {
			BaseFont.createFont("STSong-Light",
					"UniGB-UCS2-H", false);

			File file = new File(FileUtils.getPath("/sleepquiet/pdf"));
			if (!file.exists())
				file.mkdirs();

			File filePdf = new File(file, "SleepQuiet.pdf");
			// createNewFile does nothing if the file exists; opening the FileOutputStream then
			// truncates the old content.
			filePdf.createNewFile();
			FileOutputStream output = new FileOutputStream(filePdf);
			// The writer must be bound to the document before open(), or added content is not
			// written to the stream.
			PdfWriter.getInstance(document, output);
			document.getPageSize().getWidth();
			document.getPageSize().getHeight();
			document.open();
			Image jpg = Image.getInstance(FileUtils.getSyncLogPath()+  "1.jpg");
			document.add(jpg);
			document.close();
			output.flush();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void createTablePdf(List<Statistics> statisticsList) {

		Document document = new Document(PageSize.A4);
		try {
			BaseFont bfchinese = BaseFont.createFont("STSong-Light",
					"UniGB-UCS2-H", false);
			Font fontchinese = new Font(bfchinese, 18, Font.NORMAL);

			File file = new File(FileUtils.getPath("/sleepquiet/pdf"));
			if (!file.exists())
				file.mkdirs();

			File filePdf = new File(file, "SleepQuiet.pdf");
			filePdf.createNewFile();
			FileOutputStream output = new FileOutputStream(filePdf);
			PdfWriter.getInstance(document, output);
			document.open();

			// These are relative widths with a total of 36, so the time column gets 10/36 of the
			// full page width.
			int[] columnWidths = { 10, 4, 6, 4, 4, 8 };
			PdfPTable table = new PdfPTable(6);

			table.setWidths(columnWidths);
			table.setWidthPercentage(100);
			// These default-cell settings apply to every cell added after this point, including
			// the header.
			table.getDefaultCell().setPaddingBottom(paddingBottom);
			table.getDefaultCell().setPaddingTop(paddingTop);
			table.getDefaultCell().setBorderWidth(spacing);
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

			for (int i = 0; i < tableHeader.length; i++) {
				table.addCell(new Paragraph(tableHeader[i], fontchinese));
			}

			// A null list produces a table with only the header row.
			if (statisticsList != null) {
				for (int i = 0; i < statisticsList.size(); i++) {
					Statistics statistics = statisticsList.get(i);
					table.addCell(new Paragraph(statistics.getRecordDate(),
							fontchinese));
					table.addCell(new Paragraph("" + statistics.getSph(),
							fontchinese));
					table.addCell(new Paragraph("" + statistics.getSignalph(),
							fontchinese));
					table.addCell(new Paragraph("" + statistics.getDuration(),
							fontchinese));

					// Converts vox as 10 + 33.5·log10(vox), truncated, with a floor of 45. For
					// example, 100 gives 77 and 1 gives 10, which is raised to 45. A vox of 0
					// makes log10 negative infinity, the int cast yields Integer.MIN_VALUE, and
					// the floor turns that into 45.
					int voxLevel = (int) (10 + Math
							.log10(statistics.getVox()) * 33.5);
					if (voxLevel < 45)
						voxLevel = 45;
					table.addCell(new Paragraph("" + voxLevel, fontchinese));
					// Success rate is a fraction scaled to a whole percent, e.g. 0.5 gives 50%.
					int rate = (int) (statistics.getSuccessrate() * 100f);
					table.addCell(new Paragraph(rate + "%", fontchinese));
				}
			}
			document.add(table);
			document.close();
			output.flush();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
