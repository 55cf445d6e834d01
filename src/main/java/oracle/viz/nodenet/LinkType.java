package oracle.viz.nodenet;

/**
 * A link type: its id, the type it derives from and an attribute table. Instances come from
 * InternalNetUtil.createLinkType. Two ids are predefined: a type made with
 * CONTAINED_IN_GROUP_ID links a group node to its members, and one made with
 * INVISIBLE_LINK_TYPE links nodes without drawing the link.
 */
public class LinkType extends AttributeHolder
{
  /**
   * Type ids; Objects and not Strings, so that createLinkType(id) takes them as ids.
   */
  public static final Object INVISIBLE_LINK_TYPE = new Object()
    {
      // toString supplies the name that getLinkTypeString returns.
      public String toString() { return "INVISIBLE_LINK_TYPE"; }
    };
  /**
   * A plain Object sentinel equals only itself, so no other id can be mistaken for it.
   */
  public static final Object CONTAINED_IN_GROUP_ID = new Object()
    {
      public String toString() { return "CONTAINED_IN_GROUP_ID"; }
    };

  Object linkTypeId;
  LinkType parentType;

  LinkType(Object linkTypeId, LinkType parentType)
  {
    this.linkTypeId = linkTypeId;
    this.parentType = parentType;
  }

  /**
   * Returns the constant's name for a predefined type id, e.g. "INVISIBLE_LINK_TYPE", and null
   * for any other id.
   */
  public static String getLinkTypeString(Object linkTypeId)
  {
    // Identity test: a String id "INVISIBLE_LINK_TYPE" is a different object and gives null.
    if (linkTypeId == INVISIBLE_LINK_TYPE || linkTypeId == CONTAINED_IN_GROUP_ID)
      return linkTypeId.toString();
    return null;
  }

  /**
   * The id the type was created with.
   */
  public Object getLinkTypeId()
  {
    return linkTypeId;
  }

  /**
   * True for a type made with CONTAINED_IN_GROUP_ID and for the types derived from it.
   */
  public boolean isGroupType()
  {
    // Walks the parent chain, so every type derived, even indirectly, from a group type counts as
    // one; the chain must end in null.
    return (linkTypeId == CONTAINED_IN_GROUP_ID) ||
      (parentType != null && parentType.isGroupType());
  }

  /**
   * True for a type made with INVISIBLE_LINK_TYPE, whose links are not drawn.
   */
  public boolean isInvisibleLinkType()
  {
    // Unlike isGroupType, this ignores parent types: a type derived from the invisible type is
    // drawn.
    return linkTypeId == INVISIBLE_LINK_TYPE;
  }

  /**
   * The type this one derives from, or null.
   */
  public LinkType getParentType()
  {
    return parentType;
  }
}
