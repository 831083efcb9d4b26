package com.misator.scienceetvie;

/**
 * Wrapper class exposing all the constants defined in AndroidManifest.xml.
 */
public final class Manifest {

	public static final class permission {
		/**
		 * Must match the permission name declared in AndroidManifest.xml exactly, or permission
		 * checks will fail.
		 */
		public static final String INTERNAL_BROADCAST = "com.misator.scienceetvie.batch.permission.INTERNAL_BROADCAST";
	}
}
