// Stand-in for the BI platform's report engines: a document opened from the CMS stand-in. Its data
// are the lines of its SI_CONTENT (cells separated by ';'), which a refresh reads again from the
// repository; its views are computed from them, and are empty where it has no content.
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.exception.ServerExceptionCode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class StoredDocument {

	private final IInfoStore infoStore;
	private final InfoObject object;
	private List<String> lines;

	public StoredDocument(IInfoStore infoStore, IInfoObject object) {
		this.infoStore = infoStore;
		this.object = (InfoObject) object;
		this.lines = linesOf(this.object);
	}

	public InfoObject getObject() {
		return object;
	}

	public void refresh() throws SDKException {
		IInfoObjects found = infoStore.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_ID=" + object.getID());
		if (found.size() == 0) {
			throw new SDKException(ServerExceptionCode.ERROR_OBJECT_NOT_FOUND, "The document " + object.getTitle()
					+ " is no longer in the CMS.");
		}
		lines = linesOf((InfoObject) found.get(0));
	}

	private static List<String> linesOf(InfoObject object) {
		List<String> lines = new ArrayList<String>();
		JSONArray content = object.data().optJSONArray("SI_CONTENT");
		for (int i = 0; content != null && i < content.length(); i++) {
			lines.add(content.getString(i));
		}
		return lines;
	}

	public String html() {
		StringBuilder html = new StringBuilder("<table>");
		for (String line : lines) {
			html.append("<tr><td>").append(line.replace("&", "&amp;").replace("<", "&lt;").replace(";", "</td><td>"))
					.append("</td></tr>");
		}
		return html.append("</table>").toString();
	}

	/** The data as tab-separated lines, which a spreadsheet opens. */
	public byte[] xls() {
		StringBuilder text = new StringBuilder();
		for (String line : lines) {
			text.append(line.replace(';', '\t')).append("\r\n");
		}
		return text.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A one-page PDF document of the data. */
	public byte[] pdf() {
		if (lines.isEmpty()) {
			return new byte[0];
		}
		StringBuilder text = new StringBuilder("BT /F1 11 Tf 14 TL 50 800 Td");
		for (String line : lines) {
			text.append(" (").append(line.replaceAll("([()\\\\])", "\\\\$1").replace(";", "    ")).append(") Tj T*");
		}
		text.append(" ET");
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
