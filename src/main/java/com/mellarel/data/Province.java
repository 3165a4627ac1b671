/*
 * Top of the region hierarchy: parses provinces keyed by id, each carrying a "city" object that
 * City.getCities expands, which in turn expands each city's areas.
 */
package com.mellarel.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Province
 {
	 public String id;
	 public String name;
	 public String jsonCities = null;
	 public ArrayList<City>  cities = new ArrayList<City> ();
	 
	 @Override
	public String toString()
	{
		return name;
	}
	public static ArrayList<Province> getProvinces(String jProvinces)
		{
			ArrayList<Province> pros = new ArrayList<Province> ();
			try
			{
				JSONObject jPros = new JSONObject (jProvinces);
				Iterator<String> proKeys = jPros.keys ();
				while (proKeys.hasNext ())
				{
					String proKey = proKeys.next ();
					Province pro = new Province ();
					pro.id = proKey;
					JSONObject jPro = jPros.optJSONObject (proKey);
					pro.name = jPro.optString ("province_name");
					// optString returns "" when "city" is absent, so such provinces fail the
					// isEmpty check and are left out; only provinces with a city value reach the
					// result.
					pro.jsonCities= jPro.optString ("city");
					if (!TextUtils.isEmpty (pro.jsonCities))
					{
						pro.cities = City.getCities (pro.jsonCities);
						pros.add (pro);
					}
				}
			}
			catch (JSONException e)
			{
				
			}
			return pros;
		}
	
	}
