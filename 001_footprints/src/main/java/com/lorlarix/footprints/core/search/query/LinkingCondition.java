/*
 * Holds the parameters of a link-based search condition: a single link type definition version id
 * or a set of them, the link type definition id, a direction, a constraint type, a map from
 * definition id to item ids, a schema name, an item definition id and an optional nested child
 * SearchQuery. The direction is kept as the name of a Directionality constant, and
 * getDirectionality parses it back. Every constructor that takes a Directionality routes it
 * through setDirectionality, so a null direction is stored as the UNDIRECTED name. Fields a
 * constructor does not set keep their defaults: active is true, the constraint type is LINKING_ANY
 * and the constraint map is an empty HashMap. toSql gives a short text of the class name, item
 * definition id, direction and the child query's own toSql.
 */
package com.lorlarix.footprints.core.search.query;

import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.search.ConstraintType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Query object between an item and its links property
 */
@XmlRootElement(name = "linkingCondition")
public class LinkingCondition extends PersistableQueryCondition {


    private static final long serialVersionUID = 5435142354329311283L;

    /**
     * Marked XmlTransient, so JAXB does not bind the map through this getter. It returns the live
     * map, so a caller's changes alter this condition directly.
     */
    @XmlTransient
    public Map<Long, Set<Long>> getConstraintIdsMap() {
        return _constraintIdsMap;
    }

    /**
     * A Boolean rather than a boolean, so setIsActive can store null; constructors without an
     * isActive argument leave it true.
     */
    private Boolean _isActive = true;

    private Long _linkTypeDefnVerId;
    private Set<Long> _linkTypeDefnVerIds;
    private Long _linkTypeDefnId;
    /**
     * Holds a Directionality constant name, not the enum itself; getDirectionality turns it back
     * with valueOf, so any other string stored through setDirection makes valueOf throw
     * IllegalArgumentException.
     */
    private String _direction;
    /**
     * The default applies only until a setter or the full constructors assign a value, and those
     * can assign null.
     */
    private ConstraintType _constraintType = ConstraintType.LINKING_ANY;
    /**
     * Starts as an empty map, but the map-taking constructors and setConstraintIdsMap store the
     * caller's map as given, possibly null; addConstraint needs a non-null map.
     */
    private Map<Long, Set<Long>> _constraintIdsMap = new HashMap<>();
    private String _defaultSchemaName;
    private Long _itemDefnId;
    private SearchQuery _childSearchQuery;

    public Set<Long> getLinkTypeDefnVerIds() {
        return _linkTypeDefnVerIds;
    }

    public void setLinkTypeDefnVerIds(Set<Long> linkTypeDefnVerIds) {
        this._linkTypeDefnVerIds = linkTypeDefnVerIds;
    }

    /**
     * Returns the enum's integer code, or null when no constraint type is set.
     */
    public Integer getConstraintTypeAsInt() {
        if(_constraintType != null)
            return _constraintType.getIntValue();
        return null;
    }

    /**
     * A null argument leaves the current constraint type in place, unlike setConstraintType, which
     * stores null.
     */
    public void setConstraintTypeAsInt(Integer constraintTypeAsInt) {
        if(constraintTypeAsInt != null)
            this._constraintType = ConstraintType.parse(constraintTypeAsInt.intValue());
    }

    public ConstraintType getConstraintType() {
        return _constraintType;
    }

    public void setConstraintType(ConstraintType constraintType) {
        this._constraintType = constraintType;
    }

    public Long getLinkTypeDefnId() {
        return _linkTypeDefnId;
    }

    public void setLinkTypeDefnId(Long linkTypeDefnId) {
        this._linkTypeDefnId = linkTypeDefnId;
    }

    /**
     * Stores the raw string with no check; unlike setDirectionality, a null here stays null, and
     * getDirectionality then reports UNDIRECTED.
     */
    public void setDirection(String directionality) {
        this._direction = directionality;
    }

    public SearchQuery getChildSearchQuery() {
        return _childSearchQuery;
    }

    public void setChildSearchQuery(SearchQuery childSearchQuery) {
        this._childSearchQuery = childSearchQuery;
    }

    public Long getItemDefnId() {
        return _itemDefnId;
    }

    public void setItemDefnId(Long itemDefnId) {
        this._itemDefnId = itemDefnId;
    }

    public void setConstraintIdsMap(Map<Long, Set<Long>> constraintIdsMap) {
        this._constraintIdsMap = constraintIdsMap;
    }

    /**
     * A plain put: adding a definition id that is already present replaces its earlier item id set
     * rather than merging the two sets.
     */
    public void addConstraint(Long defnId, Set<Long> itemIds) {
        this._constraintIdsMap.put(defnId, itemIds);
    }

    public String getDefaultSchemaName() {
        return _defaultSchemaName;
    }

    public void setDefaultSchemaName(String defaultSchemaName) {
        this._defaultSchemaName = defaultSchemaName;
    }

    /**
     * True when the map is null or has no entries, so callers can test emptiness without a null
     * check.
     */
    public boolean isEmptyConstraint() {
        return _constraintIdsMap == null || _constraintIdsMap.size() == 0;
    }

    public boolean notEmptyConstraint() {
        return !isEmptyConstraint();
    }

    public Long getLinkTypeDefnVerId() {
        return _linkTypeDefnVerId;
    }

    public void setLinkTypeDefnVerId(Long linkTypeDefnVerId) {
        this._linkTypeDefnVerId = linkTypeDefnVerId;
    }

    public String getDirection() {
        return _direction;
    }

