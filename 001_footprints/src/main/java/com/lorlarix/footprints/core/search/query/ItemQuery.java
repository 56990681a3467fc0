/*
 * Describes a search over one item definition: the definition and version it targets (definition
 * id, meta id, item name, schema name), a result limit, and a list of conditions that toSql joins
 * with " && ". Queries come from static build overloads that take either raw ids and names or an
 * ItemDefinitionVersion. The version-based ones also derive container order metadata and a text
 * field count, and some of them the active external data source definition. Instances are
 * JAXB-mapped, with each condition written as an element named after its subtype. clone
 * deep-copies conditions but shares other references, and equality ignores conditions.
 */
package com.lorlarix.footprints.core.search.query;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.search.SearchingConstants;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@XmlRootElement( name = "itemQuery" )
public class ItemQuery implements DomainObject, Cloneable
{

    private static final long serialVersionUID = -3980503835493315578L;

    private static final Log LOG = LogFactory.getLog();

    private Long _id;
    private String _itemName;
    private String _schemaName;
    /**
     * Starts empty and grows through add and the copying constructor; toSql joins its entries,
     * clone deep-copies them, and equals and hashCode ignore them.
     */
    private List<PersistableQueryCondition> _conditions = new ArrayList<>();
    /**
     * A single condition kept apart from the list: toSql, equals and hashCode leave it out, and
     * clone shares it with the copy instead of cloning it.
     */
    private PersistableQueryCondition _linkedWithConditions;

    // Id of the corresponding ItemDefinitionVersion.
    private Long _metaId;
    // Definition.Id
    private Long _definitionId;
    /**
     * Every build overload sets this, to Integer.MAX_VALUE when no recordsPerItem is given; it is
     * null only after the no-argument constructor or setLimit(null).
     */
    private Integer _limit;
    private Long _searchQueryId;
    private Map<String, String> _itemFieldNames = Maps.newHashMap();
    /**
     * setCategoryTreeDefnIds appends to this list instead of replacing it, so repeated calls
     * accumulate ids, duplicates included.
     */
    private List<Long> _categoryTreeDefnIds = Lists.newArrayList();
    private ItemOrderMetadata _orderData;
    private List<FieldQueryConditionInfo> _fields = Lists.newArrayList();
    private String _guid;
    /**
     * Stays Integer.MAX_VALUE until countTextFields runs or a build overload receives a non-null
     * textFieldCount.
     */
    private int _textFieldCount = Integer.MAX_VALUE;
    private Definition _externalDataSourceDefinition;

    /**
     * Getters marked XmlTransient (fields, textFieldCount, orderData, searchQueryId, id,
     * itemFieldNames, categoryTreeDefnIds) keep those values out of the XML form, so an
     * unmarshalled query lacks them.
     */
    @XmlTransient
    public List<FieldQueryConditionInfo> getFields()
    {
        return _fields;
    }

    public void setFields( List<FieldQueryConditionInfo> fields )
    {
        _fields = fields;
    }

    public String getGuid()
    {
        return _guid;
    }

    public void setGuid(String guid)
    {
        _guid = guid;
    }

    @XmlTransient
    public int getTextFieldCount()
    {
        return _textFieldCount;
    }

    public void setTextFieldCount( int textFieldCount )
    {
        _textFieldCount = textFieldCount;
    }

    @XmlTransient
    public ItemOrderMetadata getOrderData()
    {
        return _orderData;
    }

    public void setOrderData( ItemOrderMetadata orderData )
    {
        _orderData = orderData;
    }

    public void setSearchQueryId( Long searchQueryId )
    {
        _searchQueryId = searchQueryId;
    }

    @XmlTransient
    public Long getSearchQueryId()
    {
        return _searchQueryId;
    }

    @Override
    @XmlTransient
    public Long getId()
    {
        return _id;
    }

    public void setId( Long id )
    {
        _id = id;
    }

