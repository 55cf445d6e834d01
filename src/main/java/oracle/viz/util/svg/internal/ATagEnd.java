/*
 * Returns the fixed closing anchor tag that ends an ATag element.
 */
package oracle.viz.util.svg.internal;

public class ATagEnd {

	public String getSVG() {
		String sbuf = "</a>\n";
		return sbuf;
	}
}
