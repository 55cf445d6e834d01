package oracle.viz.iview.types;

/**
 * Base of the typed attribute keys (topology, node, content and link attributes) and of the
 * content types.
 */
public abstract class Attribute {
}
