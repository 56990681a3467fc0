/*
 * Holds a team's id, name, leader, container name, notification type and list of item strings. The
 * two six-argument constructors take the items as one semicolon-separated string and split it
 * through retrieveCollection. One of them takes the notification type directly, and the other
 * resolves it from an ordinal through TeamEmailNotificationType.getById. The shorter constructors
 * leave items and notification type null, so callers of getItems and getNotificationType must
 * allow for null.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class TeamInformation {

    public static final String SEPARATOR = ";";

    private Long _id;
	private String _name;
	private String _leader;
	private TeamEmailNotificationType _notificationType;
	private String _containerName;
	private Collection<String> _items;
		
	public TeamInformation(
			Long id , 
			String name, 
			String leader, 
			String containerName, 
			String items, 
			TeamEmailNotificationType notificationType) {
        _id = id;
        _name = name;
        _leader = leader;
        _notificationType = notificationType;
        _containerName = containerName;
        _items = retrieveCollection( items );
	}

	public TeamInformation(
			Long id , 
			String name, 
			String leader, 
			String containerName, 
			String items, 
			int notificationTypeId ) {
        _id = id;
        _name = name;
        _leader = leader;
        // getById throws IllegalArgumentException for an id outside 0 to 2, so a bad id aborts
        // construction and never leaves the type null.
        _notificationType = TeamEmailNotificationType.getById( notificationTypeId );
        _containerName = containerName;
        _items = retrieveCollection( items );
	}
	
	public TeamInformation(Long id, String name) {
        _id = id;
        _name = name;
	}

	public TeamInformation(String teamName, String leader, String containerName) {
        _name = teamName;
        _leader = leader;
        _containerName = containerName;
	}


	/**
	 * Always returns a new mutable list, and null, empty or whitespace-only input gives an empty
	 * list. StringUtils.split merges adjacent separators and drops empty tokens, so "a;;b;" yields
	 * [a, b]. Tokens are not trimmed, so "a; b" yields "a" and " b".
	 */
	private Collection<String> retrieveCollection( String items ){
        Collection<String>  env =  Lists.newArrayList();
        if( StringUtils.isNotBlank( items ) )
        	env.addAll( Arrays.asList( StringUtils.split( items , SEPARATOR ) ) );
        return env;
	}

	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		this._id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getLeader() {
		return _leader;
	}

	public void setLeader(String leader) {
		this._leader = leader;
	}

	public TeamEmailNotificationType getNotificationType() {
		return _notificationType;
	}

	public void setType(TeamEmailNotificationType notificationType) {
		this._notificationType = notificationType;
	}

	public String getContainerName() {
		return _containerName;
	}

	public void setContainerName(String containerName) {
		this._containerName = containerName;
	}

	public Collection<String> getItems() {
		return _items;
	}

	/**
	 * Stores the given collection reference in place of the list built from the constructor
	 * string.
	 */
	public void setItems(Collection<String> items) {
		this._items = items;
	}
	

}
