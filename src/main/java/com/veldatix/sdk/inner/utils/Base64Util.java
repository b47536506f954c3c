/*
 * Decodes standard Base64 text (A–Z, a–z, 0–9, '+', '/', '=' padding) into bytes, and returns null
 * for malformed input instead of throwing. A static block fills the lookup tables that decode and
 * isBase64Char share. decode strips whitespace in place, converts every full group in a loop, and
 * handles the last group on its own because only that group may carry padding.
 */
package com.veldatix.sdk.inner.utils;

/**
 * 本类可以把base64编码的字符串解码为字节组。
 * 
 */
public final class Base64Util
{

    /**
     * Indexed by ASCII code, each entry holds a character's 6-bit value, or -1 for a character
     * outside the alphabet.
     */
    private final static byte[] decodeTable = new byte[128];

    /**
     * Maps each 6-bit value 0–63 back to its alphabet character, the mirror of decodeTable.
     */
    private final static char[] encodeTable = new char[64];

    static
    {
        // Every entry starts at -1, so only the 64 alphabet characters decode to a value; '='
        // stays at -1.
        for (int i = 0; i < 128; i++)
        {
            // 将解码表初始化为非法的，即-1
            decodeTable[i] = (byte) -1;
        }
        for (int i = 'Z'; i >= 'A'; i--)
        {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--)
        {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--)
        {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for (int i = 0; i <= 25; i++)
        {
            encodeTable[i] = (char) ('A' + i);
        }

        for (int i = 26, j = 0; i <= 51; i++, j++)
        {
            encodeTable[i] = (char) ('a' + j);
        }

        for (int i = 52, j = 0; i <= 61; i++, j++)
        {
            encodeTable[i] = (char) ('0' + j);
        }

        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * 压缩字符数组 <arg>chars</arg>，移去其中的白字符（white space）。
     * 
     * @param chars 要压缩的字符数组
     * @return 压缩后的字符数组长度
     */
    private static int removeWhitespace(char[] chars)
    {
        if (chars == null)
        {
            return 0;
        }
        int count = 0;
        for (int i = 0, len = chars.length; i < len; i++)
        {
            if (!isWhitespace(chars[i]))
            {
                chars[count++] = chars[i];
            }
        }
        return count;
    }

    /**
     * 判定一个字符是不是白字符（white space）。
     * 
     * @param c
     *            要判定的字符
     * @return 如果是白字符返回真值，否则返回假值
     */
    private static boolean isWhitespace(char c)
    {
        return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
    }

    /**
     * 给出base64编码的字符串 <arg>base64String</arg>，解码得到字节序列。.
     * 
     * @param base64String
     *            要解码的字符串
     * @return base64String代表的字节序列
     */
    public static byte[] decode(String base64String)
    {
        if (base64String == null)
        {
            return null;
        }
        char[] s = base64String.toCharArray();
        // Kept characters are moved to the front of s and sLength counts them. Entries past
        // sLength are ignored, and input that is all whitespace gives an empty array.
        int sLength = removeWhitespace(s);
        if (sLength % 4 != 0)
        {
            return null;
        }
        // 每4个字符对应3个字节（含末尾的填充组）
        int len = (sLength / 4) * 3;
        if (len == 0)
        {
            return new byte[0];
        }
        byte[] decodedBytes = new byte[len];
        int i = 0;
        int j = 0;
        int n;
        // The loop decodes every group but the last, three bytes each. When it ends, n equals len
        // - 3, the count of bytes already written, and the padded branches size their shorter
        // result from it.
        for (n = 0; n < len - 3; n += 3)
        {
            char c0 = s[j++];
            char c1 = s[j++];
            char c2 = s[j++];
            char c3 = s[j++];
            if (!isBase64Char(c0) || !isBase64Char(c1) || !isBase64Char(c2)
                    || !isBase64Char(c3))
            {
                return null; // 遇到一个非法字符
            }
            byte b0 = decodeTable[c0];
            byte b1 = decodeTable[c1];
            byte b2 = decodeTable[c2];
            byte b3 = decodeTable[c3];

            // Four 6-bit values fill 24 bits: byte one gets b0 and the top two bits of b1, byte
            // two gets the low four bits of b1 and the top four of b2, byte three gets the low two
            // bits of b2 and all of b3.
            decodedBytes[i++] = (byte) (b0 << 2 | b1 >> 4);
            decodedBytes[i++] = (byte) ((b1 << 4 & 0xf0) | ((b2 >> 2) & 0xf));
            decodedBytes[i++] = (byte) ((b2 << 6) | b3);
        }

        char c0 = s[j++];
        char c1 = s[j++];

        if (!isBase64Char(c0) || !isBase64Char(c1))
        {
            return null; // Illegal character met.
        }
        char c2 = s[j++];
        char c3 = s[j++];

        byte b0 = decodeTable[c0];
        byte b1 = decodeTable[c1];
        byte b2;
        byte b3;

        if (isBase64Char(c2) && isBase64Char(c3))
        {
            b2 = decodeTable[c2];
            b3 = decodeTable[c3];
            decodedBytes[i++] = (byte) (b0 << 2 | b1 >> 4);
            decodedBytes[i++] = (byte) ((b1 << 4 & 0xf0) | ((b2 >> 2) & 0xf));
            decodedBytes[i++] = (byte) ((b2 << 6) | b3);
        }
        else if (isPadding(c2) && isPadding(c3))
        {
            // "xx==",说明只有一个字节
            if ((b1 & (byte) 0xf) != 0)
            {
                // 末尾数据非法
                return null;
            }
            // For "xx==", only b0 and the top two bits of b1 carry data, so the result shrinks to
            // n + 1 bytes.
            byte[] tmp = new byte[n + 1];
            System.arraycopy(decodedBytes, 0, tmp, 0, n);
            tmp[i++] = (byte) (b0 << 2 | b1 >> 4);
            return tmp;
        }
        else if (isBase64Char(c2) && isPadding(c3))
        {
            // "xxx=",说明有两个字节
            b2 = decodeTable[c2];
            if ((b2 & (byte) 0x3) != 0)
            {
                // 末尾数据非法
                return null;
            }
            byte[] tmp = new byte[n + 2];
            System.arraycopy(decodedBytes, 0, tmp, 0, n);
            // Example "TWE=": 'T'=19, 'W'=22, 'E'=4. Byte one is 19<<2 | 22>>4 = 77, and byte two
            // is (22<<4 & 0xf0) | 4>>2 = 96 | 1 = 97.
            tmp[i++] = (byte) (b0 << 2 | b1 >> 4);
            tmp[i++] = (byte) ((b1 << 4 & 0xf0) | ((b2 >> 2) & 0xf));
            return tmp;
        }
        else
        {
            // 遇到一个非法字符
            return null;
        }
        return decodedBytes;
    }

    /**
     * 判定一个字符是否是base-64编码的填充字符'='。
     * 
     * @param c
     *            待判定的字符。
     * @return true表示是，否则false。
     */
    private static boolean isPadding(char c)
    {
        return c == '=';
    }

    /**
     * 判定一个字符Ch是否是base-64编码的字符。
     * 
     * @param Ch
     *            待判定的字符
     * @return true表示是
     */
    private static boolean isBase64Char(char Ch)
    {
        // The Ch < 128 test keeps the lookup inside decodeTable. Because '=' maps to -1, padding
        // in any group but the last gives null.
        return Ch < 128 && decodeTable[Ch] != -1;
    }
}
