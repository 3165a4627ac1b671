/*
 * Parses a JSON object of cities keyed by id, each with a city_name and an optional nested "area"
 * object that Area.getAreas turns into the city's area list.
 */
package com.mellarel.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*获得城市列表 */
public class City
{
	public String id;
	public String name;
	public String jsoAreas;
	public ArrayList<Area>  areas =new ArrayList<Area> ();
	
	@Override
	public String toString()
	{
		return name;
	}
	public static ArrayList<City> getCities(String jCities)
	{
		ArrayList<City> cities = new ArrayList<City> ();
		try
		{
			Log.d("CRL", "jCity " + jCities);
			JSONObject jCity = new JSONObject (jCities);
			Iterator<String> cityKeys = jCity.keys ();
			if(cityKeys != null)
			{
				while (cityKeys.hasNext ())
				{
					String cityKey = cityKeys.next ();
					City city = new City ();
					city.id = cityKey;
					JSONObject jc = jCity.optJSONObject (cityKey);
					city.name = jc.optString ("city_name");
					// Example: {"101":{"city_name":"A","area":{"1":"X"}}} yields city "101" named
					// "A" with one Area "1"/"X"; a city without "area" keeps jsoAreas null and so
					// gets an empty area list.
					JSONObject jArea = jc.optJSONObject ("area");
					 if (jArea != null)
					 {
						 city.jsoAreas = jArea.toString ();
					 }
					 city.areas = Area.getAreas (city.jsoAreas);
					 cities.add (city);
				}
			}
		}
		catch (JSONException e)
		{
			
		}
		return cities;
	}
}
