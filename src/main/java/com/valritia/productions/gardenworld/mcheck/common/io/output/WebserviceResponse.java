/*
 * Wraps a web-service reply whose DATA_CONTENT holds Base64-encoded JSON and whose DATA_TYPE tags
 * it; the JSONField names map these upper-case keys when fastjson reads or writes the object. Both
 * getConcreteDataObject variants decode the content and parse it, the typed one into the given
 * class. Neither stores the parsed result in concreteDataObject; they only clear it when the
 * content is empty.
 */
package com.valritia.productions.gardenworld.mcheck.common.io.output;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.valritia.productions.gardenworld.mcheck.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.mcheck.utils.Base64Util;
import com.valritia.productions.gardenworld.mcheck.utils.CommonTools;
import com.valritia.productions.gardenworld.mcheck.utils.StringUtils;

import java.io.Serializable;
import java.util.Map;

public class WebserviceResponse implements Serializable{
	private static final long serialVersionUID = -4313107994226457678L;
	
	@JSONField(name="DATA_TYPE")
	protected GenericIoDataType dataType;
	@JSONField(name="DATA_CONTENT")
	private String dataContent;
	private Object concreteDataObject;

	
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
		if (StringUtils.isEmpty(dataContent)){
			this.concreteDataObject = null;
		}
		else{
			// The content must be Base64 text; it is decoded to JSON before fastjson parses it.
			String content = Base64Util.decode(dataContent);
			retObject = JSON.parse(content);
		}
		return retObject;
	}
	
	public <T> T getConcreteDataObject(Class<T> cls) throws Exception {
		Object retObject = null;
		if (StringUtils.isEmpty(dataContent)){
			this.concreteDataObject = null;
		}
		else{
			String content = Base64Util.decode(dataContent);
			// An EXCEPTION-typed reply is read as a map whose MESSAGE entry is shown as a short
			// toast and then thrown as the exception message; without MESSAGE the message is
			// empty.
			if (GenericIoDataType.EXCEPTION == this.dataType){
				Map<String,String> dataMap = JSON.parseObject(content, Map.class);
				String s = dataMap.containsKey("MESSAGE")? dataMap.get("MESSAGE"):"";
				CommonTools.showShortToast(s);
				throw new Exception(s);
			}else{
				retObject = JSON.parseObject(content, cls);
			}
		}
		return (T)retObject;
	}	
	

	public String getDataContent() {
		return dataContent;
	}

	public void setDataContent(String dataContent) {
		this.dataContent = dataContent;
	}
	
}
