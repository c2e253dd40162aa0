/*
 * Flattens nested maps and collections into an insertion-ordered map from delimited paths to text,
 * and nests such paths back again. The constructor walks the structure once through flatten and
 * toPath. toDataStructure splits each key, builds nested maps with toBranch, then has toLists turn
 * maps whose keys are exactly 0 to n-1 into lists. The same delimiter serves both directions, so a
 * map key that itself contains the delimiter comes back split into extra levels.
 */
package org.zalmerel.struct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A {@link CanonicalTable} flattening nested maps and collections into paths
 * ("a/b", collection elements by index "a/0") with scalars as text. Its
 * annotator is '@'.
 */
public class MapCanonicalTable extends LinkedHashMap<String, String> implements CanonicalTable {

	private static final long serialVersionUID = 1L;

	// /////////////////////////////////////////////////////////////////////////
	// STATIC:
	// /////////////////////////////////////////////////////////////////////////

	private static final char ANNOTATOR = '@';
	private static final String THIS = "this";

	// /////////////////////////////////////////////////////////////////////////
	// VARIABLES:
	// /////////////////////////////////////////////////////////////////////////

	private final char _delimiter;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Flattens the given data structure into paths.
	 * 
	 * @param aDataStructure The nested maps, collections and scalars (null
	 *        gives an empty table).
	 * @param aDelimiter The path delimiter.
	 */
	public MapCanonicalTable( Object aDataStructure, char aDelimiter ) {
		_delimiter = aDelimiter;
		flatten( "", aDataStructure );
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public char getDelimiter() {
		return _delimiter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public char getAnnotator() {
		return ANNOTATOR;
	}

	/**
	 * {@inheritDoc} A value whose path also has children goes to the child
	 * "this".
	 */
	@Override
	public Object toDataStructure() {
		final Map<String, Object> theRoot = new LinkedHashMap<>();
		for ( Map.Entry<String, String> eEntry : entrySet() ) {
			// The limit -1 keeps trailing empty elements, so "a/" nests as key "" under "a" rather
			// than collapsing into "a". Pattern.quote lets regex characters such as '.' act as
			// plain delimiters.
			final String[] ePath = eEntry.getKey().split( Pattern.quote( String.valueOf( _delimiter ) ), -1 );
			Map<String, Object> eNode = theRoot;
			for ( int i = 0; i < ePath.length - 1; i++ ) {
				eNode = toBranch( eNode, ePath[i] );
			}
			final String eKey = ePath[ePath.length - 1];
			// When children already turned this key into a map, the value is stored under "this"
			// so neither is lost; entries "a/b"=1 then "a"=2 give a={b=1,this=2}.
			if ( eNode.get( eKey ) instanceof Map ) {
				toBranch( eNode, eKey ).put( THIS, eEntry.getValue() );
			}
			else {
				eNode.put( eKey, eEntry.getValue() );
			}
		}
		return toLists( theRoot );
	}

	private void flatten( String aPath, Object aValue ) {
		if ( aValue instanceof Map<?, ?> theMap ) {
			for ( Map.Entry<?, ?> eEntry : theMap.entrySet() ) {
				flatten( toPath( aPath, eEntry.getKey() ), eEntry.getValue() );
			}
		}
		else if ( aValue instanceof Collection<?> theCollection ) {
			int theIndex = 0;
			for ( Object eValue : theCollection ) {
				flatten( toPath( aPath, theIndex++ ), eValue );
			}
		}
		else if ( aValue != null || !aPath.isEmpty() ) {
			// A scalar at the root gets the empty path, and a null root adds nothing. A null
			// nested value keeps its path with null text, while an empty map or collection leaves
			// no entry at all.
			put( aPath, aValue != null ? aValue.toString() : null );
		}
	}

	private String toPath( String aPath, Object aKey ) {
		return aPath.isEmpty() ? String.valueOf( aKey ) : aPath + _delimiter + aKey;
	}

	/**
	 * Returns the map under the key, replacing a scalar already there with a new map that holds it
	 * under "this"; entries "a"=1 then "a/b"=2 give a={this=1,b=2}.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> toBranch( Map<String, Object> aNode, String aKey ) {
		final Object theValue = aNode.get( aKey );
		if ( theValue instanceof Map ) {
			return (Map<String, Object>) theValue;
		}
		final Map<String, Object> theBranch = new LinkedHashMap<>();
		if ( theValue != null ) {
			theBranch.put( THIS, theValue );
		}
		aNode.put( aKey, theBranch );
		return theBranch;
	}

	/**
	 * Converts maps bottom-up, replacing each entry's value in place with its converted form. A
	 * map becomes a list only if it is non-empty and every key is an index, and the list orders
	 * values by index, not by entry order.
	 */
	@SuppressWarnings("unchecked")
	private static Object toLists( Object aValue ) {
		if ( !( aValue instanceof Map ) ) {
			return aValue;
		}
		final Map<String, Object> theMap = (Map<String, Object>) aValue;
		// Pre-filled with nulls so that set can place each index in whatever order the keys
		// arrive.
		final List<Object> theList = new ArrayList<>( Collections.nCopies( theMap.size(), null ) );
		boolean isList = !theMap.isEmpty();
		for ( Map.Entry<String, Object> eEntry : theMap.entrySet() ) {
			eEntry.setValue( toLists( eEntry.getValue() ) );
			final int eIndex = toIndex( eEntry.getKey(), theMap.size() );
			if ( eIndex < 0 ) {
				isList = false;
			}
			else {
				theList.set( eIndex, eEntry.getValue() );
			}
		}
		return isList ? theList : theMap;
	}

	/**
	 * Keys are unique, so n keys each a plain index below n are 0 to n-1.
	 */
	private static int toIndex( String aKey, int aSize ) {
		try {
			final int theIndex = Integer.parseInt( aKey );
			return theIndex < aSize && Integer.toString( theIndex ).equals( aKey ) ? theIndex : -1;
		}
		catch ( NumberFormatException e ) {
			return -1;
		}
	}
}
