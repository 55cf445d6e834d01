package oracle.viz.iview.types;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

import oracle.viz.iview.util.UtilState;

/**
 * Describes the attributes of a link, a link type or the topology default link. Attributes
 * are looked up on this LinkDesc first and then up the parent chain: link, link type, parent
 * types, default.
 */
public class LinkDesc {

        // BEGIN state logging

        StringBuffer Sbuf = new StringBuffer();
        /**
         * Logging starts on, but setDefaults writes through _setAttribute, so the default values
         * are never logged.
         */
        boolean LogState = true;
        /**
         * Holds a single saved value, not a stack; see CoOff.
         */
        boolean LogStateSave = true;

        protected void setStateLoggingEnable(boolean value) {
                LogState = value;
        }

        /**
         * Saves the current logging state and turns logging off, as NodeDesc.CoOff does.
         */
        protected void CoOff() {
                // A second CoOff before CoOn overwrites the saved value with false.
                LogStateSave = LogState;
                LogState = false;
        }

        protected void CoOn() {
                LogState = LogStateSave;
        }

        protected String getState() {
                return (Sbuf.toString());
        }
        // END state logging

        LinkDesc parentLinkDesc = null;

        /**
         * Keyed by LinkAttribute instance. Values here are never null, because storing null
         * removes the entry instead.
         */
        Hashtable attributes = new Hashtable();

        Hashtable userAttributes = new Hashtable();

    /**
     * Constructs a new LinkDesc; one without a parent is a root and gets the default values,
     * so that a link nobody styled can still be drawn.
     * @param parentLinkDesc the parent LinkDesc for this LinkDesc.
     */
    protected LinkDesc(LinkDesc parentLinkDesc) {
                this.parentLinkDesc = parentLinkDesc;
                if (parentLinkDesc == null) {
                        // Only the root holds defaults. A child starts empty and inherits every
                        // value until it sets its own.
                        setDefaults();
                }
        }

    /**
     * LABEL and LABELS start as "" and {""}, which follows setAttribute's rule that LABELS always
     * mirrors LABEL.
     */
    private void setDefaults() {
                _setAttribute(LinkAttribute.LABEL, "");
                _setAttribute(LinkAttribute.LABELS, new String[] {""});
                _setAttribute(LinkAttribute.DOTTED, Boolean.FALSE);
                _setAttribute(LinkAttribute.THICKNESS, new Float(1));
                _setAttribute(LinkAttribute.LINKCOLOR, new Color(102, 102, 102));
                _setAttribute(LinkAttribute.MUTED, Boolean.FALSE);
                _setAttribute(LinkAttribute.ANTIALIAS, Boolean.FALSE);
                _setAttribute(LinkAttribute.DRAWLABEL, Boolean.TRUE);
                _setAttribute(LinkAttribute.DRAWARROW, Boolean.FALSE);
                _setAttribute(LinkAttribute.DRAW_ORTHOGONAL_BOX, Boolean.TRUE);
                _setAttribute(LinkAttribute.CURVEMANYLINKS, Boolean.TRUE);
                _setAttribute(LinkAttribute.ARROWHEADSIZE, new Integer(8));
                _setAttribute(LinkAttribute.ARROWHEADINDENT, new Double(0.25));
                _setAttribute(LinkAttribute.LABELFONT, new Font("Dialog", Font.PLAIN, 10));
                _setAttribute(LinkAttribute.LABELCOLOR, Color.black);
                _setAttribute(LinkAttribute.LABELANTIALIAS, Boolean.TRUE);
                _setAttribute(LinkAttribute.LABELROTATE, Boolean.FALSE);
                _setAttribute(LinkAttribute.FRAGMENTCONTAININGLABEL, LinkAttribute.FIRST_FRAGMENT);
                _setAttribute(InternalDescUtil.BUS_LINK, Boolean.FALSE);
        }

