package com.lorlarix.footprints.core.rule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Function;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.WorkflowDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.Serializable;
import java.io.StringReader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Contains utility methods for processing of a workflow definition.
 * 
 */
@Service
public class WorkflowRuleTransformerHelper {

    /**
     * Type reference for storing binded workflow document content.
     */
    public static final TypeReference JAVA_TYPE_CONTENT = new TypeReference<Map<String, Set>>() {
    };

    /**
     * Type reference for storing binded business rules as a list of BusinessRuleDto.
     */
    public static final TypeReference JAVA_TYPE_BUSINESS_RULES = new TypeReference<List<BusinessRuleDto>>() {
    };

    private static final Log LOG = LogFactory.getLog();

    /**
     * Static, so setObjectMapper swaps the mapper for every instance of this class and for every
     * later read and write, not only for the instance it is called on.
     */
    private static ObjectMapper _MAPPER = new ObjectMapper();

    /**
     * Special workflow value which can be referenced as from or to in transitions.
     *
     * @see #END_WORKFLOW
     */
    public static final String START_WORKFLOW = "_START_WORKFLOW";

    /**
     * Special workflow value which can be referenced as from or to in transitions.
     *
     * @see #START_WORKFLOW
     */
    public static final String END_WORKFLOW = "_END_WORKFLOW";

    /**
     * Special workflow value which can be referenced as from or to in transitions.
     *
     * @see #START_WORKFLOW
     */
    public static final Map.Entry<String, String> ENTITY_START_WORKFLOW = new AbstractMap.SimpleEntry<>(START_WORKFLOW, START_WORKFLOW);

    /**
     * Special workflow value which can be referenced as from or to in transitions.
     *
     * @see #END_WORKFLOW
     */
    public static final Map.Entry<String, String> ENTITY_END_WORKFLOW = new AbstractMap.SimpleEntry<>(END_WORKFLOW, END_WORKFLOW);


    @Autowired
    private WorkflowNodeHelper _workflowNodeHelper;

    /**
     * @return conversion map where key is guid and value is internal name.
     */
    public Map<String, String> createSimpleConversionMap(WorkflowDefinitionVersion workflowDefinitionVersion) {
        Map<String, String> map = Maps.newHashMap();
        FieldDefinitionVersion fieldDefinitionVersion = workflowDefinitionVersion.getParentFieldDefinitionVersion();
        for (ValueDefinitionVersion valueDefinitionVersion : fieldDefinitionVersion.getPossibleValues()) {
            // If two values share a guid, the later one wins.
            map.put(valueDefinitionVersion.getDefinitionGuid(), valueDefinitionVersion.getValue().toString());
        }
        // START_WORKFLOW and END_WORKFLOW map to themselves so that transitions naming them pass
        // through conversion. Without these entries convertGuidToValue would throw for them.
        map.put(START_WORKFLOW, START_WORKFLOW);
        map.put(END_WORKFLOW, END_WORKFLOW);
        return map;
    }

    /**
     * @return conversion map where key is internal name and value is guid.
     */
    public Map<String, String> createReverseConversionMapValueToGuid(WorkflowDefinitionVersion workflowDefinitionVersion) {
        Map<String, String> map = Maps.newHashMap();
        FieldDefinitionVersion fieldDefinitionVersion = workflowDefinitionVersion.getParentFieldDefinitionVersion();
        for (ValueDefinitionVersion valueDefinitionVersion : fieldDefinitionVersion.getPossibleValues()) {
            // If two values have the same text, the later guid overwrites the earlier one. Passing
            // this map to writeWorkflowTransitionsJson turns value-keyed transitions back into
            // guid keys.
            map.put(valueDefinitionVersion.getValue().toString(), valueDefinitionVersion.getDefinitionGuid());
        }
        map.put(START_WORKFLOW, START_WORKFLOW);
        map.put(END_WORKFLOW, END_WORKFLOW);
        return map;
    }

