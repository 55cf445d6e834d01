/*
 * Emits the opening SVG anchor tag by inserting a caller-supplied attribute string verbatim
 * between "<a " and " >".
 */
package oracle.viz.util.svg.internal;

public class ATag {

	String attributeString = null;

	public void setAttributeString(String attributeString) {
		this.attributeString = attributeString;
	}

	public String getSVG() {
		StringBuffer sbuf = new StringBuffer("<a ");
		sbuf.append(attributeString).append(" >\n");
		return sbuf.toString();
	}
}
