/*
 * Holds one bus entry of a station response: two integers, a latitude and longitude pair, and a
 * route name. The SoapObject constructor parses each value from its text by element name. The
 * KvmSerializable methods expose the same five fields by index 0 to 4, and those indices must stay
 * aligned across getProperty, getPropertyInfo and setProperty.
 */
package com.fennolix.webservices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Bus implements KvmSerializable {
	public Bus() {
	}
	
	/**
	 * Fields are read by name, so element order in the response does not matter. Text that does
	 * not parse, such as "12a" for id, throws NumberFormatException out of the constructor; inside
	 * a FennoLix getBuses call that ends in a null result.
	 */
	public Bus(SoapObject obj) {
		if (obj.hasProperty("distance_diff")){
			if(obj.getProperty("distance_diff").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("distance_diff");
				distance_diff = Integer.parseInt(primitive.toString());
			}
		}
		if (obj.hasProperty("id")){
			if(obj.getProperty("id").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("id");
				id = Integer.parseInt(primitive.toString());
			}
		}
		if (obj.hasProperty("latitude")){
			if(obj.getProperty("latitude").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("latitude");
				latitude = Double.parseDouble(primitive.toString());
			}
		}
		if (obj.hasProperty("longitude")){
			if(obj.getProperty("longitude").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("longitude");
				longitude = Double.parseDouble(primitive.toString());
			}
		}
		if (obj.hasProperty("route_name")){
			if(obj.getProperty("route_name").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("route_name");
				route_name = primitive.toString();
			}
		}
	}
	
	public  String NAMESPACE=" http://webservices/";
	
	/**Output fields */
	public int distance_diff;
	
	public int id;
	
	public double latitude;
	
	public double longitude;
	
	public java.lang.String route_name;
	
	/**
	 * Primitive fields come back autoboxed, e.g. id 7 as Integer 7; an index outside 0 to 4
	 * returns null.
	 */
	public Object getProperty(int index) {
		switch(index){
		case 0:
			return distance_diff;
		case 1:
			return id;
		case 2:
			return latitude;
		case 3:
			return longitude;
		case 4:
			return route_name;
		}
		return null;
	}

	public int getPropertyCount() {
		return 5;
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index)
		{
		case 0:	
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "distance_diff";
			break;	
		case 1:	
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "id";
			break;	
		case 2:	
			// Double.class has no PropertyInfo constant; the MarshalFloat registered in FennoLix
			// handles it.
			info.type = Double.class;
			info.name = "latitude";
			break;	
		case 3:	
			info.type = Double.class;
			info.name = "longitude";
			break;	
		case 4:	
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "route_name";
			break;	
		}
	}

	/**
	 * Each value is converted through its toString text, so the String "51.5" or the Double 51.5
	 * both give latitude 51.5; a null value throws NullPointerException, and an index outside 0 to
	 * 4 is ignored.
	 */
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			distance_diff = Integer.parseInt(value.toString());
			break;
		case 1:
			id = Integer.parseInt(value.toString());
			break;
		case 2:
			latitude = Double.parseDouble(value.toString());
			break;
		case 3:
			longitude = Double.parseDouble(value.toString());
			break;
		case 4:
			route_name = value.toString();
			break;
		}
		
	}
	
}
