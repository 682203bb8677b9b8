// Stand-in for the sign-in SDK's token; MainActivity only receives it.
package com.ydtx.rhsdk.verify;

public class UToken {
}