    /**
     * Example: setDirectionality(null) stores "UNDIRECTED", so getDirection returns that string
     * and getDirectionality returns Directionality.UNDIRECTED.
     */
    public void setDirectionality(Directionality directionality){
        if(directionality == null){
            this._direction = Directionality.UNDIRECTED.name();
        }
        else {
            this._direction= directionality.name();
        }
    }

    /**
     * Falls back to UNDIRECTED only when no name is stored at all; a stored name is parsed as is.
     */
    public Directionality getDirectionality(){
        if(this._direction != null) {
            return Directionality.valueOf(_direction);
        }
        return Directionality.UNDIRECTED;//default
    }

    public LinkingCondition(){

    }

    /**
     * Leaves the constraint map, child query and item definition id at their defaults, so
     * isEmptyConstraint is true right after this constructor.
     */
    public LinkingCondition(Long linkTypeDefnVerId, Long linkTypeDefnId, Directionality directionality, String defaultSchemaName){
        this._linkTypeDefnVerId = linkTypeDefnVerId;
        this._linkTypeDefnId = linkTypeDefnId;
        this.setDirectionality(directionality);
        this._defaultSchemaName = defaultSchemaName;

    }

    public LinkingCondition(Long linkTypeDefnVerId, Long linkTypeDefnId, Directionality directionality, String defaultSchemaName, Long itemDefnId){
        this._linkTypeDefnVerId = linkTypeDefnVerId;
        this._linkTypeDefnId = linkTypeDefnId;
        this.setDirectionality(directionality);
        this._defaultSchemaName = defaultSchemaName;
        this._itemDefnId = itemDefnId;
    }

    public LinkingCondition(boolean isActive,Long linkTypeDefnVerId, Long linkTypeDefnId, Directionality directionality, String defaultSchemaName, Long itemDefnId, SearchQuery searchQuery, ConstraintType constraintType){
        this._isActive = isActive;
        this._linkTypeDefnVerId = linkTypeDefnVerId;
        this._linkTypeDefnId = linkTypeDefnId;
        this.setDirectionality(directionality);
        this._defaultSchemaName = defaultSchemaName;
        this._itemDefnId = itemDefnId;
        this._constraintType = constraintType;
        this._childSearchQuery = searchQuery;
    }

    public LinkingCondition(Long linkTypeDefnVerId, Long linkTypeDefnId, Directionality directionality,Map<Long, Set<Long>> constraintIdsMap,String defaultSchemaName){
        this._linkTypeDefnVerId = linkTypeDefnVerId;
        this._linkTypeDefnId = linkTypeDefnId;
        this.setDirectionality(directionality);
        this._constraintIdsMap = constraintIdsMap;
        this._defaultSchemaName = defaultSchemaName;
    }

    public LinkingCondition(Long linkTypeDefnVerId, Long linkTypeDefnId, Directionality directionality,Map<Long, Set<Long>> constraintIdsMap, String defaultSchemaName, Long itemDefnId){
        this._linkTypeDefnVerId = linkTypeDefnVerId;
        this._linkTypeDefnId = linkTypeDefnId;
        this.setDirectionality(directionality);
        this._constraintIdsMap = constraintIdsMap;
        this._defaultSchemaName = defaultSchemaName;
        this._itemDefnId = itemDefnId;
    }

    /**
     * Takes a set of link type definition version ids in place of a single one; _linkTypeDefnVerId
     * and _linkTypeDefnId stay null.
     */
    public LinkingCondition(Set<Long> linkTypeDefnVerIds, Directionality directionality, Map<Long, Set<Long>> constraintIdsMap, String defaultSchemaName, Long itemDefnId){
        this._linkTypeDefnVerIds = linkTypeDefnVerIds;
        this.setDirectionality(directionality);
        this._constraintIdsMap = constraintIdsMap;
        this._defaultSchemaName = defaultSchemaName;
        this._itemDefnId = itemDefnId;
    }

    public LinkingCondition(boolean isActive,Long linkTypeDefnVerId, Long linkTypeDefnId, Directionality directionality,Map<Long, Set<Long>> constraintIdsMap, String defaultSchemaName, Long itemDefnId, SearchQuery searchQuery, ConstraintType constraintType){
        this._isActive = isActive;
        this._linkTypeDefnVerId = linkTypeDefnVerId;
        this._linkTypeDefnId = linkTypeDefnId;
        this.setDirectionality(directionality);
        this._constraintIdsMap = constraintIdsMap;
        this._defaultSchemaName = defaultSchemaName;
        this._itemDefnId = itemDefnId;
        this._childSearchQuery = searchQuery;
        this._constraintType = constraintType;
    }

    public Boolean getIsActive() {
        return _isActive;
    }

    /**
     * The argument is stored unchanged as the active flag.
     */
    public void setIsActive(Boolean isInactive) {
        this._isActive = isInactive;
    }

    /**
     * getSimpleName is taken from the runtime class, so a subclass prints its own name. Example:
     * item definition id 12, direction "UNDIRECTED" and no child give "LinkingCondition: 12
     * UNDIRECTED"; with a child, its toSql text follows in single quotes.
     */
    @Override
    public String toSql() {
        if (_childSearchQuery == null) {
            return String.format("%s: %s %s", this.getClass().getSimpleName(), _itemDefnId, _direction);
        } else {
            return String.format("%s: %s %s '%s'", this.getClass().getSimpleName(), _itemDefnId, _direction, _childSearchQuery.toSql());
        }
    }
    
    
}
