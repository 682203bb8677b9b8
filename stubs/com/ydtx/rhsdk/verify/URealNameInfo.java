// Stand-in for the sign-in SDK's real-name result; MainActivity only receives it.
package com.ydtx.rhsdk.verify;

public class URealNameInfo {
}
