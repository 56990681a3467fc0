/*
 * Models one node of a category tree as a definition version whose name, description, icon and
 * sorting index live in the inherited value store under string keys. Parent and children are found
 * through the inherited from and to definition version lookups, and the tree walks build on them.
 * The walks either climb to the root first and cover the whole tree, or start at this node and
 * cover only its subtree, visiting each node before its children. Nodes order themselves by
 * sorting index.
 */
package com.lorlarix.footprints.core.domain.business;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.business.settings.CategoryTreeNodeConfigurationSettings;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Represents a tree node that is categorising {@link com.lorlarix.footprints.core.domain.business.Item}s.
 */
public class CategoryTreeNodeDefinitionVersion extends DefinitionVersion implements Comparable<CategoryTreeNodeDefinitionVersion> {
	private static final long serialVersionUID = -8441791793403327153L;

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return CategoryTreeNodeConfigurationSettings.class;
	}

	public void setName(String name) {
		// The name is stored under the key externalName, not name; reads and writes must use the
		// same key.
		updateValue("externalName", name);
	}

	public String getName() {
		return getRequiredValue("externalName", String.class);
	}

	@Override
	public void setDescription(String description) {
		updateValue("description", description);
	}

	@Override
	public String getDescription() {
		return getValue("description", String.class);
	}

	public void setIconName(String iconName) {
		updateValue("iconName", iconName);
	}

	public String getIconName() {
		return getRequiredValue("iconName", String.class);
	}

	public void setSortingIndex(Long sortingIndex) {
		updateValue("sortingIndex", sortingIndex);
	}

	public Long getSortingIndex() {
		return getRequiredValue("sortingIndex", Long.class);
	}

	public CategoryTreeNodeDefinitionVersion getParent() {

		return findFromDefinitionVersion(CategoryTreeNodeDefinitionVersion.class);

	}

	/**
	 * Copies the set into a new list, so callers may change the list freely; its order is the
	 * set's iteration order, not the sorting index.
	 */
	public List<CategoryTreeNodeDefinitionVersion> getChildren() {
		Set<CategoryTreeNodeDefinitionVersion> children = findToDefinitionVersions(CategoryTreeNodeDefinitionVersion.class);
		return new ArrayList<>(children);
	}

	public List<Long> findDefinitionIdsOfSupersededTreeNodes(){
		List<Long> ids=Lists.newArrayList();
		
		// Climbs to the root first, so the result covers the whole tree even when called on a
		// leaf.
		CategoryTreeNodeDefinitionVersion parent=getParentForNode(this);
		
		findSupersededTreeNodes(parent, ids);
		
		return ids;
	}
	
	public List<CategoryTreeNodeDefinitionVersion> findTreeNodes(){
		List<CategoryTreeNodeDefinitionVersion> nodes=Lists.newArrayList();
		
		CategoryTreeNodeDefinitionVersion parent=getParentForNode(this);
		
		findTreeNodes(parent, nodes);
		
		return nodes;
	}
	
	public List<Long> findDefinitionIdsOfSupersededTreeNodesForCurrentNode(){
		List<Long> ids=Lists.newArrayList();
		
		findSupersededTreeNodes(this, ids);
		
		return ids;
	}
	
	public List<CategoryTreeNodeDefinitionVersion> findTreeNodesForCurrentNode(){
		List<CategoryTreeNodeDefinitionVersion> nodes=Lists.newArrayList();
		
		findTreeNodes(this, nodes);
		
		return nodes;
	}
	
	/**
	 * Recurses one level per ancestor: for a node whose parent is A, where A's parent is B and B
	 * has none, the calls move to A, then B, and return B.
	 */
	private CategoryTreeNodeDefinitionVersion getParentForNode(CategoryTreeNodeDefinitionVersion node){
		if (node != null && node.getParent()!=null){
			return getParentForNode(node.getParent());
		} 
		else {
			return node;
		}
	}
	
	private void findSupersededTreeNodes(CategoryTreeNodeDefinitionVersion parent, List<Long> ids){
		// Adds the definition id, not the version id, and only for SUPERSEDED versions; children
		// are searched whatever the parent's status.
		if (parent.getDefinitionVersionStatus().equals(DefinitionVersionStatus.SUPERSEDED)){
			ids.add(parent.getDefinition().getId());
		}
	
		for (CategoryTreeNodeDefinitionVersion child:parent.getChildren()){
			findSupersededTreeNodes(child, ids);
		}
	}
	
	private void findTreeNodes(CategoryTreeNodeDefinitionVersion parent, List<CategoryTreeNodeDefinitionVersion> nodes){
		nodes.add(parent);
			
		for (CategoryTreeNodeDefinitionVersion child:parent.getChildren()){
			findTreeNodes(child, nodes);
		}
	}
	
	public void addChild(CategoryTreeNodeDefinitionVersion categoryTreeNodeDefinitionVersion) {
		addChildDefinitionVersion(categoryTreeNodeDefinitionVersion);
	}

	public Collection<CategoryTreeNodeDefinitionVersion> getCategoryTreeNodeDefinitionVersions() {
		return findToDefinitionVersions(CategoryTreeNodeDefinitionVersion.class);
	}

	@Override
	public int compareTo(CategoryTreeNodeDefinitionVersion categoryTreeNodeDefinitionVersion) {
		// Ascending by sorting index: a node with index 2 compared to one with index 5 gives a
		// negative result, so it sorts first.
		return this.getSortingIndex().compareTo(categoryTreeNodeDefinitionVersion.getSortingIndex());
	}

	@Override
	public String getPathToSearch() {
		return getPathToSearch(getClass());
	}
}
