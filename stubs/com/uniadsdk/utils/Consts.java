// Stand-in for the ad SDK's constants: KEY_IS_OK comes from the same hidden array MainActivity's
// wait loop reads, so both name one preference key.
package com.uniadsdk.utils;

import com.common.decrypt_string;

public class Consts {
    public static final String KEY_IS_OK =
            decrypt_string.decrypt(new int[]{6086, 179, 168, 175, 167, 162, 153, 175, 181, 153, 169, 173});
}
