/*
 * JAXB root element holding a list of container definition versions; it also implements
 * Serializable for Java serialization.
 */
package com.lorlarix.footprints.business.businessprocess;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TemplateContent implements Serializable {

	private static final long serialVersionUID = -8826252606285118990L;

	/**
	 * Written as a containers wrapper element with one containerDefinitionVersion child for each
	 * entry.
	 */
	@XmlElement(name="containerDefinitionVersion", type=ContainerDefinitionVersion.class)
	@XmlElementWrapper(name="containers")
	private List<ContainerDefinitionVersion> _containers;
	
	public List<ContainerDefinitionVersion> getContainers() {
		return _containers;
	}

	public void setContainers(List<ContainerDefinitionVersion> containers) {
		_containers = containers;
	}

}
