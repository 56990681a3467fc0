/*
 * Builds a tree of advanced-action folders and actions for one AssetCore group by calling the
 * V64DbGetOpRulesHierarchy action repeatedly. execute fetches the group's nodes, records the
 * requested scope and passes the nodes to getAdvancedActionTree, which takes the first node as the
 * root and queries its id again for the root's contents. buildAdvanceActionHierarchy walks those
 * contents depth-first, sending one more request for each folder node and recursing into it. Each
 * action node is kept or dropped by comparing its FPDeployment value with the scope held in
 * _actionsScope. A non-zero ErrorCode on any request stops the whole build through
 * handleException.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementException;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementServiceErrorCode;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetAdvancedActionsCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedAction;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedActionFolder;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedActionScope;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each bean lookup its own instance, so the per-call _actionsScope is not
 * shared through the container.
 */
@Component
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class XmlRpcGetAdvancedActionsCommand
    extends XmlRpcGenericAssetCoreCommand<AdvancedActionFolder>
    implements GetAdvancedActionsCommand {

    /**
     * The action name for all the outbound xml rpc AssetCore messages.
     */
    public static final String ACTION = "V64DbGetOpRulesHierarchy";



    /**
     * The parameter name for the parameter containing the group of Advanced Actions.
     */
    private static final String GROUP_ID = "GroupId";


    /**
     * The response parameter name for the list of returned nodes.
     */
    private static final String VALUES = "Values";


    /**
     * The parameter name for the object type name of the different Advanced Action
     * groups representation.
     */
    private static final String FOLDER_TYPE = "_DB_OBJECTTYPE_OPERATIONALRULEFOLDER_";

    /**
     * These are the FPDeployment values that mark an action as needing change approval or as
     * directly deployable. Action nodes with any other value are never added to the tree.
     */
    private static final String ADVANCED_ACTION_WITH_WORKFLOW = "_FPDEPLOY_CHANGEAPPROVAL_";
    private static final String ADVANCED_ACTION_NO_WORKFLOW = "_FPDEPLOY_AVAILABLE_";

    private static final String NOTES = "Notes";
    private static final String DEPLOYMENT = "FPDeployment";
    private static final String ADMINISTRATOR_ID = "ModifyAdmin";
    private static final String ADVANCED_ACTION_TYPE = "OpRuleType";
    private static final String MODIFY_TIME = "ModifyTime";
    private static final String OBJECT_NAME = "ObjectName";
    private static final String OBJECT_ID = "ObjectId";
    private static final String OBJECT_TYPE_NAME = "ObjectTypeName";

    /**
     * This field is written by execute and read during the recursive build, so it has to be set
     * before getAdvancedActionTree walks any action nodes.
     */
    private AdvancedActionScope _actionsScope;

    private void setAdvancedActionScope(AdvancedActionScope actionsScope){
        _actionsScope = actionsScope;
    }

    @Override
    public AdvancedActionFolder parseResponse(Map responseByTag) {
        NopUtils.unused(responseByTag);
        throw new UnsupportedOperationException("This command replaced parseResponse with getAdvancedActionTree. Method incorrectly invoked, parameters sent"+responseByTag);
    }

    public AdvancedActionFolder getAdvancedActionTree(List<Map<String, Object>> nodes){
        AdvancedActionFolder root = new AdvancedActionFolder();
        // A null or empty top-level response gives an empty root folder with no name, id or
        // children, and no further requests are sent.
        if(nodes == null || nodes.isEmpty()){
            return root;
        }

        // Only the first top-level node becomes the root, and any other entries are ignored.
        // Because the root id is queried again, a tree with three folders under the root costs
        // five requests: one in execute, one for the root and one per folder.
        Map rootNode = getFolderStructure(nodes);
        Integer rootId = (Integer) rootNode.get(OBJECT_ID);
        root.setObjectName(rootNode.get(OBJECT_NAME).toString());
        root.setObjectId(rootId);
        root.setObjectTypeName(rootNode.get(OBJECT_TYPE_NAME).toString());


        List<Map<String, Object>> rootInnerNodes = getAdvancedActionsNodeContent(rootId);
        buildAdvanceActionHierarchy(root, rootInnerNodes);

        return root;
    }

    @Override
    public AdvancedActionFolder execute(Integer groupId, AdvancedActionScope requiredType) {

        Validate.notNull(groupId);

        List<Map<String, Object>> nodes = getAdvancedActionsNodeContent(groupId);
        setAdvancedActionScope(requiredType);
        return getAdvancedActionTree(nodes);
    }

    private List<Map<String, Object>> getAdvancedActionsNodeContent(Integer groupId){
        // Set parameters:
        Map<String, Object> parametersByName = new HashMap<>();
        parametersByName.put(GROUP_ID, groupId);

        this.setCommonParameters(parametersByName);

        AssetCoreAgent assetCoreAgent = this.getAssetCoreProxyHelper().getProxy();
        assetCoreAgent.performAction(ACTION, parametersByName);

        // Fetch result:
        Map result = assetCoreAgent.GetMap();

        // Validate the result:
        Integer resultCode = (Integer)result.get(PARAMETER_RESULT_CODE);
        if (false == resultCode.equals(SUCCESSFUL_RESULT_CODE)) {
            String assetCoreErrorCode = resultCode.toString();
            throw (this.handleException(assetCoreErrorCode));
        }

        // The Values entry is returned as it is and may be null. Both getAdvancedActionTree and
        // buildAdvanceActionHierarchy treat null as an empty node.
        return (List<Map<String, Object>>) result.get(VALUES);
    }

    private Map getFolderStructure(List<Map<String, Object>> rootFolders){

        if(rootFolders.size() > 0){
            return rootFolders.get(0);
        }
        throw new AssetManagementException(AssetManagementServiceErrorCode.ASSET_MANAGEMENT_ERROR);
    }

    private void buildAdvanceActionHierarchy(AdvancedActionFolder folder, List<Map<String, Object>> innerNodes){

        if(innerNodes == null || innerNodes.isEmpty()){
            return;
        }

        for(Map<String, Object> node : innerNodes){

            String type = (String) node.get(OBJECT_TYPE_NAME);

            if(type.equals(FOLDER_TYPE)){
                Integer groupIdFolder = (Integer) node.get(OBJECT_ID);
                AdvancedActionFolder innerFolder = new AdvancedActionFolder();
                innerFolder.setObjectName(node.get(OBJECT_NAME).toString());
                innerFolder.setObjectId(groupIdFolder);
                innerFolder.setObjectTypeName(type);

                // The subfolder list is created only when the first subfolder appears, so a folder
                // without subfolders keeps a null list rather than an empty one.
                if(folder.getAdvancedActionFolders() == null){
                    folder.setAdvancedActionFolders(new ArrayList<AdvancedActionFolder>());
                }

                folder.getAdvancedActionFolders().add(innerFolder);

                List<Map<String, Object>> nodeContent = getAdvancedActionsNodeContent(groupIdFolder);
                buildAdvanceActionHierarchy(innerFolder, nodeContent);
            }else{
                // WORKFLOW_REQUIRED keeps only change-approval actions, marked with
                // requiresWorkflow true. ALL_ACTIVE runs both builders, and because the two
                // markers differ, each node is added at most once. Any other scope keeps only
                // directly deployable actions, marked with requiresWorkflow false.
                if(_actionsScope.equals(AdvancedActionScope.WORKFLOW_REQUIRED)){
                    buildWorkflowRequiredAdvancedAction(folder, node);
                } else if(_actionsScope.equals(AdvancedActionScope.ALL_ACTIVE)){
                    buildWorkflowRequiredAdvancedAction(folder, node);
                    buildNoWorkflowAdvancedAction(folder, node);
                } else{
                    buildNoWorkflowAdvancedAction(folder, node);
                }
            }
        }
    }

    private void buildWorkflowRequiredAdvancedAction(AdvancedActionFolder advancedActionFolder, Map<String, Object> node){
        if(node.get(DEPLOYMENT).equals(ADVANCED_ACTION_WITH_WORKFLOW)){
            AdvancedAction advancedAction = buildAdvancedAction(node);
            advancedAction.setRequiresWorkflow(true);

            advancedActionFolder.getAdvancedActions().add(advancedAction);
        }
    }

    private void buildNoWorkflowAdvancedAction(AdvancedActionFolder advancedActionFolder, Map<String, Object> node){
        if(node.get(DEPLOYMENT).equals(ADVANCED_ACTION_NO_WORKFLOW)){
            AdvancedAction advancedAction = buildAdvancedAction(node);
            advancedAction.setRequiresWorkflow(false);

            advancedActionFolder.getAdvancedActions().add(advancedAction);
        }
    }

    /**
     * Every field except ObjectId is read with toString(), and ObjectId is cast to Integer. Each
     * kept action node therefore needs all seven keys with non-null values, or the whole build
     * stops with an exception.
     */
    private AdvancedAction buildAdvancedAction (Map<String, Object> map){
        AdvancedAction advancedAction = new AdvancedAction();

        advancedAction.setNotes(map.get(NOTES).toString());
        advancedAction.setModifyAdmin(map.get(ADMINISTRATOR_ID).toString());
        advancedAction.setAdvancedActionType(map.get(ADVANCED_ACTION_TYPE).toString());
        advancedAction.setModifyTime(map.get(MODIFY_TIME).toString());
        advancedAction.setObjectName(map.get(OBJECT_NAME).toString());
        advancedAction.setObjectId((Integer) map.get(OBJECT_ID));
        advancedAction.setObjectTypeName(map.get(OBJECT_TYPE_NAME).toString());

        return advancedAction;
    }


}
