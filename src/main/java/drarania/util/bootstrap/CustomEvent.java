package drarania.util.bootstrap;

import java.util.Map;

/**
 *	Class that uses a constructor with a name to send custom events.  
 */
public final class CustomEvent extends Event {

	private String name;
	
	public CustomEvent(String name) {
		// Passing null makes the base class create an empty map, unlike the no-arg constructor,
		// which leaves it null.
		super(null);
		this.name = name;
	}
	
	/**
	 * The given map is stored as is, and later fields are put into it. Null becomes an empty map.
	 */
	public CustomEvent(String name, Map fields) {
		super(fields);
		this.name = name;
	}

	@Override
	public final String getName() {
		return name;
	}
}