    public String getItemName()
    {
        return _itemName;
    }

    public void setItemName( String itemName )
    {
        _itemName = itemName;
    }

    public String getSchemaName()
    {
        return _schemaName;
    }

    public void setSchemaName( String schemaName )
    {
        _schemaName = schemaName;
    }

    /**
     * Each element name maps to a concrete condition class, so unmarshalling creates the right
     * subtype from the name; a condition subtype missing from this list cannot be written as one
     * of these elements.
     */
    @XmlElementWrapper( name = "itemPersistableQueryConditionList" )
    @XmlElements( { @XmlElement( name = "advancedQueryCondition", type = AdvancedQueryCondition.class ),
            @XmlElement( name = "advancedQueryConditionField", type = Field.class ),
            @XmlElement( name = "advancedQueryConditionItem", type = Item.class ),
            @XmlElement( name = "advancedQueryConditionOperation", type = Operation.class ),
            @XmlElement( name = "operationFieldCondition", type = OperationFieldCondition.class ),
            @XmlElement( name = "advancedQueryConditionValue", type = Value.class ),
            @XmlElement( name = "andQueryCondition", type = AndQueryCondition.class ),
            @XmlElement( name = "argumentValue", type = ArgumentValue.class ),
            @XmlElement( name = "fieldQueryCondition", type = FieldQueryCondition.class ),
            @XmlElement( name = "linkingCondition", type = LinkingCondition.class ),
            @XmlElement( name = "notLinkedWith", type = NotLinkedWith.class ),
            @XmlElement( name = "linkedWith", type = LinkedWith.class ),
            @XmlElement( name = "orQueryCondition", type = OrQueryCondition.class ),
            @XmlElement( name = "searchCriteriaCondition", type = SearchCriteriaCondition.class ),
            @XmlElement( name = "searchCriteriaArgument", type = SearchCriteriaArgument.class ),
            @XmlElement( name = "searchCriteriaArgumentValue", type = SearchCriteriaArgumentValue.class ) } )
    public List<PersistableQueryCondition> getConditions()
    {
        return _conditions;
    }

    public void setConditions( List<PersistableQueryCondition> conditions )
    {
        _conditions = conditions;
    }

    /**
     * Same name-to-class mapping as the conditions list, but for one element with no wrapper.
     */
    @XmlElements( { @XmlElement( name = "advancedQueryCondition", type = AdvancedQueryCondition.class ),
            @XmlElement( name = "advancedQueryConditionField", type = Field.class ),
            @XmlElement( name = "advancedQueryConditionItem", type = Item.class ),
            @XmlElement( name = "advancedQueryConditionOperation", type = Operation.class ),
            @XmlElement( name = "operationFieldCondition", type = OperationFieldCondition.class ),
            @XmlElement( name = "advancedQueryConditionValue", type = Value.class ),
            @XmlElement( name = "andQueryCondition", type = AndQueryCondition.class ),
            @XmlElement( name = "argumentValue", type = ArgumentValue.class ),
            @XmlElement( name = "fieldQueryCondition", type = FieldQueryCondition.class ),
            @XmlElement( name = "linkingCondition", type = LinkingCondition.class ),
            @XmlElement( name = "notLinkedWith", type = NotLinkedWith.class ),
            @XmlElement( name = "linkedWith", type = LinkedWith.class ),
            @XmlElement( name = "orQueryCondition", type = OrQueryCondition.class ),
            @XmlElement( name = "searchCriteriaCondition", type = SearchCriteriaCondition.class ),
            @XmlElement( name = "searchCriteriaArgument", type = SearchCriteriaArgument.class ),
            @XmlElement( name = "searchCriteriaArgumentValue", type = SearchCriteriaArgumentValue.class ) } )
    public PersistableQueryCondition getLinkedWithConditions()
    {
        return _linkedWithConditions;
    }