    /**
     * @return complex conversion map which allows to work with entities rather the simple strings.
     */
    public Map<String, Map.Entry<String, String>> createComplexConversionMap(WorkflowDefinitionVersion workflowDefinitionVersionVersion) {
        Map<String, Map.Entry<String, String>> map = Maps.newHashMap();
        FieldDefinitionVersion fieldDefinitionVersion = workflowDefinitionVersionVersion.getParentFieldDefinitionVersion();
        for (ValueDefinitionVersion valueDefinitionVersion : fieldDefinitionVersion.getPossibleValues()) {
            String definitionGuid = valueDefinitionVersion.getDefinitionGuid();
            // Each entry carries both the guid and the value text, so callers keep both after
            // conversion.
            map.put(definitionGuid,
                    new AbstractMap.SimpleEntry<String, String>(definitionGuid, valueDefinitionVersion.getValue().toString()));
        }
        map.put(START_WORKFLOW, ENTITY_START_WORKFLOW);
        map.put(END_WORKFLOW, ENTITY_END_WORKFLOW);
        return map;
    }

    /**
     * Creates a multimap from values binded in field WORKSPACE_DEFINITION version.
     * 
     * @param workflowDefinitionVersion workflow which contains data of the workflow.
     * @param conversionMap which is used to transform from guid to values. If the guid is not found, an exception will be
     *        thrown.
     * @return content of the workflow in multimap format.
     */
    public <V> Multimap<V, V> readWorkflowTransitions(WorkflowDefinitionVersion workflowDefinitionVersion, Map<String, V> conversionMap) {
        return readWorkflowTransitions(_MAPPER, JAVA_TYPE_CONTENT, workflowDefinitionVersion, conversionMap);
    }

    /**
     * Creates a multimap from values binded in field WORKSPACE_DEFINITION version.
     * 
     * @param workflowDefinitionVersion workflow which contains data of the workflow.
     * @return content of the workflow in multimap format.
     */
    public Multimap<String, String> readWorkflowTransitions(WorkflowDefinitionVersion workflowDefinitionVersion) {
        Map<String, String> conversionMap = createSimpleConversionMap(workflowDefinitionVersion);
        return readWorkflowTransitions(workflowDefinitionVersion, conversionMap);

    }

    /**
     * Converts the multimap into json string, which can be stored in the DB. Uses the conversion map for backward transformation.
     */
    public String writeWorkflowTransitionsJson(Multimap<String, String> content, final Map<String, String> conversionMap) {
        // HashMultimap keeps each key/target pair once. Two guids that convert to the same value
        // merge into one key: guid keys g1 and g2 that both map to "Open", with targets {"Closed"}
        // and {"Closed", "Hold"}, become "Open" -> {"Closed", "Hold"}.
        Multimap<String, String> contentCopy = HashMultimap.create();
        for (Map.Entry<String, Collection<String>> entry : content.asMap().entrySet()) {
            contentCopy.putAll(
                    convertGuidToValue(entry.getKey(), conversionMap),
                    convertGuidsToValues(entry.getValue(), new Function<String, String>() {
                        @Override
                        public String apply(String from) {
                            return convertGuidToValue(from, conversionMap);
                        }
                    })
            );
        }
        // asMap() serializes as a JSON object of arrays, for example {"Open":["Closed","Hold"]}.
        // That is the same shape readWorkflowTransitions parses back with JAVA_TYPE_CONTENT.
        return writeValueAsString(contentCopy.asMap());
    }

    /**
     * Converts the value into json string.
     *
     * @param object for writing.
     * @return json.
     */
    public String writeValueAsString(Object object) {
        // Every failure, including Errors, is rethrown as INVALID_CONFIGURATION_VALUE with the
        // cause attached.
        try {
            return _MAPPER.writeValueAsString(object);
        } catch (Throwable ex) {
            throw new RuleServiceException(RuleServiceErrorCode.INVALID_CONFIGURATION_VALUE, ex);
        }
    }

