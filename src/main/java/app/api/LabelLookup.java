/*
 * Looks up a Marker by int id in a Hashtable and returns its label, or null when the id has no
 * entry.
 */
package app.api;

import java.util.Hashtable;

public class LabelLookup implements LabelProvider {
	
	
	private Hashtable entries = new Hashtable();

	
	public LabelLookup()
	{
		
	}
	
	@Override
	public String getLabel(int id) {
		if ( entries.containsKey(id))
		{
			return ((Marker) entries.get(id)).label;
		}
		else 
			return null;
	}
	
	
	public Marker getMarker(int id)
	{
		 return (Marker) entries.get(id);
	}

}
