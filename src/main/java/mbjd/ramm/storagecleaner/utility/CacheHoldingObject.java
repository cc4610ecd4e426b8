/*
 * Serializable holder for one cache size as a float, fixed at construction and read through its
 * getter.
 */
package mbjd.ramm.storagecleaner.utility;

import java.io.Serializable;

public class CacheHoldingObject implements Serializable{
	private float cacheSize = 0;

	//constructor
	public CacheHoldingObject(float cacheSize) {
		this.cacheSize = cacheSize;
	}

	public float getCacheSize() {
		return cacheSize;
	}	
}