    /**
     * Iterates through the workflow transitions and allows to process them.
     * 
     * @param transitions workflow.
     * @param processor which receives one portion of data. Special workflow values like START_WORKFLOW and END_WORKFLOW are processed as a normal
     *        value.
     */
    public <V> void processComplexWorkflowTransitions(Multimap<Map.Entry<String, String>, Map.Entry<String, String>> transitions,
            TransitionProcessor<Map.Entry<String, String>> processor) {
        processWorkflowTransitions(transitions, processor);
    }

    /**
     * Iterates through the workflow transitions and allows to process them.
     * 
     * @param transitions workflow.
     * @param processor which receives one portion of data. Special workflow values like START_WORKFLOW and END_WORKFLOW are processed as a normal
     *        value.
     */
    public <V> void processWorkflowTransitions(Multimap<V, V> transitions, TransitionProcessor<V> processor) {
        // The processor is called once per key/target pair. With a HashMultimap the order is not
        // defined.
        for (V transitionFrom : transitions.keySet()) {
            for (V transitionTo : transitions.get(transitionFrom)) {
                processor.process(transitionFrom, transitionTo);
            }
        }
    }

    /**
     * Convertation guids to values with use object mapper.
     * 
     * @param mapper object mapper.
     * @param typeReference return class type.
     * @param workflowDefinitionVersion workflow which contains data of the workflow.
     * @param conversionMap which is used to transform from guid to values. If the guid is not found, an exception will be
     *        thrown.
     * @return Multimap.
     */
    public <V> Multimap<V, V> readWorkflowTransitions(ObjectMapper mapper, TypeReference typeReference,
            WorkflowDefinitionVersion workflowDefinitionVersion, Map<String, V> conversionMap) {
        Multimap<V, V> content = HashMultimap.create();
        Map<String, Set<String>> cnt;
        try {
            // The cast is unchecked. A typeReference that does not produce Map<String,
            // Set<String>> fails later in the loop with ClassCastException, outside this try. Any
            // failure while parsing is rethrown as INVALID_CONFIGURATION_VALUE with the cause
            // attached.
            cnt = (Map<String, Set<String>>) mapper.readValue(workflowDefinitionVersion.getContent(), typeReference);
        } catch (Throwable ex) {
            throw new RuleServiceException(RuleServiceErrorCode.INVALID_CONFIGURATION_VALUE, ex);
        }
        for (Map.Entry<String, Set<String>> entry : cnt.entrySet()) {
            content.putAll(
                    convertGuidToValue(entry.getKey(), conversionMap),
                    convertGuidsToValues(entry.getValue(), new Function<String, V>() {
                        @Override
                        public V apply(String from) {
                            return convertGuidToValue(from, conversionMap);
                        }
                    })
            );
        }
        return content;
    }

    /**
     * Converts the guid into a related value.
     * 
     * @param guid which should be converted.
     * @param conversionMap map which is used to transform a guid into a value.
     * @return transformed value; an exception is thrown if such guid is not found in the conversion map.
     */
    public <V> V convertGuidToValue(String guid, Map<String, V> conversionMap) {
        // A key mapped to null is treated the same as a missing key.
        V internalName = conversionMap.get(guid);
        if (internalName == null) {
            throw new RuleServiceException(RuleServiceErrorCode.RULE_UNABLE_BUILD, new String[]{"No value with guid " + guid + " found."});
        }
        return internalName;
    }

    /**
     * Converts the guids into related values.
     *
     * @param guids list of values for conversion.
     * @return transformed values.
     */
    public <V> List<V> convertGuidsToValues(Collection<String> guids, Function<String, V> guidTransformer) {
        // The result has one element per input guid, duplicates included. They collapse only when
        // put into a HashMultimap.
        List<V> resultSet = Lists.newArrayList();
        for (String guid : guids) {
            V internalName = guidTransformer.apply(guid);
            resultSet.add(internalName);
        }
        return resultSet;
    }

