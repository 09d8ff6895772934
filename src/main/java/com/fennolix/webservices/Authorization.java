/*
 * Holds the status and token strings returned by the authorize call, and lets ksoap2 read or write
 * them by index. The SoapObject constructor fills the fields by element name. The four
 * KvmSerializable methods address the same two fields by position, with status at 0 and token at
 * 1.
 */
package com.fennolix.webservices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Authorization implements KvmSerializable {
	public Authorization() {
	}
	
	/**
	 * Each field is copied only when its element is present and is exactly a SoapPrimitive; a
	 * missing or nested element leaves the field null.
	 */
	public Authorization(SoapObject obj) {
		if (obj.hasProperty("status")){
			if(obj.getProperty("status").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("status");
				status = primitive.toString();
			}
		}
		if (obj.hasProperty("token")){
			if(obj.getProperty("token").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("token");
				token = primitive.toString();
			}
		}
	}
	
	public  String NAMESPACE=" http://webservices/";
	
	/**Output fields */
	public java.lang.String status;
	
	public java.lang.String token;
	
	public Object getProperty(int index) {
		switch(index){
		case 0:
			return status;
		case 1:
			return token;
		}
		return null;
	}

	public int getPropertyCount() {
		return 2;
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index)
		{
		case 0:	
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "status";
			break;	
		case 1:	
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "token";
			break;	
		}
	}

	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			status = value.toString();
			break;
		case 1:
			token = value.toString();
			break;
		}
		
	}
	
}