    /**
     * A null value removes this descriptor's own value, so the inherited one applies again.
     */
    private void _setAttribute(LinkAttribute attribute, Object value) {
                if (value == null) {
                        attributes.remove(attribute);
                } else {
                        attributes.put(attribute, value);
                }
        }

    /**
     * For state logging: names the object the call was made on.
     */
    private String getLinkDescState() {
                // LINK_ID is looked up through the parents, so a link without its own id reports
                // its type's id. Only a chain without any id is treated as the default descriptor.
                if (getAttribute(LinkAttribute.LINK_ID) == null) {
                        return "topD.getDefaultLinkDesc()";
                }
                return "top.getLinkDesc(" + getAttribute(LinkAttribute.LINK_ID) + ")";
        }

    /**
     * Sets the given link attribute, logging the call when state logging is enabled. A label
     * also becomes the single entry of LABELS, which the renderers draw.
     */
    public void setAttribute(LinkAttribute attribute, Object value) {
                // Internal keys are not logged, nor the id the data source gives and the labels
                // that follow from LABEL.
                if (LogState && attribute.toAttrKey().startsWith("LinkAttribute")
                        && attribute != LinkAttribute.LINK_ID && attribute != LinkAttribute.LABELS) {
                        Sbuf.append(getLinkDescState());
                        Sbuf.append(".setAttribute(");
                        Sbuf.append(attribute.toAttrKey());
                        Sbuf.append(",");
                        Sbuf.append(UtilState.getObjectStr(value));
                        Sbuf.append(");\n");
                }
                _setAttribute(attribute, value);
                // A null LABEL also removes LABELS, so both fall back to the inherited pair
                // together. Setting LABELS directly leaves LABEL alone.
                if (attribute == LinkAttribute.LABEL) {
                        _setAttribute(LinkAttribute.LABELS,
                                (value == null) ? null : new String[] {value.toString()});
                }
        }

    /**
     * Returns the value of the given attribute, inherited from the parents if not set here;
     * null if neither specific nor inherited value exists.
     */
    public Object getAttribute(LinkAttribute attribute) {
                Object result = null;
                LinkDesc curLink = this;
                // Stops at the first stored value. Because stored values are never null, a child's
                // value always hides its parent's. For example, THICKNESS of 2f on the link, 3f on
                // the type and 1f on the root gives 2f.
                while (result == null && curLink != null) {
                        result = curLink.attributes.get(attribute);
                        curLink = curLink.parentLinkDesc;
                }
                return result;
        }

    /**
     * Sets antialias on/off for the link and for its labels.
     */
    public void setAllAntiAlias(boolean isOn) {
                // Goes through setAttribute, so this writes two log lines, one for each key.
                Boolean isOn_bool = isOn ? Boolean.TRUE : Boolean.FALSE;
                setAttribute(LinkAttribute.ANTIALIAS, isOn_bool);
                setAttribute(LinkAttribute.LABELANTIALIAS, isOn_bool);
        }

    /**
     * Sets a user attribute of this LinkDesc, such as the image map code of an event.
     */
    public void setUserAttribute(Object key, Object value) {
                if (value == null) {
                        userAttributes.remove(key);
                } else {
                        userAttributes.put(key, value);
                }
        }

    /**
     * Gets the user attribute, inherited from the parents if not set here.
     */
    public Object getUserAttribute(Object key) {
                Object result = null;
                LinkDesc curLink = this;
                // Walks the same parent chain as getAttribute, so a user attribute set on a link
                // type applies to all its links.
                while (result == null && curLink != null) {
                        result = curLink.userAttributes.get(key);
                        curLink = curLink.parentLinkDesc;
                }
                return result;
        }

    /**
     * Removes this LinkDesc's own value for the user attribute.
     */
    public void removeUserAttribute(Object key) {
                // Removes only this descriptor's own value; getUserAttribute still returns a
                // parent's value for the key.
                userAttributes.remove(key);
        }
}