    /**
     * Gets json content of a workflow (business rules). And uses the specified transformer to transform guids into values.
     * 
     * @param workflowDefinitionVersion which contains content to transform.
     * @return list of business rules for this workflow. Returns empty list if there are no business rules. Will not return null.
     */
    public List<BusinessRuleDto> readBusinessRules(WorkflowDefinitionVersion workflowDefinitionVersion, final Function<String, String> guidTransformer) {
        List<BusinessRuleDto> rules;
        try {
            // JSON null yields null here, which becomes an immutable empty list below.
            rules = (List<BusinessRuleDto>) _MAPPER.readValue(workflowDefinitionVersion.getBusinessRulesContent(), JAVA_TYPE_BUSINESS_RULES);
        } catch (Throwable ex) {
            throw new RuleServiceException(RuleServiceErrorCode.INVALID_CONFIGURATION_VALUE, ex);
        }
        if (rules == null) {
            return Collections.emptyList();
        }
        for (BusinessRuleDto dto : rules) {
            // The target array is sized to the states length, so toArray fills it in place. The
            // DTOs returned by the mapper are changed in place. Any guid the transformer cannot
            // map aborts the whole read.
            String[] convertedStates = convertGuidsToValues(Lists.newArrayList(dto.getStates()), guidTransformer).toArray(new String[dto.getStates().length]);
            dto.setStates(convertedStates);
        }
        return rules;
    }

    /**
     * Creates the function which converts a value from the map. Requires that each value is presented in the conversion map.
     *
     * @param <T> key in the conversion map and try type of the function.
     * @param <V> value in the conversion map and transformed type of the function.
     * @param conversionMap used as an source of data for conversion. Can't be null.
     * @return guidTransformer which is based on the conversion map. If a value is not found in the map, an exception is thrown.
     */
    public <T, V> Function<T, V> mapToFunction(final Map<T, V> conversionMap) {
        return new Function<T, V>() {
            @Override
            public V apply(T from) {
                // A key mapped to null is treated as missing.
                V internalName = conversionMap.get(from);
                if (internalName == null) {
                    throw new RuleServiceException(RuleServiceErrorCode.RULE_UNABLE_BUILD, new String[]{"No value with key " + from + " found."});
                }
                return internalName;
            }
        };
    }

    /**
     * Checks whether specified workflow can be moved to the next state.
     *
     * @param workflowDefinitionVersion workflow definition to which prevStatus and newStatus related
     * @param prevStatus previous workflow state
     * @param newStatus new workflow state
     * @return true if move to the newStatus is possible false otherwise
     */
    public boolean isStatusNext(WorkflowDefinitionVersion workflowDefinitionVersion, String prevStatus, String newStatus) {
        // Validate.notNull throws NullPointerException with this message.
        Validate.notNull(prevStatus, "Current workflow state cannot be null");
        Validate.notNull(newStatus, "New workflow state cannot be null");

        // Returns false for equal states before the workflow content is parsed.
        if (newStatus.equals(prevStatus)) {
            LOG.debug("Current workflow state ({}) and new one ({}) are equals", prevStatus, newStatus);
            return false;
        }

        // Transitions are converted with the simple guid-to-value map, so prevStatus and newStatus
        // must be value text, not guids.
        Multimap<String, String> statusMap = readWorkflowTransitions(workflowDefinitionVersion);
        Map<String, WorkflowNode> workflowNodeMap = createWorkflowNodeMap(statusMap, workflowDefinitionVersion);
        WorkflowNode node = workflowNodeMap.get(prevStatus);

        // Also reached when no single initial state could be chosen, because the node map is then
        // empty.
        if (node == null) {
            LOG.error("Workflow stage with specified name({}) does not exist.", prevStatus);
            return false;
        }

        return _workflowNodeHelper.isDescendant(node, newStatus);
    }

