/*
 * Stores an image link with integer position and size, and renders them as one self-closing SVG
 * image element.
 */
package oracle.viz.util.svg.internal;

public class SVGImage {
	String url = null;
	int x;
	int y;
	int width;
	int height;

	public SVGImage(String url, int x, int y, int width, int height) {
		this.url = url;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public String getSVG() {
		// Each attribute appends its own leading space, so the output reads "<image  x=...".
		StringBuffer sbuf = new StringBuffer("<image ");

		sbuf.append(" x=\"").append(x).append("\"");
		sbuf.append(" y=\"").append(y).append("\"");
		sbuf.append(" width=\"").append(width).append("\"");
		sbuf.append(" height=\"").append(height).append("\"");
		// The xlink prefix needs the xlink namespace declared in the enclosing SVG document.
		sbuf.append(" xlink:href=\"").append(url).append("\"");
		sbuf
				.append(" />")
				.append(
						"\n");
		return sbuf.toString();
	}
}
