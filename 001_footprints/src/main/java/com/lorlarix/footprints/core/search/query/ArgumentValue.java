/*
 * Holds an optional predicate and a string value and renders them as "predicate value", or as the
 * value followed by a space when the predicate is null. One constructor also sets the inherited
 * index.
 */
package com.lorlarix.footprints.core.search.query;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "argumentValue")
public class ArgumentValue extends PersistableQueryCondition {

	private static final long serialVersionUID = 5726621426540890498L;

	private String _predicate;
	private String _value;

	public String getPredicate() {
		return _predicate;
	}

	public void setPredicate(String predicate) {
		this._predicate = predicate;
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		this._value = value;
	}

	@Override
	public String toSql() {
		// E.g. predicate "=" and value "5" give "= 5"; with no predicate the result is "5 ".
		return (_predicate == null) ? String.format("%s ", _value) : String.format("%s %s", _predicate, _value);
	}

	public ArgumentValue(String value, Long index) {
		super();
		_value = value;
		super.setIndex(index);
	}

	public ArgumentValue() {
	}

	public ArgumentValue(String value) {
		super();
		_value = value;
	}

}
