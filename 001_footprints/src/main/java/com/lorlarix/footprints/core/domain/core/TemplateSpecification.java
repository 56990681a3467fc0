package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Template identified by group, category and type.
 * <p>
 * Template instances are composite objects which optionally contain Nested Template objects
 * that are associated by Variable name, as well as template attribute definitions.
 * 
 */
public class TemplateSpecification implements DomainObject {
  /**
   * Group, category and type form the key; id, group, category and type together drive equals and
   * hashCode.
   */
  private static final long serialVersionUID = 8689369066027751014L;
  private Long _id;
  private TemplateGroup _group;
  private TemplateCategory _category;
  private String _type;
  private String _content;
  private boolean _systemTemplate;

  @Override
  public Long getId() {
    return _id;
  }

  private void setId( final Long id ) {
    _id = id;
  }

  public TemplateGroup getGroup() {
    return _group;
  }

  public void setGroup( final TemplateGroup group ) {
    _group = group;
  }

  public TemplateCategory getCategory() {
    return _category;
  }

  public void setCategory( final TemplateCategory category ) {
    _category = category;
  }

  public String getType() {
    return _type;
  }

  public void setType( final String type ) {
    _type = type;
  }

  public String getContent() {
    return _content;
  }

  public void setContent( final String content ) {
    _content = content;
  }

  public boolean isSystemTemplate() {
    return _systemTemplate;
  }

  public void setSystemTemplate( final boolean systemTemplate ) {
    _systemTemplate = systemTemplate;
  }

  /**
   * Final, and the getter returns this same map, so callers edit it directly. Those edits skip the
   * null checks in the add, remove and get methods.
   */
  private final Map<String, TemplateSpecification> _nestedTemplatesByVariableName = new HashMap<>();

  /**
   * Returns a map with Variable names as keys and value TemplateSpecifications.
   */
  public Map<String, TemplateSpecification> getNestedTemplateDefinitions() {
    return _nestedTemplatesByVariableName;
  }

  public void addNestedTemplateDefinition( final String variableName,
      final TemplateSpecification template ) {
    Validate.notNull( variableName );
    Validate.notNull( template );
    // An existing entry under the same variable name is replaced.
    _nestedTemplatesByVariableName.put( variableName, template );
  }

  public void removeNestedTemplateDefinition( final String variableName ) {
    Validate.notNull( variableName );
    _nestedTemplatesByVariableName.remove( variableName );
  }

  public TemplateSpecification getNestedTemplate( final String variableName ) {
    Validate.notNull( variableName );
    // Returns null when nothing is registered under the name.
    return _nestedTemplatesByVariableName.get( variableName );
  }

  /**
   * Can be replaced through setTemplateAttributes. After a null is passed there, add, remove and
   * hasAttributes throw NullPointerException.
   */
  private List<SystemTemplateAttributeDefinition> _templateAttributes = new ArrayList<>();
  private boolean _editable;
  private boolean _imported;
  private ContentType _contentType;

  public List<SystemTemplateAttributeDefinition> getTemplateAttributes() {
    return _templateAttributes;
  }

  public void setTemplateAttributes(
      final List<SystemTemplateAttributeDefinition> templateAttributes ) {
    _templateAttributes = templateAttributes;
  }

  public void addTemplateAttribute(
      final SystemTemplateAttributeDefinition templateAttribute ) {
    Validate.notNull( templateAttribute );
    _templateAttributes.add( templateAttribute );
  }

  public void removeTemplateAttribute(
      final SystemTemplateAttributeDefinition templateAttribute ) {
    Validate.notNull( templateAttribute );
    // Removes only the first equal element; nothing changes if it is absent.
    _templateAttributes.remove( templateAttribute );
  }

  public boolean isEditable() {
    return _editable;
  }
  public void setEditable( final boolean isEditable ) {
    _editable = isEditable;
  }



  /**
   * @return <code>true</code> if this <code>TemplateSpecification</code> was imported, otherwise
   * <code>false</code>
   */
  public boolean isImported() {
    return _imported;
  }

  public void setImported( final boolean isImported ) {
    _imported = isImported;
  }

  /**
   * @return Content type; may be <code>null</code>.
   */
  public ContentType getContentType() {
    return _contentType;
  }

  public void setContentType( final ContentType contentType ) {
    _contentType = contentType;
  }



  /**
   * Default constructor.
   */
  private TemplateSpecification() {
    // nop
  }

  /**
   * Constructor.
   */
  public TemplateSpecification( final TemplateGroup group, final TemplateCategory category,
      final String type, final String content, final boolean systemTemplate ) {
    _group = group;
    _category = category;
    _type = type;
    _content = content;
    _systemTemplate = systemTemplate;
    validate();
  }


  /**
   * Constructor that also sets content type, template attributes and nested templates.
   * 
   * @param group component of compound key.
   * @param category component of compound key.
   * @param type component of compound key.
   * @param content content of the template.
   * @param systemTemplate flag.
   * @param contentType content type.
   * @param templateAttributes template attributes, copied into this object.
   * @param nestedTemplatesByVariableName nested <code>TemplateSpecification</code> objects by
   * variable name, copied into this object.
   */
  public TemplateSpecification( final TemplateGroup group, final TemplateCategory category,
      final String type, final String content, final boolean systemTemplate,
      final ContentType contentType,
      final List<SystemTemplateAttributeDefinition> templateAttributes,
      final Map<String, TemplateSpecification> nestedTemplatesByVariableName ) {
    _group = group;
    _category = category;
    _type = type;
    _content = content;
    _systemTemplate = systemTemplate;
    _contentType = contentType;
    // Entries are copied into this object's own collections, so later changes to the caller's list
    // or map are not seen. A null list or map throws NullPointerException.
    _templateAttributes.addAll( templateAttributes );
    _nestedTemplatesByVariableName.putAll( nestedTemplatesByVariableName );
    validate();
  }

  /**
   * Validates this entity. Currently checks nothing.
   */
  private void validate() {
    return;
  }

  /**
   * @return <code>true</code> if nested Templates are defined.
   */
  public boolean hasNestedTemplates() {
    return !_nestedTemplatesByVariableName.isEmpty();
  }

  /**
   * @return <code>true</code> if template attributes are defined.
   */
  public boolean hasAttributes() {
    return !_templateAttributes.isEmpty();
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals. Content, flags, content type, attributes and nested
    // templates are left out, and the two methods must stay in step.
    return new HashCodeBuilder().append( _id ).append( _group ).append( _category )
        .append( _type ).toHashCode();
  }

  @Override
  public boolean equals( final Object obj ) {
    // && binds tighter than ||, so the cast runs only after instanceof succeeds; subclass
    // instances can compare equal.
    return this == obj
        || ( obj instanceof TemplateSpecification ) && equals( (TemplateSpecification) obj );
  }

  /**
   * Two specifications with null ids and the same group, category and type are equal. Changing any
   * of these fields moves the object out of its HashMap or HashSet bucket.
   */
  private boolean equals( final TemplateSpecification object ) {
// @formatter:off
    return new EqualsBuilder()
      .append( _id,         object._id )
      .append( _group,      object._group )
      .append( _category,   object._category )
      .append( _type,       object._type )
      .isEquals();
// @formatter:on
  }
}
