/*
 * DefinitionL subclass that adds no fields or behaviour of its own.
 */
package com.lorlarix.footprints.core.domain.business;

public class ShareGroupL extends DefinitionL {
	
	private static final long serialVersionUID = -46727596267692761L;

	public ShareGroupL() {				
	}	
}
