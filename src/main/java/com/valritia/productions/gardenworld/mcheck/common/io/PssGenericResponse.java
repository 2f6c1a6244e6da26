/*
 * Holds a response as a data type tag plus a JSON text payload and parses that text into an object
 * on request. getConcreteDataObject parses dataContent with fastjson on every call and overwrites
 * concreteDataObject with the result, so a value set through setConcreteDataObject is replaced
 * whenever the getter runs.
 */
package com.valritia.productions.gardenworld.mcheck.common.io;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.mcheck.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.mcheck.utils.StringUtils;

import java.io.Serializable;

public class PssGenericResponse implements Serializable{
	private static final long serialVersionUID = -3021968665619391877L;
	
	protected GenericIoDataType dataType;
	private String dataContent;
	private Object concreteDataObject;

	public PssGenericResponse() {
	}

	public void setConcreteDataObject(Object concreteDataObject){
		this.concreteDataObject = concreteDataObject;
	}
	
	public GenericIoDataType getDataType() {
		return dataType;
	}

	public void setDataType(GenericIoDataType responseType) {
		this.dataType = responseType;
	}

	public Object getConcreteDataObject() {
		Object retObject = null;
		// When StringUtils.isEmpty reports no content, the getter returns null and also clears the
		// cached object.
		if (StringUtils.isEmpty(dataContent)){
			this.concreteDataObject = null;
		}
		else{			
			retObject = JSON.parse(dataContent);
			this.concreteDataObject = retObject;
		}
		return retObject;
	}

	public String getDataContent() {
		return dataContent;
	}

	public void setDataContent(String dataContent) {
		this.dataContent = dataContent;
	}
	
}