    public void setLinkedWithConditions( PersistableQueryCondition linkedWithConditions )
    {
        _linkedWithConditions = linkedWithConditions;
    }

    public Long getMetaId()
    {
        return _metaId;
    }

    public void setMetaId( Long metaId )
    {
        _metaId = metaId;
    }

    public Long getDefinitionId()
    {
        return _definitionId;
    }

    public void setDefinitionId( Long definitionId )
    {
        _definitionId = definitionId;
    }

    public Integer getLimit()
    {
        return _limit;
    }

    public void setLimit( Integer limit )
    {
        this._limit = limit;
    }

    @XmlTransient
    public Map<String, String> getItemFieldNames()
    {
        return _itemFieldNames;
    }

    public void setItemFieldNames( Map<String, String> itemFieldNames )
    {
        _itemFieldNames = itemFieldNames;
    }

    public Definition getExternalDataSourceDefinition()
    {
        return _externalDataSourceDefinition;
    }

    /**
     * Returns this so calls can be chained, unlike the other setters.
     */
    public ItemQuery setExternalDataSourceDefinition( Definition externalDataSourceDefinition )
    {
        _externalDataSourceDefinition = externalDataSourceDefinition;
        return this;
    }

    @XmlTransient
    public List<Long> getCategoryTreeDefnIds()
    {
        return _categoryTreeDefnIds;
    }

    public void setCategoryTreeDefnIds( List<Long> defnIds )
    {
        this._categoryTreeDefnIds.addAll( defnIds );
    }


    /**
     * Public no-argument constructor, as JAXB unmarshalling needs; it leaves limit null and
     * textFieldCount at Integer.MAX_VALUE.
     */
    public ItemQuery() {
    }
    
    /**
     * Used by the id-based build overloads without conditions; a null textFieldCount keeps the
     * default, and no order metadata or external data source is set.
     */
    private ItemQuery(Long definitionId, Long metaId, String itemName, String schemaName, Integer limit, Integer textFieldCount ) {
        this._definitionId = definitionId;
        this._itemName = itemName;
        this._schemaName = schemaName;
        this._metaId = metaId;
        this._limit = limit;
        if (textFieldCount != null) {
            _textFieldCount = textFieldCount;
        }
    }

    /**
     * Derives ids and names from the item definition version; the item name comes from getName(),
     * whereas the constructors that take conditions use getInternalName().
     */
    private ItemQuery(ItemDefinitionVersion item, Integer limit) {
        this._definitionId = item.getDefinition().getId();
        this._itemName = item.getName();
        this._schemaName = item.getSchemaName();
        this._metaId = item.getId();
        this._limit = limit;

        ContainerDefinitionVersion container = item.getContainerDefinitionVersion();
        // Order metadata exists only when the item belongs to a container, pairing the container's
        // and the item's external names; otherwise getOrderData returns null.
        if (container != null) {
            this._orderData = new ItemOrderMetadata(container.getExternalName(), item.getExternalName());
        }
        // Set only when the item has an active external data source definition version, in which
        // case that version's owning Definition is stored.
        ExternalDataSourceDefinitionVersion externalDataSourceDefinitionVersion = item.findActiveExternalDataSourceDefinitionVersion();
        if (externalDataSourceDefinitionVersion != null) {
            _externalDataSourceDefinition = externalDataSourceDefinitionVersion.getDefinition();
        }
        countTextFields( item);
    }

    /**
     * Resets the count to 0 and adds one for each field definition version that
     * SearchingConstants.isFromTextType accepts; for an item with five fields of which two are
     * text types, the result is 2. Calling it again recounts from scratch.
     */
    public void countTextFields( final ItemDefinitionVersion item) {
        _textFieldCount = 0;
        for( FieldDefinitionVersion field : item.findFieldDefinitionVersions())
        {
            if( SearchingConstants.isFromTextType(field))
            {
                _textFieldCount++;
            }
        }

    }

