package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.rule.operation.action.RoleType;

/**
 * Mutable holder of ticket, definition, definition version and workspace ids, plus a role and
 * broadcast message. Nothing is validated and any field may be null.
 */
public class TicketAlert implements DomainObject {

  private static final long serialVersionUID = 4458981497556373964L;

  /**
   * These are lookup names; lookups use the string values, not the constant names.
   */
  public static final String FIND_NOT_SENT_TICKET_ALERTS_QUERY = "findNotSentTicketAlerts";
  public static final String FIND_BY_IDS_QUERY = "findByIds";
  public static final String FIND_BY_DEFN_VER_AND_ITEM_QUERY = "findByDefinitionVersionAndItemId";

  private Long _id;
  private Long _ticketId;
  private Long _definitionId;
  private Long _workspaceId;
  private Long _definitionVersionId;

  private BroadcastMessage _broadcastMessage;

  private RoleType _roleType;

  @Override
  public Long getId() {
    return _id;
  }

  public void setId( final Long id ) {
    this._id = id;
  }

  public Long getTicketId() {
    return _ticketId;
  }

  public void setTicketId( final Long ticketId ) {
    this._ticketId = ticketId;
  }

  public Long getDefinitionId() {
    return _definitionId;
  }

  public void setDefinitionId( final Long definitionId ) {
    this._definitionId = definitionId;
  }

  public RoleType getRoleType() {
    return _roleType;
  }

  public void setRoleType( final RoleType roleType ) {
    this._roleType = roleType;
  }

  public BroadcastMessage getBroadcastMessage() {
    return _broadcastMessage;
  }

  public void setBroadcastMessage( final BroadcastMessage broadcastMessage ) {
    this._broadcastMessage = broadcastMessage;
  }

  public Long getWorkspaceId() {
    return _workspaceId;
  }

  public void setWorkspaceId( final Long workspaceId ) {
    this._workspaceId = workspaceId;
  }

  public Long getDefinitionVersionId() {
    return _definitionVersionId;
  }

  public void setDefinitionVersionId( final Long definitionVersionId ) {
    this._definitionVersionId = definitionVersionId;
  }

  /**
   * Builder for {@link TicketAlert}s.
   *
   */
  public static class Builder {
    /**
     * A single instance is built on directly rather than copied at the end.
     */
    private TicketAlert _ticketAlert = new TicketAlert();

    /**
     * Sets the id attribute of the {@link TicketAlert}.
     *
     * @param id
     *          the id attribute of {@link TicketAlert}.
     * @return {@link Builder}.
     */
    public Builder id( final Long id ) {
      _ticketAlert.setId( id );
      return this;
    }

    /**
     * @param ticketId
     *          the ticketId attribute of {@link TicketAlert}.
     * @return {@link Builder}.
     */
    public Builder ticketId( final Long ticketId ) {
      _ticketAlert.setTicketId( ticketId );
      return this;
    }

    /**
     * @param definitionId
     *          the definitionId attribute of {@link TicketAlert}.
     * @return {@link Builder}.
     */
    public Builder definitionId( final Long definitionId ) {
      _ticketAlert.setDefinitionId( definitionId );
      return this;
    }

    /**
     * Sets the role.
     */
    public Builder role( final RoleType roleType ) {
      // Named role here but stored through setRoleType.
      _ticketAlert.setRoleType( roleType );
      return this;
    }

    /**
     * Sets the broadcastMessage for the {@link TicketAlert}.
     *
     * @param broadcastMessage
     *          the broadcastMessage attribute of {@link TicketAlert}.
     * @return {@link Builder}.
     */
    public Builder broadcastMessage( final BroadcastMessage broadcastMessage ) {
      _ticketAlert.setBroadcastMessage( broadcastMessage );
      return this;
    }

    /**
     * @param workspaceId
     *          the workspaceId of {@link TicketAlert}.
     * @return {@link Builder}.
     */
    public Builder workspaceId( final Long workspaceId ) {
      _ticketAlert.setWorkspaceId( workspaceId );
      return this;
    }

    /**
     * @param definitionVersionId
     *          the definitionVersionId of {@link TicketAlert}.
     * @return {@link Builder}.
     */
    public Builder definitionVersionId( final Long definitionVersionId ) {
      _ticketAlert.setDefinitionVersionId( definitionVersionId );
      return this;
    }

    /**
     * Returns the built {@link TicketAlert}.
     *
     * @return {@link TicketAlert}.
     */
    public TicketAlert build() {
      // Returns the builder's own instance. Later builder calls still change it, and repeated
      // build() calls return the same object.
      return _ticketAlert;
    }

  }

}
