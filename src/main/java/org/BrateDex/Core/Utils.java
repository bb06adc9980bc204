/*
 * Scans every entry and returns a key whose value equals val, or null.
 */
package org.BrateDex.Core;

import java.util.HashMap;

public class Utils {	
	public static <E,T> E getKeyByVal(HashMap<E,T> map, T val) {
		for(E key : map.keySet()) {
			if(map.get(key).equals(val))return key;
		} return null;
	}
}
