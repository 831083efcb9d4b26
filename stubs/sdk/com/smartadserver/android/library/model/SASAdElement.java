// Stand-in for the Smart AdServer SDK's loaded ad (not served).
package com.smartadserver.android.library.model;

public class SASAdElement {}