    /**
     * Copies a non-empty conditions list into this query's own list, so later add calls do not
     * touch the caller's list; a null or empty list leaves the conditions empty.
     */
    private ItemQuery(Long definitionId, Long metaId, String itemName, String schemaName, List<PersistableQueryCondition> conditions, Integer limit, Integer textFieldCount) {
        this._definitionId = definitionId;
        this._metaId = metaId;
        this._itemName = itemName;
        this._schemaName = schemaName;
        if ( CollectionUtils.isNotEmpty(conditions)) {
            this._conditions.addAll( conditions );
        }
        this._limit = limit;
        if (textFieldCount != null) {
            _textFieldCount = textFieldCount;
        }
    }

    private ItemQuery(ItemDefinitionVersion item, List<PersistableQueryCondition> conditions, Integer limit) {
        this._definitionId = item.getDefinition().getId();
        this._itemName = item.getInternalName();
        this._schemaName = item.getSchemaName();
        this._metaId = item.getId();
        this._limit = limit;
        // Unlike the id-based constructor, a non-null list is kept as is, so this query and the
        // caller share it and add writes through to the caller's list; null keeps the fresh empty
        // list.
        if (conditions != null) {
            this._conditions = conditions;
        }

        // This constructor sets order metadata but not the external data source definition, which
        // stays null.
        ContainerDefinitionVersion container = item.getContainerDefinitionVersion();
        if (container != null) {
            this._orderData = new ItemOrderMetadata(container.getExternalName(), item.getExternalName());
        }
        countTextFields( item);
    }

    /**
     * Adds the single condition only when it is non-null; the limit is assigned last, after the
     * item-derived fields, order metadata, external data source and text count.
     */
    private ItemQuery(ItemDefinitionVersion item, PersistableQueryCondition condition, Integer limit) {
        this._definitionId = item.getDefinition().getId();
        this._itemName = item.getInternalName();
        this._schemaName = item.getSchemaName();
        this._metaId = item.getId();
        if (condition != null) {
            this._conditions.add(condition);
        }
        ContainerDefinitionVersion container = item.getContainerDefinitionVersion();
        if (container != null) {
            this._orderData = new ItemOrderMetadata(container.getExternalName(), item.getExternalName());
        }
        
        ExternalDataSourceDefinitionVersion externalDataSourceDefinitionVersion = item.findActiveExternalDataSourceDefinitionVersion();
        if(externalDataSourceDefinitionVersion != null) {
            this._externalDataSourceDefinition = externalDataSourceDefinitionVersion.getDefinition();
        }
        
        countTextFields( item);
        this._limit = limit;
    }

    /**
     * Appends without a null check and returns this for chaining; clone later drops any null
     * entry.
     */
    public ItemQuery add(PersistableQueryCondition queryCondition) {
        this._conditions.add( queryCondition );
        return this;
    }

