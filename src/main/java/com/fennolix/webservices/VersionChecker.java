/*
 * Wraps the checkVersion SOAP result for ksoap2, which serializes it through its single property,
 * status, at index 0.
 */
package com.fennolix.webservices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Maps the checkVersion response: its status tells whether the sent version is current. Index 0
 * is status.
 */
public class VersionChecker implements KvmSerializable {
	public VersionChecker() {
	}
	
	public VersionChecker(SoapObject obj) {
		if (obj.hasProperty("status")){
			// Only a primitive status value is read; a missing or complex one leaves status null.
			if(obj.getProperty("status").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("status");
				status = primitive.toString();
			}
		}
	}
	
	/**Output fields */
	public java.lang.String status;
	
	public Object getProperty(int index) {
		return index == 0 ? status : null;
	}

	public int getPropertyCount() {
		return 1;
	}

	/**
	 * The index is not checked, so every index is described as the string property status.
	 */
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.type = PropertyInfo.STRING_CLASS;
		info.name = "status";
	}

	public void setProperty(int index, Object value) {
		// Any index other than 0 is ignored.
		if (index == 0)
			status = value.toString();
	}
	
}
