/*
 * Parses a flat JSON object of id-to-name pairs into a list of Area objects; toString returns the
 * name for display in lists.
 */
package com.mellarel.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/* 获得地区*/
public class Area
{
	public String id;
	public String name;
	
	@Override
	public String toString()
	{
		return name;
	}
	/**
	 * Example: {"11":"East","12":"West"} gives two Areas with ids "11" and "12", in the key order
	 * JSONObject reports; null, empty or unparsable input yields an empty list.
	 */
	public static ArrayList<Area> getAreas(String jAreas)
	{
		ArrayList<Area> areas = new ArrayList<Area>();
		try
		{
			if (!TextUtils.isEmpty (jAreas))
			{
				JSONObject jArea = new JSONObject (jAreas);
				Iterator<String> areaKeys = jArea.keys ();
				if (areaKeys != null)
				{
					while (areaKeys.hasNext ())
					{
						String areaKey = areaKeys.next ();
						Area area = new Area ();
						area.id = areaKey;
						area.name = jArea.getString (areaKey);
						areas.add (area);
					}
				}
			}
		}
		catch (JSONException e)
		{
			
		}
		return areas;
	}
}
