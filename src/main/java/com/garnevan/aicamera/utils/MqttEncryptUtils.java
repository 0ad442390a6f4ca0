/*
 * Scrambles a string in 4-character blocks by reordering the characters within each block without
 * changing them, and puts the key's third character in front of the result. For each block,
 * encrypt takes one key character in turn, derives two indexes from 0 to 5 from its code, and
 * applies the matching swap helpers one after the other. Each helper takes a 4-element array and
 * returns a new reordered array.
 */
package com.garnevan.aicamera.utils;

/**
 * 按密钥对每4个字符做两次位置置换的加密处理。
 */
public class MqttEncryptUtils {

    /**
     * 0,1位置互换
     */
    static char[] swapFirstTwo(char[] src) {
        char[] after = new char[4];

        after[0] = src[1];
        after[1] = src[0];

        after[2] = src[2];
        after[3] = src[3];

        return after;
    }


    /**
     * 0,2位置互换
     */
    static char[] swapFirstAndThird(char[] src) {
        char[] after = new char[4];

        after[0] = src[2];
        after[2] = src[0];

        after[1] = src[1];
        after[3] = src[3];

        return after;
    }


    /**
     * 0,3位置互换
     */
    static char[] swapFirstAndLast(char[] src) {
        char[] after = new char[4];

        after[0] = src[3];
        after[3] = src[0];

        after[1] = src[1];
        after[2] = src[2];

        return after;
    }


    /**
     * 1,2位置互换
     */
    static char[] swapMiddlePair(char[] src) {
        char[] after = new char[4];

        after[1] = src[2];
        after[2] = src[1];

        after[0] = src[0];
        after[3] = src[3];

        return after;
    }


    /**
     * 倒转后三位
     */
    static char[] reverseTail(char[] src) {
        // Keeps index 0 and reverses the other three: "abcd" becomes "adcb".
        char[] after = new char[4];

        after[0] = src[0];

        after[3] = src[1];
        after[2] = src[2];

        after[1] = src[3];

        return after;
    }

    /**
     * 如果不为上面的算法，则交换2.3位
     */
    static char[] swapLastTwo(char[] src) {
        char[] after = new char[4];

        after[0] = src[0];

        after[1] = src[1];
        after[2] = src[3];
        after[3] = src[2];

        return after;
    }


    /**
     * 密钥加密算法
     *
     * @param src       明文。输入
     * @param secretKey 秘钥，输入
     */
    public static String encrypt(String src, String secretKey) {
        int len = secretKey.length();
        char[] key_pop = secretKey.toCharArray();


        int src_len = src.length();
        int i = 0, j = 0, k = 0;

        char[] ch = new char[0];

        int key1 = 0, key2 = 0;
        // key_pop[2] is appended before the length check, so secretKey needs at least 3 characters
        // even when the method returns "0".
        StringBuffer encrypted = new StringBuffer();

        // 密文首位为密钥第3个字符
        encrypted.append(key_pop[2]);

        // Only lengths that are a multiple of 4 are accepted; any other length returns "0". An
        // empty src passes the check and yields only the key character.
        if ((src_len % 4) != 0) {
            System.out.printf("encrypt err\n");

            return "0";
        }

        System.out.printf("len=%d\n", len);

        // j 为分组序号，用于选取密钥字符
        for (i = 0; i < src_len; i += 4) {
            // Block j uses key character j mod the key length, so the key repeats over long input.
            // For '5' (code 53), key1 = 53 % 6 = 5 and key2 = 5 % 6 = 5. Because they are equal,
            // key1 becomes 0, so the block gets swapFirstTwo and then swapLastTwo, and "abcd"
            // becomes "badc".
            k = j % len;
            key1 = key_pop[k] % 6;
            key2 = (key_pop[k] / 10) % 6;

            if (key1 == key2) {
                key1 = (1 + key1) % 6;
            }

            System.out.printf("%c,key1=%d,key2=%d\n", key_pop[k], key1, key2);


            //key1
            if (key1 == 0) {
                ch = swapFirstTwo(src.substring(i, i + 4).toCharArray());
            } else if (key1 == 1) {
                ch = swapFirstAndThird(src.substring(i, i + 4).toCharArray());
            } else if (key1 == 2) {
                ch = swapFirstAndLast(src.substring(i, i + 4).toCharArray());
            } else if (key1 == 3) {
                ch = swapMiddlePair(src.substring(i, i + 4).toCharArray());
            } else if (key1 == 4) {
                ch = reverseTail(src.substring(i, i + 4).toCharArray());
            } else {
                ch = swapLastTwo(src.substring(i, i + 4).toCharArray());
            }

            //key2
            if (key2 == 0) {
                encrypted.append(swapFirstTwo(ch));
            } else if (key2 == 1) {
                encrypted.append(swapFirstAndThird(ch));
            } else if (key2 == 2) {
                encrypted.append(swapFirstAndLast(ch));
            } else if (key2 == 3) {
                encrypted.append(swapMiddlePair(ch));
            } else if (key2 == 4) {
                encrypted.append(reverseTail(ch));
            } else {
                encrypted.append(swapLastTwo(ch));
            }

            j++;
        }

        // The result has 1 + src_len characters: the key character plus every block in order.
        return encrypted.toString();
    }

}