    Map<String, WorkflowNode> createWorkflowNodeMap(Multimap<String, String> statusMap, WorkflowDefinitionVersion workflow) {
        // Nodes are created only for keys of statusMap. The keys of a Multimap are distinct, so
        // toMap never sees a duplicate key.
        Map<String, WorkflowNode> workflowNodeMap = statusMap.keySet().stream()
                .collect(Collectors.toMap(java.util.function.Function.identity(), WorkflowNode::new));

        // Multimap.get returns an empty collection for an absent key. A workflow with no
        // START_WORKFLOW transitions therefore falls through to the default-state lookup.
        List<String> startNodeRelations = new ArrayList<>(statusMap.get(START_WORKFLOW));

        String firstNodeName = null;
        if (startNodeRelations.size() != 1) {
            List<String> defaultInitialStates = findWorkflowDefaultInitialState(startNodeRelations, workflow);
            if (defaultInitialStates.size() != 1) {
                LOG.error("Workflow [{0}] should have one default initial state, but has [{1}]", workflow.getExternalName(), defaultInitialStates.size());
                // The empty map makes isStatusNext return false for every prevStatus of this
                // workflow.
                return Maps.newHashMap();
            } else {
                firstNodeName = defaultInitialStates.get(0);
            }
        } else {
            firstNodeName = startNodeRelations.get(0);
        }

        updateNodeDependencies(statusMap, workflowNodeMap, workflowNodeMap.computeIfAbsent(firstNodeName, WorkflowNode::new));

        return workflowNodeMap;
    }

    /**
     * Looking for the node with defined default initial state
     * @param startNodeRelations - initial nodes
     * @param workflow - workflow
     * @return initial nodes which match the default initial state
     */
    private List<String> findWorkflowDefaultInitialState(List<String> startNodeRelations, WorkflowDefinitionVersion workflow) {
        FieldDefinitionVersion fieldDefinitionVersion = workflow.getParentFieldDefinitionVersion();
        ValueDefinitionVersion fieldValue = fieldDefinitionVersion.findValueByDefinitionGuid(workflow.getDefaultState());
        if (fieldValue != null) {
            String defaultInitialState = fieldValue.getValue().toString();

            // startNodeRelations already holds value text, so the default state's guid is resolved
            // to its value before comparing. When statusMap is a HashMultimap, as from
            // readWorkflowTransitions, the start targets are distinct, so this yields zero or one
            // match.
            return startNodeRelations.stream()
                    .filter(node -> node.equals(defaultInitialState))
                    .collect(Collectors.toList());
        }

        // No match is possible when the default state's guid is not among the field's values.
        return new ArrayList<>();
    }

    void setWorkflowNodeHelper(WorkflowNodeHelper _workflowNodeHelper) {
        this._workflowNodeHelper = _workflowNodeHelper;
    }

    private void updateNodeDependencies(Multimap<String, String> statusMap, Map<String, WorkflowNode> workflowNodeMap, WorkflowNode workflowNode) {
        String nodeName = workflowNode.getName();
        // Expansion stops at any state that has a transition to END_WORKFLOW. None of that state's
        // other targets are linked or followed.
        if (!statusMap.get(nodeName).contains(END_WORKFLOW)) {
            for (String relatedStatus : statusMap.get(nodeName)) {
                // Recursion ends only if isAncestor reports true for a state already on the
                // current path. There is no visited set, so a state reachable along several paths
                // is linked and expanded once per path.
                if (!_workflowNodeHelper.isAncestor(workflowNode, relatedStatus)) {
                    // Every state reached from the first node, other than END_WORKFLOW, is looked
                    // up here. A state without outgoing transitions of its own gets its node
                    // created on first use.
                    WorkflowNode relatedNode = workflowNodeMap.computeIfAbsent(relatedStatus, WorkflowNode::new);
                    workflowNode.getNextNodes().add(relatedNode);
                    relatedNode.getPrevNodes().add(workflowNode);

                    updateNodeDependencies(statusMap, workflowNodeMap, relatedNode);
                }
            }
        }
    }

