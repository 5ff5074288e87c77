// Stand-in for the Facebook SDK's GraphResponse (a Graph API answer; none arrives in this build).
package com.facebook;

public class GraphResponse {
	private GraphResponse() {
	}
}
