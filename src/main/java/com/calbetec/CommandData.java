/*
 * Builds four-byte command frames that open with 0xaa: either the command, its bitwise inverse and
 * 0xbb, or the command, a parameter and their XOR.
 */
package com.calbetec;

public class CommandData {
    public static byte[] getCmdData(byte mCmd) {
        return new byte[]{(byte) 0xaa, mCmd, (byte) ~mCmd, (byte) 0xbb};
    }

    public static byte[] getNewCmdData(byte mCmd, byte mParam) {
        return new byte[]{(byte) 0xaa, mCmd, mParam, (byte) (mCmd ^ mParam)};
    }
}
