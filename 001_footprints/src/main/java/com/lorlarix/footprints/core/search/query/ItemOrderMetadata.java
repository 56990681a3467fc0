package com.lorlarix.footprints.core.search.query;

import com.lorlarix.footprints.core.search.OrderType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * container data + item data
 * 
 */
@XmlRootElement( name = "itemOrderMetadata" )
public class ItemOrderMetadata implements Serializable {

	private static final long serialVersionUID = -5114507468904826201L;

	/**
	 * The public no-argument constructor is kept because JAXB needs one to unmarshal this class.
	 */
	private String _containerExternalName;
	private String _itemExternalName;
	/**
	 * The misspelled accessors define the bean property name used for XML binding. Renaming them
	 * changes that name.
	 */
	private OrderType _contaienrOrder;
	private OrderType _itemOrder;
    /**
     * Both filters stay null unless set; neither constructor touches them.
     */
    private String _containerFilter;
    private String _itemFilter;

    public String getContainerFilter()
    {
        return _containerFilter;
    }

    public void setContainerFilter( String containerFilter )
    {
        _containerFilter = containerFilter;
    }

    public String getItemFilter()
    {
        return _itemFilter;
    }

    public void setItemFilter( String itemFilter )
    {
        _itemFilter = itemFilter;
    }

	/**
	 * @return the containerExternalName
	 */
	public String getContainerExternalName() {
		return _containerExternalName;
	}
	/**
	 * @param containerExternalName the containerExternalName to set
	 */
	public void setContainerExternalName(String containerExternalName) {
		this._containerExternalName = containerExternalName;
	}
	/**
	 * @return the itemExternalName
	 */
	public String getItemExternalName() {
		return _itemExternalName;
	}
	/**
	 * @param itemExternalName the itemExternalName to set
	 */
	public void setItemExternalName(String itemExternalName) {
		this._itemExternalName = itemExternalName;
	}
	/**
	 * @return the contaienrOrder
	 */
	public OrderType getContaienrOrder() {
		return _contaienrOrder;
	}
	/**
	 * @param contaienrOrder the contaienrOrder to set
	 */
	public void setContaienrOrder(OrderType contaienrOrder) {
		this._contaienrOrder = contaienrOrder;
	}
	/**
	 * @return the itemOrder
	 */
	public OrderType getItemOrder() {
		return _itemOrder;
	}
	/**
	 * @param itemOrder the itemOrder to set
	 */
	public void setItemOrder(OrderType itemOrder) {
		this._itemOrder = itemOrder;
	}
	/**
	 * constructor
	 */
	public ItemOrderMetadata(){
	    
	}
	/**
	 * constructor
	 * @param containerExternalName
	 * @param itemExternalName
	 */
	public ItemOrderMetadata(String containerExternalName, String itemExternalName){
		// Only the two names are set here; both orders and both filters stay null.
		this._containerExternalName = containerExternalName;
		this._itemExternalName = itemExternalName;
	}
}
