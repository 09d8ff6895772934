/*
 * Client for a SOAP 1.1 web service reached over HTTPS, with one method pair per remote operation:
 * authorize, getBuses, getStations and checkVersion. Every call builds a fresh envelope and
 * transport, sends the request, and turns the response body into a result object through that
 * class's SoapObject constructor. The only state shared between calls is the public connection
 * settings timeOut, port, host and file, which each call reads anew, so changing them affects
 * later calls only. Each short overload passes a null header list to the full one.
 */
package com.fennolix.webservices;

import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.BPHttpsTransportSE;

public class FennoLix {
	public  String NAMESPACE=" http://webservices/";
	

	/**
	 * Milliseconds; the default 60000 is 60 seconds.
	 */
	public int timeOut=60000;
	public int port=443;
	public String host="api.transit.example";
	public String file="/FennoLix/FennoLix";

	public FennoLix() {
	}

	/**
	 * Takes seconds and stores milliseconds, e.g. 30 gives 30000; because this is int arithmetic,
	 * inputs above 2147483 wrap around.
	 */
	public void setTimeOut(int to){
		timeOut=to * 1000;
	}

	/**
	 * authorize yields an Authorization carrying status and token strings, while getBuses and
	 * getStations each take a token argument that they send unchanged.
	 */
	public Authorization authorize(java.lang.String rnd){
		return authorize(rnd,null);
	}
	
