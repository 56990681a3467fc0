/*
 * A template package that is marked with the business process type from the moment it is
 * constructed; content storage is inherited unchanged.
 */
package com.lorlarix.footprints.core.domain.business;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The representation of a BusinessProcess Template.
 */
@XmlRootElement(name = "BusinessProcessTemplate")
public final class BusinessProcessTemplate extends TemplatePackage {
	private static final long serialVersionUID = 435466456218569413L;

	@Override
	public void setContent(String content) {
		super.setContent(content);
	}
	
    public BusinessProcessTemplate() {
        super();
        setType(TemplatePackageType.BUSINESS_PROCESS);
    }
    
   
}
