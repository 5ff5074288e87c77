// Stand-in for the Facebook SDK's Sharer and its Result (a finished share; none happens in this build).
package com.facebook.share;

public interface Sharer {
	final class Result {
		private Result() {
		}
	}
}
