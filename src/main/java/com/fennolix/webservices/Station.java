/*
 * Holds one station answer from getBuses: its name, its number and the buses at it as a VectorBus.
 * The SoapObject constructor reads the three values by name. The KvmSerializable methods expose
 * them as buses at 0, name at 1 and number at 2.
 */
package com.fennolix.webservices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Station implements KvmSerializable {
	public Station() {
	}
	
	public Station(SoapObject obj) {
		// The whole station object is handed over, not just one child. VectorBus keeps every child
		// that is a SoapObject, and name and number, being primitives, are skipped by that filter.
		if (obj.hasProperty("buses")){
			// each bus arrives as its own "buses" child element of the station
			buses=new VectorBus(obj);
		}
		if (obj.hasProperty("name")){
			if(obj.getProperty("name").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("name");
				name = primitive.toString();
			}
		}
		if (obj.hasProperty("number")){
			if(obj.getProperty("number").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("number");
				number = Integer.parseInt(primitive.toString());
			}
		}
	}
	
	public  String NAMESPACE=" http://webservices/";
	
	/**Output fields */
	public VectorBus buses;
	
	public java.lang.String name;
	
	public int number;
	
	public Object getProperty(int index) {
		switch(index){
		case 0:
			return buses;
		case 1:
			return name;
		case 2:
			return number;
		}
		return null;
	}

	public int getPropertyCount() {
		return 3;
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index)
		{
		case 0:	
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "buses";
			break;	
		case 1:	
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "name";
			break;	
		case 2:	
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "number";
			break;	
		}
	}

	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// The value must already be a VectorBus; anything else throws ClassCastException.
			buses =(VectorBus) value;
			break;
		case 1:
			name = value.toString();
			break;
		case 2:
			number = Integer.parseInt(value.toString());
			break;
		}
		
	}
	
}
