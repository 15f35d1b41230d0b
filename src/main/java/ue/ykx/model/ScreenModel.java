/*
 * Describes one filter choice on a screen: a field name, its title and chosen value, a selected
 * flag, a month flag, and a list of FieldFilterParameter options addressed by position. The date
 * flag is never set directly; it is derived whenever the name changes.
 */
package ue.ykx.model;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.query.FieldFilterParameter;

public class ScreenModel {
private String name;
private boolean date;
private boolean month;
private List<FieldFilterParameter> fieldFilterParameters;
private String value;
private boolean select=false;
private String title;
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
	// StringUtils.endsWith is null-safe, so a null name clears the flag; "order_date" sets it and
	// "dateFrom" does not.
	date= StringUtils.endsWith(name, "_date");
}
public boolean isDate() {
	return date;
}
public void setIsMonth(boolean month) {
	this.month=month;
}
public boolean isMonth() {
	return month;
}
public void setFieldFilterParameters(List<FieldFilterParameter> fieldFilterParameters) {
	this.fieldFilterParameters=fieldFilterParameters;
}
public List<FieldFilterParameter> getFieldFilterParameters() {
	return fieldFilterParameters;
}
public FieldFilterParameter getChild(int position) {
	if (fieldFilterParameters != null) {
		return fieldFilterParameters.get(position);
	}
	return null;
}
/**
 * 0 when no options are set.
 */
public int childSize() {
	int size=0;
	if (fieldFilterParameters != null) {
		 size =fieldFilterParameters.size();
	}
	return size;
}
public String getValue() {
	return value;
}
public void setValue(String value) {
	this.value = value;
}
public boolean isSelect() {
	return select;
}
public void setSelect(boolean select) {
	this.select = select;
}
public String getTitle() {
	return title;
}
public void setTitle(String title) {
	this.title = title;
}

}
