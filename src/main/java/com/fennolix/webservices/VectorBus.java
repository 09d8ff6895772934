/*
 * A list of Bus values that ksoap2 can serialize, with each element being the property at its list
 * index.
 */
package com.fennolix.webservices;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class VectorBus extends Vector<Bus> implements KvmSerializable {
	private static final long serialVersionUID = -9204661536027140436L;

	public VectorBus() {
	}
	
	/**
	 * A null object gives an empty list; children that are not exactly SoapObject, such as the
	 * station's primitive name or number, are skipped.
	 */
	public VectorBus(SoapObject obj) {
		if (obj == null)
			return;
		int count=obj.getPropertyCount();
		for(int i=0;i<count;i++){
			if(obj.getProperty(i).getClass().equals(SoapObject.class))
			{
				SoapObject child =(SoapObject) obj.getProperty(i);
				this.add(new Bus(child));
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
		info.name="bus";
	    info.type=Bus.class;
	}

	/**
	 * The index is ignored and each value is appended, so values must arrive in order.
	 */
	public void setProperty(int index, Object value) {
		this.add((Bus) value);
	}

}
