/*
 * Abstract base for profiles marked as non-system: both constructors set system to false, and the
 * second also passes its user type to ConfigurableProfile.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

public abstract class WorkspaceProfile extends ConfigurableProfile {

	private static final long serialVersionUID = 9087254608177483038L;

	protected WorkspaceProfile(){
		this.setSystem(false);
	}
	
	protected WorkspaceProfile( UserType type ) {
		super( type );
		this.setSystem(false);
	}

}
