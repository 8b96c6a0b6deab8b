/*
 * Great-circle distance helpers for latitude and longitude given in degrees. calculationByDistance
 * and distFrom both use the haversine formula on a 6371 km sphere; the first returns kilometres as
 * a double, the second metres as a float. distance uses the spherical law of cosines through
 * deg2rad and rad2deg. The methods share no state and can be called in any order.
 */
package els.android.asent.Helper;

import android.util.Log;

import java.text.DecimalFormat;

public class DistanceLatLong {

    /**
     * Returns Radius * c in kilometres. For two points on the equator one degree of latitude
     * apart, dLat is about 0.017453 rad, a about 7.615e-5 and c about 0.017453, giving about
     * 111.19 km.
     */
    public static double calculationByDistance(double NMlatitude, double NMlongitude, double ScLatitude, double ScLongitude) {
        int Radius = 6371;// radius of earth in Km
        double lat1 = NMlatitude;
        double lat2 = ScLatitude;
        double lon1 = NMlongitude;
        double lon2 = ScLongitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult= Radius*c;
        // km here is the kilometre result scaled by 0.62137, and meter is the result modulo 1000.
        // The #### pattern rounds both to whole numbers, and they feed only the log line below,
        // never the returned value.
        double km=valueResult/1*0.62137;
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec =  Integer.valueOf(newFormat.format(km));
        double meter=valueResult%1000;
        int meterInDec= Integer.valueOf(newFormat.format(meter));
        Log.e("Radius Value",""+valueResult+"   KM  "+kmInDec+" Meter   "+meterInDec);

        return Radius * c;
    }

	public static float distFrom(float lat1, float lng1, float lat2, float lng2) {
	    double earthRadius = 6371000; //meters
	    double dLat = Math.toRadians(lat2-lat1);
	    double dLng = Math.toRadians(lng2-lng1);
	    double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
	               Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
	               Math.sin(dLng/2) * Math.sin(dLng/2);
	    // atan2(sqrt(a), sqrt(1-a)) gives the same central angle as 2*asin(sqrt(a)) in
	    // calculationByDistance; here it is scaled by a radius in metres and narrowed to float.
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	    float dist = (float) (earthRadius * c);

	    return dist;
	    }
	
	public static double deg2rad(double deg) {
	    return (deg * Math.PI / 180.0);
	    }

	// This function converts radians to decimal degrees
	public static double rad2deg(double rad) {
	    return (rad * 180.0 / Math.PI);
	    }
	
	
	/**
	 * Spherical law of cosines: acos gives the central angle, which is converted to degrees, then
	 * to miles (60 * 1.1515 per degree) and multiplied by 1.609344 to give kilometres.
	 */
	public static double distance(double lat1, double lon1, double lat2,
	        double lon2) {
	    double theta = lon1 - lon2;
	    double dist = Math.sin(deg2rad(lat1))
	            * Math.sin(deg2rad(lat2))
	            + Math.cos(deg2rad(lat1))
	            * Math.cos(deg2rad(lat2))
	            * Math.cos(deg2rad(theta));
	    dist = Math.acos(dist);
	    dist = rad2deg(dist);
	    dist = dist * 60 * 1.1515;
	   
	        dist = dist * 1.609344;
	  
	    return (dist);
	    }
}
