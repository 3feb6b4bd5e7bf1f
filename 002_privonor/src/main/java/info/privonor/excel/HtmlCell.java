package info.privonor.excel;

import java.io.Serializable;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * One cell of a sheet read from Excel, shown as a table cell. The style "remove" marks a cell
 * covered by a merged range, which is not shown; "error" marks a cell that a parser refused, with
 * the reason as tooltip.
 */
public class HtmlCell implements Serializable {
	private static final long serialVersionUID = 1L;

	private String text;

	private String style;

	private String tooltip;

	private int rowspan = 1;

	private int colspan = 1;

	public HtmlCell(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public String toHtml() {
		if ("remove".equals(style)) {
			return "";
		}
		StringBuilder html = new StringBuilder("<td");
		if (rowspan > 1) {
			html.append(" rowspan=\"").append(rowspan).append("\"");
		}
		if (colspan > 1) {
			html.append(" colspan=\"").append(colspan).append("\"");
		}
		if (style != null) {
			html.append(" class=\"").append(StringEscapeUtils.escapeHtml(style)).append("\"");
		}
		if (tooltip != null) {
			html.append(" title=\"").append(StringEscapeUtils.escapeHtml(tooltip)).append("\"");
		}
		html.append(">");
		if (text != null) {
			html.append(StringEscapeUtils.escapeHtml(text));
		}
		return html.append("</td>").toString();
	}
}