    private MxGraphModel readViewLayout(WorkflowDefinitionVersion workflowDefinitionVersion) {
        try {
            String xmlContent = workflowDefinitionVersion.getViewLayout();
            JAXBContext context = JAXBContext.newInstance(MxGraphModel.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            // DTDs and external entities are not resolved
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader streamReader = inputFactory.createXMLStreamReader(new StringReader(xmlContent));
            // Unmarshalling with a declared type accepts the document whatever its root element
            // name is.
            JAXBElement<MxGraphModel> jaxbElement = unmarshaller.unmarshal(streamReader, MxGraphModel.class);
            return jaxbElement.getValue();
        } catch (JAXBException | XMLStreamException e) {
            // Malformed layout XML surfaces only as INVALID_CONFIGURATION_VALUE.
            throw new RuleServiceException(RuleServiceErrorCode.INVALID_CONFIGURATION_VALUE);
        }
    }

    /**
     * Returns the state groups of the workflow view layout
     * @param workflowDefinitionVersion workflow which contains the view layout
     * @return collection containing lists of workflow definition identifiers which belong to a same group.
     */
    public List<List<String>> getAllWorkflowGroups(WorkflowDefinitionVersion workflowDefinitionVersion) {
        List<List<String>> toOut = Lists.newArrayList();

        // A workflow without a view layout has no groups, and its layout is not parsed.
        if (workflowDefinitionVersion.getViewLayout() != null) {
            MxGraphModel mxGraphModel = readViewLayout(workflowDefinitionVersion);
            List<MxGraphCell> groupCells = Lists.newArrayList();
            List<MxGraphCell> allCells = Lists.newArrayList();

            // A missing root or cell list is treated as a layout with no cells.
            if (mxGraphModel.getRoot() != null && mxGraphModel.getRoot().getCells() != null) {
                allCells = mxGraphModel.getRoot().getCells();
            }

            for(MxGraphCell cell : allCells) {
                if (cell.isGroup()) { groupCells.add(cell); }
            }

            for(MxGraphCell groupCell : groupCells) {
                List<String> groupStates = Lists.newArrayList();
                String cellId = groupCell.getId();

                // Only direct children count. Edges and nested group cells are skipped, and parent
                // is matched against the group's id string. For example, a group with id "5" whose
                // vertices "6" and "7" have parent "5" gives ["6", "7"].
                for(MxGraphCell cell : allCells) {
                    if (cell.getParent() != null &&
                            !cell.isEdge() &&
                            !cell.isGroup() &&
                            cell.getParent().equals(cellId)) {
                        groupStates.add(cell.getId());
                    }
                }

                // Groups without member states are dropped, so the result can have fewer lists
                // than there are group cells. Lists follow the order of group cells in the XML.
                if (!groupStates.isEmpty()) {
                    toOut.add(groupStates);
                }
            }
        }


        return toOut;
    }

    protected void setObjectMapper(ObjectMapper mapper) {
        _MAPPER = mapper;
    }

    /**
     * Unknown JSON properties are ignored instead of failing the read. The JSON names come from
     * the public getters and setters: id, rules, value, type and states.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BusinessRuleDto implements Serializable {

        /**
         * Constant id required for serialization.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Business rule type which is related to group of items. Identify such group by all identifiers listed in the
         * states array.
         */
        public static final String RULE_TYPE_GROUP = "group";

        /**
         * Business rule type which is related to a transition. Identify such transition by the one key in the states array. Set true or false in the value field (see
         * parseBoolean).
         */
        public static final String RULE_TYPE_TRANSITION = "transition";

        /**
         * Key of the workflow node which controls visibility of the workflow in the workspace edit mode.
         */
        public static final String RULE_TYPE_WORKFLOW = "workflow";

        /**
         * Key of the state which controls visibility of the state.
         */
        public static final String RULE_TYPE_STATE = "state";

        /**
         * Unique identifier of the rule.
         */
        private String _id;

        /**
         * List of rules to a workflow node with id #workflow.
         */
        private String[] _rules;

        /**
         * Logical value of the workflow rule related to the state #states. Can be converted into boolean by using the Boolean.parseBoolean method.
         */
        private String _value;

        /**
         * Type of the rule, based on which the tool decides what to do with the rule.
         * 
         * @see #RULE_TYPE_GROUP
         * @see #RULE_TYPE_TRANSITION
         * @see #RULE_TYPE_WORKFLOW
         * @see #RULE_TYPE_STATE
         */
        private String _type;

        /**
         * Possible states related to the workflow: values, groups or transitions.
         */
        private String[] _states;

        /**
         * @return Unique identifier of the rule.
         */
        public String getId() {
            return _id;
        }

        /**
         * @param id Unique identifier of the rule.
         */
        public void setId(String id) {
            this._id = id;
        }

        /**
         * @return List of rules to a workflow node with id #workflow.
         */
        public String[] getRules() {
            return _rules;
        }

        /**
         * @param rules List of rules to a workflow node with id #workflow.
         */
        public void setRules(String[] rules) {
            this._rules = rules;
        }

        /**
         * @return Logical value of the workflow rule related to the state #states. Can be converted into boolean by using the
         *         Boolean.parseBoolean method.
         */
        public String getValue() {
            return _value;
        }

        /**
         * @param value Logical value of the workflow rule related to the state #states. Can be converted into boolean by using the
         *        Boolean.parseBoolean method.
         */
        public void setValue(String value) {
            this._value = value;
        }

        /**
         * @return Type of the rule, based on which the tool decides what to do with the rule.
         * @see #RULE_TYPE_GROUP
         * @see #RULE_TYPE_TRANSITION
         * @see #RULE_TYPE_WORKFLOW
         */
        public String getType() {
            return _type;
        }

        /**
         * @param type Type of the rule, based on which the tool decides what to do with the rule.
         * @see #RULE_TYPE_GROUP
         * @see #RULE_TYPE_TRANSITION
         * @see #RULE_TYPE_WORKFLOW
         */
        public void setType(String type) {
            this._type = type;
        }

        /**
         * @return Possible states related to the workflow: values, groups or transitions.
         */
        public String[] getStates() {
            return _states;
        }

        /**
         * @param states Possible states related to the workflow: values, groups or transitions.
         */
        public void setStates(String[] states) {
            this._states = states;
        }

    }

