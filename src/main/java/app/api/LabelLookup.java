package app.api;

import java.util.Hashtable;

public class LabelLookup implements LabelProvider {
	
	
	/**
	 * Keys are boxed Integer ids. Hashtable accepts no null keys or values and synchronizes each
	 * call.
	 */
	private Hashtable entries = new Hashtable();

	
	public LabelLookup()
	{
		
	}
	
	@Override
	public String getLabel(int id) {
		if ( entries.containsKey(id))
		{
			android.support.v4.media.session.b_2.a(entries.get(id));
			throw null;
		}
		else 
			return null;
	}
	
	
	public Marker getMarker(int id)
	{
		 android.support.v4.media.session.b_2.a(entries.get(id));
		 return null;
	}

}
