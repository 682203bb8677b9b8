// Stand-in for the string-hiding tool's runtime. It decodes nothing: the array is returned as the
// string of its code points, so one array always gives one string and hidden names stay hidden.
package com.common;

public class decrypt_string {
    public static String decrypt(int[] data) {
        return new String(data, 0, data.length);
    }
}
