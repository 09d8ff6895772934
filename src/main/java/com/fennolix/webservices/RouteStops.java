/*
 * Holds one stop entry of the getStations response: text codes and names, a distance, coordinates
 * with matching Specified flags, a short type value and several integer ids. The SoapObject
 * constructor fills the fields by element name, while getProperty, getPropertyInfo and setProperty
 * address the fourteen fields by index 0 to 13. The index order differs from the declaration and
 * constructor order: displayRouteCode is 0, and allRoutes, first in the constructor, is 13. Any
 * new field needs the same index in all three methods and a matching getPropertyCount.
 */
package com.fennolix.webservices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RouteStops implements KvmSerializable {
	public RouteStops() {
	}
	
	/**
	 * Each field is set only when its element is present and is exactly a SoapPrimitive; otherwise
	 * it keeps its default, null for strings, 0 for numbers and false for flags. A numeric element
	 * with unparseable text throws NumberFormatException, which aborts building the whole object.
	 */
	public RouteStops(SoapObject obj) {
		if (obj.hasProperty("allRoutes")){
			if(obj.getProperty("allRoutes").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("allRoutes");
				allRoutes = primitive.toString();
			}
		}
		if (obj.hasProperty("displayRouteCode")){
			if(obj.getProperty("displayRouteCode").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("displayRouteCode");
				displayRouteCode = primitive.toString();
			}
		}
		if (obj.hasProperty("distance")){
			if(obj.getProperty("distance").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("distance");
				// Double.parseDouble accepts decimal and exponent forms, e.g. 1.5E3 gives 1500.0,
				// while a comma decimal such as 1,5 throws.
				distance = Double.parseDouble(primitive.toString());
			}
		}
		if (obj.hasProperty("halfProgressType")){
			if(obj.getProperty("halfProgressType").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("halfProgressType");
				// Short.parseShort accepts only -32768 to 32767, so a value such as 40000 throws
				// NumberFormatException instead of wrapping.
				halfProgressType = Short.parseShort(primitive.toString());
			}
		}
		if (obj.hasProperty("id")){
			if(obj.getProperty("id").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("id");
				id = Integer.parseInt(primitive.toString());
			}
		}
		if (obj.hasProperty("idSpecified")){
			if(obj.getProperty("idSpecified").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("idSpecified");
				// Boolean.parseBoolean gives true only for the text true in any letter case; 1,
				// yes or an empty string all give false, and it never throws.
				idSpecified = Boolean.parseBoolean(primitive.toString());
			}
		}
		if (obj.hasProperty("latitude")){
			if(obj.getProperty("latitude").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("latitude");
				latitude = Double.parseDouble(primitive.toString());
			}
		}
		if (obj.hasProperty("latitudeSpecified")){
			if(obj.getProperty("latitudeSpecified").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("latitudeSpecified");
				latitudeSpecified = Boolean.parseBoolean(primitive.toString());
			}
		}
		if (obj.hasProperty("longitude")){
			if(obj.getProperty("longitude").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("longitude");
				longitude = Double.parseDouble(primitive.toString());
			}
		}
		if (obj.hasProperty("longitudeSpecified")){
			if(obj.getProperty("longitudeSpecified").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("longitudeSpecified");
				longitudeSpecified = Boolean.parseBoolean(primitive.toString());
			}
		}
		if (obj.hasProperty("name")){
			if(obj.getProperty("name").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("name");
				name = primitive.toString();
			}
		}
		if (obj.hasProperty("routeCode")){
			if(obj.getProperty("routeCode").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("routeCode");
				routeCode = primitive.toString();
			}
		}
		if (obj.hasProperty("seqNo")){
			if(obj.getProperty("seqNo").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("seqNo");
				seqNo = Integer.parseInt(primitive.toString());
			}
		}
		if (obj.hasProperty("stopId")){
			if(obj.getProperty("stopId").getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj.getProperty("stopId");
				stopId = Integer.parseInt(primitive.toString());
			}
		}
	}
	
	public  String NAMESPACE=" http://webservices/";
	
	/**Output fields */
	public java.lang.String allRoutes;
	
	public java.lang.String displayRouteCode;
	
	public double distance;
	
	public short halfProgressType;
	
	public int id;
	
	/**
	 * The idSpecified, latitudeSpecified and longitudeSpecified flags are separate fields read
	 * from their own elements; the constructor never derives them from whether id, latitude or
	 * longitude was present.
	 */
	public boolean idSpecified;
	
	public double latitude;
	
	public boolean latitudeSpecified;
	
	public double longitude;
	
	public boolean longitudeSpecified;
	
	public java.lang.String name;
	
	public java.lang.String routeCode;
	
	public int seqNo;
	
	public int stopId;
	
	/**
	 * Numbers and flags are returned boxed, e.g. halfProgressType 3 as Short 3; an index outside 0
	 * to 13 returns null.
	 */
	public Object getProperty(int index) {
		switch(index){
		case 0:
			return displayRouteCode;
		case 1:
			return distance;
		case 2:
			return halfProgressType;
		case 3:
			return id;
		case 4:
			return idSpecified;
		case 5:
			return latitude;
		case 6:
			return latitudeSpecified;
		case 7:
			return longitude;
		case 8:
			return longitudeSpecified;
		case 9:
			return name;
		case 10:
			return routeCode;
		case 11:
			return seqNo;
		case 12:
			return stopId;
		case 13:
			return allRoutes;
		}
		return null;
	}

	/**
	 * Must equal the number of cases in getProperty and getPropertyInfo, 14 here, since ksoap2
	 * asks for indices from 0 up to this count minus one when it writes the object.
	 */
	public int getPropertyCount() {
		return 14;
	}

	/**
	 * Doubles use Double.class and the short uses Short.class, while the rest use the
	 * STRING_CLASS, INTEGER_CLASS and BOOLEAN_CLASS constants; an unknown index leaves info
	 * untouched.
	 */
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index)
		{
		case 0:	
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "displayRouteCode";
			break;	
		case 1:	
			info.type = Double.class;
			info.name = "distance";
			break;	
		case 2:	
			info.type = Short.class;
			info.name = "halfProgressType";
			break;	
		case 3:	
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "id";
			break;	
		case 4:	
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "idSpecified";
			break;	
		case 5:	
			info.type = Double.class;
			info.name = "latitude";
			break;	
		case 6:	
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "latitudeSpecified";
			break;	
		case 7:	
			info.type = Double.class;
			info.name = "longitude";
			break;	
		case 8:	
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "longitudeSpecified";
			break;	
		case 9:	
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "name";
			break;	
		case 10:	
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "routeCode";
			break;	
		case 11:	
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "seqNo";
			break;	
		case 12:	
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "stopId";
			break;	
		case 13:	
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "allRoutes";
			break;	
		}
	}

	/**
	 * Values are converted from their toString text with the same parsers as the constructor, so
	 * the same ranges and boolean rules apply; a null value throws NullPointerException, and an
	 * unknown index is ignored.
	 */
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			displayRouteCode = value.toString();
			break;
		case 1:
			distance = Double.parseDouble(value.toString());
			break;
		case 2:
			halfProgressType = Short.parseShort(value.toString());
			break;
		case 3:
			id = Integer.parseInt(value.toString());
			break;
		case 4:
			idSpecified = Boolean.parseBoolean(value.toString());
			break;
		case 5:
			latitude = Double.parseDouble(value.toString());
			break;
		case 6:
			latitudeSpecified = Boolean.parseBoolean(value.toString());
			break;
		case 7:
			longitude = Double.parseDouble(value.toString());
			break;
		case 8:
			longitudeSpecified = Boolean.parseBoolean(value.toString());
			break;
		case 9:
			name = value.toString();
			break;
		case 10:
			routeCode = value.toString();
			break;
		case 11:
			seqNo = Integer.parseInt(value.toString());
			break;
		case 12:
			stopId = Integer.parseInt(value.toString());
			break;
		case 13:
			allRoutes = value.toString();
			break;
		}
		
	}
	
}
