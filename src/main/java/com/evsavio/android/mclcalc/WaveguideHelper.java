/*
 * Reads the waveguides.csv asset into two lists that share an index, so the name at position n in
 * numberList belongs to the Waveguide at position n in waveguideList. loadList replaces both lists
 * on each call and must run before either is read. An IOException is printed and leaves whatever
 * lines were already added.
 */
package com.evsavio.android.mclcalc;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class WaveguideHelper 
{
	public static ArrayList<Waveguide> waveguideList;
    public static ArrayList<String> numberList;
	
	public static class Waveguide
	{
		public String name = "";
		public String dimensionsmm = "";
		public String dimensionsin = "";
		public String freqrange = "";
		public double cutoff = 0.0;

		public Waveguide()
		{
			name = "";
			dimensionsmm = "";
			dimensionsin = "";
			freqrange = "";
			cutoff = 0.0;
		}
	}

	public static void loadList(Context myContext)
	{    	
		try 
		{
			waveguideList = new ArrayList<Waveguide>();
			
			numberList = new ArrayList<String>();
			
			// get the input stream
            InputStream in = myContext.getAssets().open("waveguides.csv");
            
         // wrap it with a BufferedReader
            BufferedReader reader = new BufferedReader ( new InputStreamReader(in));
            
            // for every waveguide parsed from the list
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
            	Waveguide w = new Waveguide();
            	// The fields are name, frequency range, inch dimensions and mm dimensions, in that
            	// order. A line with fewer than four fields throws ArrayIndexOutOfBoundsException,
            	// which the IOException catch does not handle.
            	String[] data = line.split("\\,");
            	w.name = data[0];
            	w.freqrange = data[1];
            	w.dimensionsin = data[2];
            	w.dimensionsmm = data[3];
            	
            	// f_c = c/(2*a)
            	double width = Double.valueOf(w.dimensionsmm.substring(0, w.dimensionsmm.indexOf(' ')));
            	// The width is the mm text before its first space. c in mm/s divided by twice that
            	// width gives Hz, and dividing by 1e9 gives GHz, so 22.86 mm yields 6.562 GHz.
            	double c = 3.0 * Math.pow(10.0, 11.0);
            	w.cutoff = (c/(2.0 * width)) / 1000000000.0;
            	
            	// fill the arraylist
            	waveguideList.add(w);
            	// fill the numberlist
            	numberList.add(w.name);
             }
            reader.close();
	    }
	    catch (IOException e) 
 	    {
	 	    e.printStackTrace();
	    }
	}
	
}
