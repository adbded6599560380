package edu.brivinia.afchecker.data;

/**
 * A point on the earth in degrees. Two points whose distance is within the GPS precision count as
 * the same place.
 */
public class GPSCoordinate {

	private static final double EARTH_RADIUS = 6371000.0; // metres
	/**
	 * Static, so a change through setGPSPrecision affects every location comparison in the
	 * process, not just one coordinate.
	 */
	private static double GPSPrecision = 100.0; // metres

	private double latitude;
	private double longitude;

	public GPSCoordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	// Great-circle distance in metres (haversine formula)
	public static double dist(GPSCoordinate c1, GPSCoordinate c2) {
		double lat1 = Math.toRadians(c1.latitude);
		double lat2 = Math.toRadians(c2.latitude);
		double dlat = lat2 - lat1;
		double dlon = Math.toRadians(c2.longitude - c1.longitude);
		double h = Math.sin(dlat / 2) * Math.sin(dlat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dlon / 2) * Math.sin(dlon / 2);
		// Math.min keeps rounding from pushing sqrt(h) just above 1, where asin would return NaN
		// for nearly opposite points.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}

	public static double getGPSPrecision() {
		return GPSPrecision;
	}

	public static void setGPSPrecision(double precision) {
		GPSPrecision = precision;
	}
}
