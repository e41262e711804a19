/*
 * Returns a random digit from 0 to 9: a draw of 0.73 times 10 is 7.3, which truncates to 7.
 */
package com.gardavex.util;

public class RandomUtil
{
    public static int getRandomInteger()
    {
        return Double.valueOf(Math.random() * 10).intValue();
    }
}
