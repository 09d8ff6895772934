/*
 * A list of RouteStops values that ksoap2 can serialize, with each element being the property at
 * its list index, named routeStops.
 */
package com.fennolix.webservices;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class VectorRouteStops extends Vector<RouteStops> implements KvmSerializable {

	public VectorRouteStops() {
	}
	
	/**
	 * Receives the whole getStations response body; a null object gives an empty list, and only
	 * children that are exactly SoapObject become RouteStops.
	 */
	public VectorRouteStops(SoapObject obj) {
		if (obj == null)
			return;
		int count=obj.getPropertyCount();
		for(int i=0;i<count;i++){
			if(obj.getProperty(i).getClass().equals(SoapObject.class))
			{
				SoapObject child =(SoapObject) obj.getProperty(i);
				this.add(new RouteStops(child));
			}
		}
	}

	public Object getProperty(int index) {
		return this.get(index);
	}

	public int getPropertyCount() {
		return this.size();
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name="routeStops";
		info.type=RouteStops.class;
		
	}

	/**
	 * Appends regardless of index.
	 */
	public void setProperty(int index, Object value) {
		this.add((RouteStops) value);
	}

}