    @XmlRootElement
    static class MxGraphModel implements Serializable {

        /** The serial version id. */
        private static final long serialVersionUID = 1206100958723116297L;

        /**
         * JAXB binds the annotated private fields directly, since the getters have no matching
         * setters.
         */
        @XmlElement(name = "root", type = MxGraphRoot.class)
        private MxGraphRoot _root;

        public MxGraphRoot getRoot() {
            return _root;
        }

    }

    @XmlRootElement(name = "root")
    static class MxGraphRoot implements Serializable {

        /** The serial version id. */
        private static final long serialVersionUID = 5790956074536561381L;

        @XmlElement(name = "mxCell", type = MxGraphCell.class)
        private List<MxGraphCell> _cells;

        public List<MxGraphCell> getCells() {
            return _cells;
        }

    }

    @XmlRootElement(name = "mxCell")
    static class MxGraphCell implements Serializable {

        /** The serial version id. */
        private static final long serialVersionUID = -7090415483922779775L;

        @XmlAttribute(name = "id")
        private String _id;

        @XmlAttribute(name = "parent")
        private String _parent;

        @XmlAttribute(name = "isGroup")
        private String _isGroup;

        @XmlAttribute(name = "edge")
        private String _edge;


        public String getId() {
            return _id;
        }

        public String getParent() {
            return _parent;
        }

        public boolean isGroup () {
            // Only the attribute value "1" marks a group. Absent or any other text means not a
            // group.
            return _isGroup != null && _isGroup.equals("1");
        }

        public boolean isEdge () {
            // Only the attribute value "1" marks an edge.
            return _edge != null && _edge.equals("1");
        }

        @Override
        public String toString() {
            return "MxGraphCell [_id=" + _id + ", _parent=" + _parent + ", _isGroup=" + _isGroup + "]";
        }
    }

    /**
     * Called once for each from/to pair of a transition.
     */
    public static interface TransitionProcessor<S> {
        public void process(S from, S to);
    }
}
