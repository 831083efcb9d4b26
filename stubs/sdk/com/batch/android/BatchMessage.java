// Stand-in for the Batch SDK's in-app message (not served).
package com.batch.android;

public class BatchMessage {}
