/*
 * Computes the distance in kilometres between two points given in degrees, from a spherical
 * great-circle angle corrected for the Earth's flattening; getRad turns each coordinate half-sum
 * and half-difference into radians.
 */
package com.solvetra.o2o.users.util;

public class DistanceUtil {
	/**
	 * Longitude comes before latitude for each point; swapped arguments still return a number,
	 * just a wrong one.
	 */
	public static double LatlngToDistance(double long1, double lat1, double long2,  
            double lat2) 
	{  
		System.out.println("lat1="+lat1+" lng1="+long1+" lat2="+lat2+" lng2="+long2);
  
        double r = 6.371E06; // earth radius in meters  
  
        double c = 0.0033528131778969143; // flattening  
  
        double f = getRad((lat1 + lat2) / 2);  
  
        double g = getRad((lat1 - lat2) / 2);  
  
        double l = getRad((long1 - long2) / 2);  
  
        double sg = Math.sin(g);  
  
        double sf = Math.sin(f);  
  
        double sl = Math.sin(l);  
  
        sg *= sg;  
  
        sl *= sl;  
  
        sf *= sf;  
  
        double s, c2, w;  
  
        s = (1 - sl) * sg + (1 - sf) * sl;  
  
        c2 = (1 - sg) * (1 - sl) + sf * sl;  
  
        w = Math.atan(Math.sqrt(s / c2));  
  
        // When both points are equal, s and w are zero: the distance is 0 (t would be 0/0).
        if (w == 0) return 0;
        double t = Math.sqrt(s * c2) / w;  
  
        // w is half the central angle, so d is the arc length in metres on a sphere of radius r;
        // the h1 and h2 terms then scale it for flattening.
        double d = 2 * w * r;  
  
        double h1 = (3 * t - 1) / 2 / c2;  
  
        double h2 = (3 * t + 1) / 2 / s;  
        // 返回千米  
        double distance = d * (1 + (h1 * sf * (1 - sg) - (1 - sf) * h2 * sg) * c) / 1000;  
  
        return distance;  
    } 
	  
    public static double getRad(double d) {  
        return Math.PI * d / 180d;  
    }  
}