    /**
     * Builds a readable text form. With item name Task and two conditions whose toSql returns a
     * and b, the result is "Task: a && b"; with no conditions it returns a fixed placeholder that
     * omits the item name.
     */
    public String toSql() {
        if (this._conditions.isEmpty()) return "[Empty item query]";

        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(_itemName).append(": ");

        for (Iterator<PersistableQueryCondition> iterator = _conditions.iterator(); iterator.hasNext(); ) {
            PersistableQueryCondition condition = iterator.next();
            stringBuilder.append(condition.toSql());

            // The separator goes only between entries, so a single condition yields "Task: a" with
            // no trailing operator.
            if (iterator.hasNext()) {
                stringBuilder.append(" && ");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Overloads without recordsPerItem set the limit to Integer.MAX_VALUE; those taking
     * recordsPerItem store it as the limit.
     */
    public static ItemQuery build(Long definitionId, Long metaId, String itemName, String schemaName, Integer textFieldCount) {
        return new ItemQuery(definitionId, metaId, itemName, schemaName, Integer.MAX_VALUE, textFieldCount);
    }

    /**
     * Also computes the text field count and, where present, order metadata and the external data
     * source definition.
     */
    public static ItemQuery build(ItemDefinitionVersion item) {
        return new ItemQuery(item, Integer.MAX_VALUE);
    }

    public static ItemQuery build(ItemDefinitionVersion item, int recordsPerItem ) {
        return new ItemQuery(item, recordsPerItem);
    }

    /**
     * Conditions are copied into the new query; a null textFieldCount keeps the MAX_VALUE default.
     */
    public static ItemQuery build(Long definitionId, Long metaId, String itemName, String schemaName, List<PersistableQueryCondition> conditions, Integer textFieldCount) {
        return new ItemQuery(definitionId, metaId, itemName, schemaName, conditions, Integer.MAX_VALUE, textFieldCount);
    }
    public static ItemQuery build(Long definitionId, Long metaId, String itemName, String schemaName, List<PersistableQueryCondition> conditions, int recordsPerItem, Integer textFieldCount) {
        return new ItemQuery(definitionId, metaId, itemName, schemaName, conditions, recordsPerItem, textFieldCount);
    }

    public static ItemQuery build(Long definitionId, Long metaId, String itemName, String schemaName, int recordsPerItem, Integer textFieldCount) {
        return new ItemQuery(definitionId, metaId, itemName, schemaName, recordsPerItem, textFieldCount);
    }

    /**
     * The conditions list is shared with the new query, not copied.
     */
    public static ItemQuery build(ItemDefinitionVersion item, List<PersistableQueryCondition> conditions)
    {
        return new ItemQuery(item, conditions, Integer.MAX_VALUE);
    }

    public static ItemQuery build(ItemDefinitionVersion item, List<PersistableQueryCondition> conditions, int recordsPerItem)
    {
        return new ItemQuery(item, conditions, recordsPerItem);
    }

    /**
     * Object.clone copies every field by reference; the conditions are then replaced by a new list
     * of per-condition clones, skipping null entries. The fields list, linkedWithConditions,
     * orderData, itemFieldNames and categoryTreeDefnIds stay shared with the original, so changing
     * them through either object affects both.
     */
    @Override
    public ItemQuery clone() {
        ItemQuery itemQuery = null;
        try {
            itemQuery = (ItemQuery) super.clone();
            List<PersistableQueryCondition> conditions = Lists.newArrayList();
            for (PersistableQueryCondition condition : _conditions) {
                if( condition != null ){
                    conditions.add(condition.clone());
                }
            }
            itemQuery.setConditions(conditions);
            itemQuery.setFields(getFields());
        } catch (CloneNotSupportedException e)
        {
            // The class implements Cloneable, so Object.clone does not throw here; if this branch
            // ever ran, null would be returned.
            LOG.debug("clone not supported");
        }
        return itemQuery;
    }

    /**
     * Combines the same six fields that equals compares, so equal queries hash alike; conditions,
     * guid and the other fields play no part.
     */
    @Override
    public int hashCode()
    {
        return new HashCodeBuilder()
                .append( _definitionId )
                .append( _id )
                .append( _itemName )
                .append( _limit )
                .append( _metaId )
                .append( _schemaName )
                .toHashCode();
    }

    @Override
    public boolean equals( Object obj )
    {
        // Returns early on identity; instanceof rejects null and other types, and the cast selects
        // the private ItemQuery overload.
        return this == obj || obj instanceof ItemQuery && equals( ( ItemQuery ) obj );
    }

    /**
     * Two queries with the same ids, names and limit are equal even when their conditions differ.
     */
    private boolean equals( ItemQuery object )
    {
        return new EqualsBuilder()
                .append( _definitionId, object._definitionId )
                .append( _id, object._id )
                .append( _itemName, object._itemName )
                .append( _limit, object._limit )
                .append( _metaId, object._metaId )
                .append( _schemaName, object._schemaName )
                .isEquals();
    }
}
