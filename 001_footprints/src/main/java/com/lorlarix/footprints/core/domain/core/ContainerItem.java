package com.lorlarix.footprints.core.domain.core;

/**
 * No equals or hashCode override, so two items with the same id are different objects to
 * collections.
 */
public class ContainerItem {

    private int _id;
    private String _description;
    private String _requestor;

    /**
     * @param id
     *            the id to set
     */
    public void setId(final int id) {
        this._id = id;
    }

    /**
     * @return the id
     */
    public int getId() {
        return this._id;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(final String description) {
        this._description = description;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return this._description;
    }

    /**
     * @param requestor
     *            the requestor to set
     */
    public void setRequestor(final String requestor) {
        this._requestor = requestor;
    }

    /**
     * @return the requestor
     */
    public String getRequestor() {
        return this._requestor;
    }

    /**
     * The URI is the decimal id, for example id 42 gives "42".
     */
    public String getUri() {
    	return Integer.toString(this._id);
    }

    public ContainerItem(final int id, final String description, final String requestor) {
        this._id = id;
        this._description = description;
        this._requestor = requestor;
    }

}