	public Authorization authorize(java.lang.String rnd,List<HeaderProperty> headerList){
		final String SOAP_ACTION="http://webservices/authorize";
		Authorization result=null;
		//Create request
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet=false;
		SoapObject request=new SoapObject("http://webservices/","authorize");
		envelope.addMapping("http://webservices/", "authorization",new Authorization().getClass());
		//Property which holds input parameters
		request.addProperty("rnd", rnd);
		//Marshal for float values
		MarshalFloat inMarshall=new MarshalFloat();
		// MarshalFloat lets the envelope write and read float and double values; in getStations it
		// is what carries the latitude and longitude parameters.
		inMarshall.register(envelope);
			envelope.setOutputSoapObject(request);
		BPHttpsTransportSE androidHttpTransport = new BPHttpsTransportSE(host,port,file,timeOut);
		try
		{
			// A non-null header list is sent as extra HTTP headers; otherwise the plain call is
			// used.
			if(headerList!=null)
				androidHttpTransport.call(SOAP_ACTION,envelope,headerList);
			else
				androidHttpTransport.call(SOAP_ACTION,envelope);						
			//Get the response
			if (envelope.bodyIn != null && envelope.bodyIn instanceof SoapObject) {
				SoapObject resultRequestSOAP = (SoapObject)envelope.bodyIn;
				// The response element is taken as the first child of the body and cast to
				// SoapObject, so a primitive there throws ClassCastException, which the catch
				// below turns into a null result.
				if(resultRequestSOAP.getProperty(0)!=null) {
					SoapObject responseObject =(SoapObject) resultRequestSOAP.getProperty(0);
					result = new Authorization(responseObject);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Null on any failure: transport error, timeout, fault or unexpected shape. Callers cannot
		// tell these cases apart; the exception is printed above.
		return result;
	}

	public Station getBuses(int stopId,java.lang.String token){
		return getBuses(stopId,token,null);
	}
	
	/**
	 * Returns the Station for stopId, whose buses are read from the child elements of the response
	 * as described in Station; the token is sent as given, and a null result means the call or the
	 * parsing failed.
	 */
	public Station getBuses(int stopId,java.lang.String token,List<HeaderProperty> headerList){
		final String SOAP_ACTION="http://webservices/getBuses";
		Station result=null;
		//Create request
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet=false;
		SoapObject request=new SoapObject("http://webservices/","getBuses");
		envelope.addMapping("http://webservices/", "station",new Station().getClass());
		//Property which holds input parameters
		request.addProperty("stopId", stopId);
		request.addProperty("token", token);
		//Marshal for float values
		MarshalFloat inMarshall=new MarshalFloat();
		inMarshall.register(envelope);
			envelope.setOutputSoapObject(request);
		BPHttpsTransportSE androidHttpTransport = new BPHttpsTransportSE(host,port,file,timeOut);
		try
		{
			if(headerList!=null)
				androidHttpTransport.call(SOAP_ACTION,envelope,headerList);
			else
				androidHttpTransport.call(SOAP_ACTION,envelope);						
			//Get the response
			if (envelope.bodyIn != null && envelope.bodyIn instanceof SoapObject) {
				SoapObject resultRequestSOAP = (SoapObject)envelope.bodyIn;
				if(resultRequestSOAP.getProperty(0)!=null) {
					SoapObject responseObject =(SoapObject) resultRequestSOAP.getProperty(0);
					result = new Station(responseObject);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public VectorRouteStops getStations(double latitude,double longitude,int distance,java.lang.String token){
		return getStations(latitude,longitude,distance,token,null);
	}
	
	public VectorRouteStops getStations(double latitude,double longitude,int distance,java.lang.String token,List<HeaderProperty> headerList){
		final String SOAP_ACTION="http://webservices/getStations";
		VectorRouteStops result=null;
		//Create request
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet=false;
		SoapObject request=new SoapObject("http://webservices/","getStations");
		// The array type name routeStops[] is mapped to the list class VectorRouteStops.
		envelope.addMapping("http://webservices/", "routeStops[]",new VectorRouteStops().getClass());
		//Property which holds input parameters
		request.addProperty("latitude", latitude);
		request.addProperty("longitude", longitude);
		request.addProperty("distance", distance);
		request.addProperty("token", token);
		//Marshal for float values
		MarshalFloat inMarshall=new MarshalFloat();
		inMarshall.register(envelope);
			envelope.setOutputSoapObject(request);
		BPHttpsTransportSE androidHttpTransport = new BPHttpsTransportSE(host,port,file,timeOut);
		try
		{
			if(headerList!=null)
				androidHttpTransport.call(SOAP_ACTION,envelope,headerList);
			else
				androidHttpTransport.call(SOAP_ACTION,envelope);						
			//Get the response
			if (envelope.bodyIn != null && envelope.bodyIn instanceof SoapObject) {
				SoapObject resultRequestSOAP = (SoapObject)envelope.bodyIn;
					// Unlike the other operations, this passes the whole response body to
					// VectorRouteStops rather than its first child. Every SoapObject child of the
					// body becomes one RouteStops entry, and an answer with no such children gives
					// an empty list, not null.
					result = new VectorRouteStops(resultRequestSOAP);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public VersionChecker checkVersion(java.lang.String version){
		return checkVersion(version,null);
	}
	
	public VersionChecker checkVersion(java.lang.String version,List<HeaderProperty> headerList){
		final String SOAP_ACTION="http://webservices/checkVersion";
		VersionChecker result=null;
		//Create request
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet=false;
		SoapObject request=new SoapObject("http://webservices/","checkVersion");
		envelope.addMapping("http://webservices/", "versionChecker",new VersionChecker().getClass());
		//Property which holds input parameters
		request.addProperty("version", version);
		//Marshal for float values
		MarshalFloat inMarshall=new MarshalFloat();
		inMarshall.register(envelope);
			envelope.setOutputSoapObject(request);
		BPHttpsTransportSE androidHttpTransport = new BPHttpsTransportSE(host,port,file,timeOut);
		try
		{
			if(headerList!=null)
				androidHttpTransport.call(SOAP_ACTION,envelope,headerList);
			else
				androidHttpTransport.call(SOAP_ACTION,envelope);						
			//Get the response
			if (envelope.bodyIn != null && envelope.bodyIn instanceof SoapObject) {
				SoapObject resultRequestSOAP = (SoapObject)envelope.bodyIn;
				if(resultRequestSOAP.getProperty(0)!=null) {
					SoapObject responseObject =(SoapObject) resultRequestSOAP.getProperty(0);
					// Same pattern as authorize: the first child of the body is handed to the
					// VersionChecker constructor.
					result = new VersionChecker(responseObject);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

}
